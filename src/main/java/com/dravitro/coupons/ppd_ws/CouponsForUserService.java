/*
 * Searches the coupons of one user at one service location. It POSTs a JSON query with paging,
 * filters and a sort order, carrying the stored Cookie header. The constructor builds the URL,
 * headers and body once, and setupOkHttpClient only assembles them. Replies reach the Handler with
 * what set to the HTTP status or -1, and obj typed by outcome. arg1 repeats the loaded flag given
 * at construction, so a receiver can tell apart two searches that differ only in that flag.
 */
package com.dravitro.coupons.ppd_ws;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dravitro.coupons.ppd_ws.models.CouponUserInvalid;
import com.dravitro.coupons.ppd_ws.models.CouponUserSessionExpired;
import com.dravitro.coupons.ppd_ws.models.CouponUserUnAuthorizedResponse;
import com.dravitro.coupons.ppd_ws.models.CouponsCallFailedResponse;
import com.dravitro.coupons.ppd_ws.models.user_coupons.UserCouponsResponse;
import com.dravitro.util.Logger;
import com.dravitro.webservices.BaseOkhttpWebService;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.telrovan.mcscan.R;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CouponsForUserService extends BaseOkhttpWebService {

    static private String TAG = CouponsForUserService.class.getSimpleName();
    private Context context;
    private Headers headers;
    private String url;
    private RequestBody requestBody;
    /**
     * Sent in the request filter and echoed back in every reply's arg1.
     */
    private boolean loaded;

    /**
     * start and size are copied unchanged into the query as the paging offset and count. loadable
     * and loaded go into the filter.
     */
    public CouponsForUserService(Context context, long userId, long serviceLocationId, int start, int size, boolean loadable, boolean loaded, Handler handler) {
        this.context = context;
        this.loaded = loaded;
        this.url = CouponsSettings.getCouponSearchEndPointForUser(userId, serviceLocationId);
        this.headers = CouponsSettings.getHeaders(context);
        setRequestBody(start, size, loadable, loaded);
        setCallback(handler);
        Logger.logInfo(TAG,url + ", laoded: "+loaded);
        Log.d(TAG, "CouponsForUserService: "+headers.size());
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
                // The full header list is logged here, whereas the other services log only its
                // size.
                Logger.logInfo(TAG, "Headers:" + response.headers());
            }
        }
    }

    @Override
    public void parseResponseString(String response, int responseCode) {
        Log.d(TAG, "parseResponseString: responseCode - "+responseCode);

        // A failed call (-1) still passes through sendMessageBack, so arg1 carries the loaded flag
        // on failures too.
        if (-1 == responseCode) {
            sendErrorMessage(getApplicationContext().getString(R.string.connection_error), responseCode);
            return;
        }

        // 401, 403 and 409 map to distinct model classes; what keeps the raw code.
        if (CouponsSettings.STATUS_UNAUTHORIZED == responseCode) {
            sendMessageBack(new CouponUserUnAuthorizedResponse(), responseCode);
        } else if (CouponsSettings.STATUS_USER_INVALID == responseCode) {
            sendMessageBack(new CouponUserInvalid(), responseCode);
        } else if (CouponsSettings.STATUS_SESSION_EXPIRED == responseCode){
            sendMessageBack(new CouponUserSessionExpired(), responseCode);
        } else if(CouponsSettings.STATUS_SUCCESS == responseCode) {
            try{
                Gson gson = new Gson();
                // An empty body makes Gson return null, which is handled as a connection error in
                // the else branch.
                UserCouponsResponse userCouponsResponse = gson.fromJson(response, UserCouponsResponse.class);
                if (userCouponsResponse != null) {
                    Logger.logInfo(TAG, "Coupons: " + userCouponsResponse.getResponse().getPaging().getTotal());
                    sendMessageBack(userCouponsResponse, responseCode);
                } else {
                    Logger.logInfo(TAG, "Null from Parsing Coupons...");
                    sendErrorMessage(getApplicationContext().getString(R.string.connection_error), responseCode);
                }

            } catch (JsonParseException  e) {
                Logger.logError(TAG, e.getMessage());
                sendErrorMessage(getApplicationContext().getString(R.string.connection_error), responseCode);
            }
        } else {
            // Any other status, e.g. 500, sends a CouponsCallFailedResponse with what 500.
            sendErrorMessage(getApplicationContext().getString(R.string.connection_error), responseCode);
        }
    }

    @Override
    public Context getApplicationContext() {
        return context;
    }

    /**
     * For start 0, size 20, loadable true and loaded false, Gson keeps insertion order and
     * produces
     * {"query":{"start":0,"size":20},"filter":{"loadable":true,"loaded":false,"sourceSystems":["QUO","COP"]},"sort":[{"targeted":"desc"}],"copientQuotientTargetingEnabled":true}.
     */
    void setRequestBody(int start, int size, boolean loadable, boolean loaded) {

        JsonObject jsonRequest = new JsonObject();
        JsonObject query = new JsonObject();
        query.addProperty("start", start);
        query.addProperty("size", size);
        JsonObject filter = new JsonObject();
        filter.addProperty("loadable", loadable);
        filter.addProperty("loaded", loaded);
        JsonArray arrayJsonObject = new JsonArray();
        // The source-system list is fixed and does not depend on any constructor argument.
        arrayJsonObject.add("QUO");
        arrayJsonObject.add("COP");
        filter.add("sourceSystems",arrayJsonObject);

        // The sort is an array of single-key objects; here there is one entry, on targeted,
        // descending.
        JsonArray sort = new JsonArray();
        JsonObject targeted = new JsonObject();
        targeted.addProperty("targeted", "desc");
        sort.add(targeted);

        jsonRequest.add("query",query);
        jsonRequest.add("filter",filter);
        jsonRequest.add("sort", sort);
        jsonRequest.addProperty("copientQuotientTargetingEnabled", true);

        Logger.logInfo(TAG, "JSON data : "+jsonRequest);

        this.requestBody = RequestBody.create(CouponsSettings.getMediaType(), jsonRequest.toString());
    }


    private void sendErrorMessage(String message, int code) {
        CouponsCallFailedResponse errorResponse = new CouponsCallFailedResponse();
        errorResponse.setMessage(message);
        sendMessageBack(errorResponse, code);
    }

    /**
     * Every reply from this service, including errors, goes through here, so the arg1 rule holds
     * for all of them.
     */
    private void sendMessageBack(Object obj, int messageConst) {
        Message callbackMsg = new Message();
        callbackMsg.what = messageConst;
        // arg1 tells the receiver whether loaded coupons were requested
        if (loaded) {
            callbackMsg.arg1 = 1;
        } else {
            callbackMsg.arg1 = 0;
        }
        callbackMsg.obj = obj;
        getCallback().sendMessage(callbackMsg);
    }

}
