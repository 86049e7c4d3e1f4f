/*
 * Requests a coupon session id with an HTTP GET that sets no headers, saves the response's
 * Set-Cookie values into Preferences, and reports the result to a Handler supplied by the caller.
 * parseHeaders persists the cookie string. parseResponseString parses the body into a
 * CouponsSessionIDResponse, or wraps a localized error text in a CouponsCallFailedResponse.
 * Message.what is always the raw status code, including -1, so a parse failure and a success both
 * carry the success status and the Handler must tell them apart by the type of obj. Failures shown
 * as the no-internet message also log an analytics event.
 */
package com.dravitro.coupons.ppd_ws;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.coupons.ppd_ws.models.CouponsCallFailedResponse;
import com.dravitro.coupons.ppd_ws.models.CouponsSessionIDResponse;
import com.dravitro.util.Logger;
import com.dravitro.wallet.utils.Preferences;
import com.dravitro.webservices.BaseOkhttpWebService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.telrovan.mcscan.R;

import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

public class GetCouponSessionIDService
    extends BaseOkhttpWebService
{
    private static String TAG = "GetCouponSessionIDService";

    /**
     * Supplies string resources, the Preferences store and the value returned by
     * getApplicationContext.
     */
    private Context context;

    public GetCouponSessionIDService(Context context, Handler callBackHandle)
    {
        this.context = context;
        setCallback(callBackHandle);
    }

    @Override
    public void parseHeaders(Response okHttpResponse)
    {
        if(okHttpResponse != null && okHttpResponse.headers() != null)
        {
            // Only header names are logged; values carry the session cookie
            Log.d(TAG, "parseHeaders: " + okHttpResponse.headers().names());
            StringBuilder builder = new StringBuilder();

            // headers("Set-Cookie") returns one entry per Set-Cookie line, in arrival order, or an
            // empty list.
            List<String> cookies = okHttpResponse.headers("Set-Cookie");
            for(String header : cookies)
            {
                // Each entry gets a trailing semicolon, so "a=1; Path=/" and "b=2" become "a=1;
                // Path=/;b=2;", attributes included.
                builder.append(header).append(";");
            }

            Logger.logInfo(TAG, "Cookie String length: " + builder.length());
            // The saved value replaces any earlier one, even when no Set-Cookie line arrived and
            // the built string is empty.
            Preferences.setCouponHeaderCookie(context, builder.toString());
        }
    }


    @Override
    public void parseResponseString(String response, int code)
    {
        // The body holds the session id, so only its length is logged
        Logger.logInfo(TAG, "Response length: " + (response != null ? response.length() : 0));
        if(-1 == code)
        {
            // -1 means no HTTP response: the no-internet text is sent and a connection_error
            // analytics event is logged.
            sendErrorMessage(
                context.getString(R.string.dialog_no_internet_message), code);
            AXAAnalytics.logEvent(
                "connection_error", "internet_connection_alert", null);
        }
        else
        {
            if(CouponsSettings.STATUS_SUCCESS == code)
            {
                try
                {
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    Gson gson = gsonBuilder.create();
                    // Gson yields null for an empty body; that case and malformed JSON both reach
                    // the user as the no-internet message.
                    CouponsSessionIDResponse sessionIDResponse =
                        gson.fromJson(response, CouponsSessionIDResponse.class);
                    if(sessionIDResponse != null)
                    {
                        sendMessageBack(sessionIDResponse, code);
                    }
                    else
                    {
                        sendErrorMessage(
                            context.getString(R.string.dialog_no_internet_message),
                            code);
                        AXAAnalytics.logEvent(
                            "connection_error", "internet_connection_alert", null);
                    }
                }
                catch(JsonParseException e)
                {
                    sendErrorMessage(
                        context.getString(R.string.dialog_no_internet_message), code);
                    AXAAnalytics.logEvent(
                        "connection_error", "internet_connection_alert", null);
                }
            }
            else
            {
                // Any other status gets the generic connection_error text and logs no analytics
                // event.
                sendErrorMessage(context.getString(R.string.connection_error), code);
            }
        }
    }


    @Override
    public Context getApplicationContext()
    {
        return context;
    }


    @Override
    public Request setupOkHttpClient()
    {
        String url = CouponsSettings.getCouponSessionIDEndPoint();
        Logger.logDebug(TAG, url);
        // No headers are added here, unlike the profile request.
        return new Request.Builder().url(url).get().build();
    }

    /**
     * Wraps a message text in a CouponsCallFailedResponse so every failure reaches the Handler as
     * one type.
     */
    private void sendErrorMessage(String message, int resultCode)
    {
        CouponsCallFailedResponse failedResponse = new CouponsCallFailedResponse();
        failedResponse.setMessage(message);
        sendMessageBack(failedResponse, resultCode);
    }

    /**
     * Both overloads build a new Message carrying the status as what and the response as obj, and
     * send it to the Handler set in the constructor.
     */
    private void sendMessageBack(
        CouponsSessionIDResponse response, int resultCode)
    {
        Message success = new Message();
        success.what = resultCode;
        success.obj = response;
        getCallback().sendMessage(success);
    }

    private void sendMessageBack(
        CouponsCallFailedResponse response, int resultCode)
    {
        Message success = new Message();
        success.what = resultCode;
        success.obj = response;
        getCallback().sendMessage(success);
    }
}
