/*
 * Loads the transaction history for a device token. setParams puts the token into a path template,
 * and setupOkHttpClient builds a GET with the stored access token as Authorization.
 * parseResponseString maps the reply and its history array, parsed by WalletUtils, into a
 * WalletRetrieveTransactionsObject and posts it to the callback Handler. It uses what 0 after a
 * parse and -1 on a parse failure or a rejected token; arg1 holds the request code.
 */
package com.dravitro.wallet.webservices;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dravitro.util.Logger;
import com.dravitro.wallet.objects.WalletRetrieveTransactionsObject;
import com.dravitro.wallet.utils.Preferences;
import com.dravitro.wallet.utils.WalletUtils;
import com.telrovan.mcscan.R;

import okhttp3.Request;

import org.json.JSONObject;

public class WalletRetrieveTransactionsService extends BaseWalletWebService {
    private static String TAG = "WalletRetrieveTransactionsService";
    private Context context;

    private StringBuilder url;

    public WalletRetrieveTransactionsService(Context context, Handler callback) {
        this.context = context;
        setCallback(callback);
    }

    public void setParams(String deviceToken) {
        url = new StringBuilder();
        url.append(Preferences.getWalletServerAddress(context));

        // A null or empty token leaves url holding only the server address and posts a null object
        // with what -1 and arg1 -1.
        if (nullCheck(deviceToken)) {
            url.append(context.getString(R.string.wallet_retrieve_transactions_url, deviceToken));
        }else{
            sendBackMessage(null,-1,-1);
            return;
        }

        Logger.logInfo(TAG,"Request Url :"+url.toString());
    }

    @Override
    public Request setupOkHttpClient() {
        // No method is set on the builder, so OkHttp sends a GET; url must already be set by
        // setParams.
        return new Request.Builder().url(url.toString()).addHeader("Authorization",
                Preferences.getAccessToken(context)).build();
    }

    @Override
    public void parseResponseString(String responseStr, int requestCode) {
        try {
            JSONObject obj = new JSONObject(responseStr);
            Logger.logInfo(TAG,"JSON Response - "+obj.toString());
            sendBackMessage(createObjects(obj),0,requestCode);
        } catch (Exception e) {
            Logger.logError(TAG,"Exception parsing JSON - " + e.getMessage());
            // No NullPointerException is caught around this call, so an exception from building or
            // posting the fallback reaches the caller of parseResponseString.
            sendBackMessage(createObjects(null), -1, requestCode);
        }
    }

    @Override
    public Context getApplicationContext() {
        return context;
    }

    private void sendBackMessage(WalletRetrieveTransactionsObject obj,int what,int requestCode){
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
     * Example: {"success":true,"code":5,"transactionHistoryList":[...]} gives success true, code 5
     * and the list from WalletUtils.getTransactionsList. A missing key leaves the list null. If
     * any getter or the list parse throws, success, message and code become false, the localized
     * unknown-error text and 0.
     */
    private WalletRetrieveTransactionsObject createObjects(JSONObject jsonObj) {
        WalletRetrieveTransactionsObject responseObj = new WalletRetrieveTransactionsObject();
        if (jsonObj != null) {
            try {
                responseObj.setSuccess(jsonObj.has("success") && jsonObj.getBoolean("success"));
                responseObj.setMessage(jsonObj.has("message") ? jsonObj.getString("message") : "");
                responseObj.setCode(jsonObj.has("code") ? jsonObj.getInt("code") : 0);
                responseObj.setTransactionsList(jsonObj.has("transactionHistoryList") ?
                                        WalletUtils.getTransactionsList(jsonObj.getJSONArray("transactionHistoryList")) : null);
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
