/*
 * Runs one HTTP call asynchronously with OkHttp and passes the raw result to a subclass. The
 * subclass builds the request in setupOkHttpClient and receives the body and status code in
 * parseResponseString. When building, sending or reading fails, parseResponseString is instead
 * called with an empty string and WEB_SERVICE_FAILURE. Every client is built from one shared
 * static OkHttpClient.Builder, which follows redirects, retries on connection failure, uses no
 * cache and has one-minute timeouts. Results reach callers through the Handler stored by
 * setCallback, so the callback and any request parameters must be set before execute.
 */
package com.dravitro.wallet.webservices;

import android.content.Context;
import android.os.Handler;

import com.dravitro.util.Logger;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class BaseWalletWebService
{
    private Handler callback;

    private static final String TAG = BaseWalletWebService.class.getSimpleName();

    /**
     * Timeouts are in milliseconds: 60 * 1000 is 60000, one minute each for connecting and for
     * reading.
     */
    private static int CONNECT_TIME_OUT = 60 * 1000;
    private static int READ_TIME_OUT = 60 * 1000;

    public static final int WEB_SERVICE_SUCCESS = 0;
    public static final int WEB_SERVICE_FAILURE = -1;

    public abstract void parseResponseString(String response, int httpResponseCode);

    public abstract Context getApplicationContext();

    public abstract Request setupOkHttpClient();

    /**
     * Created once and shared by every subclass, so any setting applied to it carries over to all
     * later clients.
     */
    static OkHttpClient.Builder builder;

    /**
     * Only the first call creates and configures the builder, but the timeouts are applied again
     * on every call.
     */
    public static OkHttpClient.Builder getBuilder()
    {
        if (builder == null)
        {
            builder = new OkHttpClient.Builder();
            builder.followRedirects(true);
            builder.followSslRedirects(true);
            builder.retryOnConnectionFailure(true);
            builder.cache(null);
        }

        builder.readTimeout(READ_TIME_OUT, TimeUnit.MILLISECONDS);
        builder.connectTimeout(CONNECT_TIME_OUT, TimeUnit.MILLISECONDS);

        return builder;
    }

    public Handler getCallback()
    {
        return callback;
    }

    public void setCallback(Handler callback)
    {
        this.callback = callback;
    }

    public void execute()
    {
        try
        {
            OkHttpClient client = getBuilder().build();

            Request request = setupOkHttpClient();
            Logger.logDebug(TAG, "Request URL: " + request.url().toString());

            Call call = client.newCall(request);

            // enqueue returns at once, and the callbacks below run on an OkHttp worker thread, so
            // parseResponseString runs off the caller's thread.
            call.enqueue(new Callback()
            {
                @Override
                public void onFailure(Call call, IOException error)
                {
                    Logger.logError(TAG, "FAIL : " + error.getMessage());
                    // The empty body with -1 as the code tells the subclass that no HTTP response
                    // was read.
                    parseResponseString("", WEB_SERVICE_FAILURE);

                    call.cancel();
                }

                @Override
                public void onResponse(Call call, Response response)
                {
                    try
                    {
                        // Non-2xx replies still reach parseResponseString with their real status.
                        // If the body is null, no result is reported at all.
                        if (response != null && response.body() != null)
                        {
                            int responseCode = response.code();
                            String responseString = response.body()
                                    .string();

                            Logger.logDebug(TAG, "HTTP CODE :" + responseCode);
                            Logger.logDebug(TAG, "Service Response : " + responseString);

                            parseResponseString(responseString, responseCode);
                        }
                    }
                    catch (Exception e)
                    {
                        Logger.logError(TAG, "Exception" + e);
                        parseResponseString("", WEB_SERVICE_FAILURE);
                    }
                }
            });
        }
        catch (Exception e)
        {
            Logger.logError(TAG, "ERROR : " + e);
            parseResponseString("", WEB_SERVICE_FAILURE);
        }
    }
}
