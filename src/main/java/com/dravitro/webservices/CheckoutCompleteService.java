package com.dravitro.webservices;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dravitro.objects.CheckoutComplete;
import com.dravitro.util.AppSettings;
import com.telrovan.mcscan.R;

import org.json.JSONObject;

/**
 * Tells the lane that the mobile payment is approved (",approve") or that the lane is free again
 * (",freeLane"). The handler gets a CheckoutComplete with the server's response (what 0 when the
 * lane was held, 1 otherwise); a failed call sends no object.
 */
public class CheckoutCompleteService extends BaseWebService {

    private final Context context;

    public CheckoutCompleteService(Context context, Handler handler) {
        this.context = context;
        setCallback(handler);
    }

    /**
     * @param lane   the lane the device holds
     * @param action the action with its leading comma, e.g. ",approve"
     */
    public void setParams(int lane, String action) {
        String server = AppSettings.getInstance().getShopperServerOverride(context);
        setPostRequest(false);
        setUrl((server != null ? server : context.getString(R.string.primary_server_address))
                + context.getString(R.string.checkout_complete_service_url) + lane + action);
    }

    @Override
    public void parseJsonResponse(JSONObject jsonObject) {
        CheckoutComplete checkoutComplete = new CheckoutComplete();
        checkoutComplete.setResponse(jsonObject.optString("response"));
        Message message = new Message();
        message.what = jsonObject.optBoolean("success") ? WEB_SERVICE_SUCCESS : WEB_SERVICE_FAILURE;
        message.obj = checkoutComplete;
        getCallback().sendMessage(message);
    }

    @Override
    public Context getApplicationContext() {
        return context;
    }
}
