/*
 * Asks the wallet server to send an email of a given trigger type, passing email, trigger type,
 * brand and app type as query parameters and the caller's session token as a header. setParams
 * fills the url and token that setupOkHttpClient reads, so it must be called first. The reply is
 * reduced to a WalletBaseVO of success, message and code and posted to the Handler. what is 0 for
 * a parsed reply and -1 when the body cannot be parsed.
 */
package com.dravitro.wallet.webservices;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.dravitro.util.Logger;
import com.dravitro.wallet.objects.WalletBaseVO;
import com.dravitro.wallet.utils.Preferences;
import com.telrovan.mcscan.R;

import okhttp3.Request;

import org.json.JSONObject;

public class TriggerEmail extends BaseWalletWebService {

    private static String TAG = "EncryptionService";

    private Context context;
    private StringBuilder url;
    /**
     * Stays empty until setParams stores the caller's token, and is sent as the session_token
     * header.
     */
    private String sessionToken = "";
    private String brandName = "";
    private String appType = "";

    public TriggerEmail(Context context, Handler callback) {
        this.context = context;
        setCallback(callback);
    }


    public void setParams(String email, String triggerType, String sessionToken) {

        this.brandName = context.getResources().getString(R.string.brand_name);
        this.appType = context.getResources().getString(R.string.app_type);

        url = new StringBuilder();
        url.append(Preferences.getWalletServerAddress(context));
        url.append(context.getString(R.string.lr_forgot_pin_url));
        url.append("email=" + Uri.encode(email) + "&triggerType=" + Uri.encode(triggerType) + "&brand=" + brandName + "&appType=" + appType);
        this.sessionToken = sessionToken;
        Logger.logInfo(TAG, "Request Url :" + url.toString());
    }

    @Override
    public Request setupOkHttpClient() {
        return new Request.Builder()
                .url(url.toString())
                .header("session_token", sessionToken)
                .build();
    }

    @Override
    public void parseResponseString(String response, int requestCode) {
        Logger.logInfo(TAG, response);
        // Declared outside the try so the catch can tell whether parsing produced an object. Null
        // there means the body was not JSON, and createBasicVO falls back to the unknown-error
        // status.
        JSONObject responseJSONObject = null;
        try {
            responseJSONObject = new JSONObject(response);
            sendBackMessage(createBasicVO(responseJSONObject), 0, requestCode);

            Logger.logInfo(TAG, "JSON Response - " + responseJSONObject.toString());
        } catch (Exception e) {
            Logger.logError(TAG, "Exception parsing JSON - " + e);
            try {
                sendBackMessage(createBasicVO(responseJSONObject), -1, requestCode);
            } catch (NullPointerException ne) {
                Logger.logError(TAG, "Exception parsing JSON - " + ne);
            }
        }
    }

    @Override
    public Context getApplicationContext() {
        return context;
    }

    private WalletBaseVO createBasicVO(JSONObject responseJSONObject) {

        WalletBaseVO walletBaseVO = new WalletBaseVO();

        // Missing keys default to false, an empty string and 0. A key of the wrong type, or a null
        // object, gives the unknown-error failure instead.
        if (responseJSONObject != null) {
            try {
                walletBaseVO.setSuccess(responseJSONObject.has("success") ? responseJSONObject.getBoolean("success") : false);
                walletBaseVO.setMessage(responseJSONObject.has("message") ? responseJSONObject.getString("message") : "");
                walletBaseVO.setCode(responseJSONObject.has("code") ? responseJSONObject.getInt("code") : 0);
            } catch (Exception e) {
                walletBaseVO.setSuccess(false);
                walletBaseVO.setMessage(context.getString(R.string.wallet_error_unknown));
                walletBaseVO.setCode(0);
            }
        } else {
            walletBaseVO.setSuccess(false);
            walletBaseVO.setMessage(context.getString(R.string.wallet_error_unknown));
            walletBaseVO.setCode(0);
        }

        return walletBaseVO;
    }


    private void sendBackMessage(Object obj, int messagePriority, int requestCode) {
        Message msg = new Message();
        msg.obj = obj;
        msg.what = messagePriority;
        msg.arg1 = requestCode;
        getCallback().sendMessage(msg);
    }
}
