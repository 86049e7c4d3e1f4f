/*
 * Builds the request body once in the constructor, and each execute wraps that body in a new
 * SimpleServiceCaller with this object as its agent. The overrides prepareRequest and handleResult
 * are the agent side of that caller: one supplies the url, the other turns the JSON reply into the
 * result object. The server address is looked up in prepareRequest, not in the constructor, so it
 * reflects the settings at the time the request is prepared.
 */
package com.dravitro.webservices;

import android.content.Context;
import android.os.Handler;

import com.dravitro.objects.ScanITCheckoutToken;
import com.dravitro.util.AppSettings;
import com.dravitro.util.Logger;
import com.telrovan.mcscan.R;
import com.velvatra.mobile.webcallers.WebServiceCaller;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands the payment token of the chosen wallet card to the store (POST JSON customerId,
 * paymentToken, deviceData, networkType), in the trip's session. The constructor's handler gets an
 * InternalBaseResponse holding a ScanITCheckoutToken.
 */
public class CheckoutTokenService extends WebServiceCaller implements WebServiceCaller.WebServiceAgent,
        WebServiceCaller.SimpleServiceCallerAgent<ScanITCheckoutToken> {

    private static final String TAG = CheckoutTokenService.class.getSimpleName();

    private final Context context;
    /**
     * A HashMap keeps no key order, and a null constructor argument is stored as a null value, not
     * dropped.
     */
    private final Map<String, String> body = new HashMap<>();

    public CheckoutTokenService(String customerId, String paymentToken, String deviceData, String networkType,
                                Context context, Handler callback) {
        this.context = context;
        body.put("customerId", customerId);
        body.put("paymentToken", paymentToken);
        body.put("deviceData", deviceData);
        body.put("networkType", networkType);
        // POST is fixed for every call; the body map becomes the request parameters in execute.
        setUsePostRequest(true);
        // execute reads this handler back through getCallback to build the caller, so it must be
        // set before execute runs.
        setCallback(callback);
    }

    @Override
    public void execute(Object requestParams, Handler clientCallback) {
        // A fresh caller is made on each execute, so running execute twice sends the same body
        // twice.
        SimpleServiceCaller<ScanITCheckoutToken> caller = new SimpleServiceCaller<>(getCallback(), this);
        caller.setRequestParams(body);
        setClientCallback(clientCallback);
        super.executeCaller(caller);
    }

    @Override
    public String prepareRequest() {
        // A null override means the primary server string resource is used; the service path
        // resource is appended directly, with no separator added.
        String server = AppSettings.getInstance().getShopperServerOverride(context);
        return (server != null ? server : context.getString(R.string.primary_server_address))
                + context.getString(R.string.checkout_token_service_url);
    }

    @Override
    public ScanITCheckoutToken handleResult(JSONObject result) {
        ScanITCheckoutToken checkoutToken = new ScanITCheckoutToken();
        try {
            // Fills the shared status fields from the reply; a JSONException is only logged, so
            // statusCode and surveyLinkPin are still read afterwards.
            parseBaseInstoreResponse(result, checkoutToken);
        } catch (JSONException e) {
            Logger.logError(TAG, "ERROR : " + e);
        }
        // The null fallback keeps absent keys null instead of becoming the empty string.
        checkoutToken.setStatusCode(result.optString("statusCode", null));
        checkoutToken.setSurveyLinkPin(result.optString("surveyLinkPin", null));
        return checkoutToken;
    }
}
