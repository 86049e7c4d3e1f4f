/*
 * Sends a GET request with the stored access token and session token headers to the invalidate
 * path. Whatever the outcome, it then sends an empty message with what = 0 to the handler, if one
 * is set. setParams must run before execute to build the URL.
 */
package com.dravitro.wallet.webservices;

import android.content.Context;
import android.os.Handler;

import com.dravitro.util.Logger;
import com.dravitro.wallet.utils.Preferences;
import com.telrovan.mcscan.R;

import okhttp3.Request;

public class LRInvalidateSessionToken extends BaseWalletWebService
{
    private static String TAG = LRInvalidateSessionToken.class.getSimpleName();

    private StringBuilder url;

    private Context context;

    @Override
    public Context getApplicationContext()
    {
        return context;
    }

    public LRInvalidateSessionToken(Context context, Handler callback)
    {
        this.context = context;
        setCallback(callback);
    }

    public void setParams()
    {
        url = new StringBuilder();
        url.append(Preferences.getWalletServerAddress(context));
        url.append(context.getString(R.string.lr_invalidate_session_token));

        Logger.logInfo(TAG, "Invalidate Request Url :" + url.toString());
    }

    @Override
    public Request setupOkHttpClient()
    {
        return new Request.Builder()
                .url(url.toString())
                .addHeader("Authorization", Preferences.getAccessToken(context))
                .addHeader("session_token", Preferences.getSessionToken(context))
                .build();
    }

    /**
     * The body and status are not examined, so a network failure and a successful reply produce
     * the same message.
     */
    @Override
    public void parseResponseString(String success, int httpResCode)
    {
        Logger.logInfo(TAG, "Invalidated Session Token.");
        if (getCallback() != null)
        {
            getCallback().sendEmptyMessage(0);
        }
    }
}
