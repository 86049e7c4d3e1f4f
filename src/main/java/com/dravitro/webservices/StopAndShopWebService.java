/*
 * Base class for JSON web calls over HTTPS that report back through an Android Handler. A subclass
 * supplies the context and the JSON handling, and the caller sets the URL, headers, optional form
 * params and method. execute then runs the request on a new thread. The worker opens an
 * HttpsURLConnection with the app's SSL socket factory and a host check, reads the body into one
 * string and hands it to parseJsonResponse; any failure posts WEB_SERVICE_FAILURE with no obj.
 * Timeouts are static, so every instance shares them.
 */
package com.dravitro.webservices;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dravitro.util.Logger;
import com.dravitro.util.Utility;
import com.telrovan.mcscan.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

public abstract class StopAndShopWebService
{
    private static final String TAG = "StopAndShopWebService";

    /**
     * Values for message.what; this class itself only sends WEB_SERVICE_FAILURE, leaving success
     * messages to parseJsonResponse.
     */
    public static final int WEB_SERVICE_SUCCESS = 0;
    public static final int WEB_SERVICE_FAILURE = 1;

    private Handler callback;

    private String url;
    private boolean isPostRequest = false;

    private Map<String, String> params;

    /**
     * Static and non-final, so setConnectTimeOut changes the connect timeout for every instance,
     * including requests already configured but not yet started.
     */
    private static int CONNECT_TIME_OUT = 60000;
    private static int READ_TIME_OUT = 60000;

    private Map<String, String> headers;

    public StopAndShopWebService()
    {
    }

    /**
     * Runs on the worker thread, not the Handler's thread, and is responsible for sending the
     * success message itself.
     */
    public abstract void parseJsonResponse(JSONObject jsonObject);

    public abstract Context getApplicationContext();

    /**
     * @return the callback
     */
    public Handler getCallback() {
        return callback;
    }

