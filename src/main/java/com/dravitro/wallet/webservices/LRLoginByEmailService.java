/*
 * Logs a user in with email, password and an optional security answer, posting them as JSON. The
 * reply becomes an LRLoginVO holding tokens and profile, or an ErrorVO. setParams builds the URL
 * and body, then setupOkHttpClient posts them. parseResponseString works on a new thread and
 * judges success by the JSON "code" field. It sends a Message whose what is WEB_SERVICE_SUCCESS
 * when the server returned parseable JSON and WEB_SERVICE_FAILURE otherwise. Every path also logs
 * analytics events.
 */
package com.dravitro.wallet.webservices;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.util.Logger;
import com.dravitro.util.Utility;
import com.dravitro.wallet.objects.ErrorVO;
import com.dravitro.wallet.objects.LREmailInfo;
import com.dravitro.wallet.objects.LRLoginVO;
import com.dravitro.wallet.objects.LRProfile;
import com.dravitro.wallet.objects.WalletBaseVO;
import com.dravitro.wallet.utils.Preferences;
import com.google.gson.JsonObject;
import com.telrovan.mcscan.R;

import java.net.HttpURLConnection;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class LRLoginByEmailService extends BaseWalletWebService
{
    private static String TAG = LRLoginByEmailService.class.getSimpleName();

    private StringBuilder url;
    private RequestBody requestBody;
    private Context context;
    private boolean sessionTokenExpired;

    @Override
    public Context getApplicationContext()
    {
        return context;
    }

    public LRLoginByEmailService(Context context, Handler callback)
    {
        this.context = context;
        setCallback(callback);
    }

    public void setParams(String emailAddress, String password, JsonObject securityAnswer)
    {
        url = new StringBuilder();

        url.append(Preferences.getWalletServerAddress(context));
        url.append(context.getString(R.string.lr_login_url));
        // These four query parameters are always sent with empty values.
        url.append("?verificationurl=&loginurl=&emailtemplate=&g-recaptcha-response=");

        JsonObject requestParams = new JsonObject();

        requestParams.addProperty("email", emailAddress);
        requestParams.addProperty("password", password);
        // The security answer is nested as a JSON object under "securityanswer" only when one is
        // given; otherwise the key is left out.
        if (securityAnswer != null)
        {
            requestParams.add("securityanswer", securityAnswer);
        }

        requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestParams.toString());

        Logger.logInfo(TAG, "Request Url :" + url.toString());
    }

    @Override
    public Request setupOkHttpClient()
    {
        return new Request.Builder()
                .url(url.toString())
                .post(requestBody)
                .build();
    }

    @Override
    public void parseResponseString(final String success, final int httpResCode)
    {
        // Parsing and analytics run on a fresh thread, so the handler message arrives after this
        // method has returned.
        final Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String response = success;
                // An empty body comes from a failed call (code -1) or from a reply with no
                // content; both are reported as WEB_SERVICE_FAILURE.
                if (response == null || response.isEmpty())
                {
                    ErrorVO error = error(context.getString(R.string.wallet_error_unknown), httpResCode);
                    sendBackMessage(error, WEB_SERVICE_FAILURE, httpResCode);

                    AXAAnalytics.logEvent("wallet", "login_email_failure", null);

                    return;
                }
                JSONObject jsonObject;
                try
                {
                    jsonObject = new JSONObject(response);
                    WalletBaseVO baseVO = createBasicVO(jsonObject);

                    // For example, {"code":200,...} yields an LRLoginVO with arg1 set to the HTTP
                    // status. {"code":401,"message":"x"} yields an ErrorVO with message "x", arg1
                    // 401 and what WEB_SERVICE_SUCCESS.
                    if (HttpURLConnection.HTTP_OK == baseVO.getCode())
                    {
                        Logger.logInfo(TAG, "JSON Response - code " + baseVO.getCode());

                        LRLoginVO lrLoginVO;
                        lrLoginVO = createObjects(baseVO, jsonObject);

                        sendBackMessage(lrLoginVO, WEB_SERVICE_SUCCESS, httpResCode);

                        AXAAnalytics.logEvent("wallet", "login_email_success", null);
                    }
                    else
                    {
                        ErrorVO error = error(baseVO.getMessage(), baseVO.getCode());

                        // On this path arg1 holds the JSON code, while on the success path it
                        // holds the HTTP status.
                        sendBackMessage(error, WEB_SERVICE_SUCCESS, baseVO.getCode());

                        AXAAnalytics.logEvent("wallet", "login_email_failure", null);
                        AXAAnalytics.logEvent("wallet", "login_email_failure_response",
                                Utility.getAnalyticsHashMap(httpResCode, response));
                    }
                }
                catch (Exception e)
                {
                    // Invalid JSON is reported as WEB_SERVICE_FAILURE with the HTTP code and logs
                    // both failure events.
                    Logger.logError(TAG, "Exception parsing JSON - " + e.getMessage());
                    ErrorVO error = error(context.getString(R.string.wallet_error_unknown), httpResCode);
                    sendBackMessage(error, WEB_SERVICE_FAILURE, httpResCode);

                    AXAAnalytics.logEvent("wallet", "login_email_failure", null);
                    AXAAnalytics.logEvent("wallet", "login_email_failure_response",
                            Utility.getAnalyticsHashMap(httpResCode, response));
                }

            }
        });

        thread.start();
    }

    /**
     * The Message carries the payload in obj, the outcome in what and the status in arg1. This
     * needs a non-null Handler from the constructor.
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
     * Tokens, uid and names default to "" when absent. getJSONArray throws when "emailID" is
     * missing or not an array, and getJSONObject(0) throws when the array is empty. The catch then
     * returns the VO with its tokens set but no profile attached, and it is still sent as success.
     */
    private LRLoginVO createObjects(WalletBaseVO baseVO, JSONObject resultVO)
    {
        LRLoginVO lrLoginVO = new LRLoginVO();
        try
        {
            lrLoginVO.setWalletBaseVO(baseVO);
            String accessToken = resultVO.optString("accessToken", "");
            String refreshToken = resultVO.optString("refreshToken", "");
            String sessionToken = resultVO.optString("sessionToken", "");

            lrLoginVO.setAccessToken(accessToken);
            lrLoginVO.setRefreshToken(refreshToken);
            lrLoginVO.setSessionToken(sessionToken);

            LRProfile profile = new LRProfile();

            String uid = resultVO.optString("uid", "");
            String firstName = resultVO.optString("firstName", "");
            String lastName = resultVO.optString("lastName", "");

            profile.setuID(uid);
            profile.setFirstName(firstName);
            profile.setLastName(lastName);

            LREmailInfo info = new LREmailInfo();

            JSONArray jsonArray = resultVO.getJSONArray("emailID");
            if (jsonArray != null)
            {
                // Only the first email entry is used, with "Value" and "Type" read with "" as the
                // default.
                JSONObject object = jsonArray.getJSONObject(0);
                String emailAddress = object.optString("Value", "");
                String type = object.optString("Type", "");
                info.setEmailAddress(emailAddress);
                info.setType(type);

                profile.setEmailInfo(info);
            }

            lrLoginVO.setLrProfile(profile);
        }
        catch (Exception e)
        {
            Logger.logError(TAG, "Exception while parsing login details: " + e.getMessage());
        }

        return lrLoginVO;
    }

    /**
     * Reads success, message and code, with false, "" and 0 as defaults. A field with the wrong
     * type resets all three, so the login is then treated as a server error with code 0.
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

    /**
     * Wraps a message and code in an ErrorVO; callers pass either the server's JSON code or the
     * HTTP status.
     */
    private ErrorVO error(String message, int errorCode)
    {
        ErrorVO error = new ErrorVO();

        error.setMessage(message);
        error.setErrorCode(errorCode);

        return error;
    }
}
