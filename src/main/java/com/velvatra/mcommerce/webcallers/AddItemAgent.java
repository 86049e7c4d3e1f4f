/*
 * Adds one scanned item to the cart on the in-store server and maps the reply into an
 * AddItemResponse. execute records the request and client callback, then runs a
 * SimpleServiceCaller around this agent. prepareRequest turns the AddRemoveItemRequest into a
 * scanItem add URL. handleResult reads the repeat-scan flag, the item and any fail-over backup
 * data, then logs an analytics event with the response status and raw reply.
 */
package com.velvatra.mcommerce.webcallers;

import android.os.Handler;

import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.util.Logger;
import com.dravitro.util.Utility;
import com.velvatra.mcommerce.internalvos.AddRemoveItemRequest;
import com.velvatra.mcommerce.vo.AddItemResponse;
import com.velvatra.mobile.util.LibraryLog;
import com.velvatra.mobile.util.LibrarySettings;
import com.velvatra.mobile.webcallers.WebServiceCaller;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AddItemAgent extends WebServiceCaller implements WebServiceCaller.WebServiceAgent, WebServiceCaller.SimpleServiceCallerAgent<AddItemResponse> {
    private static final String TAG = AddItemAgent.class.getSimpleName();

    public AddItemAgent(Handler callback) {
        setCallback(callback);
    }
    
    @Override
    public String prepareRequest() {
        AddRemoveItemRequest request = (AddRemoveItemRequest) getRequestParams();
        String url = null;
        try {
            // The URL-encoded barcode always goes into the query string, so a value such as "A/B"
            // arrives as "A%2FB" whatever path form is chosen below.
            String alphanumericBarcode = URLEncoder.encode(request.getBarcode(), "UTF-8");

            // The raw barcode is put in the path only when Utility reports it alphanumeric.
            // Otherwise the literal segment NON_ALPHANUMERIC takes its place in the path, and the
            // real value travels only in the encoded query parameter.
            if (Utility.isBarcodeAlphanumeric(request.getBarcode())) {
                url = LibrarySettings.getInstance().getInstoreServerAddress()
                        + "/CCWebMobile/resources/scanItem/barcode/" + request.getBarcode() + "/symbology/" + request.getSymbology() + "/scanAction/add/v2"
                        + "?barcode=" + alphanumericBarcode;
            } else {
                url = LibrarySettings.getInstance().getInstoreServerAddress()
                        + "/CCWebMobile/resources/scanItem/barcode/NON_ALPHANUMERIC" + "/symbology/" + request.getSymbology() + "/scanAction/add/v2"
                        + "?barcode=" + alphanumericBarcode;
            }
        } catch (Exception e) {
            // Any exception while building leaves url null, and that null is what gets returned.
            Logger.logError(TAG, "ERROR : " + e);
            LibraryLog.e(TAG, "Exception creating Request - " + e.getMessage());
        }

        return url;
    }

    @Override
    public AddItemResponse handleResult(JSONObject result) {
        AddItemResponse response = new AddItemResponse();
        try {
            parseBaseInstoreResponse(result, response);
            // repeatScan is required: if it is missing, getBoolean throws, the itemVo and backupVO
            // steps are skipped, and only the base fields already parsed remain set.
            response.setRepeatScan(result.getBoolean("repeatScan"));
            
            // itemVo is optional here; when it is absent or not an object, the response keeps no
            // item.
            JSONObject jsonItemVo = result.optJSONObject("itemVo");
            if (jsonItemVo != null) {
                response.setItemVo(parseItemVo(jsonItemVo));
            }

            // The backup payload is stored as a raw JSON string in FailOverAgent's static state,
            // and only while the library settings report HA as available.
            if(result.has("backupVO") && LibrarySettings.getInstance().isHAAvailable()) {
                FailOverAgent.setBackUpVo(result.getJSONObject("backupVO").toString());
            }
        }catch (JSONException e) {
            Logger.logError(TAG, "ERROR : " + e);
            LibraryLog.e(TAG, "Exception parsing LoginResponse JSON - " + e.getMessage());
        }
        // Placed after the try block, so the event is logged even when parsing failed part way.
        AXAAnalytics.logEvent("cart", "add_item_response", Utility.getAnalyticsHashMap(response.getResponseStatus().code(), Utility.jsonToString(result)));
        return response;
    }
    
    @Override
    public void execute(Object requestParams, Handler clientCallback) {
        SimpleServiceCaller<AddItemResponse> caller = new SimpleServiceCaller<>(getCallback(), this);
        setClientCallback(clientCallback);
        setRequestParams(requestParams);
        super.executeCaller(caller);
    }
}
