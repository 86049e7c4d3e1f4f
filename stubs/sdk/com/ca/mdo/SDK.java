// Stand-in for the app-analytics SDK's agent (com.ca.mdo.SDK), which the com.ca.android.app
// wrappers call from activity callbacks, controls and HTTP calls. It carries out each wrapped call
// and records it in the log, and measures a screen's load time from create/restart to resume.
package com.ca.mdo;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ProgressBar;

import com.ca.android.app.ScreenLoadTimeMeter;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.WeakHashMap;

public class SDK {

    private static final Agent AGENT = new Agent();

    public static Agent getAgent() {
        return AGENT;
    }

    public static Agent getAgent(Application application) {
        return AGENT;
    }

    /**
     * Unlike the real agent, whose measurements go to the SDK's analytics cloud, these hooks at
     * most write a log line through CAMobileDevOps.record, after carrying out any wrapped call.
     */
    public static class Agent {

        private final Map<Activity, ScreenLoadTimeMeter> meters = new WeakHashMap<>();

        private static String name(Activity activity) {
            return activity.getClass().getSimpleName();
        }

        public void onCreateOfActivity(Activity activity, ScreenLoadTimeMeter meter) {
            meter.setStartTime(SystemClock.elapsedRealtime());
            meter.setEndTime(0);
            meters.put(activity, meter);
            CAMobileDevOps.record("create " + name(activity));
        }

        public void onRestartOfActivity(Activity activity, ScreenLoadTimeMeter meter) {
            onCreateOfActivity(activity, meter);
        }

        public void onResumeOfActivity(Activity activity, ScreenLoadTimeMeter meter) {
            if (meter.getEndTime() == 0) {
                meter.setEndTime(SystemClock.elapsedRealtime());
            }
            meters.put(activity, meter);
            CAMobileDevOps.record("resume " + name(activity) + " loaded in " + getIntervalOnActivity(activity) + " ms");
        }

        public void onStartOfActivity(Activity activity) {
            CAMobileDevOps.record("start " + name(activity));
        }

        public void onPauseOfActivity(Activity activity, ScreenLoadTimeMeter meter) {
            CAMobileDevOps.record("pause " + name(activity));
        }

        public void onStopOfActivity(Activity activity) {
            CAMobileDevOps.record("stop " + name(activity));
        }

        public void onWindowFocusChangedOfActivity(Activity activity, boolean hasFocus) {
            CAMobileDevOps.record("focus " + name(activity) + " " + hasFocus);
        }

        public void dispatchTouchEventOfActivity(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                CAMobileDevOps.record("touch " + (int) event.getX() + "," + (int) event.getY());
            }
        }

        /** Milliseconds from create (or restart) to the first resume after it; 0 before that. */
        public long getIntervalOnActivity(Activity activity) {
            ScreenLoadTimeMeter meter = meters.get(activity);
            if (meter == null || meter.getEndTime() == 0) {
                return 0;
            }
            return meter.getEndTime() - meter.geStartTime();
        }

        private static HttpResponse record(String request, long start, HttpResponse response) {
            CAMobileDevOps.record("http " + request + " -> " + response.getStatusLine().getStatusCode()
                    + " in " + (SystemClock.elapsedRealtime() - start) + " ms");
            return response;
        }

        public HttpResponse executeOnHttpClient(HttpClient client, HttpUriRequest request) throws IOException {
            long start = SystemClock.elapsedRealtime();
            return record(request.getRequestLine().toString(), start, client.execute(request));
        }

        public HttpResponse executeOnHttpClient(HttpClient client, HttpUriRequest request, HttpContext context) throws IOException {
            long start = SystemClock.elapsedRealtime();
            return record(request.getRequestLine().toString(), start, client.execute(request, context));
        }

        public HttpResponse executeOnHttpClient(HttpClient client, HttpHost host, HttpRequest request) throws IOException {
            long start = SystemClock.elapsedRealtime();
            return record(host + " " + request.getRequestLine(), start, client.execute(host, request));
        }

        public HttpResponse executeOnHttpClient(HttpClient client, HttpHost host, HttpRequest request, HttpContext context) throws IOException {
            long start = SystemClock.elapsedRealtime();
            return record(host + " " + request.getRequestLine(), start, client.execute(host, request, context));
        }

        public Object executeOnHttpClientWithHandler(HttpClient client, HttpUriRequest request,
                ResponseHandler<?> handler) throws IOException {
            CAMobileDevOps.record("http " + request.getRequestLine());
            return client.execute(request, handler);
        }

        public Object executeOnHttpClientWithHandler(HttpClient client, HttpUriRequest request,
                ResponseHandler<?> handler, HttpContext context) throws IOException {
            CAMobileDevOps.record("http " + request.getRequestLine());
            return client.execute(request, handler, context);
        }

        public Object executeOnHttpClientWithHandler(HttpClient client, HttpHost host, HttpRequest request,
                ResponseHandler<?> handler) throws IOException {
            CAMobileDevOps.record("http " + host + " " + request.getRequestLine());
            return client.execute(host, request, handler);
        }

        public Object executeOnHttpClientWithHandler(HttpClient client, HttpHost host, HttpRequest request,
                ResponseHandler<?> handler, HttpContext context) throws IOException {
            CAMobileDevOps.record("http " + host + " " + request.getRequestLine());
            return client.execute(host, request, handler, context);
        }

        public URLConnection openConnectionOnURLConnection(URL url) throws IOException {
            CAMobileDevOps.record("open " + url);
            return url.openConnection();
        }

        public void connectOnHttpURLConnection(URLConnection connection) throws IOException {
            connection.connect();
        }

        public int getResponseCodeOnHttpURLConnection(HttpURLConnection connection) throws IOException {
            int code = connection.getResponseCode();
            CAMobileDevOps.record("http " + connection.getRequestMethod() + " " + connection.getURL() + " -> " + code);
            return code;
        }

        public void addHttpConnectionRequestProperty(HttpURLConnection connection, String field, String value) {
            connection.addRequestProperty(field, value);
        }

        public void setHttpConnectionRequestMethod(HttpURLConnection connection, String method) throws ProtocolException {
            connection.setRequestMethod(method);
        }

        public void setHttpUrlConnectionConnectTimeout(HttpURLConnection connection, int timeoutMillis) {
            connection.setConnectTimeout(timeoutMillis);
        }

        public void setVisibilityOnProgressBar(ProgressBar progressBar, int visibility) {
            progressBar.setVisibility(visibility);
        }
    }
}
