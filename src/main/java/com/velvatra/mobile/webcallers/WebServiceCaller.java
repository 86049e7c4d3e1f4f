package com.velvatra.mobile.webcallers;

import android.os.Handler;
import android.os.Message;

import com.dravitro.util.Logger;
import com.google.gson.Gson;
import com.velvatra.mcommerce.dataitems.DisplayItems;
import com.velvatra.mcommerce.dataitems.ItemVo;
import com.velvatra.mcommerce.enums.ItemBucket;
import com.velvatra.mcommerce.webcallers.StartTripAgent;
import com.velvatra.mobile.enums.ResponseStatus;
import com.velvatra.mobile.internalvos.InternalBaseResponse;
import com.velvatra.mobile.util.LibraryLog;
import com.velvatra.mobile.util.LibrarySettings;
import com.velvatra.mobile.vo.BaseResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Defines the basic implementation for the Web service calls.
 */
public abstract class WebServiceCaller {

    private static final String TAG = "WebServiceCaller";

    /**
     * Shared by all instances and created lazily on the first executeCaller call.
     */
    private static ExecutorService executor;
    /**
     * Not read by SimpleServiceCaller, which keeps its own params field.
     */
    private Object requestParams = null;

    public static final String HTTP_TRACK_HEADER = "TRACK_TOKEN_PLACEHOLDER";
    public static final String HTTP_HEADER_ACCEPT_TYPE_JSON = "application/json";
    public static final String HTTP_HEADER_ACCEPT_TYPE_HTML = "text/html";
    public static final String HTTP_DEVICE_TYPE_HEADER = "3";

    /**
     * ExecutorService has to be shutdown to be able to exit the application.
     */
    public static void shutdown() {
        Logger.logDebug(TAG, "ExecutorService shutdown...");
        // Nothing to stop if no call was ever submitted.
        if (executor != null) {
            executor.shutdown();
        }
    }

    /**
     * Wrapper for default object in case there is an error.
     *
     * @param responseStatus The general response status.
     * @return A json object with all information set to default.
     */
    public static JSONObject getDefaultObject(ResponseStatus responseStatus) {
        JSONObject jsonObject = new JSONObject();

        try {
            // The keys match those read by parseBaseInstoreResponse, so a default object parses
            // like a real failed response. responseStatus must not be null, because code() is
            // called on it.
            jsonObject.putOpt("success", false);
            jsonObject.putOpt("message", "");
            jsonObject.putOpt("status", responseStatus.code());
        } catch (JSONException e) {
            LibraryLog.e(TAG, "Not able to create error JSONObject");
            LibraryLog.ex(TAG, e);
        }
        return jsonObject;
    }

    /**
     * Define if the call will be made with a GET or a POST implementation
     */
    private boolean usePostRequest = false;

    /**
     * @return usePostRequest flag value
     */
    public boolean isUsePostRequest() {
        return usePostRequest;
    }

    /**
     * @param usePostRequest
     */
    public void setUsePostRequest(boolean usePostRequest) {
        this.usePostRequest = usePostRequest;
    }

    /**
     * Handler used as callback for the service call.
     */
    private Handler callback;

    /**
     * @return The callback handler
     */
    public Handler getCallback() {
        return this.callback;
    }

    /**
     * Sets the callback handler.
     *
     * @param callback Handler to be used as callback.
     */
    public void setCallback(Handler callback) {
        this.callback = callback;
    }

    /**
     * Returns the request object to be serialized.
     *
     * @return the request object
     */
    protected Object getRequestParams() {
        return requestParams;
    }

    /**
     * Sets the request object to be serialized.
     *
     * @param requestParams the request object
     */
    protected void setRequestParams(Object requestParams) {
        this.requestParams = requestParams;
    }

    /**
     * The client handler that handles activity using this class.
     */
    private Handler clientCallback = null;

    /**
     * {@link WebServiceCaller#setClientCallback(android.os.Handler)}
     *
     * @return The client Handler that can be used in some queued execution.
     */
    public Handler getClientCallback() {
        return clientCallback;
    }

