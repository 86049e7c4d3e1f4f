package com.dravitro.webservices;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dravitro.util.Logger;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Base for the shopper server's add-on calls (price check, print receipt, CSAT...), each run on its
 * own thread. Subclasses build the url, parse the JSON in parseJsonResponse and report to the
 * callback handler; a failed call reports what WEB_SERVICE_FAILURE with the calling instance as obj.
 * Plain http and https both work; https accepts only SERVER_HOSTNAME.
 */
public abstract class BaseWebService {

    private static final String TAG = "BaseWebService";

    public static final int WEB_SERVICE_SUCCESS = 0;
    public static final int WEB_SERVICE_FAILURE = 1;

    /** The shopper server's host name that https calls accept. */
    public static final String SERVER_HOSTNAME = "127.0.0.1";

    private Handler callback;
    private String url;
    private boolean isPostRequest = false;
    private boolean isSetBody = false;
    private JSONObject jsonObjectBody;
    private Object callingInstance;
    private int connectTimeOut = 20000;

    public abstract void parseJsonResponse(JSONObject jsonObject);

    public abstract Context getApplicationContext();

    public Handler getCallback() {
        return callback;
    }

    public void setCallback(Handler callback) {
        this.callback = callback;
    }

    public String getUrl() {
        return url;
    }

    /** @param url the whole url: server address and service path */
    public void setUrl(String url) {
        this.url = url;
        Logger.logInfo(TAG, "Connecting : " + url);
    }

    public boolean isPostRequest() {
        return isPostRequest;
    }

    public void setPostRequest(boolean isPostRequest) {
        this.isPostRequest = isPostRequest;
    }

    public boolean isSetBody() {
        return isSetBody;
    }

    public void setSetBody(boolean isSetBody) {
        this.isSetBody = isSetBody;
    }

    public JSONObject getJsonObjectBody() {
        return jsonObjectBody;
    }

    public void setJsonObjectBody(JSONObject jsonObjectBody) {
        this.jsonObjectBody = jsonObjectBody;
    }

    /** @param callingInstance the response object that a failure hands back as the message's obj */
    public void setCallingInstance(Object callingInstance) {
        this.callingInstance = callingInstance;
    }

    public void setConnectTimeOut(int connectTimeOut) {
        this.connectTimeOut = connectTimeOut;
    }

    /** Runs the call on a new thread; parseJsonResponse runs there too. */
    public void execute() {
        new Thread(() -> {
            try {
                parseJsonResponse(new JSONObject(call()));
            } catch (Exception e) {
                Logger.logError(TAG, "ERROR : " + e);
                Message message = new Message();
                message.what = WEB_SERVICE_FAILURE;
                message.obj = callingInstance;
                getCallback().sendMessage(message);
            }
        }).start();
    }

    private String call() throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (conn instanceof HttpsURLConnection) {
            ((HttpsURLConnection) conn).setHostnameVerifier((hostname, session) -> SERVER_HOSTNAME.equals(hostname)
                    && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session));
        }
        conn.setConnectTimeout(connectTimeOut);
        conn.setReadTimeout(connectTimeOut);
        conn.setRequestProperty("accept", "application/json");
        conn.setRequestMethod(isPostRequest ? "POST" : "GET");
        if (isPostRequest) {
            conn.setDoOutput(true);
            conn.setRequestProperty("content-type", "application/json");
            try (OutputStream os = conn.getOutputStream()) {
                if (isSetBody && jsonObjectBody != null) {
                    os.write(jsonObjectBody.toString().getBytes("UTF-8"));
                }
            }
        }
        // getInputStream throws for 4xx and 5xx, which execute reports as a failure.
        StringBuilder response = new StringBuilder();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"))) {
            String line;
            while ((line = in.readLine()) != null) {
                response.append(line);
            }
        }
        return response.toString();
    }
}
