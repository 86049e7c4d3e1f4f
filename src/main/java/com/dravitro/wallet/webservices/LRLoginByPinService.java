/*
 * Performs a passcode login against the wallet server and turns the JSON reply into an LRPin that
 * holds a status, tokens and a profile, then posts it to a Handler. setParams must run first,
 * because it builds the url that setupOkHttpClient reads. parseResponseString parses the body,
 * createObject maps its fields, and sendBackMessage wraps the result in a Message whose arg1 is
 * the request code. A body that is not JSON still yields an LRPin, whose WalletBaseVO reports
 * failure with the unknown-error text.
 */
package com.dravitro.wallet.webservices;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dravitro.util.Logger;
import com.dravitro.wallet.objects.LRBaseVO;
import com.dravitro.wallet.objects.LREmailInfo;
import com.dravitro.wallet.objects.LRPin;
import com.dravitro.wallet.objects.LRProfile;
import com.dravitro.wallet.objects.WalletBaseVO;
import com.dravitro.wallet.utils.Preferences;
import com.telrovan.mcscan.R;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LRLoginByPinService extends BaseWalletWebService {

    private static String TAG = "LRLoginByPinService";
    private Context context;
    private StringBuilder url;

    public LRLoginByPinService(Context context, Handler callback) {
        this.context = context;
        setCallback(callback);
    }

    /**
     * Formats the passcode into the login path resource and appends it to the server address. A
     * second call replaces url rather than extending it, because a new builder is made each time.
     */
    public void setParams(String passcode) {
        url = new StringBuilder();
        url.append(Preferences.getWalletServerAddress(context));
        url.append(context.getString(R.string.lr_login_pin_url, passcode));

        Logger.logInfo(TAG, "Request URL : " + url.toString());
    }

    @Override
    public Request setupOkHttpClient() {
        // The builder's default method is GET, so this is a GET carrying the session token from
        // the stored login data in a session_token header. url is null until setParams has run.
        return new Request.Builder()
                .url(url.toString())
                .addHeader("session_token", Preferences.getLRLoginData(context).getSessionToken())
                .build();
    }

    @Override
    public void parseResponseString(String response, int requestCode) {
        Logger.logInfo(TAG, "Response received");

        try {
            JSONObject responseJsonObject = new JSONObject(response);
            Logger.logInfo(TAG, "JSON Response parsed");

            // what is -1 here and on the error path too, so receivers must tell success from
            // failure by the WalletBaseVO success flag, not by what.
            sendBackMessage(createObject(responseJsonObject), -1, requestCode);

        } catch (Exception e) {
            Logger.logError(TAG, "Exception parsing JSON - " + e);

            // Reached when the body is not valid JSON. Only the status object is filled, so the
            // profile and the token object are never attached.
            LRPin lrPin = new LRPin();
            WalletBaseVO walletBaseVO = new WalletBaseVO();
            walletBaseVO.setCode(0);
            walletBaseVO.setMessage(context.getString(R.string.wallet_error_unknown));
            walletBaseVO.setSuccess(false);
            lrPin.setWalletBaseVO(walletBaseVO);

            sendBackMessage(lrPin, -1, requestCode);
        }
    }

    @Override
    public Context getApplicationContext() {
        return context;
    }

    private LRPin createObject(JSONObject json) {

        LRPin lrPin = new LRPin();
        LRBaseVO lrBaseVO = new LRBaseVO();
        WalletBaseVO walletBaseVO = new WalletBaseVO();

        try {

            // Each absent key falls back to 0, an empty string or false. A reply of just
            // {"success":true} gives code 0, an empty message and success true.
            walletBaseVO.setCode(json.has("code") ? json.getInt("code") : 0);
            walletBaseVO.setMessage(json.has("message") ? json.getString("message") : "");
            walletBaseVO.setSuccess(json.has("success") ? json.getBoolean("success") : false);
            lrPin.setWalletBaseVO(walletBaseVO);

            lrBaseVO.setAccessToken(json.has("accessToken") ? json.getString("accessToken") : "");
            lrBaseVO.setRefreshToken(json.has("refreshToken") ? json.getString("refreshToken") : "");
            lrBaseVO.setExpiresIn(json.has("expiresIn") ? json.getString("expiresIn") : "");
            lrBaseVO.setSessionToken(json.has("sessionToken") ? json.getString("sessionToken") : "");

            LRProfile lrProfile = new LRProfile();

            //Getting data from JSon Object
            String key = json.optString("uid");
            // optString returns an empty string for a missing key, so absent uid or names never
            // abort the mapping.
            String firstName = json.optString("firstName");
            String lastName = json.optString("lastName");

            //Creating Profile Object
            lrProfile.setuID(key);
            lrProfile.setFirstName(firstName);
            lrProfile.setLastName(lastName);

            //Creating Email Information Object
            LREmailInfo emailInfo = new LREmailInfo();

            //Reading the first entry of the email list
            JSONArray emailArr = json.getJSONArray("emailID");
            // getJSONArray above and getJSONObject(0) here throw when emailID is missing, is not
            // an array, or is empty. The catch then returns an LRPin with only its status set,
            // because the profile and tokens are attached after this point.
            JSONObject emailObject = emailArr.getJSONObject(0);
            String emailAddress = emailObject.optString("Value");
            String emailType = emailObject.optString("Type");

            emailInfo.setEmailAddress(emailAddress);
            emailInfo.setType(emailType);

            lrProfile.setEmailInfo(emailInfo);

            lrPin.setLrProfile(lrProfile);

            // Tokens are attached last, so any earlier JSON failure leaves them off the result
            // even though lrBaseVO was already filled.
            lrPin.setLrBaseVO(lrBaseVO);
        } catch (JSONException e) {
            Logger.logError(TAG, "Exception Login By Pin: " + e.getMessage());
        }
        return lrPin;
    }

    private void sendBackMessage(LRPin lrPin, int messagePriority, int requestCode) {
        Message msg = new Message();
        msg.obj = lrPin;
        msg.what = messagePriority;
        msg.arg1 = requestCode;
        getCallback().sendMessage(msg);
    }
}
