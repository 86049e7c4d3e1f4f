/*
 * Logs a user in with a login name and password by POSTing a JSON body, and saves the session
 * cookies the server returns. parseHeaders replaces the stored coupon cookie in Preferences with
 * the new Set-Cookie values. CouponsSettings.getHeaders puts that cookie on later coupon calls.
 * The reply reaches the Handler with what holding the HTTP status or -1. Only a 200 whose body
 * parses carries a CouponsLoginResponse in obj; every other outcome carries a
 * CouponUserUnAuthorizedResponse.
 */
package com.dravitro.coupons.ppd_ws;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dravitro.coupons.ppd_ws.models.CouponUserUnAuthorizedResponse;
import com.dravitro.coupons.ppd_ws.models.CouponsLoginResponse;
import com.dravitro.util.Logger;
import com.dravitro.wallet.utils.Preferences;
import com.dravitro.webservices.BaseOkhttpWebService;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.List;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CouponsLoginService extends BaseOkhttpWebService {

    private static final String TAG = CouponsLoginResponse.class.getSimpleName();
    private Context context;
    private Headers headers;
    private String url;
    private RequestBody requestBody;
    /**
     * JSON field names used for the three values in the login body.
     */
    private String userEmailKey = "loginName";
    private String userPasswordKey = "password";
    private String rememberMeKey = "rememberMe";

    public CouponsLoginService(Context context, String email, String password, boolean rememberMe, Handler handler)  {
        super();
        this.context = context;
        this.url = CouponsSettings.getCouponLoginEndPoint();
        this.headers = CouponsSettings.getHeaders(context);
        // Unlike the auto-login service, this one always has a JSON body, built before
        // setupOkHttpClient can run.
        this.setRequestBody(email, password, rememberMe);
        setCallback(handler);
        Logger.logDebug(TAG, url);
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
                Logger.logInfo(TAG, "headers:" + response.headers().size());
                // Session cookies are stored and sent back on later coupon calls
                StringBuilder cookieString = new StringBuilder();
                // Values are joined with ";" after each one. Two cookies "a=1" and "b=2" are
                // stored as "a=1;b=2;".
                List<String> cookies = response.headers("Set-Cookie");
                for (String cookie : cookies) {
                    cookieString.append(cookie).append(";");
                }
                // Runs even when no cookie arrives, and then replaces the stored value with an
                // empty string.
                Preferences.setCouponHeaderCookie(context, cookieString.toString());
            }
        }
    }

    @Override
    public void parseResponseString(String response, int responseCode) {
        Logger.logDebug(TAG, response);

        Log.d(TAG, "parseResponseString: " + response);

        // -1 sends the unauthorized model without trying to parse the body.
        if (-1 == responseCode) {
            sendMessageBack(new CouponUserUnAuthorizedResponse(), responseCode);
            return;
        }

        // Parsing comes before the status check, so a body that does not parse is answered as
        // unauthorized whatever the code.
        CouponsLoginResponse loginResponse;
        try {
            Gson gson = new Gson();
            loginResponse = gson.fromJson(response, CouponsLoginResponse.class);
            if (loginResponse == null) {
                sendMessageBack(new CouponUserUnAuthorizedResponse(), responseCode);
                return;
            }
        } catch (JsonParseException e) {
            sendMessageBack(new CouponUserUnAuthorizedResponse(), responseCode);
            return;
        }
        // 400 and all other non-200 codes send the same model; the receiver can only tell them
        // apart through what.
        if(CouponsSettings.STATUS_SUCCESS == responseCode) {
            sendMessageBack(loginResponse, responseCode);
        } else if(CouponsSettings.STATUS_LOGIN_FAILED == responseCode) {
            sendMessageBack(new CouponUserUnAuthorizedResponse(), responseCode);
        } else {
            sendMessageBack(new CouponUserUnAuthorizedResponse(), responseCode);
        }
    }


    @Override
    public Context getApplicationContext() {
        return context;
    }

    /**
     * For "user1", "pw" and true, the body is
     * {"loginName":"user1","password":"pw","rememberMe":true}.
     */
    void setRequestBody(String email, String password, boolean rememberMe) {

        JsonObject jsonRequest = new JsonObject();
        jsonRequest.addProperty(userEmailKey, email);
        jsonRequest.addProperty(userPasswordKey, password);
        jsonRequest.addProperty(rememberMeKey, rememberMe);

        this.requestBody = RequestBody.create(CouponsSettings.getMediaType(), jsonRequest.toString());
    }

    private void sendMessageBack(Object message, int messageConst) {
        Message callbackMsg = new Message();
        callbackMsg.what = messageConst;
        callbackMsg.obj = message;
        getCallback().sendMessage(callbackMsg);
    }

}
