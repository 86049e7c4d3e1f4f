/*
 * Sends a trip's CSAT rating to the shopper server as a JSON POST and reports the result to a
 * caller's Handler. The constructor registers the Handler through setCallback. setParams fills in
 * the URL, the method and the tripid/rating body. parseJsonResponse turns the server's reply into
 * a GetCsatResponse, and sendBackMessage posts it back with what 0 for success and 1 for failure.
 */
package com.dravitro.webservices

import android.content.Context
import android.os.Handler
import android.os.Message

import com.dravitro.models.GetCsatResponse
import com.dravitro.util.AppSettings
import com.dravitro.util.Logger
import com.telrovan.mcscan.R

import org.json.JSONObject

class CsatRatingService(val context: Context, callback: Handler) : BaseWebService() {

    companion object {
        // Resolved on the service class itself
        val TAG: String = CsatRatingService::class.java.simpleName
    }

    init {
        setCallback(callback)
    }

    override fun getApplicationContext(): Context {
        return context
    }

    /**
     * Sets POST params for Web Service call. Creates url.
     */
    fun setParams(rating: Int, tripID: String) {
        // Uses the stored server override when it is non-null, otherwise the primary server
        // address resource, and appends the set-flag endpoint path to it.
        val changeURL = (if (AppSettings.getInstance().getShopperServerOverride(context) != null)
            AppSettings.getInstance().getShopperServerOverride(context)
        else
            context.resources.getString(R.string.primary_server_address)) +
                context.getString(R.string.csat_rating_setFlag_service)

        isPostRequest = true
        isSetBody = true
        setUrl(changeURL)

        val jsonObject = JSONObject()
        jsonObject.put("tripid", tripID)
        jsonObject.put("rating", rating)
        setJsonObjectBody(jsonObject)


        // This registered instance is not the one filled by parseJsonResponse, which builds its
        // own GetCsatResponse from the reply.
        val getCsatResponse = GetCsatResponse()
        setCallingInstance(getCsatResponse)
        Logger.logInfo(TAG, "Set CSAT API params: " + jsonObjectBody)
    }

    /**
     * Parses JSON response from Web Service
     */
    override fun parseJsonResponse(jsonObject: JSONObject) {
        Logger.logInfo(TAG, "Set CSAT JSON Response: " + jsonObject)

        var successString: String? = null
        val getCSATResponse = GetCsatResponse()

        try {
            // successString stays null when the key is absent, which sends a failure message
            // carrying default field values.
            if (jsonObject.has("success")) {
                successString = jsonObject.getString("success")
            }

            // message and status must both be present and readable. A missing or mistyped key
            // throws, and the catch reports failure with whatever fields were set before it.
            if (successString != null) {
                getCSATResponse.message = jsonObject.getString("message")
                getCSATResponse.status = jsonObject.getInt("status")
                getCSATResponse.setSuccess(jsonObject.getBoolean("success"))
                // The string form of success decides the outcome, so both a boolean true and the
                // string "true" yield what 0.
                if (successString == "true") {
                    sendBackMessage(getCSATResponse, 0)
                } else {
                    sendBackMessage(getCSATResponse, 1)
                }

            } else {
                sendBackMessage(getCSATResponse, 1)
            }
        } catch (e: Exception) {
            Logger.logError(TAG, "SetCsatRatingService Error : $e")
            sendBackMessage(getCSATResponse, 1)
        }
    }

    /**
     * Wraps the response in a new Message with what set to 0 for success or 1 for failure, and
     * sends it to the Handler registered in init.
     */
    fun sendBackMessage(getCsatResponse: GetCsatResponse, successOrFailure: Int) {
        val messageToCaller = Message()
        messageToCaller.obj = getCsatResponse
        messageToCaller.what = successOrFailure
        callback.sendMessage(messageToCaller)
    }
}
