/*
 * Logs a user in with a seamless id and token through a POST with an empty body. It saves the
 * session cookies the server returns and reports the result to a Handler. parseHeaders writes the
 * Set-Cookie values to Preferences, and CouponsSettings.getHeaders later reads them into the
 * Cookie header of the other coupon services. Only a 200 whose body parses yields a
 * CouponsLoginResponse. Every other outcome sends a CouponUserUnAuthorizedResponse, with what
 * holding the code.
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
import com.google.gson.JsonParseException;

import java.util.List;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CouponsAutoLoginService extends BaseOkhttpWebService {

    private static final String TAG = CouponsAutoLoginService.class.getSimpleName();
    private Context context;
    private Headers headers;
    private String url;
    private RequestBody requestBody;

    public CouponsAutoLoginService(Context context, String seamlessUserId, String tokenValue, Handler handler)  {
        super();
        this.context = context;
        this.url = CouponsSettings.getCouponAutoLoginEndPoint(seamlessUserId, tokenValue);
        this.headers = CouponsSettings.getHeaders(context);
        // OkHttp requires a body for POST, so an empty one is supplied. A null media type means
        // the body adds no Content-Type.
        this.requestBody = RequestBody.create(null, new byte[0]);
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
                // Each Set-Cookie value is kept whole, attributes included. For example, "a=1;
                // Path=/" and "b=2" are joined as "a=1; Path=/;b=2;".
                List<String> cookies = response.headers("Set-Cookie");
                for (String cookie : cookies) {
                    cookieString.append(cookie).append(";");
                }
                // The stored cookie is replaced even when the list is empty, in which case an
                // empty string is saved.
                Preferences.setCouponHeaderCookie(context, cookieString.toString());
            }
        }
    }

    @Override
    public void parseResponseString(String response, int responseCode) {
        Logger.logDebug(TAG, response);

        Log.d(TAG, "parseResponseString: " + response);

        // -1 is answered with the unauthorized model and skips parsing entirely.
        if (-1 == responseCode) {
            sendMessageBack(new CouponUserUnAuthorizedResponse(), responseCode);
            return;
        }

        // The body is parsed before the status is checked. A body that does not parse therefore
        // ends as unauthorized even when the code is 200.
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
        // 400 and every other non-200 code send the same unauthorized model; only what differs.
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

    private void sendMessageBack(Object message, int messageConst) {
        Message callbackMsg = new Message();
        callbackMsg.what = messageConst;
        callbackMsg.obj = message;
        getCallback().sendMessage(callbackMsg);
    }
}
