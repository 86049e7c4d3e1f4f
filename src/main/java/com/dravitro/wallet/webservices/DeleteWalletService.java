/*
 * Sends a DELETE request carrying an email and password as JSON and reports the outcome through
 * the caller's Handler. setParams must run before execute, because it builds the URL and body that
 * setupOkHttpClient reads. The access token header is read from preferences when the request is
 * built. parseResponseString parses on a new thread and judges success by the "code" field inside
 * the JSON, not by the HTTP status. It then sends a Message whose obj is a DeleteWalletResponse or
 * an ErrorVO, and each outcome also logs an analytics event.
 */
package com.dravitro.wallet.webservices;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.util.Logger;
import com.dravitro.util.Utility;
import com.dravitro.wallet.objects.DeleteWalletResponse;
import com.dravitro.wallet.objects.ErrorVO;
import com.dravitro.wallet.objects.WalletBaseVO;
import com.dravitro.wallet.utils.Preferences;
import com.google.gson.JsonObject;
import com.telrovan.mcscan.R;

import java.net.HttpURLConnection;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class DeleteWalletService extends BaseWalletWebService
{
    private static String TAG = DeleteWalletService.class.getSimpleName();

    private StringBuilder url;
    private RequestBody requestBody;
    private Context context;

    @Override
    public Context getApplicationContext()
    {
        return context;
    }

    /**
     * The context is kept for string resources and preferences, and the handler receives every
     * result message.
     */
    public DeleteWalletService(Context context, Handler callback)
    {
        this.context = context;
        setCallback(callback);
    }

    /**
     * Replaces the URL and body on each call. The URL is the server address from preferences
     * followed by the delete path resource.
     */
    public void setParams(String emailAddress, String password)
    {
        url = new StringBuilder();

        url.append(Preferences.getWalletServerAddress(context));
        url.append(context.getString(R.string.delete_wallet_url));

        JsonObject requestParams = new JsonObject();

        requestParams.addProperty("email", emailAddress);
        requestParams.addProperty("password", password);

        // Gson escapes the values, so an email or password that contains quotes still gives valid
        // JSON.
        requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestParams.toString());

        Logger.logInfo(TAG, "Request Url :" + url.toString());

    }

    @Override
    public Request setupOkHttpClient()
    {
        return new Request.Builder()
                .url(url.toString())
                .addHeader("Authorization", Preferences.getAccessToken(context))
                .delete(requestBody)
                .build();
    }

    @Override
    public void parseResponseString(final String success, final int httpResCode)
    {
        // Parsing and analytics run on a fresh thread, so this method returns at once and the
        // message arrives later.
        final Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String response = success;
                // An empty body ends here as WEB_SERVICE_FAILURE, whether it comes from a failed
                // call (code -1) or from a reply with no content.
                if (response == null || response.isEmpty())
                {
                    ErrorVO error = error(context.getString(R.string.wallet_error_unknown),
                            httpResCode);
                    sendBackMessage(error, WEB_SERVICE_FAILURE, httpResCode);

                    AXAAnalytics.logEvent("wallet", "wallet_profile_delete_fail", null);

                    return;
                }
                JSONObject jsonObject;
                try
                {
                    jsonObject = new JSONObject(response);
                    AXAAnalytics.logEvent("wallet", "wallet_profile_delete_response",
                            Utility.getAnalyticsHashMap(httpResCode, response));
                    WalletBaseVO baseVO = createBasicVO(jsonObject);

                    // Success needs the JSON "code" to equal 200. For example, HTTP 200 with
                    // {"code":400} takes the else branch, and a body with no "code" gives 0, which
                    // also fails.
                    if (HttpURLConnection.HTTP_OK == baseVO.getCode())
                    {
                        Logger.logInfo(TAG, "JSON Response - " + jsonObject.toString(2));

                        DeleteWalletResponse deleteWalletResponse;
                        deleteWalletResponse = createObjects(baseVO, jsonObject);

                        sendBackMessage(deleteWalletResponse, WEB_SERVICE_SUCCESS, httpResCode);

                        AXAAnalytics.logEvent("wallet", "wallet_profile_delete_success", null);
                    }
                    else
                    {
                        ErrorVO error = error(baseVO.getMessage(), baseVO.getCode());
                        // Server-reported errors go out with what = WEB_SERVICE_SUCCESS and arg1 =
                        // the JSON code. The handler tells them apart from success only by the
                        // ErrorVO payload.
                        sendBackMessage(error, WEB_SERVICE_SUCCESS, baseVO.getCode());
                        AXAAnalytics.logEvent("wallet", "wallet_profile_delete_fail",
                                Utility.getAnalyticsHashMap(httpResCode, response));
                    }
                }
                catch (Exception e)
                {
                    // Body text that is not valid JSON lands here and is reported as
                    // WEB_SERVICE_FAILURE with the HTTP code.
                    Logger.logError(TAG, "Exception parsing JSON - " + e.getMessage());
                    ErrorVO error = error(context.getString(R.string.wallet_error_unknown), httpResCode);
                    sendBackMessage(error, WEB_SERVICE_FAILURE, httpResCode);
                    AXAAnalytics.logEvent("wallet", "wallet_profile_delete_fail",
                            Utility.getAnalyticsHashMap(httpResCode, response));
                }

            }
        });

        thread.start();
    }

    /**
     * The Message carries the payload in obj, the outcome in what and the status in arg1. This
     * needs the Handler given to the constructor to be non-null.
     */
    private void sendBackMessage(Object obj, int how, int statusCode)
    {
        Message m = new Message();
        m.obj = obj;
        m.what = how;
        m.arg1 = statusCode;

        getCallback().sendMessage(m);
    }

    /**
     * Message and code are copied straight from the JSON. optString gives "" and optInt gives 0
     * for missing keys.
     */
    private DeleteWalletResponse createObjects(WalletBaseVO baseVO, JSONObject resultVO)
    {
        DeleteWalletResponse deleteWalletResponse = new DeleteWalletResponse();

        try
        {
            deleteWalletResponse.setMessage(resultVO.optString("message"));
            deleteWalletResponse.setSuccessCode(resultVO.optInt("code"));
        }
        catch (Exception e)
        {
            Logger.logError(TAG, "Exception while parsing login details: " + e.getMessage());
        }

        return deleteWalletResponse;
    }

    /**
     * Reads success, message and code, with false, "" and 0 as defaults for missing keys. If any
     * field has the wrong type (for example "code":"abc"), all three are reset to these defaults.
     */
    private WalletBaseVO createBasicVO(JSONObject jsonObject)
    {
        WalletBaseVO baseVO = new WalletBaseVO();

        try
        {
            baseVO.setSuccess(jsonObject.has("success") && jsonObject.getBoolean("success"));
            baseVO.setMessage(jsonObject.has("message") ? jsonObject.getString("message") : "");
            baseVO.setCode(jsonObject.has("code") ? jsonObject.getInt("code") : 0);
        }
        catch (Exception e)
        {
            baseVO.setSuccess(false);
            baseVO.setMessage("");
            baseVO.setCode(0);
        }

        return baseVO;
    }

    private ErrorVO error(String message, int errorCode)
    {
        ErrorVO error = new ErrorVO();

        error.setMessage(message);
        error.setErrorCode(errorCode);

        return error;
    }
}
