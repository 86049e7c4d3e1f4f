package com.dravitro.webservices;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dravitro.objects.CustomerReady;
import com.dravitro.util.AppSettings;
import com.telrovan.mcscan.R;

import org.json.JSONObject;

/**
 * Asks the store for a checkout lane for this device. The handler gets a CustomerReady: a lane, or
 * position "Queue" while the device waits; a failed call gives lane -1.
 */
public class CustomerReadyService extends BaseWebService {

    private final Context context;

    public CustomerReadyService(Context context, Handler handler) {
        this.context = context;
        setCallback(handler);
        CustomerReady failed = new CustomerReady();
        failed.setLane(-1);
        setCallingInstance(failed);
    }

    /** @param deviceId the device's unique id, which holds the lane or the queue place */
    public void setParams(String deviceId) {
        String server = AppSettings.getInstance().getShopperServerOverride(context);
        setPostRequest(false);
        setUrl((server != null ? server : context.getString(R.string.primary_server_address))
                + context.getString(R.string.customer_ready_service_url) + deviceId);
    }

    @Override
    public void parseJsonResponse(JSONObject jsonObject) {
        CustomerReady customerReady = new CustomerReady();
        customerReady.setLane(jsonObject.optInt("lane", -1));
        customerReady.setPosition(jsonObject.optString("position"));
        Message message = new Message();
        message.what = WEB_SERVICE_SUCCESS;
        message.obj = customerReady;
        getCallback().sendMessage(message);
    }

    @Override
    public Context getApplicationContext() {
        return context;
    }
}
