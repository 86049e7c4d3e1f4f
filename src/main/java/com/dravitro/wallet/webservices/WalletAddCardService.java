/*
 * Registers a payment card for a customer by POSTing a JSON body to the wallet server, with the
 * stored access token in the Authorization header. It then posts a WalletAddCardObject holding
 * success, message and code to a Handler. setParams must run before setupOkHttpClient, because it
 * builds both url and requestBody. If any input is empty, setParams instead posts a Message with a
 * null object and with what and arg1 both -1.
 */
package com.dravitro.wallet.webservices;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dravitro.util.Logger;
import com.dravitro.wallet.objects.WalletAddCardObject;
import com.dravitro.wallet.utils.Preferences;
import com.telrovan.mcscan.R;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletAddCardService extends BaseWalletWebService {

    private static String TAG = "WalletAddCardService";
    private Context context;
    private StringBuilder url;
    private RequestBody requestBody;

    public WalletAddCardService(Context context, Handler callback) {
        this.context = context;
        setCallback(callback);
    }

    public void setParams(String customerId, String paymentNonce, String nickName, String cardType, String cardNo, String cardProvider) {
        url = new StringBuilder();
        url.append(Preferences.getWalletServerAddress(context));
        url.append(context.getResources().getString(R.string.wallet_add_card_url));

        JSONObject jsonRequest = new JSONObject();
        try {
            // All six values must be non-empty. A single empty nickname is enough to skip the body
            // and post the null result.
            if (nullCheck(customerId) &&
                    nullCheck(paymentNonce) &&
                    nullCheck(nickName) &&
                    nullCheck(cardType) &&
                    nullCheck(cardNo) &&
                    nullCheck(cardProvider)) {

                jsonRequest.put("custId", customerId);
                jsonRequest.put("cardType", cardType);
                jsonRequest.put("cardNo", cardNo);
                // The key is spelled paymentMethodNounce and is filled from paymentNonce, so
                // renaming it changes the JSON the server receives.
                jsonRequest.put("paymentMethodNounce", paymentNonce);
                jsonRequest.put("cardProvider", cardProvider);
                jsonRequest.put("nickName", nickName);

                // Serializes the JSON into a UTF-8 body typed application/json, which
                // setupOkHttpClient sends with post.
                requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonRequest.toString());
            } else {
                // arg1 is -1 because no request code exists at this stage. Returning here skips
                // the request logging below.
                sendBackMessage(null, -1, -1);
                return;
            }

        } catch (JSONException e) {
            Logger.logError("ERROR", e.toString());
        }

        Logger.logInfo(TAG, "Request Url :" + url.toString());
        Logger.logInfo(TAG, "JSON Request Body - " + requestBody.toString());
    }

    @Override
    public Request setupOkHttpClient() {
        return new Request.Builder()
                .url(url.toString())
                .addHeader("Authorization", Preferences.getAccessToken(context))
                .post(requestBody)
                .build();
    }

    @Override
    public void parseResponseString(String response, int requestCode) {

        try {
            JSONObject responseJsonObject = new JSONObject(response);
            Logger.logInfo(TAG, "JSON Response - " + responseJsonObject.toString());

            // A parsed reply posts with what 0 even when its success field is false.
            sendBackMessage(createObjects(responseJsonObject), 0, requestCode);

        } catch (Exception e) {
            Logger.logError(TAG, "Exception parsing JSON - " + e.getMessage());
            try {
                // Passing null makes createObjects return the failure status with the
                // unknown-error text, posted with what -1.
                sendBackMessage(createObjects(null), -1, requestCode);
            } catch (NullPointerException ne) {
                Logger.logInfo(TAG, "Nullpointer exception - " + ne.getMessage());
            }
        }
    }

    @Override
    public Context getApplicationContext() {
        return context;
    }

    private void sendBackMessage(WalletAddCardObject walletAddCardObject, int messagePriority, int requestCode) {
        Message msg = new Message();
        msg.obj = walletAddCardObject;
        msg.what = messagePriority;
        msg.arg1 = requestCode;
        getCallback().sendMessage(msg);
    }

    private boolean nullCheck(String query) {
        return (query != null && !TextUtils.isEmpty(query));
    }

    private WalletAddCardObject createObjects(JSONObject responseJsonObject) {
        WalletAddCardObject walletAddCardObject = new WalletAddCardObject();

        if (responseJsonObject != null) {
            try {
                // Missing keys default to false, an empty string and 0. A key of the wrong type,
                // such as "code":"abc", jumps to the catch, and the whole object becomes the
                // unknown-error failure.
                walletAddCardObject.setSuccess(responseJsonObject.has("success") ? responseJsonObject.getBoolean("success") : false);
                walletAddCardObject.setMessage(responseJsonObject.has("message") ? responseJsonObject.getString("message") : "");
                walletAddCardObject.setCode(responseJsonObject.has("code") ? responseJsonObject.getInt("code") : 0);
            } catch (Exception e) {
                walletAddCardObject.setSuccess(false);
                walletAddCardObject.setMessage(context.getString(R.string.wallet_error_unknown));
                walletAddCardObject.setCode(0);
            }
        } else {
            walletAddCardObject.setSuccess(false);
            walletAddCardObject.setMessage(context.getString(R.string.wallet_error_unknown));
            walletAddCardObject.setCode(0);
        }
        return walletAddCardObject;
    }
}
