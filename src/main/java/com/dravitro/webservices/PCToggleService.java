/*
 * Asks the shopper server whether price checking is switched on and reports the answer to a
 * Handler. The caller runs setPriceCheckerParams to set the URL and the calling instance, and the
 * inherited request code fetches it. parseJsonResponse then turns the JSON into a PCToggleResponse
 * sent as message what 0, or sends an empty response with what 1 when reading fails.
 */
package com.dravitro.webservices;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dravitro.objects.PCToggleResponse;
import com.dravitro.util.AppSettings;
import com.dravitro.util.Logger;
import com.telrovan.mcscan.R;

import org.json.JSONObject;

public class PCToggleService extends BaseWebService {

    private static final String TAG  = "PCToggleService";
    private Context context;

    public PCToggleService(Context context,Handler handler)
    {
        this.context = context;
        setCallback(handler);
    }

    public void setPriceCheckerParams()  {
        StringBuilder url = new StringBuilder();
        // When the shopper server override is set it replaces the primary server address as the
        // prefix, and the toggle path is appended to whichever one is chosen.
        url.append(AppSettings.getInstance().getShopperServerOverride(context)!=null?AppSettings.getInstance().getShopperServerOverride(context):
                context.getResources().getString(R.string.primary_server_address)).append(context.getString(R.string.price_cheker_on_off_url));
        setPostRequest(false);
        setUrl(url.toString());
        setCallingInstance(new PCToggleResponse());
    }

    @Override
    public Context getApplicationContext() {
        return context;
    }

    @Override
    public void parseJsonResponse(JSONObject jsonResponseObject) {
        PCToggleResponse pcToggleResponse = null;
        try {
            pcToggleResponse = new PCToggleResponse();
            // Boolean.parseBoolean yields true only for "true" in any letter case, so any other
            // text means disabled; a missing key throws and lands in the failure branch with a
            // default response.
            pcToggleResponse.setPriceCheckerEnabled(Boolean.parseBoolean(jsonResponseObject.getString("isPriceCheckerAvailable").trim()));
            Message message = new Message();
            message.what = 0;
            message.obj = pcToggleResponse;
            getCallback().sendMessage(message);
        } catch (Exception ex) {
            Logger.logError(TAG, "PCToggleService Error : "+ex);
            pcToggleResponse = new PCToggleResponse();
            Message message = new Message();
            message.obj = pcToggleResponse;
            message.what = 1;
            getCallback().sendMessage(message);
        }
    }

}
