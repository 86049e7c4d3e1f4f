/*
 * Removes a customer's card by sending an HTTP DELETE with a JSON body to the wallet server, with
 * the stored access token in the Authorization header. setParams builds both url and requestBody,
 * so it must run before setupOkHttpClient. When any input is empty, it instead posts a Message
 * with a null object and with what and arg1 both -1. Replies become a WalletDeleteCardObject
 * posted with what 0, and parse failures post the unknown-error status with what -1.
 */
package com.dravitro.wallet.webservices;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dravitro.util.Logger;
import com.dravitro.wallet.objects.WalletDeleteCardObject;
import com.dravitro.wallet.utils.Preferences;
import com.telrovan.mcscan.R;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletDeleteCardService extends BaseWalletWebService {

    private static String TAG = "WalletDeleteCardService";
    private Context context;
    private StringBuilder url;
    private RequestBody requestBody;

    public WalletDeleteCardService(Context context, Handler callback) {
        this.context = context;
        setCallback(callback);
    }

    public void setParams(String customerId, String cardType, String cardNo) {
        url = new StringBuilder();
        url.append(Preferences.getWalletServerAddress(context));
        url.append(context.getString(R.string.wallet_delete_card_url));

        JSONObject jsonRequest = new JSONObject();
        try {
            // Customer ID, card type and card number must all be non-empty, or no body is built.
            if (nullCheck(customerId) &&
                    nullCheck(cardType) &&
                    nullCheck(cardNo)) {

                jsonRequest.put("custId", customerId);
                jsonRequest.put("cardType", cardType);
                jsonRequest.put("cardNo", cardNo);

                // A UTF-8 JSON body of custId, cardType and cardNo, which is the only place the
                // card is identified, since the url carries no parameters here.
                requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonRequest.toString());
            } else {
                // arg1 is -1 because no request code exists yet. Returning here also skips the
                // logging below.
                sendBackMessage(null, -1, -1);
                return;
            }

        } catch (JSONException e) {
            Logger.logError("ERROR", e);
        }

        Logger.logInfo(TAG, "Request URL :" + url.toString());
        Logger.logInfo(TAG, "JSON Request Body - " + requestBody.toString());
    }

    @Override
    public Request setupOkHttpClient() {
        // OkHttp's delete(body) sends a DELETE whose body is the JSON built in setParams.
        return new Request.Builder()
                .url(url.toString())
                .delete(requestBody)
                .addHeader("Authorization", Preferences.getAccessToken(context))
                .build();
    }

    @Override
    public void parseResponseString(String response, int requestCode) {

        try {
            JSONObject responseJsonObject = new JSONObject(response);
            Logger.logInfo(TAG, "JSON Response - " + responseJsonObject.toString());

            sendBackMessage(createObjects(responseJsonObject), 0, requestCode);

        } catch (Exception e) {
            Logger.logError(TAG, "Exception parsing JSON - " + e.getMessage());
            // createObjects(null) takes the else branch and yields success false, the
            // unknown-error message and code 0.
            sendBackMessage(createObjects(null), -1, requestCode);
        }
    }

    @Override
    public Context getApplicationContext() {
        return context;
    }

    private void sendBackMessage(WalletDeleteCardObject walletDeleteCardObject, int messagePriority, int requestCode) {
        Message msg = new Message();
        msg.obj = walletDeleteCardObject;
        msg.what = messagePriority;
        msg.arg1 = requestCode;
        getCallback().sendMessage(msg);
    }

    private boolean nullCheck(String query) {
        return (query != null && !TextUtils.isEmpty(query));
    }

    private WalletDeleteCardObject createObjects(JSONObject responseJsonObject) {
        WalletDeleteCardObject walletDeleteCardObject = new WalletDeleteCardObject();

        if (responseJsonObject != null) {
            try {
                // Missing keys default to false, an empty string and 0, so {"success":true} gives
                // success true, an empty message and code 0.
                walletDeleteCardObject.setSuccess(responseJsonObject.has("success") ? responseJsonObject.getBoolean("success") : false);
                walletDeleteCardObject.setMessage(responseJsonObject.has("message") ? responseJsonObject.getString("message") : "");
                walletDeleteCardObject.setCode(responseJsonObject.has("code") ? responseJsonObject.getInt("code") : 0);
            } catch (Exception e) {
                // The cause is logged before the fields are replaced with the unknown-error
                // status.
                Logger.logError(TAG, e);
                walletDeleteCardObject.setSuccess(false);
                walletDeleteCardObject.setMessage(context.getString(R.string.wallet_error_unknown));
                walletDeleteCardObject.setCode(0);
            }
        } else {
            walletDeleteCardObject.setSuccess(false);
            walletDeleteCardObject.setMessage(context.getString(R.string.wallet_error_unknown));
            walletDeleteCardObject.setCode(0);
        }
        return walletDeleteCardObject;
    }
}
