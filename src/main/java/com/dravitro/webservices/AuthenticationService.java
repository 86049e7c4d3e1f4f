/*
 * Fetches an access token by posting a multipart form with a fixed grant type, the user name and
 * the password, then returns the parsed AccessTokenResponse to a Handler. The base class runs the
 * request on a worker thread and then calls parseHeaders and parseResponseString. This class turns
 * each outcome into a Message whose what is 0 with the parsed object, or 1 with a null obj. Call
 * setParams before execute, because the credential fields are read only when the request body is
 * built.
 */
package com.dravitro.webservices;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dravitro.models.AccessTokenResponse;
import com.dravitro.util.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telrovan.mcscan.R;

import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Webservice to request an access token with user name and password.
 */
public class AuthenticationService extends BaseOkhttpWebService {
    private static final String TAG = "AuthenticationService";
    private Context context;
    private String userName;
    private String password;

    /**
     * The handler is kept by the base class, and sendMessageBack reads it through getCallback. A
     * null handler therefore makes every result delivery throw a NullPointerException on the
     * network thread.
     */
    public AuthenticationService(Context context, Handler callback) {
        this.context = context;
        setCallback(callback);
    }

    /**
     * Both values are stored unchanged and are read later by getMultipartBody while
     * setupOkHttpClient builds the request.
     */
    public void setParams(String userName, String password){
        this.userName = userName;
        this.password = password;
    }

    @Override
    public void parseResponseString(String responseString, int httpResponseCode) {
        // The base class passes a null body and -1 for network or read failures, so those cases
        // fall into the else branch. For example, a 401 reply with a body also reports what 1.
        if(responseString != null && httpResponseCode >= 200 && httpResponseCode < 300) {
            Logger.logInfo(TAG, "Response is not null passing it on to parser");
            try {
                    AccessTokenResponse loyaltyServiceResponse = new Gson().fromJson(responseString, AccessTokenResponse.class);
                    // Gson returns null for an empty body, so an empty 2xx reply is reported here
                    // as a failure.
                    if (loyaltyServiceResponse != null) {
                        // 0 = success
                        sendMessageBack(loyaltyServiceResponse, 0);
                    } else {
                        // Send failure back
                        sendMessageBack(null, 1);
                    }

            }catch (JsonParseException v){
                // Malformed JSON is reported the same way as a non-2xx status: what 1 with a null
                // obj.
                sendMessageBack(null, 1);
            }
        }else{
            Logger.logInfo(TAG, "Response is not null passing it on to parser");
            // Send failure back
            sendMessageBack(null, 1);
        }

    }

    @Override
    public void parseHeaders(Response response) {
        // Only the number of headers is logged; no header values are kept.
        if(response !=null && response.headers() != null){
            Logger.logInfo(TAG, "headers:"+response.headers().size());
        }
    }

    @Override
    public Context getApplicationContext() {
        return context;
    }

    /**
     * The URL is the base URL resource followed by the auth path resource. The header names and
     * values also come from string resources.
     */
    @Override
    public Request setupOkHttpClient() {
        //get the server url
        Request.Builder requestBuilder = new Request.Builder()
                .url(context.getString(R.string.shop_base_url)+ context.getString(R.string.auth_url))
                .post(getMultipartBody())
                .addHeader(context.getString(R.string.key_auth), context.getString(R.string.auth_key_value))
                .addHeader(context.getString(R.string.coupons_clientid_key), context.getString(R.string.coupons_clientid_value));
        return requestBuilder.build();
    }

    /**
     * There are three form parts (grant type, user name and password), and each part name comes
     * from a string resource.
     */
    private MultipartBody getMultipartBody(){
       return new MultipartBody.Builder()
        .setType(MultipartBody.FORM)
                .addFormDataPart(context.getString(R.string.coupons__header_grantype), context.getString(R.string.key_password))
                .addFormDataPart(context.getString(R.string.coupons__header_key_username), userName)
                .addFormDataPart(context.getString(R.string.coupons__header_value_password), password).build();
    }

    /**
     * Each call creates a new Message. sendMessage queues it on the handler's looper, so the
     * receiver runs on that thread and not on the OkHttp thread.
     */
    private void sendMessageBack(AccessTokenResponse loyaltyServiceResponse, int flag) {
        Message message = new Message();
        message.what = flag;
        message.obj = loyaltyServiceResponse;
        getCallback().sendMessage(message);
    }
}
