/*
 * Fetches user details by email with a GET request that carries the session token as a header, and
 * reports an LRUserDetailsVO through the caller's Handler. setParams must run first: it builds the
 * URL with the encoded email and stores the token that setupOkHttpClient reads. When the reply
 * parses, createObject fills a WalletBaseVO from the JSON and, as a side effect, writes the
 * "isMigrated" custom field to preferences. Otherwise the result carries a generic error message
 * with WEB_SERVICE_FAILURE.
 */
package com.dravitro.wallet.webservices;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.dravitro.util.Logger;
import com.dravitro.wallet.objects.LRBaseVO;
import com.dravitro.wallet.objects.LRUserDetailsVO;
import com.dravitro.wallet.objects.WalletBaseVO;
import com.dravitro.wallet.utils.Preferences;
import com.telrovan.mcscan.R;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class LRFetchUserDetailsService extends BaseWalletWebService
{
    private static String TAG = LRFetchUserDetailsService.class.getSimpleName();

    private StringBuilder url;
    private Context context;
    /**
     * Sent as the session_token header; it stays "" until setParams sets it.
     */
    private String sessionToken = "";

    public LRFetchUserDetailsService(Context context, Handler callback)
    {
        this.context = context;
        setCallback(callback);
    }

    @Override
    public Context getApplicationContext()
    {
        return context;
    }

    public void setParams(String emailId, String sessionToken)
    {
        url = new StringBuilder();
        url.append(Preferences.getWalletServerAddress(context));
        url.append(context.getString(R.string.wallet_fetch_ser_details_url));
        url.append("?email=" + Uri.encode(emailId));
        this.sessionToken = sessionToken;

        Logger.logInfo(TAG, "Request URL : " + url.toString());
    }

    @Override
    public Request setupOkHttpClient()
    {
        // No method is set, so OkHttp sends the request as a GET.
        return new Request.Builder()
                .url(url.toString())
                .header("session_token", sessionToken)
                .build();
    }

    @Override
    public void parseResponseString(String success, int httpResCode)
    {
        Logger.logInfo(TAG, success);
        JSONObject jsonObject;
        try
        {
            jsonObject = new JSONObject(success);
            Logger.logInfo(TAG, "JSON Response - " + jsonObject.toString());
            // Success here means only that the body parsed as JSON. The HTTP code and the JSON
            // "success" flag are passed on for the handler to check.
            sendBackMessage(createObject(jsonObject), WEB_SERVICE_SUCCESS, httpResCode);
        }
        catch (Exception e)
        {
            Logger.logError(TAG, "Exception parsing JSON - " + e);
            LRUserDetailsVO userDetailsVO = new LRUserDetailsVO();

            WalletBaseVO baseVO = new WalletBaseVO();
            baseVO.setCode(0);
            baseVO.setMessage(context.getString(R.string.wallet_error_unknown));
            baseVO.setSuccess(false);

            userDetailsVO.setWalletBaseVO(baseVO);
            sendBackMessage(userDetailsVO, WEB_SERVICE_FAILURE, httpResCode);
        }
    }

    private LRUserDetailsVO createObject(JSONObject jsonObject)
    {
        LRUserDetailsVO userDetailsVO = new LRUserDetailsVO();

        LRBaseVO baseVO = new LRBaseVO();
        WalletBaseVO walletBaseVO = new WalletBaseVO();
        try
        {
            walletBaseVO.setCode(jsonObject.has("code") ? jsonObject.getInt("code") : 0);
            walletBaseVO.setMessage(jsonObject.has("message") ? jsonObject.getString("message") : "");
            walletBaseVO.setSuccess(jsonObject.has("success") && jsonObject.getBoolean("success"));
            userDetailsVO.setWalletBaseVO(walletBaseVO);
            JSONObject customObject = jsonObject.optJSONObject("customFields");

            // A missing "customFields" object or "isMigrated" key gives false, and that false is
            // still written to preferences.
            boolean isMigrated = customObject != null ? customObject.optBoolean("isMigrated") : false;

            Preferences.setIsMigrated(isMigrated);

            userDetailsVO.setLrBaseVO(baseVO);

        }
        catch (JSONException e)
        {
            Logger.logError(TAG, "Exception Fetching user details: " + e.getMessage());
        }

        return userDetailsVO;
    }

    private void sendBackMessage(LRUserDetailsVO obj, int how, int statusCode)
    {
        Message m = new Message();
        m.obj = obj;
        m.what = how;
        m.arg1 = statusCode;
        getCallback().sendMessage(m);
    }
}
