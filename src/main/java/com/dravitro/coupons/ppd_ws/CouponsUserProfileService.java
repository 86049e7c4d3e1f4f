/*
 * Fetches a coupon user's profile with an HTTP GET and reports the outcome to a Handler supplied
 * by the caller. The constructor fixes the endpoint URL and request headers from CouponsSettings
 * and registers the Handler through setCallback. setupOkHttpClient then builds the request from
 * that stored state, and parseResponseString turns the status code and body into one of four
 * response objects. Each result is posted as a Message whose what is 0 for a parsed profile, the
 * HTTP status for unauthorized and session-expired replies, and 1 for every other failure.
 */
package com.dravitro.coupons.ppd_ws;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dravitro.coupons.ppd_ws.models.CouponUserSessionExpired;
import com.dravitro.coupons.ppd_ws.models.CouponUserUnAuthorizedResponse;
import com.dravitro.coupons.ppd_ws.models.CouponsCallFailedResponse;
import com.dravitro.coupons.ppd_ws.models.profile.CouponUserProfileResponse;
import com.dravitro.util.Logger;
import com.dravitro.webservices.BaseOkhttpWebService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;

public class CouponsUserProfileService
    extends BaseOkhttpWebService
{
    private static String TAG = "CouponsUserProfileService";

    private Context context;
    private String url;
    private Headers headers;

    public CouponsUserProfileService(
        Context context,
        Handler callBackHandle,
        String userId)
    {
        this.context = context;
        // The URL and headers are read once here and reused for every request this instance
        // builds, so values CouponsSettings would return later are not picked up by an existing
        // instance.
        url = CouponsSettings.getUserProfileEndPoint(userId);
        headers = CouponsSettings.getHeaders(context);
        // The Handler must be registered here because every sendMessageBack overload posts through
        // getCallback.
        setCallback(callBackHandle);

        Logger.logInfo(TAG, url);
    }


    @Override
    public void parseHeaders(Response okHttpResponse)
    {
        // Only the header count is logged; nothing from the headers is stored.
        if(okHttpResponse != null && okHttpResponse.headers() != null)
        {
            Logger.logInfo(TAG, "headers:" + okHttpResponse.headers().size());
        }
    }


    @Override
    public void parseResponseString(String response, int responseCode)
    {
        Logger.logInfo(TAG, response);
        Logger.logInfo(TAG, "Response Code: " + responseCode);
        // A code of -1 is reported as a failed call with what 1, before the body is looked at.
        if(-1 == responseCode)
        {
            sendMessageBack(new CouponsCallFailedResponse(), 1);
        }
        else
        {
            // A null body ends in an empty profile with what 1 for every status code, including
            // the unauthorized and 409 cases.
            if(response != null)
            {
                if(CouponsSettings.STATUS_UNAUTHORIZED == responseCode)
                {
                    sendMessageBack(new CouponUserUnAuthorizedResponse(), responseCode);
                }
                else if(409 == responseCode)
                {
                    sendMessageBack(new CouponUserSessionExpired(), responseCode);
                }
                else if(CouponsSettings.STATUS_SUCCESS == responseCode)
                {
                    try
                    {
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        Gson gson = gsonBuilder.create();
                        // Gson returns null for an empty body, which is reported as an empty
                        // profile with what 1.
                        CouponUserProfileResponse myCouponResponse =
                            gson.fromJson(response, CouponUserProfileResponse.class);
                        if(myCouponResponse != null)
                        {
                            sendMessageBack(myCouponResponse, 0);
                        }
                        else
                        {
                            sendMessageBack(new CouponUserProfileResponse(), 1);
                        }
                    }
                    catch(JsonParseException e)
                    {
                        // Malformed JSON is reported the same way as a null parse result.
                        sendMessageBack(new CouponUserProfileResponse(), 1);
                    }
                }
                else
                {
                    // Any other status, such as 500, gets a CouponsCallFailedResponse with what 1.
                    sendMessageBack(new CouponsCallFailedResponse(), 1);
                }
            }
            else
            {
                sendMessageBack(new CouponUserProfileResponse(), 1);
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
        return new Request.Builder().url(url).get().headers(headers).build();
    }

    /**
     * The four overloads differ only in the response type; each builds a new Message with what set
     * to the result code and obj set to the response, then sends it to the registered Handler.
     */
    private void sendMessageBack(
        CouponUserProfileResponse response,
        int resultCode)
    {
        Message success = new Message();
        success.what = resultCode;
        success.obj = response;
        getCallback().sendMessage(success);
    }

    private void sendMessageBack(
        CouponUserUnAuthorizedResponse response,
        int resultCode)
    {
        Message success = new Message();
        success.what = resultCode;
        success.obj = response;
        getCallback().sendMessage(success);
    }

    private void sendMessageBack(
        CouponsCallFailedResponse response,
        int resultCode)
    {
        Message success = new Message();
        success.what = resultCode;
        success.obj = response;
        getCallback().sendMessage(success);
    }

    private void sendMessageBack(CouponUserSessionExpired response, int resultCode)
    {
        Message success = new Message();
        success.what = resultCode;
        success.obj = response;
        getCallback().sendMessage(success);
    }
}
