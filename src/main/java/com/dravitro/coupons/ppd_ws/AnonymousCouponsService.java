/*
 * Builds a plain GET to the anonymous coupons endpoint and turns the outcome into one Handler
 * message. The four overrides plug this request into BaseOkhttpWebService. No session cookie or
 * other header is sent. parseResponseString routes every outcome, success or failure, through
 * sendMessageBack to the Handler given at construction.
 */
package com.dravitro.coupons.ppd_ws;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dravitro.coupons.ppd_ws.models.AnonymousCouponsResponse;
import com.dravitro.util.Logger;
import com.dravitro.webservices.BaseOkhttpWebService;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches coupons without a session. Every reply to the handler carries an
 * AnonymousCouponsResponse in obj: what is 0 after a parsed 200 body and 1 on any failure, so the
 * receiver can cast obj without checking its type.
 */
public class AnonymousCouponsService extends BaseOkhttpWebService {

    private static final String TAG = AnonymousCouponsService.class.getSimpleName();
    private Context context;

    public AnonymousCouponsService(Context context, Handler handler)  {
        this.context = context;
        setCallback(handler);
    }

    @Override
    public Request setupOkHttpClient() {
        // The URL embeds CouponsSettings.bannerOPCO, which is set by CouponsSettings.init();
        // before init the %s is formatted as the text "null".
        Logger.logDebug(TAG, CouponsSettings.getAnonymousCouponsEndPoint());

        return new Request.Builder()
                .url(CouponsSettings.getAnonymousCouponsEndPoint())
                .get()
                .build();
    }

    @Override
    public void parseHeaders(Response response) {
        // Headers are only counted for the log; nothing from them is kept.
        if (response != null) {
            if (response.headers() != null)
                Logger.logInfo(TAG, "headers:" + response.headers().size());
        }
    }

    @Override
    public void parseResponseString(String response, int responseCode) {
        // A code of -1 is handled before the body is looked at, so a null body with -1 still
        // produces a failure message.
        if (-1 == responseCode) {
            sendMessageBack(new AnonymousCouponsResponse(), 1);
            return;
        }

        // A null body, or any other code such as 404 or 500, falls through to the else branch and
        // sends what 1.
        if (null != response && CouponsSettings.STATUS_SUCCESS == responseCode) {
            try {
                Gson gson = new Gson();
                AnonymousCouponsResponse anonymousCouponsResponse = gson.fromJson(response, AnonymousCouponsResponse.class);
                // Gson returns null for an empty body, which is reported as a failure rather than
                // as an empty success.
                if (anonymousCouponsResponse != null) {
                    Logger.logInfo("TAG", "found Anonymous coupons....");
                    sendMessageBack(anonymousCouponsResponse, 0);
                } else {
                    sendMessageBack(new AnonymousCouponsResponse(), 1);
                }
            } catch (JsonParseException  e) {
                sendMessageBack(new AnonymousCouponsResponse(), 1);
            }
        } else {
            sendMessageBack(new AnonymousCouponsResponse(), 1);
        }
    }


    @Override
    public Context getApplicationContext() {
        return context;
    }


    /**
     * The message goes to the Handler returned by getCallback(), which is the one registered in
     * the constructor.
     */
    private void sendMessageBack(AnonymousCouponsResponse anonymousCouponsResponse, int messageConst) {
        Message callbackMsg = new Message();
        callbackMsg.what = messageConst;
        callbackMsg.obj = anonymousCouponsResponse;
        getCallback().sendMessage(callbackMsg);
    }
}
