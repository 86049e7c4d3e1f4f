/*
 * Adds an item to the cart with an explicit weight or quantity and parses the reply into an
 * AddItemResponse. execute stores the AddRemoveItemRequest and client callback, then runs a
 * SimpleServiceCaller around this agent. prepareRequest builds the scanItem add URL from the
 * request's PLU, symbology, amount type and amount. handleResult reads the repeat-scan flag, the
 * item and any fail-over backup data.
 */
package com.velvatra.mcommerce.webcallers;

import android.os.Handler;

import com.dravitro.util.Logger;
import com.dravitro.util.Utility;
import com.velvatra.mcommerce.enums.AmountType;
import com.velvatra.mcommerce.internalvos.AddRemoveItemRequest;
import com.velvatra.mcommerce.vo.AddItemResponse;
import com.velvatra.mobile.util.LibraryLog;
import com.velvatra.mobile.util.LibrarySettings;
import com.velvatra.mobile.webcallers.WebServiceCaller;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AddItemWithAmountAgent extends WebServiceCaller implements WebServiceCaller.WebServiceAgent, WebServiceCaller.SimpleServiceCallerAgent<AddItemResponse> {
    private static final String TAG = AddItemAgent.class.getSimpleName();
    /**
     * Path and query fragments shared by the four URL variants built in prepareRequest.
     */
    private static final String BARCODE_ADD_PATH = "/CCWebMobile/resources/scanItem/barcode/";
    private static final String SYMBOLOGY = "/symbology/";
    private static final String SCAN_ADD = "/scanAction/add/v2";
    private static final String PLU = "&plu=";

    public AddItemWithAmountAgent(Handler callback) {
        setCallback(callback);
    }

    
    @Override
    public String prepareRequest() {
        final AddRemoveItemRequest request = (AddRemoveItemRequest) getRequestParams();
        String url = null;
        try {
            // The encoded PLU always goes in the &plu= query parameter. The raw PLU appears in the
            // path only when it passes the alphanumeric check; otherwise NON_ALPHANUMERIC stands
            // in its place.
            final String plu = URLEncoder.encode(request.getPlu(), "UTF-8");
            // The amount type picks the query key. For example, WEIGHT with amount 1.25 and an
            // alphanumeric PLU 4011 yields
            // .../scanItem/barcode/4011/symbology/<symbology>/scanAction/add/v2?weight=1.25&plu=4011.
            // QUANTITY uses ?quantity= in the same position.
            if(request.getAmountType() == AmountType.WEIGHT){
                if(Utility.isBarcodeAlphanumeric(request.getPlu())) {
                    url = LibrarySettings.getInstance().getInstoreServerAddress()
                            + BARCODE_ADD_PATH + request.getPlu() + SYMBOLOGY + request.getSymbology() + SCAN_ADD+"?weight=" + request.getAmount() + PLU + plu;

                }else{
                    url = LibrarySettings.getInstance().getInstoreServerAddress()
                            + BARCODE_ADD_PATH + "NON_ALPHANUMERIC" + SYMBOLOGY + request.getSymbology() + SCAN_ADD+"?weight=" + request.getAmount() + PLU + plu;
                }

            }else if(request.getAmountType() == AmountType.QUANTITY){
                if(Utility.isBarcodeAlphanumeric(request.getPlu())) {
                    url = LibrarySettings.getInstance().getInstoreServerAddress()
                            + BARCODE_ADD_PATH + request.getPlu() + SYMBOLOGY + request.getSymbology() + SCAN_ADD+"?quantity=" + request.getAmount() + PLU + plu;

                }else{
                    url = LibrarySettings.getInstance().getInstoreServerAddress()
                            + BARCODE_ADD_PATH + "NON_ALPHANUMERIC" + SYMBOLOGY + request.getSymbology() + SCAN_ADD+"?quantity=" + request.getAmount() + PLU + plu;
                }
            }
        } catch (Exception e) {
            // An encoding failure or other exception is only logged, and null is returned.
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
            response.setRepeatScan(result.getBoolean("repeatScan"));
            
            // Unlike the single-item agent, itemVo is required here. If it is missing,
            // getJSONObject throws and the backupVO step is skipped.
            response.setItemVo(parseItemVo(result.getJSONObject("itemVo")));

            // The backup JSON is saved for fail-over only when it is present and HA is enabled.
            if(result.has("backupVO") && LibrarySettings.getInstance().isHAAvailable()) {
                FailOverAgent.setBackUpVo(result.getJSONObject("backupVO").toString());
            }
        }catch (JSONException e) {
            Logger.logError(TAG, "ERROR : " + e);
            LibraryLog.e(TAG, "Exception parsing LoginResponse JSON - " + e.getMessage());
        }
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
