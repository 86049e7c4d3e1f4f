/*
 * Deletes a remote wallet customer record, identified by a custody id, and reports the outcome to
 * a Handler. setParams must run first because it builds the DELETE URL from the stored server
 * address plus a formatted path template, and setupOkHttpClient reads that URL when the request is
 * built. parseResponseString wraps the reply's success and message in a WalletBaseVO inside a
 * WalletLRDeleteCustomer. It then posts that object with what 0 after a parse, or -1 when parsing
 * fails, and puts the request code in arg1.
 */
package com.dravitro.wallet.webservices;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dravitro.util.Logger;
import com.dravitro.wallet.objects.WalletBaseVO;
import com.dravitro.wallet.objects.WalletLRDeleteCustomer;
import com.dravitro.wallet.utils.Preferences;
import com.telrovan.mcscan.R;

import okhttp3.Request;

import org.json.JSONObject;

public class WalletLRDeleteCustomerService extends BaseWalletWebService {
    private static String TAG = "WalletDeleteCardService";
    private Context context;

    private StringBuilder url;

    public WalletLRDeleteCustomerService(Context context, Handler callback) {
        this.context = context;
        setCallback(callback);
    }

    /**
     * For a null or empty id the URL is still built from the template, and a message with a null
     * object, what -1 and arg1 -1 is posted to the callback.
     */
    public void setParams(String custodyId) {
        url = new StringBuilder();
        url.append(Preferences.getWalletServerAddress(context));
        url.append(context.getString(R.string.wallet_lr_delete_url, custodyId));

        Logger.logInfo(TAG, "Delete:: "+url);
        if(custodyId==null || custodyId.isEmpty()){
            sendBackMessage(null,-1,-1);
        }
    }

    @Override
    public Request setupOkHttpClient() {
        // url is null until setParams runs, so calling this first throws. The Authorization value
        // is the stored access token, with nothing added to it here.
        return new Request.Builder().url(url.toString()).delete().addHeader("Authorization",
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
            // A body that is not a JSON object still produces a non-null reply (success false,
            // empty message) with what -1. Receivers can tell it from the bad-input case in
            // setParams because that case sends a null obj.
            sendBackMessage(createObjects(null), -1, requestCode);
        }
    }

    @Override
    public Context getApplicationContext() {
        return context;
    }

    private void sendBackMessage(WalletLRDeleteCustomer obj,int what,int requestCode){
        Message msg = new Message();
        msg.obj = obj;
        msg.what = what;
        msg.arg1 = requestCode;
        getCallback().sendMessage(msg);
    }


    /**
     * Success is true only when the key exists and holds a boolean true, or the string "true",
     * which org.json accepts. A value such as "yes" throws, and the catch gives success false,
     * message "" and code 0. Example: {"success":true} gives success true and message "", and the
     * success path never sets a code.
     */
    private WalletLRDeleteCustomer createObjects(JSONObject jsonObj) {

        WalletLRDeleteCustomer responseObj = new WalletLRDeleteCustomer();
        if (jsonObj != null){
            try {
                WalletBaseVO baseObject = new WalletBaseVO();
                baseObject.setSuccess(jsonObj.has("success") && jsonObj.getBoolean("success"));
                baseObject.setMessage(jsonObj.has("message") ? jsonObj.getString("message") : "");
                responseObj.setWalletBaseVO(baseObject);
            }catch (Exception e){
                WalletBaseVO baseObject = new WalletBaseVO();
                baseObject.setSuccess(false);
                baseObject.setMessage("");
                baseObject.setCode(0);
                responseObj.setWalletBaseVO(baseObject);
            }
        }else{
            WalletBaseVO baseObject = new WalletBaseVO();
            baseObject.setSuccess(false);
            baseObject.setMessage("");
            baseObject.setCode(0);
            responseObj.setWalletBaseVO(baseObject);
        }
        return responseObj;
    }

}
