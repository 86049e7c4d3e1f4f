/*
 * Fetches the CSAT flag from the shopper server with a GET request and reports it to a caller's
 * Handler. The constructor registers the Handler via setCallback, and setParams sets the URL and
 * the GET method without a body. parseJsonResponse fills a GetCsatResponse with message, status,
 * success and flag, and sendBackMessage then posts it with what 0 for success or 1 for failure.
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

class GetCSATRatingService(val context: Context, callback: Handler) : BaseWebService() {

    companion object {
        // Resolved on the service class itself
        val TAG: String = GetCSATRatingService::class.java.simpleName
    }

    init {
        setCallback(callback)
    }

    override fun getApplicationContext(): Context {
        return context
    }

    /**
     * Sets up a GET request for Web Service call. Creates url.
     */
    fun setParams() {
        // The base URL is the server override when it is non-null, otherwise the primary server
        // resource, followed by the get-flag endpoint path.
        val changeURL = (if (AppSettings.getInstance().getShopperServerOverride(context) != null)
            AppSettings.getInstance().getShopperServerOverride(context)
        else
            context.resources.getString(R.string.primary_server_address)) +
                context.getString(R.string.csat_rating_getFlag_service)

        isPostRequest = false
        setUrl(changeURL)
        Logger.logInfo(TAG, "Get CSAT API url: " + getUrl())
    }

    /**
     * Parses JSON response from Web Service
     */
    override fun parseJsonResponse(jsonObject: JSONObject) {
        Logger.logInfo(TAG, "CSAT JSON Response: " + jsonObject)

        var successString: String? = null
        val getCSATResponse = GetCsatResponse()

        try {
            if (jsonObject.has("success")) {
                successString = jsonObject.getString("success")
            }

            // A response without a success key skips all field reads and is reported as failure
            // with the default status 0 and flag false.
            if (successString != null) {
                getCSATResponse.message = jsonObject.getString("message")
                getCSATResponse.status = jsonObject.getInt("status")
                getCSATResponse.setSuccess(jsonObject.getBoolean("success"))
                // flag is required as well. If it is missing or cannot be read as a boolean, the
                // catch sends failure even though message, status and success were already set.
                getCSATResponse.flag = jsonObject.getBoolean("flag")
                if (successString == "true") {
                    sendBackMessage(getCSATResponse, 0)
                } else {
                    sendBackMessage(getCSATResponse, 1)
                }

            } else {
                sendBackMessage(getCSATResponse, 1)
            }
        } catch (e: Exception) {
            Logger.logError(TAG, "GetCsatRatingService Error : $e")
            sendBackMessage(getCSATResponse, 1)
        }
    }

    fun sendBackMessage(getCsatResponse: GetCsatResponse, successOrFailure: Int) {
        val messageToCaller = Message()
        messageToCaller.obj = getCsatResponse
        messageToCaller.what = successOrFailure
        callback.sendMessage(messageToCaller)
    }
}
