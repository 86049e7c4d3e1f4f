/*
 * Fetches a token value from the wallet server with a GET that carries no auth header, and posts
 * it to a Handler wrapped in an LRRetrieveSottObject. setParams must run before setupOkHttpClient
 * because it builds the url. The Message's what is 0 after a parsed reply and -1 when parsing
 * fails, and arg1 carries the request code.
 */
package com.dravitro.wallet.webservices;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dravitro.util.Logger;
import com.dravitro.wallet.objects.LRRetrieveSottObject;
import com.dravitro.wallet.utils.Preferences;
import com.telrovan.mcscan.R;

import okhttp3.Request;

import org.json.JSONObject;

public class LRRetrieveSottService extends BaseWalletWebService {

    private static String TAG = "WalletGetClientTokenService";
    private Context context;
    private StringBuilder url;

    public LRRetrieveSottService(Context context, Handler callback) {
        this.context = context;
        setCallback(callback);
    }

    public void setParams() {
        url = new StringBuilder();
        url.append(Preferences.getWalletServerAddress(context));
        url.append(context.getString(R.string.retrieve_sott_url));

        Logger.logInfo(TAG, "Request URL : " + url.toString());
    }

    @Override
    public Request setupOkHttpClient() {
        return new Request.Builder()
                .url(url.toString())
                .build();
    }

    @Override
    public void parseResponseString(String response, int requestCode) {
        Logger.logInfo(TAG, response);

        try {
            JSONObject responseJsonObject = new JSONObject(response);

            // A reply without sottValue still counts as parsed (what 0) but carries a null token,
            // the same token the failure path sends. Callers must check what to tell the two
            // apart.
            String sottToken = responseJsonObject.has("sottValue") ? responseJsonObject.getString("sottValue") : null;

            Logger.logInfo(TAG, "JSON Response - " + responseJsonObject.toString());

            sendBackMessage(createObjects(sottToken), 0, requestCode);

        } catch (Exception e) {
            Logger.logError(TAG, "Exception parsing JSON - " + e);
            // createObjects(null) gives an object whose token is null, posted with what -1.
            sendBackMessage(createObjects(null), -1, requestCode);
        }
    }

    @Override
    public Context getApplicationContext() {
        return context;
    }

    private LRRetrieveSottObject createObjects(String sottToken) {

        LRRetrieveSottObject lrRetrieveToken = new LRRetrieveSottObject();
        lrRetrieveToken.setSottToken(sottToken);

        return lrRetrieveToken;
    }

    private void sendBackMessage(LRRetrieveSottObject clientTokenObject, int messagePriority, int requestCode) {
        Message msg = new Message();
        msg.obj = clientTokenObject;
        msg.what = messagePriority;
        msg.arg1 = requestCode;
        getCallback().sendMessage(msg);
    }
}
