/*
 * Fetches the customer's saved payment cards. setParams builds the POST URL and a JSON body from
 * the customer id, the email and the stored customer-exists flag, and setupOkHttpClient turns them
 * into an authorized POST. parseResponseString converts the reply, including the card array parsed
 * by WalletUtils, into a WalletRetrieveCardsObject. It posts that object to the callback Handler
 * with what 0 after a parse, or -1 on a parse failure or invalid input, and puts the request code
 * in arg1.
 */
package com.dravitro.wallet.webservices;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dravitro.util.Logger;
import com.dravitro.wallet.objects.WalletRetrieveCardsObject;
import com.dravitro.wallet.utils.Preferences;
import com.dravitro.wallet.utils.WalletUtils;
import com.telrovan.mcscan.R;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletRetrieveCardsService extends BaseWalletWebService {
    private static String TAG = "WalletRetrieveCardsService";
    private Context context;

    private StringBuilder url;
    private RequestBody requestBody;

    public WalletRetrieveCardsService(Context context, Handler callback) {
        this.context = context;
        setCallback(callback);
    }

    /**
     * The deviceToken argument is sent as the body's customerId. If it or the email is null or
     * empty, a null object is posted with what -1 and arg1 -1, and requestBody stays unset.
     * customerExists is read from Preferences here, so the body carries the flag's value at
     * setParams time, not at send time.
     */
    public void setParams(String deviceToken, String email) {
        url = new StringBuilder();
        url.append(Preferences.getWalletServerAddress(context));
        url.append(context.getResources().getString(R.string.wallet_retrieve_cards_url));

        JSONObject postObj = new JSONObject();
        try {
            if(nullCheck(deviceToken) && nullCheck(deviceToken) && nullCheck(email)) {
                postObj.put("customerId", deviceToken);
                postObj.put("emailId", email);
                postObj.put("customerExists", Preferences.isCustomerExists(context));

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
        Logger.logInfo(TAG, "JSON Request Body - " + postObj.toString());
    }

    @Override
    public Request setupOkHttpClient() {
        // Depends on url and requestBody from setParams; the access token is read when the request
        // is built.
        return new Request.Builder().url(url.toString()).addHeader("Authorization", Preferences.getAccessToken(context))
                .post(requestBody).build();
    }

    @Override
    public void parseResponseString(String responseStr, int requestCode) {
        try {
            JSONObject obj = new JSONObject(responseStr);
            // Only the success flag is logged. optBoolean yields false instead of throwing when
            // the key is missing or not a boolean.
            Logger.logInfo(TAG,"JSON Response - success: "+obj.optBoolean("success"));
            sendBackMessage(createObjects(obj),0,requestCode);
        } catch (Exception e) {
            Logger.logError(TAG,"Exception parsing JSON - " + e.getMessage());
            try {
                // A NullPointerException while building or posting the fallback is logged and
                // swallowed, leaving the caller without a message.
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

    private void sendBackMessage(WalletRetrieveCardsObject obj,int what,int requestCode){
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
     * Example: {"success":true,"code":0,"paymentMethodResponse":[...]} gives success true and the
     * list built by WalletUtils.getPaymentCardsList. Without that key the cards list is null, so
     * receivers must handle null as well as an empty list. If a getter or the list parse throws,
     * success, message and code become false, the localized unknown-error text and 0, and the list
     * is not set.
     */
    private WalletRetrieveCardsObject createObjects(JSONObject jsonObj) {
        WalletRetrieveCardsObject responseObj = new WalletRetrieveCardsObject();
        if (jsonObj != null) {
            try {
                responseObj.setSuccess(jsonObj.has("success") && jsonObj.getBoolean("success"));
                responseObj.setMessage(jsonObj.has("message") ? jsonObj.getString("message") : "");
                responseObj.setCode(jsonObj.has("code") ? jsonObj.getInt("code") : 0);
                responseObj.setCardsList(jsonObj.has("paymentMethodResponse") ?
                                        WalletUtils.getPaymentCardsList(jsonObj.getJSONArray("paymentMethodResponse")) : null);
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
