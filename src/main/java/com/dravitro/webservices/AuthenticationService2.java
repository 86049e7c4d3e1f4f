/*
 * Fetches an access token in the same way as AuthenticationService, but the credentials are fixed
 * in the constructor and the reply is parsed into AuthResponse. The endpoint, the authorization
 * header resource and an extra content-type form part also differ. The class keeps its own handler
 * field by overriding both callback accessors, so every delivery path inside this class reads that
 * field. Results reach the handler as WEB_SERVICE_SUCCESS or WEB_SERVICE_FAILURE in Message.what,
 * with the parsed response or null in obj.
 */
package com.dravitro.webservices;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dravitro.objects.AuthResponse;
import com.dravitro.util.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telrovan.mcscan.R;

import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;

public class AuthenticationService2 extends BaseOkhttpWebService {

    /**
     * Receivers compare Message.what against these two values.
     */
    public static final int WEB_SERVICE_SUCCESS = 0;
    public static final int WEB_SERVICE_FAILURE = 1;
    private static final String TAG = "AuthenticationService2";
    /**
     * This field shadows the base class's callback. Both accessors must stay overridden together,
     * because if only setCallback were overridden, the base getCallback would return its own
     * field, which is never set, and sendMessageBack would fail.
     */
    private Handler callback;
    private Context context;
    private String userName;
    private String password;

    @Override
    public Handler getCallback() {
        return callback;
    }

    @Override
    public void setCallback(Handler handler) {
        callback = handler;
    }

    /**
     * Because setCallback is overridden, the call stores the handler in this class's field. There
     * is no setter for the credentials, so a new instance is needed for each user.
     */
    public AuthenticationService2(Context context, Handler callback, String userName, String password) {
        this.context = context;
        setCallback(callback);
        this.userName = userName;
        this.password = password;
    }

    /**
     * @param responseString Response string from okhttp
     */
    @Override
    public void parseResponseString(String responseString, int httpResponseCode) {
        // A status outside the 2xx range is reported as WEB_SERVICE_FAILURE. An empty body makes
        // Gson return null, and that is sent as WEB_SERVICE_SUCCESS. Receivers must therefore
        // check obj for null.
        if (responseString != null && httpResponseCode >= 200 && httpResponseCode < 300) {
            Logger.logInfo(TAG, "Response is not null passing it on to parser");
            try {
                // The parse result is forwarded exactly as Gson returns it, with no further check.
                AuthResponse loyaltyServiceResponse = new Gson().fromJson(responseString, AuthResponse.class);
                sendMessageBack(loyaltyServiceResponse, WEB_SERVICE_SUCCESS);
            } catch (JsonParseException v) {
                // Malformed JSON produces WEB_SERVICE_FAILURE with a null obj.
                sendMessageBack(null, WEB_SERVICE_FAILURE);
            }
        } else {
            // Network errors and body-read errors arrive here from the base class as a null body
            // with code -1.
            Logger.logInfo(TAG, "Response is not null passing it on to parser");
            // Send failure back
            sendMessageBack(null, WEB_SERVICE_FAILURE);
        }

    }

    @Override
    public void parseHeaders(Response response) {
        // Only the number of headers is logged.
        if (response != null && response.headers() != null) {
            Logger.logInfo(TAG, "headers:" + response.headers().size());
        }
    }

    @Override
    public Context getApplicationContext() {

        return context;
    }

    @Override
    public Request setupOkHttpClient() {

        // The endpoint resource and the authorization header resource differ from those in
        // AuthenticationService, while the client-id header is the same.
        Request.Builder requestBuilder = new Request.Builder()
                .url(context.getString(R.string.shop_base_url) + context.getString(R.string.coupons_access_token_endpoint))
                .post(getMultipartBody())
                .addHeader(context.getString(R.string.coupons_authorization), context.getString(R.string.coupons_basic))
                .addHeader(context.getString(R.string.coupons_clientid_key), context.getString(R.string.coupons_clientid_value));
        return requestBuilder.build();
    }

    /**
     * Request body for coupons
     *
     * @return RequestBody
     */
    private MultipartBody getMultipartBody() {

        // There are four form parts: a content-type part, the grant type, the user name and the
        // password. The names and fixed values come from string resources.
        return new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart(context.getString(R.string.coupons_content), context.getString(R.string.coupons_header_contentype_form))
                .addFormDataPart(context.getString(R.string.coupons__header_grantype), context.getString(R.string.coupons__header_value_password))
                .addFormDataPart(context.getString(R.string.coupons__header_key_username), userName)
                .addFormDataPart(context.getString(R.string.coupons__header_value_password), password).build();
    }

    /**
     * The message is queued on the handler's looper thread, so the receiver does not run on the
     * OkHttp callback thread.
     */
    private void sendMessageBack(AuthResponse loyaltyServiceResponse, int flag) {
        Message message = new Message();
        message.what = flag;
        message.obj = loyaltyServiceResponse;
        getCallback().sendMessage(message);
    }
}
