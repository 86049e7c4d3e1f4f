/*
 * Fixes its url, POST method and body flag in the constructor, so only the UPC list and the
 * service type change between calls. execute turns those two values into the JSON body just before
 * the base class starts its thread. parseJsonResponse then copies each item entry into a value
 * object and attaches the stored service type. Because the reply reads serviceType from this
 * instance, changing it between execute and the reply changes the type that gets reported.
 */
package com.dravitro.webservices;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dravitro.util.AppSettings;
import com.dravitro.util.Logger;
import com.telrovan.mcscan.R;
import com.velvatra.mcommerce.vo.GetItemMasterResponse;
import com.velvatra.mcommerce.vo.ItemMasterVO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks up images and descriptions for a list of UPCs (POST {"serviceType", "upcs"}). The handler
 * gets a GetItemMasterResponse with one ItemMasterVO per UPC, in request order, and the request's
 * service type; a failed call gives one with success false.
 */
public class ItemMasterService extends BaseWebService {

    private static final String TAG = "ItemMasterService";
    private final Context context;
    private ArrayList<String> upcs;
    private String serviceType;

    public ItemMasterService(Context context, Handler handler) {
        this.context = context;
        setCallback(handler);
        // On a failure, the base sends this fresh response as the message object.
        setCallingInstance(new GetItemMasterResponse());
        String server = AppSettings.getInstance().getShopperServerOverride(context);
        // The url is resolved once here, so a server override set later does not affect this
        // instance.
        setUrl((server != null ? server : context.getString(R.string.primary_server_address))
                + context.getString(R.string.item_master_service_url));
        setPostRequest(true);
        setSetBody(true);
    }

    public void setParams(ArrayList<String> upcs) {
        this.upcs = upcs;
    }

    /** @param serviceType "add_item", "shopping_cart" or "deli_order_ahead" */
    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    @Override
    public void execute() {
        try {
            // If put throws, nothing new is set, and the body from an earlier execute, or no body
            // at all, is sent instead.
            setJsonObjectBody(new JSONObject().put("serviceType", serviceType).put("upcs", new JSONArray(upcs)));
        } catch (JSONException e) {
            Logger.logError(TAG, "ERROR : " + e);
        }
        super.execute();
    }

    @Override
    public void parseJsonResponse(JSONObject jsonObject) {
        GetItemMasterResponse response = new GetItemMasterResponse();
        response.setSuccess(jsonObject.optBoolean("success"));
        // Taken from this instance, not from the reply.
        response.setServiceType(serviceType);
        List<ItemMasterVO> itemVos = new ArrayList<>();
        JSONArray items = jsonObject.optJSONArray("items");
        // A missing or non-array items key gives an empty list rather than a failure.
        for (int i = 0; items != null && i < items.length(); i++) {
            // Each entry must be a JSON object; otherwise item is null, and the resulting
            // exception makes the base report a failure.
            JSONObject item = items.optJSONObject(i);
            ItemMasterVO vo = new ItemMasterVO();
            vo.setItemUPC(item.optString("originUPC"));
            vo.setItemUrl(item.optString("imageURL"));
            // Absent keys become empty strings, because optString without a fallback returns
            // empty.
            vo.setItemErrorCode(item.optString("errorCode"));
            vo.setItemShortDesc(item.optString("shortDescription"));
            vo.setItemLongDesc(item.optString("longDescription"));
            itemVos.add(vo);
        }
        response.setItemVos(itemVos);
        Message message = new Message();
        message.what = WEB_SERVICE_SUCCESS;
        message.obj = response;
        // This runs on the base's worker thread; the Handler delivers the message on its own
        // looper.
        getCallback().sendMessage(message);
    }

    @Override
    public Context getApplicationContext() {
        return context;
    }
}