    /**
     * Sets a Handler from the calling thread of {@link WebServiceCaller#executeCaller(java.util.concurrent.Callable)}.
     *
     * @param clientCallback client Handler instance
     */
    public void setClientCallback(Handler clientCallback) {
        this.clientCallback = clientCallback;
    }

    /**
     * Server request timeout, 20000 by default.
     */
    private int timeout = 20000;

    /**
     * @return timeout.
     */
    public int getTimeout() {
        return this.timeout;
    }

    /**
     * Changer from default timeout.
     *
     * @param timeout
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Executes the callable in an executor thread. Initializes executor instance if necessary.
     *
     * @param agent The callable to be run asynchronously.
     * @param <V>   The return value for the execution.
     * @return The future of the submitted callable.
     */
    public <V> Future<?> executeCaller(Callable<V> agent) {
        // Once shutdown() has run, executor stays non-null, so later submits go to the shut-down
        // pool and are rejected by ExecutorService.
        if (executor == null) {
            Logger.logDebug(TAG, "Creating ExecutorService thread pool");
            // A cached pool creates threads as needed, so concurrent calls do not queue behind
            // each other.
            executor = Executors.newCachedThreadPool();
        }

        return executor.submit(agent);
    }

    /**
     * Set the response class if there is no error when calling the web service.
     * In case of error use {@link WebServiceCaller#getDefaultObject(com.velvatra.mobile.enums.ResponseStatus)} to return a default object instead.
     *
     * @param jsonServerResponse inner JSONObject server response
     * @param baseResponse       to be filled up
     * @throws JSONException in case parsing encounters an error.
     */
    protected void parseBaseInstoreResponse(JSONObject jsonServerResponse, BaseResponse baseResponse)
            throws JSONException {
        // getBoolean, getInt and getString throw JSONException when a key is missing, so all three
        // fields are required.
        baseResponse.setSuccess(jsonServerResponse.getBoolean("success"));

        baseResponse.setResponseStatus(ResponseStatus.fromCode(jsonServerResponse.getInt("status")));

        baseResponse.setMessage(jsonServerResponse.getString("message"));
        // getInt is read a second time only for logging, and it throws the same way as the line
        // above if status is absent.
        Logger.logDebug("Login Response", "parseBaseInstoreResponse > " + jsonServerResponse.getInt("status"));
    }

