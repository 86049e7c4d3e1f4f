/*
 * Marks one of the customer's cards as the default payment card. setParams validates the customer
 * id, card type and card number and builds a JSON body, and setupOkHttpClient sends it as an
 * authorized PUT. The reply is parsed into a WalletRetrieveCardsObject, so it carries the card
 * list from paymentMethodResponse. It is posted to the callback Handler with what 0 or -1 and the
 * request code in arg1, after parseResponseString has logged an analytics event for the outcome.
 */
package com.dravitro.wallet.webservices;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.util.Logger;
import com.dravitro.util.Utility;
import com.dravitro.wallet.objects.WalletRetrieveCardsObject;
import com.dravitro.wallet.utils.Preferences;
import com.dravitro.wallet.utils.WalletUtils;
import com.telrovan.mcscan.R;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletSetDefaultCardService extends BaseWalletWebService {
    private static String TAG = "WalletSetDefaultCardService";
    private Context context;

    private StringBuilder url;
    private RequestBody requestBody;


    public WalletSetDefaultCardService(Context context, Handler callback) {
        this.context = context;
        setCallback(callback);
    }

    /**
     * Any null or empty argument posts a null object with what -1 and arg1 -1, leaves requestBody
     * unset and skips the logging below.
     */
    public void setParams(String custId, String cardType, String cardNum) {
        url = new StringBuilder();
        url.append(Preferences.getWalletServerAddress(context));
        url.append(context.getResources().getString(R.string.wallet_set_default_url));

        JSONObject postObj = new JSONObject();
        try {
            if(nullCheck(custId) && nullCheck(cardType) && nullCheck(cardNum)) {
                postObj.put("custId",custId);
                postObj.put("cardType",cardType);
                postObj.put("cardNo", cardNum);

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
        // Sends a PUT; url and requestBody from setParams must both be set first, and the access
        // token is read at build time.
        return new Request.Builder().url(url.toString()).addHeader("Authorization", Preferences.getAccessToken(context))
                .put(requestBody).build();
    }

    @Override
    public void parseResponseString(String responseStr, int requestCode) {
        try {
            JSONObject obj = new JSONObject(responseStr);
            Logger.logInfo(TAG,"JSON Response - "+obj.toString());

            WalletRetrieveCardsObject cards = createObjects(obj);
            // The success event fires whenever the body parses as JSON, even when its success
            // field is false. The event's map is built by Utility.getAnalyticsHashMap from the
            // request code and the raw body.
            AXAAnalytics.logEvent("wallet", "wallet_update_as_default_success",
                    Utility.getAnalyticsHashMap(requestCode, responseStr));

            sendBackMessage(cards, 0, requestCode);
        } catch (Exception e) {
            // Any exception in the try lands here, including one thrown by the analytics call
            // after a good parse. Two events follow: a plain failure event with no parameters, and
            // a second one carrying the request code and raw response.
            Logger.logError(TAG,"Exception parsing JSON - " + e.getMessage());
            WalletRetrieveCardsObject cards = createObjects(null);
            AXAAnalytics.logEvent("wallet", "wallet_update_as_default_fail", null);
            AXAAnalytics.logEvent("wallet", "wallet_update_as_default_failure_response",
                    Utility.getAnalyticsHashMap(requestCode, responseStr));

            sendBackMessage(cards, -1, requestCode);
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
     * Example: {"success":true,"code":200,"paymentMethodResponse":[...]} gives success true, code
     * 200 and the list from WalletUtils.getPaymentCardsList. A missing array leaves the list null.
     * If any getter or the list parse throws, success, message and code become false, the
     * localized unknown-error text and 0, and no list is set.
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
