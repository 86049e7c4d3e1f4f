/*
 * Calls a customer endpoint on the wallet server for one customer ID carried in the URL path,
 * using a GET with the stored access token in the Authorization header. setParams builds the url
 * that setupOkHttpClient reads. The JSON reply becomes a WalletCreateCustomerObject of success,
 * message and code, posted to the Handler. what is 0 for a parsed reply, or -1 with the
 * unknown-error status when the body does not parse.
 */
package com.dravitro.wallet.webservices;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dravitro.util.Logger;
import com.dravitro.wallet.objects.WalletCreateCustomerObject;
import com.dravitro.wallet.utils.Preferences;
import com.telrovan.mcscan.R;

import okhttp3.Request;

import org.json.JSONObject;

public class WalletCreateCustomerService extends BaseWalletWebService {

    private static String TAG = "WalletCreateCustomerService";
    private Context context;
    private StringBuilder url;

    public WalletCreateCustomerService(Context context, Handler callback) {
        this.context = context;
        setCallback(callback);
    }

    public void setParams(String customerId) {
        url = new StringBuilder();
        url.append(Preferences.getWalletServerAddress(context));

        // An empty or null ID posts a null result with what and arg1 both -1 but does not return.
        // url then keeps just the server address, and that is still logged.
        if (nullCheck(customerId)) {
            // The resource is a format string, and the customer ID fills its placeholder.
            url.append(context.getString(R.string.wallet_create_customer_url, customerId));
        } else {
            sendBackMessage(null, -1, -1);
        }

        Logger.logInfo(TAG, "Request URL : " + url.toString());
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

            // what 0 only means the body parsed; the server's own outcome is in the object's
            // success flag and code.
            sendBackMessage(createObjects(responseJsonObject), 0, requestCode);

        } catch (Exception e) {
            Logger.logError(TAG, "Exception parsing JSON - " + e.getMessage());
            sendBackMessage(createObjects(null), -1, requestCode);
        }
    }

    @Override
    public Context getApplicationContext() {
        return context;
    }

    private void sendBackMessage(WalletCreateCustomerObject walletCreateCustomerObject, int messagePriority, int requestCode) {
        Message msg = new Message();
        msg.obj = walletCreateCustomerObject;
        msg.what = messagePriority;
        msg.arg1 = requestCode;
        getCallback().sendMessage(msg);
    }

    private boolean nullCheck(String query) {
        return (query != null && !TextUtils.isEmpty(query));
    }

    private WalletCreateCustomerObject createObjects(JSONObject responseJsonObject) {
        WalletCreateCustomerObject walletCreateCustomerObject = new WalletCreateCustomerObject();

        if (responseJsonObject != null) {
            try {
                // Each field falls back when absent, so {"code":5} maps to success false, an empty
                // message and code 5. A wrongly typed value replaces all three with the
                // unknown-error status.
                walletCreateCustomerObject.setSuccess(responseJsonObject.has("success") ? responseJsonObject.getBoolean("success") : false);
                walletCreateCustomerObject.setMessage(responseJsonObject.has("message") ? responseJsonObject.getString("message") : "");
                walletCreateCustomerObject.setCode(responseJsonObject.has("code") ? responseJsonObject.getInt("code") : 0);
            } catch (Exception e) {
                walletCreateCustomerObject.setSuccess(false);
                walletCreateCustomerObject.setMessage(context.getString(R.string.wallet_error_unknown));
                walletCreateCustomerObject.setCode(0);
            }
        } else {
            walletCreateCustomerObject.setSuccess(false);
            walletCreateCustomerObject.setMessage(context.getString(R.string.wallet_error_unknown));
            walletCreateCustomerObject.setCode(0);
        }
        return walletCreateCustomerObject;
    }
}
