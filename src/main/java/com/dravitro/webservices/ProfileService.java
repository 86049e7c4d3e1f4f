/*
 * Fetches a profile with OkHttp and reports it to a Handler. setParams stores the access token,
 * and setupOkHttpClient builds an authenticated GET request from it. parseResponseString turns the
 * body into a ProfileResponseForOkHttp with Gson, then sends it as what 0, or sends null as what 1
 * when there is nothing usable.
 */
package com.dravitro.webservices;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dravitro.objects.ProfileResponseForOkHttp;
import com.dravitro.util.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telrovan.mcscan.R;

import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ProfileService extends BaseOkhttpWebService {

    private static final String TAG = "ProfileService";
    private Context context;
    private String accessToken;

    public ProfileService(Context context, Handler handler)
    {
        this.context = context;
        setCallback(handler);
    }

    /**
     * The key becomes the authorization header value, so this must be called before
     * setupOkHttpClient builds the request.
     */
    public void setParams(String key)
    {
        this.accessToken = key;
    }

    @Override
    public void parseResponseString (String response, int responseCode){
        if (response != null) {
            Logger.logInfo(TAG, "Response is not null passing it on to parser" + response.toString());
            ProfileResponseForOkHttp profile = null;
            try{
                Gson gson = new Gson();
                // Gson returns null for an empty body, which goes out as what 1; malformed JSON
                // throws JsonParseException and also yields what 1 with a null obj.
                profile = gson.fromJson(response, ProfileResponseForOkHttp.class);
                if (profile != null){
                    sendMessageBack(profile,0);
                }else {
                    sendMessageBack(profile, 1);
                }
            }catch (JsonParseException e){
                sendMessageBack(null, 1);
            }
        }else{
            Logger.logInfo(TAG, "Response is not null passing it on to parser");
            sendMessageBack(null, 1);
        }
    }

    @Override
    public void parseHeaders(Response okHttpResponse) {
        // Only logs how many headers came back; nothing from the headers is kept.
        if (okHttpResponse != null) {
            if (okHttpResponse.headers() != null)
            Logger.logInfo(TAG, "headers:" + okHttpResponse.headers().size());
        }
    }

    @Override
    public Context getApplicationContext() {
        return context;
    }

    @Override
    public Request setupOkHttpClient() {
        RequestBody emptyBody = RequestBody.create(null, new byte[0]);
        // The URL joins the shop base URL and profile path resources directly, with no server
        // override as used by the price and receipt services.
        String url = context.getString(R.string.shop_base_url) + context.getString(R.string.profile_url);
        Request okHttpRequest;

        okHttpRequest = new Request.Builder()
                .url(url)
                .get()
                .addHeader(context.getString(R.string.key_auth), accessToken)
                .build();


        return okHttpRequest;
    }


    private MultipartBody getMultipartBody() {

        return new MultipartBody.Builder()
                .build();
    }

    private void sendMessageBack (ProfileResponseForOkHttp responce, int what){
        Message message = new Message();
        message.what = what;
        message.obj = responce;
        getCallback().sendMessage(message);
    }

}