    /**
     * Parses the given item {@link org.json.JSONObject} into an {@link ItemVo}.
     *
     * @param itemVoJson item vo json
     * @return the parsed item
     */
    protected ItemVo parseItemVo(JSONObject itemVoJson)
            throws JSONException {
        ItemVo itemVo = new ItemVo();

        // Every field read with get* is mandatory, and a missing one aborts the whole item with
        // JSONException. Only priceDescription, itemMessage and the display entries are optional.
        itemVo.setItemBucket(ItemBucket.fromValue((itemVoJson
                .getString("itemBucket"))));
        itemVo.setItemId(itemVoJson.getString("itemId"));
        itemVo.setRawUpc(itemVoJson.getString("rawUpc"));
        itemVo.setDisplayUpc(itemVoJson.getString("displayUpc"));
        itemVo.setDescription(itemVoJson.getString("description"));
        if (itemVoJson.has("priceDescription")) {
            itemVo.setPriceDescription(itemVoJson.getString("priceDescription"));
        }
        itemVo.setFinalPrice(itemVoJson.getString("finalPrice"));
        itemVo.setNetPrice(itemVoJson.getString("netPrice"));
        itemVo.setRegularPrice(itemVoJson.getString("regularPrice"));
        itemVo.setTaxable(itemVoJson.getBoolean("taxable"));
        itemVo.setTax(itemVoJson.getString("tax"));
        itemVo.setAgeRestricted(itemVoJson.getBoolean("ageRestricted"));

        itemVo.setTargtedCouponSavings(itemVoJson.getString("targtedCouponSavings"));

        itemVo.setLinkedItemSavings(itemVoJson.getString("linkedItemSavings"));
        itemVo.setTotalSavings(itemVoJson.getString("totalSavings"));
        itemVo.setAggregateSavings(itemVoJson.getString("aggregateSavings"));
        itemVo.setHasBottleDeposit(itemVoJson.getBoolean("hasBottleDeposit"));
        itemVo.setBottleDeposit(itemVoJson.getString("bottleDeposit"));
        itemVo.setBottleDepositText(itemVoJson.getString("bottleDepositText"));
        itemVo.setNumItemsWithSameUpc(itemVoJson.getInt("numItemsWithSameUpc"));
        itemVo.setPlayMessageSound(itemVoJson.getBoolean("playMessageSound"));
        // isNull is true both for an absent key and for an explicit JSON null, so either case
        // yields a null message.
        if (itemVoJson.isNull("itemMessage")) {
            itemVo.setItemMessage(null);
        } else {
            itemVo.setItemMessage(itemVoJson.getString("itemMessage"));
        }

        List<DisplayItems> items = new ArrayList<DisplayItems>();
        DisplayItems displayItem;

        // pricingDisplays itself is required, even when it holds no display entries.
        JSONObject displayItemJson = itemVoJson.getJSONObject("pricingDisplays");

        // Only display1 through display4 are read, in that order, and gaps are skipped. For
        // example, display1 and display3 give a two-element list in that order, and any display5
        // is ignored.
        for (int i = 1; i <= 4; i++) {
            if (displayItemJson.has("display" + i)) {
                JSONObject displayItemsJson = displayItemJson.getJSONObject("display" + i);
                displayItem = new DisplayItems();
                displayItem.setValue(displayItemsJson.getString("value"));
                displayItem.setName(displayItemsJson.getString("name"));
                // Entries without a color default to black.
                if (displayItemsJson.has("color")) {
                    displayItem.setColor(displayItemsJson.getString("color"));
                } else {
                    displayItem.setColor("#000000");
                }
                items.add(displayItem);
            }
        }
        // The list is always set, and it is empty when no displays are present.
        itemVo.setDisplayItems(items);
        return itemVo;
    }

    /**
     * Simple web service caller that executes a {@link SimpleServiceCallerAgent}.
     *
     * @param <T> Value to be returned for each implementation
     */
    public static final class SimpleServiceCaller<T extends BaseResponse> implements Callable<T> {

        private Handler callback;
        private SimpleServiceCallerAgent<T> processingAgent;
        private Object requestParams;

        /**
         * @param callback The handler to be used to inform calling thread of the completed execution.
         * @param agent    The simple processingAgent to execute.
         */
        public SimpleServiceCaller(Handler callback, SimpleServiceCallerAgent<T> agent) {
            // requestParams starts as null, so a POST agent sends no body until setRequestParams
            // is called.
            this.processingAgent = agent;
            this.callback = callback;
        }

        /**
         * Sets the request object that is serialized as the body of a POST request.
         *
         * @param params the request object
         */
        public void setRequestParams(Object params) {
            // This field is separate from WebServiceCaller's own requestParams. Only this one is
            // serialized by getPostHttpClient.
            this.requestParams = params;
        }


