/*
 * Fetches a client token from the wallet server with a GET that carries the stored access token in
 * the Authorization header. setParams must run first to build the url that setupOkHttpClient
 * reads. The JSON reply is mapped into a WalletClientTokenObject with status fields and the token,
 * and posted to the Handler. what is 0 for a parsed reply, or -1 with the unknown-error status
 * when parsing fails; arg1 is the request code.
 */
package com.dravitro.wallet.webservices;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dravitro.util.Logger;
import com.dravitro.wallet.objects.WalletClientTokenObject;
import com.dravitro.wallet.utils.Preferences;
import com.telrovan.mcscan.R;

import okhttp3.Request;

import org.json.JSONObject;

public class WalletGetClientTokenService extends BaseWalletWebService {

    private static String TAG = "WalletGetClientTokenService";
    private Context context;
    private StringBuilder url;

    public WalletGetClientTokenService(Context context, Handler callback) {
        this.context = context;
        setCallback(callback);
    }

    /**
     * Takes no arguments; the endpoint comes entirely from the server address and a path resource.
     */
    public void setParams() {
        url = new StringBuilder();
        url.append(Preferences.getWalletServerAddress(context));
        url.append(context.getString(R.string.wallet_get_client_token_url));

        Logger.logInfo(TAG, "Request Url :" + url.toString());
    }

    @Override
    public Request setupOkHttpClient() {
        return new Request.Builder()
                .url(url.toString())
                .addHeader("Authorization", Preferences.getAccessToken(context))
                .build();
    }

    @Override
    public void parseResponseString(String response, int requestCode) {

        try {
            JSONObject responseJsonObject = new JSONObject(response);
            Logger.logInfo(TAG, "JSON Response - " + responseJsonObject.toString());

            // what 0 only says the body parsed; an empty token or a false success flag still
            // arrives this way.
            sendBackMessage(createObjects(responseJsonObject), 0, requestCode);

        } catch (Exception e) {
            Logger.logError(TAG, "Exception parsing JSON - " + e);
            sendBackMessage(createObjects(null), -1, requestCode);
        }
    }

    @Override
    public Context getApplicationContext() {
        return context;
    }

    private void sendBackMessage(WalletClientTokenObject clientTokenObject, int messagePriority, int requestCode) {
        Message msg = new Message();
        msg.obj = clientTokenObject;
        msg.what = messagePriority;
        msg.arg1 = requestCode;
        getCallback().sendMessage(msg);
    }

    private WalletClientTokenObject createObjects(JSONObject responseJsonObject) {
        WalletClientTokenObject walletClientTokenObject = new WalletClientTokenObject();

        if (responseJsonObject != null) {
            try {
                walletClientTokenObject.setSuccess(responseJsonObject.has("success") ? responseJsonObject.getBoolean("success") : false);
                walletClientTokenObject.setMessage(responseJsonObject.has("message") ? responseJsonObject.getString("message") : "");
                walletClientTokenObject.setCode(responseJsonObject.has("code") ? responseJsonObject.getInt("code") : 0);
                // clientToken is read last. If an earlier field throws, the catch resets the three
                // status fields but leaves the token unset, and a reply without the key gives an
                // empty token.
                walletClientTokenObject.setClientToken(responseJsonObject.has("clientToken") ? responseJsonObject.getString("clientToken") : "");
            } catch (Exception e) {
                walletClientTokenObject.setSuccess(false);
                walletClientTokenObject.setMessage(context.getString(R.string.wallet_error_unknown));
                walletClientTokenObject.setCode(0);
            }
        } else {
            // A null object, meaning the body was not JSON, gets the failure status and no token.
            walletClientTokenObject.setSuccess(false);
            walletClientTokenObject.setMessage(context.getString(R.string.wallet_error_unknown));
            walletClientTokenObject.setCode(0);
        }
        return walletClientTokenObject;
    }
}
