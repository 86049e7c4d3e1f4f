/*
 * Posts a public key and session token to the server and returns the key it sends back in an
 * AESEncryptionKeyVO, together with the caller's pin and session token. setParams must run before
 * execute; it builds the body and keeps the pin and token on the instance for createObjects to
 * attach. Parsing runs directly on the OkHttp callback thread.
 */
package com.dravitro.wallet.webservices;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dravitro.util.Logger;
import com.dravitro.wallet.objects.AESEncryptionKeyVO;
import com.dravitro.wallet.utils.Preferences;
import com.google.gson.JsonObject;
import com.telrovan.mcscan.R;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class EncryptionService extends BaseWalletWebService
{
    private static String TAG = EncryptionService.class.getSimpleName();

    private StringBuilder url;
    private RequestBody requestBody;
    private Context context;

    /**
     * Never sent to the server; the pin is kept only so it can be copied into the result object.
     */
    private String pin;
    private String token;

    public EncryptionService(Context context, Handler callback)
    {
        this.context = context;
        setCallback(callback);
    }

    public void setParams(String publicKey, String sessionToken, String pin)
    {
        url = new StringBuilder();

        url.append(Preferences.getWalletServerAddress(context));
        url.append(context.getString(R.string.lr_get_aes_key_url));

        JsonObject requestParams = new JsonObject();

        requestParams.addProperty("publicKey", publicKey);
        requestParams.addProperty("sessionToken", sessionToken);

        this.pin = pin;
        token = sessionToken;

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
    public void parseResponseString(String success, int httpResCode)
    {
        Logger.logInfo(TAG, success);
        JSONObject jsonObject;
        try
        {
            jsonObject = new JSONObject(success);
            // A reply without "encryptedAesKey" still counts as success with an empty key,
            // whatever the HTTP status. For example, {"error":"x"} with status 401 gives what =
            // WEB_SERVICE_SUCCESS, arg1 = 401 and key "".
            String aesKey = jsonObject.optString("encryptedAesKey", "");

            sendBackMessage(createObjects(aesKey), WEB_SERVICE_SUCCESS, httpResCode);
            Logger.logInfo(TAG, "JSON Response - " + jsonObject.toString());

        }
        catch (Exception e)
        {
            Logger.logError(TAG, "Exception parsing JSON - " + e);
            // Any parse failure, including the empty string sent after a network failure, returns
            // the pin and token with a null key.
            sendBackMessage(createObjects(null), WEB_SERVICE_FAILURE, httpResCode);
        }

    }

    @Override
    public Context getApplicationContext()
    {
        return context;
    }

    private AESEncryptionKeyVO createObjects(String aesKey)
    {
        AESEncryptionKeyVO encryptionKeyVO = new AESEncryptionKeyVO();

        encryptionKeyVO.setKey(aesKey);
        encryptionKeyVO.setPin(pin);
        encryptionKeyVO.setToken(token);

        return encryptionKeyVO;
    }

    private void sendBackMessage(AESEncryptionKeyVO obj, int how, int statusCode)
    {
        Message m = new Message();
        m.obj = obj;
        m.what = how;
        m.arg1 = statusCode;
        getCallback().sendMessage(m);

    }
}