    /**
     * @param callback the callback to set
     */
    public void setCallback(Handler callback) {
        this.callback = callback;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @param url the url to set, relative to the shop base url
     */
    public void setUrl(String url) {
        // This calls the subclass's getApplicationContext, so the context must be stored before
        // setUrl runs; the argument is appended to the shop_base_url resource, e.g. "/items" gives
        // that base followed by "/items".
        this.url = this.getApplicationContext().getString(R.string.shop_base_url) + url;
        Logger.logInfo(TAG, "Connecting : " + this.url);
    }

    /**
     * @return the isPostRequest
     */
    public boolean isPostRequest() {
        return isPostRequest;
    }

    /**
     * @param isPostRequest the isPostRequest to set
     */
    public void setPostRequest(boolean isPostRequest) {
        this.isPostRequest = isPostRequest;
    }

    /**
     * @return the connect timeout
     */
    public int getConnectTimeOut() {
        return CONNECT_TIME_OUT;
    }

    /**
     * @param connectTimeOut the connect timeout to set
     */
    public void setConnectTimeOut(int connectTimeOut) {
        CONNECT_TIME_OUT = connectTimeOut;
    }

    /**
     * @return the read timeout
     */
    public int getReadTimeOut() {
        return READ_TIME_OUT;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    /**
     * Returns at once, and the result arrives later as a Message on the callback Handler, which
     * must be set first since every path sends to it.
     */
    public void execute(){
        Thread worker = new WorkerThread();
        worker.start();
    }

    private class WorkerThread extends Thread {

        @Override
        public void run()
        {
            // A POST handles its own errors inside performPostCall, while a GET lets exceptions
            // propagate here, where they become a failure message.
            if (isPostRequest) {
                performPostCall();
            } else {
                try {
                    performGetCall();
                } catch (Exception e) {
                    Logger.logError(TAG, "ERROR : " + e);
                    Message message = new Message();
                    message.what = WEB_SERVICE_FAILURE;
                    getCallback().sendMessage(message);
                }
            }
        }
    }

    private String performPostCall() {
        String response = "";
        HttpsURLConnection conn = null;
        try {
            URL obj = new URL(getUrl());
            conn = (HttpsURLConnection) obj.openConnection();
            SSLContext sslcontext = Utility.getSSLContext(Utility.getTrustManager());
            SSLSocketFactory NoSSLv3Factory = sslcontext.getSocketFactory();
            conn.setSSLSocketFactory(NoSSLv3Factory);

            // Only the configured server host is accepted
            HostnameVerifier hv = (hostname, session) -> {
                Log.d(TAG, "https" + " hostname: " + hostname);
                return BaseWebService.SERVER_HOSTNAME.equals(hostname)
                        && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            };
            conn.setHostnameVerifier(hv);
            // setHeaders must have been called, because addHeaders iterates the map; a null map
            // throws, and the catch below reports it as a failure.
            conn = addHeaders(conn);

            //set timeout for reading InputStream
            conn.setReadTimeout(READ_TIME_OUT);
            // set timeout for connection
            conn.setConnectTimeout(CONNECT_TIME_OUT);
            // set HTTP method to POST
            conn.setRequestMethod("POST");

            // Allow Inputs
            conn.setDoInput(true);
            // Allow Outputs
            conn.setDoOutput(true);

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            // Without params the body is empty, but the request is still sent as a POST.
            if(params != null) {
                writer.write(getPostDataString(params));
            }
            writer.flush();
            writer.close();
            os.close();

            int responseCode = conn.getResponseCode();
            if (responseCode == HttpsURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;

                while ((line = in.readLine()) != null) {
                    // readLine drops line breaks and the lines are joined directly, which JSON
                    // parsing does not need between tokens.
                    response+=line;
                }
                in.close();
                parseJsonResponse(new JSONObject(response.toString()));
            } else {
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                while ((line = in.readLine()) != null) {
                    response += line;
                }
                in.close();
                Logger.logError(TAG, "ERROR : " + response);
                Message message = new Message();
                message.what = WEB_SERVICE_FAILURE;
                getCallback().sendMessage(message);
            }
        } catch (Exception ex) {
            Logger.logError(TAG, "ERROR : " + ex);
            Message message = new Message();
            message.what = WEB_SERVICE_FAILURE;
            getCallback().sendMessage(message);
        } finally {
            // Runs on success and failure alike, so the connection is released either way.
            if (conn != null) {
                conn.disconnect();
            }
        }

        return response;
    }

    private void performGetCall() throws Exception {
        URL url = new URL(getUrl());
        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
        SSLContext sslcontext = Utility.getSSLContext(Utility.getTrustManager());
        SSLSocketFactory NoSSLv3Factory = sslcontext.getSocketFactory();
        conn.setSSLSocketFactory(NoSSLv3Factory);

        // Only the configured server host is accepted
        HostnameVerifier hv = (hostname, session) -> {
            Log.d(TAG, "https" + " hostname: " + hostname);
            return BaseWebService.SERVER_HOSTNAME.equals(hostname)
                    && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        };
        conn.setHostnameVerifier(hv);
        conn = addHeaders(conn);

        conn.setReadTimeout(READ_TIME_OUT);
        conn.setConnectTimeout(CONNECT_TIME_OUT);
        conn.setRequestMethod("GET");
        // The status code is only logged; the body is read regardless and must parse as a JSON
        // object, or the exception reaches WorkerThread.run.
        int responseCode = conn.getResponseCode();
        Logger.logDebug(TAG, getUrl() + "responseCode" + responseCode);
        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        StringBuffer buffer = new StringBuffer();
        String inputLine;
        while ((inputLine = reader.readLine()) != null) {
            buffer.append(inputLine);
        }
        reader.close();
        parseJsonResponse(new JSONObject(buffer.toString()));
    }

    /**
     * Builds a form-encoded body in map iteration order; a map iterating a="1 2" then b="x&y"
     * gives "a=1+2&b=x%26y", and a null key or value throws.
     */
    private String getPostDataString(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }

        return result.toString();
    }

    private HttpsURLConnection addHeaders(HttpsURLConnection urlConnection) {
        Iterator<Map.Entry<String, String>> it = headers.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> pair = it.next();
            urlConnection.setRequestProperty(pair.getKey().toString(), pair.getValue().toString());
            urlConnection.setRequestProperty(pair.getKey().toString(), pair.getValue().toString());
            // Removing each entry empties the caller's map, so a second request from the same
            // service sends no headers unless setHeaders is called again with a new map.
            it.remove();
        }
        return urlConnection;
    }
}
