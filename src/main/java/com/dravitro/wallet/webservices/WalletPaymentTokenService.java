/*
 * Requests a payment client token for a customer's card from the wallet server. setParams
 * validates the three inputs and builds the POST URL and a JSON body, keeping both in fields that
 * setupOkHttpClient later turns into an authorized POST. parseResponseString turns the reply into
 * a WalletPaymentTokenObject holding success, message, code and the token. It posts that object to
 * the callback Handler with what 0 after a parse, or -1 when parsing fails or the inputs were
 * rejected; arg1 echoes the request code, or holds -1 for rejected inputs.
 */
package com.dravitro.wallet.webservices;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dravitro.util.Logger;
import com.dravitro.wallet.objects.WalletPaymentTokenObject;
import com.dravitro.wallet.utils.Preferences;
import com.telrovan.mcscan.R;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletPaymentTokenService extends BaseWalletWebService {
    private static String TAG = "WalletPaymentTokenService";
    private Context context;

    private StringBuilder url;
    private RequestBody requestBody;

    public WalletPaymentTokenService(Context context, Handler callback) {
        this.context = context;
        setCallback(callback);
    }

    /**
     * All three values must be non-empty. Otherwise a message with a null object and what -1 is
     * posted, and requestBody is left unset.
     */
    public void setParams(String custId, String cardType, String cardNo) {
        url = new StringBuilder();
        url.append(Preferences.getWalletServerAddress(context));
        url.append(context.getString(R.string.wallet_payment_token_url));

        JSONObject postObj = new JSONObject();
        try {
            if(nullCheck(custId) && nullCheck(cardType) && nullCheck(cardNo)) {
                postObj.put("custId", custId);
                postObj.put("cardType", cardType);
                postObj.put("cardNo", cardNo);

                // RequestBody.create encodes the JSON string with the utf-8 charset named in the
                // media type.
                requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                        postObj.toString());
            }else{
                sendBackMessage(null,-1,-1);
                return;
            }
        } catch (JSONException e) {
            Logger.logError("ERROR", e.toString());
        }
        Logger.logInfo(TAG,"Request Url :"+url.toString());
        Logger.logInfo(TAG, "JSON Request Body - " + requestBody.toString());
    }

    @Override
    public Request setupOkHttpClient() {
        // Needs both url and requestBody from setParams. The access token is read from Preferences
        // at build time, so a token stored after setParams is still the one sent.
        return new Request.Builder().url(url.toString()).post(requestBody).addHeader("Authorization",
                Preferences.getAccessToken(context)).build();
    }

    @Override
    public void parseResponseString(String responseStr, int requestCode) {
        try {
            JSONObject obj = new JSONObject(responseStr);
            // The response carries the client token, so its body is not logged
            Logger.logInfo(TAG,"JSON Response received");
            sendBackMessage(createObjects(obj),0,requestCode);
        } catch (Exception e) {
            Logger.logError(TAG,"Exception parsing JSON - " + e.getMessage());
            // Building the fallback reply calls context.getString, and posting it calls
            // getCallback. A NullPointerException from either is only logged here, so the caller
            // then receives no message.
            try {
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

    private void sendBackMessage(WalletPaymentTokenObject obj,int what,int requestCode){
        Message msg = new Message();
        msg.obj = obj;
        msg.what = what;
        msg.arg1 = requestCode;
        getCallback().sendMessage(msg);
    }

    /**
     * True only for a non-null string of length one or more; a string of spaces passes.
     */
    private boolean nullCheck(String param) {
        return (param != null && !TextUtils.isEmpty(param));
    }

    /**
     * Example: {"success":true,"code":200,"clientToken":"abc"} gives success true, message "",
     * code 200 and token "abc". A missing key falls back to false, "", 0 or "". If a getter
     * throws, for example on "code":"x", success, message and code become false, the localized
     * unknown-error text and 0. The token is read last, so it is never set in that case.
     */
    private WalletPaymentTokenObject createObjects(JSONObject jsonObj) {
        WalletPaymentTokenObject responseObj = new WalletPaymentTokenObject();
        if (jsonObj != null) {
            try {
                responseObj.setSuccess(jsonObj.has("success") && jsonObj.getBoolean("success"));
                responseObj.setMessage(jsonObj.has("message") ? jsonObj.getString("message") : "");
                responseObj.setCode(jsonObj.has("code") ? jsonObj.getInt("code") : 0);
                responseObj.setPaymentToken(jsonObj.has("clientToken")?jsonObj.getString("clientToken"):"");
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
