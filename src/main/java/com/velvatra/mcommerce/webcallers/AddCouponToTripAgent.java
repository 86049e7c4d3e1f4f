/*
 * Sends a POST to the in-store server that attaches a coupon to the current trip and turns the
 * reply into an AddCouponToTripResponse. execute stores the request params and client callback,
 * then passes a SimpleServiceCaller wrapped around this agent to executeCaller. prepareRequest
 * reads those stored params to build the URL, and handleResult maps the JSON reply. Only the
 * common in-store fields are read from the reply.
 */
package com.velvatra.mcommerce.webcallers;

import android.net.Uri;
import android.os.Handler;

import com.dravitro.util.Logger;
import com.velvatra.mcommerce.internalvos.AddCouponToTripRequest;
import com.velvatra.mcommerce.vo.AddCouponToTripResponse;
import com.velvatra.mobile.util.LibrarySettings;
import com.velvatra.mobile.webcallers.WebServiceCaller;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCouponToTripAgent extends WebServiceCaller implements WebServiceCaller.WebServiceAgent, WebServiceCaller.SimpleServiceCallerAgent<AddCouponToTripResponse> {

    private static final String TAG = AddCouponToTripAgent.class.getSimpleName();

    public AddCouponToTripAgent(Handler callback) {
        setCallback(callback);
    }

    @Override
    public boolean isUsePostRequest() {
        // Always true, so this call goes out as POST even though the coupon number and credential
        // are carried in the URL path.
        return true;
    }

    @Override
    public String prepareRequest() {
        // The cast expects execute to have been given an AddCouponToTripRequest. The credential
        // goes through Uri.encode so characters such as '/' cannot split the path, while the
        // coupon number is appended as is.
        AddCouponToTripRequest request = (AddCouponToTripRequest) getRequestParams();
        String url = LibrarySettings.getInstance().getInstoreServerAddress() + "/CCWebMobile/resources/addCoupon" +
                "/credential/" + Uri.encode(LibrarySettings.getInstance().getCredential()) +
                "/couponNumber/" + request.getCouponNumber();

        return url;
    }

    @Override
    public AddCouponToTripResponse handleResult(JSONObject result) {
        AddCouponToTripResponse response = new AddCouponToTripResponse();
        try {
            // On malformed JSON the error is only logged and the partly filled response is still
            // returned, never null.
            parseBaseInstoreResponse(result, response);
        } catch (JSONException e) {
            Logger.logError(TAG, "ERROR : " + e);
        }
        return response;
    }

    @Override
    public void execute(Object requestParams, Handler clientCallback) {
        SimpleServiceCaller<AddCouponToTripResponse> caller = new SimpleServiceCaller<>(getCallback(), this);
        setRequestParams(requestParams);
        setClientCallback(clientCallback);
        super.executeCaller(caller);
    }

}
