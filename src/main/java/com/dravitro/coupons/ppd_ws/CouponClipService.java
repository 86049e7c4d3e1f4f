/*
 * Clips one coupon for a profile: a POST of a small JSON body to the clip endpoint, carrying the
 * stored Cookie header. URL, headers and body are all built once in the constructor, so
 * setupOkHttpClient only assembles them. The cookie is therefore the one saved at construction
 * time. Each outcome becomes a Handler message: what holds the HTTP status, or -1, and the class
 * of obj tells the receiver which case occurred.
 */
package com.dravitro.coupons.ppd_ws;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dravitro.coupons.ppd_ws.models.CouponUserInvalid;
import com.dravitro.coupons.ppd_ws.models.CouponUserSessionExpired;
import com.dravitro.coupons.ppd_ws.models.CouponUserUnAuthorizedResponse;
import com.dravitro.coupons.ppd_ws.models.CouponsCallFailedResponse;
import com.dravitro.coupons.ppd_ws.models.clip_coupon.ClipCouponResponse;
import com.dravitro.util.Logger;
import com.dravitro.webservices.BaseOkhttpWebService;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telrovan.mcscan.R;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponClipService extends BaseOkhttpWebService {

    static private String TAG = CouponClipService.class.getSimpleName();
    private Context context;
    /**
     * Snapshot of the Cookie header from CouponsSettings.getHeaders, taken when the service is
     * created.
     */
    private Headers headers;
    private String url;
    private RequestBody requestBody;

    public CouponClipService(Context context, long profileId, String couponId, Handler handler) {
        this.context = context;
        this.url = CouponsSettings.getCouponClipEndPoint(profileId);
        this.headers = CouponsSettings.getHeaders(context);
        // The body must exist before setupOkHttpClient runs. If JSONException is thrown,
        // requestBody keeps its previous value, which is null for a new instance.
        setRequestBody(couponId);
        setCallback(handler);
        Logger.logInfo(TAG, url);
    }

    @Override
    public Request setupOkHttpClient() {
        return new Request.Builder()
                .url(url)
                .post(requestBody)
                .headers(headers)
                .build();
    }

    @Override
    public void parseHeaders(Response response) {
        if (response != null) {
            if (response.headers() != null) {
                Logger.logInfo(TAG, "Headers:" + response.headers().size());
            }
        }
    }

    @Override
    public void parseResponseString(String response, int responseCode) {

        Logger.logInfo(TAG, "response: " + response);
        Logger.logInfo(TAG, "responseCode : " + responseCode);


        // Unlike the 200-series path, this failure message reads the string through
        // getApplicationContext(); both return the same stored context.
        if (-1 == responseCode) {
            CouponsCallFailedResponse errorResponse = new CouponsCallFailedResponse();
            errorResponse.setMessage(getApplicationContext().getString(R.string.connection_error));
            sendMessageBack(errorResponse, responseCode);
            return;
        }

        // 401, 403 and 409 each map to their own model class. what still carries the raw code, so
        // a receiver can branch on either the code or the type.
        if (CouponsSettings.STATUS_UNAUTHORIZED == responseCode) {
            sendMessageBack(new CouponUserUnAuthorizedResponse(), responseCode);
        } else if (CouponsSettings.STATUS_USER_INVALID == responseCode) {
            sendMessageBack(new CouponUserInvalid(), responseCode);
        } else if (CouponsSettings.STATUS_SESSION_EXPIRED == responseCode){
            sendMessageBack(new CouponUserSessionExpired(), responseCode);
        } else if(CouponsSettings.STATUS_SUCCESS == responseCode) {

            try{
                Gson gson = new Gson();
                // An empty body makes Gson return null, so a 200 with no content is reported as a
                // connection error and not as a clip result.
                ClipCouponResponse clipCouponsResponse = gson.fromJson(response, ClipCouponResponse.class);
                if (clipCouponsResponse != null) {
                    sendMessageBack(clipCouponsResponse, responseCode);
                } else {
                    sendErrorMessage(context.getString(R.string.connection_error), responseCode);
                }

            } catch (JsonParseException  e) {
                Logger.logError(TAG, e.getMessage());
                sendErrorMessage(context.getString(R.string.connection_error), responseCode);
            }

        } else {
            // Any other status, e.g. 500, yields a CouponsCallFailedResponse holding the
            // connection_error text, with what set to 500.
            sendErrorMessage(context.getString(R.string.connection_error), responseCode);
        }
    }

    @Override
    public Context getApplicationContext() {
        return context;
    }

    /**
     * Package-private, so code in the same package can replace the body before the request is
     * built. For couponId "123" the body is {"couponId":"123"}.
     */
    void setRequestBody(String couponId) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("couponId", couponId);
            // The media type from CouponsSettings is JSON with a UTF-8 charset.
            this.requestBody = RequestBody.create(CouponsSettings.getMediaType(), jsonObject.toString());
            Logger.logDebug(TAG, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps plain text in the failure model, so every error path shares one obj type.
     */
    private void sendErrorMessage(String message, int code) {
        CouponsCallFailedResponse errorResponse = new CouponsCallFailedResponse();
        errorResponse.setMessage(message);
        sendMessageBack(errorResponse, code);
    }

    private void sendMessageBack(Object obj, int messageConst) {
        Message callbackMsg = new Message();
        callbackMsg.what = messageConst;
        callbackMsg.obj = obj;
        getCallback().sendMessage(callbackMsg);
    }

}