        /**
         * This is the main method that is executed when calling {@link java.util.concurrent.ExecutorService#submit(Callable)}.
         *
         * @return A possibly default T that was created by a failed execution or a successful implementation for {@link SimpleServiceCaller#processingAgent}.
         */
        @Override
        public final T call() {
            T returnValue = null;
            InputStream stream = null;

            StringBuilder strBuild = null;
            String line = null;

            BufferedReader reader = null;
            HttpEntity entity = null;

            String urlCalled = null;
            DefaultHttpClient client = null;
            HttpRequestBase requestBase = null;
            HttpUriRequest request = null;
            HttpPost requestPost = null;
            JSONObject jsonResponse = null;
            try {
                urlCalled = processingAgent.prepareRequest();

                Logger.logDebug(TAG, "Service request: " + urlCalled);
                URI uri = new URI(urlCalled);
                // A body is attached only when POST is requested and params were set. A POST
                // without params goes out with no entity and takes the same path as GET.
                if (processingAgent.isUsePostRequest() && requestParams != null) {
                    requestPost = new HttpPost(urlCalled);
                    client = getPostHttpClient(requestPost);
                    // requestBase being null marks the POST-with-body path, and the execute call
                    // below branches on it.
                    requestBase = null;
                } else {
                    if (processingAgent.isUsePostRequest()) {
                        requestBase = new HttpPost();
                    } else {
                        requestBase = new HttpGet();
                    }
                    request = requestBase;
                    client = getDefaultHttpClient(uri, requestBase);
                    requestPost = null;
                }

                HttpResponse response = null;
                if (requestBase != null) {

                    response = client.execute(request, LibrarySettings.getInstance().getHttpContext());
                } else {
                    response = client.execute(requestPost, LibrarySettings.getInstance().getHttpContext());
                }

                StatusLine statusLine = response.getStatusLine();
                int statusCode = statusLine.getStatusCode();
                // Only 200 counts as success; any other status, including other 2xx codes, is
                // reported as SERVER_ERROR and the body is never read. The finally block still
                // runs after the early return, so the client is shut down either way.
                if (statusCode == HttpStatus.SC_OK) {
                    entity = response.getEntity();
                } else {
                    InternalBaseResponse baseLibraryResponse = new InternalBaseResponse();
                    baseLibraryResponse.setClientCallback(processingAgent.getClientCallback());
                    baseLibraryResponse.setUrlCalled(urlCalled);
                    baseLibraryResponse.setResponseStatus(ResponseStatus.SERVER_ERROR);
                    JSONObject jsonObject = getDefaultObject(ResponseStatus.SERVER_ERROR);
                    returnValue = processingAgent.handleResult(jsonObject);

                    baseLibraryResponse.setResponse(returnValue);

                    if (processingAgent.getCallback() != null) {
                        Message callbackMessage = processingAgent.getCallback().obtainMessage();
                        if (callbackMessage != null) {
                            callbackMessage.obj = baseLibraryResponse;
                            processingAgent.getCallback().sendMessage(callbackMessage);
                        }
                    }
                    return returnValue;
                }

                // Get the data in the entity

                stream = entity.getContent();

                // The reader uses the platform default charset, not one taken from the response
                // headers.
                reader = new BufferedReader(new InputStreamReader(stream));
                strBuild = new StringBuilder();

                // readLine drops line terminators and the lines are joined with no separator. This
                // is harmless for JSON, but newlines inside the body are lost.
                while ((line = reader.readLine()) != null) {
                    strBuild.append(line);
                }
                Logger.logInfo(TAG, "Service response: " + strBuild);
                jsonResponse = new JSONObject(strBuild.toString());
                Logger.logInfo(TAG, "jsonResponse : " + jsonResponse);
            } catch (Exception e) {
                LibraryLog.e(TAG, "call(): " + e.getClass() + " thrown " + e.getMessage());
                LibraryLog.ex(TAG, e);

                // No callback is sent here. The default object flows through handleResult and the
                // final callback, so the caller still gets exactly one message.
                if (e instanceof URISyntaxException) {
                    // An invalid URL is reported as an invalid caller implementation
                    jsonResponse = WebServiceCaller.getDefaultObject(ResponseStatus.INVALID_WEBSERVICE_CALLER_IMPLEMENTATION);
                } else {
                    InternalBaseResponse baseResponse = new InternalBaseResponse();
                    baseResponse.setClientCallback(processingAgent.getClientCallback());
                    baseResponse.setUrlCalled(urlCalled);
                    JSONObject jsonObject;
                    // Read and connect timeouts both map to SERVER_TIMEOUT; any other exception
                    // maps to SERVER_ERROR.
                    if (e instanceof SocketTimeoutException) {
                        baseResponse.setResponseStatus(ResponseStatus.SERVER_TIMEOUT);
                        jsonObject = getDefaultObject(ResponseStatus.SERVER_TIMEOUT);

                    } else if (e instanceof ConnectTimeoutException) {
                        baseResponse.setResponseStatus(ResponseStatus.SERVER_TIMEOUT);
                        jsonObject = getDefaultObject(ResponseStatus.SERVER_TIMEOUT);

                    } else {
                        baseResponse.setResponseStatus(ResponseStatus.SERVER_ERROR);
                        jsonObject = getDefaultObject(ResponseStatus.SERVER_ERROR);
                    }
                    returnValue = processingAgent.handleResult(jsonObject);
                    baseResponse.setResponse(returnValue);

                    if (processingAgent.getCallback() != null) {
                        Message callbackMessage = processingAgent.getCallback().obtainMessage();
                        if (callbackMessage != null) {
                            callbackMessage.obj = baseResponse;
                            processingAgent.getCallback().sendMessage(callbackMessage);
                        }
                    }
                    return returnValue;
                }
            } finally {
                // Cleanup runs on every path, including the early returns. Each step catches its
                // own IOException so that one failure does not skip the rest.
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        LibraryLog.e(TAG, "Not able to close the stream from HTTP Client");
                        LibraryLog.ex(TAG, e);
                    }
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        LibraryLog.e(TAG, "Not able to close the stream from HTTP Client");
                        LibraryLog.ex(TAG, e);
                    }
                }
                // Consuming the entity releases the underlying connection before the manager is
                // shut down.
                if (entity != null) {
                    try {
                        entity.consumeContent();
                    } catch (IOException e) {
                        LibraryLog.e(TAG, "Not able to consume content of response");
                        LibraryLog.ex(TAG, e);
                    }
                }
                if (requestBase != null) {
                    requestBase.abort();
                }
                // Each call gets its own client from HttpClientFactory, so shutting down its
                // connection manager does not touch other requests.
                if (client != null) {
                    ClientConnectionManager connMgr = client.getConnectionManager();
                    connMgr.closeExpiredConnections();
                    connMgr.shutdown();
                }

            }
            // jsonResponse is never null at this point: it is either the parsed body or the
            // invalid-caller default set in the catch block.
            ResponseStatus failureStatus = null;
            try {
                returnValue = processingAgent.handleResult(jsonResponse);
            } catch (Exception e) {
                if (returnValue != null) {
                    returnValue.setResponseStatus(ResponseStatus.INVALID_WEBSERVICE_CALLER_IMPLEMENTATION);
                    returnValue.setSuccess(false);
                }
                failureStatus = ResponseStatus.INVALID_WEBSERVICE_CALLER_IMPLEMENTATION;
                LibraryLog.e(TAG, "handleResult caused parsing exception");
                LibraryLog.ex(TAG, e);
            }
            InternalBaseResponse baseResponse = new InternalBaseResponse();
            baseResponse.setResponse(returnValue);
            baseResponse.setClientCallback(processingAgent.getClientCallback());
            baseResponse.setUrlCalled(urlCalled);
            // If handleResult threw, the wrapper is sent with a null response and an invalid-caller
            // status. If it returned null, the wrapper has a null response and no status, so the
            // receiver must allow for both.
            if (returnValue != null) {
                baseResponse.setResponseStatus(returnValue.getResponseStatus());
            } else if (failureStatus != null) {
                baseResponse.setResponseStatus(failureStatus);
            }
            if (processingAgent.getCallback() != null) {
                Message callbackMessage = processingAgent.getCallback().obtainMessage();
                if (callbackMessage != null) {
                    callbackMessage.obj = baseResponse;
                    processingAgent.getCallback().sendMessage(callbackMessage);
                }
            }
            return returnValue;
        }

        private DefaultHttpClient getDefaultHttpClient(
                URI uri, HttpRequestBase requestBase) {

            // The URI is set here because the request was created without one, unlike the
            // POST-with-body request, which takes the URL in its constructor.
            requestBase.setURI(uri);

            requestBase.addHeader("deviceId", LibrarySettings.getInstance().getDeviceId());
            requestBase.addHeader("deviceType", HTTP_DEVICE_TYPE_HEADER);
            requestBase.addHeader("track", HTTP_TRACK_HEADER);
            requestBase.addHeader("version", LibrarySettings.getInstance().getClientAppVersion());
            requestBase.addHeader("accept", HTTP_HEADER_ACCEPT_TYPE_JSON);

            String pinToken = LibrarySettings.getInstance().getPin();

            // The pin header is added only for StartTripAgent and only when a non-empty pin is
            // stored.
            if (processingAgent instanceof StartTripAgent && pinToken != null && !"".equals(pinToken)) {
                requestBase.addHeader("pin", pinToken);
            }

            return HttpClientFactory.getNewHttpClient(processingAgent.getTimeout());
        }

        private DefaultHttpClient getPostHttpClient(HttpPost request) {

            Gson gson = new Gson();
            // Gson serializes null params as "null", but this method is reached only when params
            // are non-null.
            String json = gson.toJson(requestParams);

            StringEntity entity = null;
            try {
                // If construction fails, the entity stays null and the POST is sent without a
                // body.
                entity = new StringEntity(json, "UTF-8");
            } catch (UnsupportedCharsetException e) {
                Logger.logError(TAG, e.getLocalizedMessage());
            }

            request.setEntity(entity);
            request.addHeader("content-type", HTTP_HEADER_ACCEPT_TYPE_JSON);
            request.addHeader("accept", HTTP_HEADER_ACCEPT_TYPE_JSON);
            request.addHeader("deviceId", LibrarySettings.getInstance().getDeviceId());
            request.addHeader("deviceType", HTTP_DEVICE_TYPE_HEADER);
            request.addHeader("track", HTTP_TRACK_HEADER);
            request.addHeader("version", LibrarySettings.getInstance().getClientAppVersion());

            String pinToken = LibrarySettings.getInstance().getPin();

            // Same pin rule as the GET path; both header builders must be kept in step.
            if (processingAgent instanceof StartTripAgent && pinToken != null && !"".equals(pinToken)) {
                request.addHeader("pin", pinToken);
            }

            return HttpClientFactory.getNewHttpClient(processingAgent.getTimeout());
        }

    }

    /**
     * The simple processingAgent to be handled in the {@link SimpleServiceCaller#call()} and executed by a {@link ExecutorService} in
     * {@link WebServiceCaller#executeCaller(java.util.concurrent.Callable)}.
     *
     * @param <V> The return value of {@link SimpleServiceCaller#call()}
     */
    public interface SimpleServiceCallerAgent<V> {

        /**
         * @return The complete URL to be called.
         */
        String prepareRequest();

        /**
         * Implemented in {@link SimpleServiceCaller#call()}.
         *
         * @param inputObject JSONObject to parse. Can also be a default object created by{@link WebServiceCaller#getDefaultObject(ResponseStatus)}.
         * @return Value (V) to be returned in {@link SimpleServiceCaller#call()}
         */
        V handleResult(JSONObject inputObject);

        Handler getCallback();

        Handler getClientCallback();

        int getTimeout();

        /**
         * usePostRequest flag definition
         *
         * @return usePostRequest
         */
        boolean isUsePostRequest();

    }

    /**
     * Must be implemented to supply the implementation of the {@link #execute(Object, Handler)} method.
     * The Object parameter is the parameter passed to the service call.
     * The Handler is the one issuing the service call.
     */
    public interface WebServiceAgent {

        /**
         * This is the implementation for the service call.
         *
         * @param param         Object to be passed into the service call.
         * @param callingThread The thread that is called to continue execution of
         *                      further steps.
         */
        void execute(Object param, Handler callingThread);
    }
}
