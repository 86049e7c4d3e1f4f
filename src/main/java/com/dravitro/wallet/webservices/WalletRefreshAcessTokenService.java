/*
 * Exchanges a device token for fresh access and refresh tokens. setParams puts the device token
 * into a path template and stores the URL, and setupOkHttpClient builds the request with the
 * current access token in the Authorization header. parseResponseString maps the JSON reply into a
 * WalletRefreshAccessTokenObject and posts it to the callback Handler. It uses what 0 when the
 * body parses and -1 on a parse failure or a rejected device token; arg1 carries the request code.
 */
package com.dravitro.wallet.webservices;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dravitro.util.Logger;
import com.dravitro.wallet.objects.WalletRefreshAccessTokenObject;
import com.dravitro.wallet.utils.Preferences;
import com.telrovan.mcscan.R;

import okhttp3.Request;

import org.json.JSONObject;

public class WalletRefreshAcessTokenService extends BaseWalletWebService {
    private static String TAG = "WalletRefreshAcessTokenService";
    private Context context;

    private StringBuilder url;

    public WalletRefreshAcessTokenService(Context context, Handler callback) {
        this.context = context;
        setCallback(callback);
    }

    public void setParams(String deviceToken) {
        url = new StringBuilder();
        url.append(Preferences.getWalletServerAddress(context));

        // A null or empty token leaves url holding only the server address and posts a null object
        // with what -1 and arg1 -1.
        if(nullCheck(deviceToken)) {
            url.append(context.getString(R.string.wallet_refresh_access_token_url, deviceToken));
        }else{
            sendBackMessage(null,-1,-1);
            return;
        }

        Logger.logInfo(TAG,"Request URL : "+url.toString());
    }

    @Override
    public Request setupOkHttpClient() {
        // No method is set on the builder, so OkHttp sends a GET.
        return new Request.Builder().url(url.toString()).addHeader("Authorization",
                Preferences.getAccessToken(context)).build();
    }

    @Override
    public void parseResponseString(String responseStr, int requestCode) {
        try {
            JSONObject obj = new JSONObject(responseStr);
            // The response carries access and refresh tokens, so its body is not logged
            Logger.logInfo(TAG,"JSON Response received");
            sendBackMessage(createObjects(obj),0,requestCode);
        } catch (Exception e) {
            Logger.logError(TAG,"Exception parsing JSON - " + e.getMessage());
            try {
                // A NullPointerException while building or posting the fallback reply is only
                // logged, so the caller then gets no message at all.
                sendBackMessage(createObjects(null), -1, requestCode);
            } catch (NullPointerException exp) {
                Logger.logError(TAG, "Exception parsing JSON - " + exp.getMessage());
            }
        }
    }

    @Override
    public Context getApplicationContext() {
        return context;
    }

    private void sendBackMessage(WalletRefreshAccessTokenObject obj,int what,int requestCode){
        Message msg = new Message();
        msg.obj = obj;
        msg.what = what;
        msg.arg1 = requestCode;
        getCallback().sendMessage(msg);
    }

    private boolean nullCheck(String param) {
        return (param != null && !TextUtils.isEmpty(param));
    }

    /**
     * Each field falls back when its key is absent: success false, message "", code 0, tokens "".
     * Example: {"success":true,"accessToken":"a","refreshToken":"r"} gives success true, code 0
     * and both tokens. If a getter throws, success, message and code are reset to false, the
     * localized unknown-error text and 0. Tokens read after the failing step stay unset.
     */
    private WalletRefreshAccessTokenObject createObjects(JSONObject refreshObj) {
        WalletRefreshAccessTokenObject responseObj = new WalletRefreshAccessTokenObject();
        if (refreshObj != null) {
            try {
                responseObj.setSuccess(refreshObj.has("success") && refreshObj.getBoolean("success"));
                responseObj.setMessage(refreshObj.has("message") ? refreshObj.getString("message") : "");
                responseObj.setCode(refreshObj.has("code") ? refreshObj.getInt("code") : 0);
                responseObj.setAccessToken(refreshObj.has("accessToken")?refreshObj.getString("accessToken"):"");
                responseObj.setRefreshToken(refreshObj.has("refreshToken")?refreshObj.getString("refreshToken"):"");
            } catch (Exception e) {
                responseObj.setSuccess(false);
                responseObj.setMessage(context.getString(R.string.wallet_error_unknown));
                responseObj.setCode(0);
            }
        } else {
            responseObj.setSuccess(false);
            responseObj.setMessage(context.getString(R.string.wallet_error_unknown));
            responseObj.setCode(0);
        }
        return responseObj;
    }

}
