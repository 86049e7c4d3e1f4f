package com.dravitro.webservices;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dravitro.objects.CustomerClear;
import com.dravitro.util.AppSettings;
import com.telrovan.mcscan.R;

import org.json.JSONObject;

/**
 * Takes this device out of the lane queue. The handler gets a CustomerClear with the server's
 * response (what 0 when the server cleared a place, 1 when it held none); a failed call sends no
 * object.
 */
public class CustomerClearService extends BaseWebService {

    private final Context context;

    public CustomerClearService(Context context, Handler handler) {
        this.context = context;
        setCallback(handler);
    }

    /** @param deviceId the device's unique id */
    public void setParams(String deviceId) {
        String server = AppSettings.getInstance().getShopperServerOverride(context);
        setPostRequest(false);
        setUrl((server != null ? server : context.getString(R.string.primary_server_address))
                + context.getString(R.string.customer_clear_service_url) + deviceId);
    }

    @Override
    public void parseJsonResponse(JSONObject jsonObject) {
        CustomerClear customerClear = new CustomerClear();
        customerClear.setResponse(jsonObject.optString("response"));
        Message message = new Message();
        message.what = jsonObject.optBoolean("success") ? WEB_SERVICE_SUCCESS : WEB_SERVICE_FAILURE;
        message.obj = customerClear;
        getCallback().sendMessage(message);
    }

    @Override
    public Context getApplicationContext() {
        return context;
    }
}
