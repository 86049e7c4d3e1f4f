/*
 * Runs one HTTP request per execute call. A new thread builds an OkHttp client with timeouts,
 * redirect following, a User-Agent interceptor and, on API 16 to 21, TLS 1.2 settings, then asks
 * the subclass for the Request and enqueues it. OkHttp's callback thread then calls parseHeaders
 * and parseResponseString. Every failure path calls parseResponseString with null and -1, so a
 * subclass handles success and failure in one method. Subclasses deliver results through the
 * handler kept in callback.
 */
package com.dravitro.webservices;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.dravitro.coupons.ppd_ws.CouponsSettings;
import com.dravitro.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionSpec;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.TlsVersion;

/**
 * Base Web service to use Okhttp through out the application.
 * Subclasses build the request and parse the response; results are
 * delivered through the callback handler, which is mandatory.
 */
public abstract class BaseOkhttpWebService {
    /**
     * The value is 60000 ms, which is 60 seconds, and it is used as the read timeout.
     */
    private static int READ_TIME_OUT = 60000;
    /**
     * This value is applied as the write timeout; the connect timeout is set separately to 5
     * seconds.
     */
    private static int CONNECT_TIME_OUT = 60000;
    private static final String TAG = "BaseOkhttpWebService";
    /**
     * The field stays null until setCallback runs, and subclasses may override both accessors to
     * use their own field instead.
     */
    private Handler callback;
    public Handler getCallback() {
        return callback;
    }

    public void setCallback(Handler handler) {
        callback = handler;
    }

    /**
     * Each call starts a fresh thread, so the caller is not blocked. Calling execute twice sends
     * two requests and produces two results.
     */
    public void execute() {
        new WorkerThread().start();
    }

    /**
     * On API 16 to 21, the builder gets a socket factory from a TLSv1.2 context, wrapped in
     * TLSSocketFactory. If any step throws, the error is only logged and the builder is returned
     * with whatever settings were applied before the error.
     */
    private OkHttpClient.Builder enableTls12OnPreLollipop(OkHttpClient.Builder client) {
        if (Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT < 22) {
            try {
                SSLContext sc = SSLContext.getInstance("TLSv1.2");
                // Passing null arguments makes init use the default key managers, trust managers
                // and random source.
                sc.init(null, null, null);
                client.sslSocketFactory(new TLSSocketFactory(sc.getSocketFactory()));

                ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build();

                // The specs are given in order of preference. Including CLEARTEXT keeps plain http
                // URLs working, because OkHttp rejects them when no cleartext spec is listed.
                List<ConnectionSpec> specs = new ArrayList<>();
                specs.add(cs);
                specs.add(ConnectionSpec.COMPATIBLE_TLS);
                specs.add(ConnectionSpec.CLEARTEXT);

                client.connectionSpecs(specs);
            } catch (Exception exc) {
                Log.e("OkHttpTLSCompat", "Error while setting TLS 1.2", exc);
            }
        }
        return client;
    }

    /**
     * Despite its name, this method returns the Request to send. It is called on the worker thread
     * after the client has been built.
     */
    public abstract Request setupOkHttpClient();

    /**
     * A null response with code -1 means no usable response was obtained.
     */
    public abstract void parseResponseString(String response, int httpResponseCode);

    public abstract void parseHeaders(Response response);

    public abstract Context getApplicationContext();

    /**
     * enqueue returns at once, so this thread ends after scheduling the call, and the callbacks
     * run on OkHttp's dispatcher threads.
     */
    private class WorkerThread extends Thread {
        @Override
        public void run() {
            try {
                OkHttpClient.Builder OkHttpClientBuilder = new OkHttpClient.Builder();
                OkHttpClientBuilder.readTimeout(READ_TIME_OUT, TimeUnit.MILLISECONDS);
                OkHttpClientBuilder.writeTimeout(CONNECT_TIME_OUT, TimeUnit.MILLISECONDS);
                OkHttpClientBuilder.followRedirects(true);
                OkHttpClientBuilder.followSslRedirects(true);
                OkHttpClientBuilder.retryOnConnectionFailure(true);
                // Passing null turns off response caching, so each call goes to the network.
                OkHttpClientBuilder.cache(null);
                OkHttpClientBuilder.connectTimeout(5, TimeUnit.SECONDS);
                // addHeader appends rather than replaces, so a User-Agent header set by a subclass
                // would be sent alongside this one.
                OkHttpClientBuilder.addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        Request newRequest = request.newBuilder()
                                .addHeader("User-Agent", CouponsSettings.getUserAgent())
                                .build();
                        return chain.proceed(newRequest);
                    }
                });
                OkHttpClient okHttpClient = enableTls12OnPreLollipop(OkHttpClientBuilder).build();
                Call call = okHttpClient.newCall(setupOkHttpClient());
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Logger.logDebug(TAG, e.getMessage());
                        // A connection failure or timeout reaches the subclass as a null body with
                        // code -1.
                        parseResponseString(null, -1);
                        call.cancel();
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        parseHeaders(response);
                        try {
                            // string() reads the whole body into memory and closes it. Headers are
                            // parsed before the body is read.
                            parseResponseString(response.body().string(), response.code());
                        } catch (Exception v) {
                            // An exception thrown by parseResponseString itself is also caught
                            // here, and in that case the subclass is called a second time with
                            // null and -1.
                            parseResponseString(null, -1);
                            Logger.logError(TAG, "Exception OKHTTP." + v.getMessage());
                        }
                    }
                });
            } catch (Exception e) {
                Logger.logDebug(TAG, "ERROR : " + e);
                // This catches errors raised while building the client or the request, including
                // any thrown by the subclass's setupOkHttpClient, and reports them the same way.
                parseResponseString(null, -1);
            }
        }
    }
}
