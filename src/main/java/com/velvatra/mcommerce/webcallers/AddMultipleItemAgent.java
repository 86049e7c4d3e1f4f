/*
 * Sends a batch of scanned items to the in-store server in one POST and sorts the reply into
 * per-item outcomes. execute stores the request params on both this agent and the
 * SimpleServiceCaller before running it. prepareRequest switches the agent to POST and returns the
 * fixed scanMultipleItems URL. handleResult reads the base fields plus up to four optional arrays:
 * one with per-UPC success flags and three with failed items. Each array is turned into a list by
 * the two private parsers.
 */
package com.velvatra.mcommerce.webcallers;

import android.os.Handler;

import com.dravitro.util.Logger;
import com.velvatra.mcommerce.vo.AddMultipleItemResponse;
import com.velvatra.mcommerce.vo.ExceptionItem;
import com.velvatra.mcommerce.vo.ItemAddRemoveSuccess;
import com.velvatra.mobile.util.LibraryLog;
import com.velvatra.mobile.util.LibrarySettings;
import com.velvatra.mobile.webcallers.WebServiceCaller;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddMultipleItemAgent extends WebServiceCaller implements WebServiceCaller.WebServiceAgent, WebServiceCaller.SimpleServiceCallerAgent<AddMultipleItemResponse> {
    private static final String TAG = AddMultipleItemAgent.class.getSimpleName();

    public AddMultipleItemAgent(Handler callback) {
        setCallback(callback);
    }

    @Override
    public String prepareRequest() {
        // POST is switched on here each time the request is prepared, not in the constructor.
        setUsePostRequest(true);
        String url = null;
        try {
            // The URL has no item data in it; the items are not read by prepareRequest.
            url = LibrarySettings.getInstance().getInstoreServerAddress() + "/CCWebMobile/resources/scanMultipleItems";
        } catch (Exception e) {
            Logger.logError(TAG, "ERROR : " + e);
            LibraryLog.e(TAG, "Exception creating Request - " + e.getMessage());
        }
        return url;
    }

    @Override
    public AddMultipleItemResponse handleResult(JSONObject result) {
        AddMultipleItemResponse response = new AddMultipleItemResponse();
        try {
            parseBaseInstoreResponse(result, response);
            // Each of the four arrays is optional. A missing key means its setter is never called,
            // and the other lists are still parsed.
            JSONArray jsonItemAddOrRemoveSuccessResponseList = result.optJSONArray("itemAddOrRemoveSuccessList");

            if (jsonItemAddOrRemoveSuccessResponseList != null) {
                List<ItemAddRemoveSuccess> itemAddOrRemoveSuccessResponseList = parseSuccessList(jsonItemAddOrRemoveSuccessResponseList);
                response.setItemAddOrRemoveSuccessList(itemAddOrRemoveSuccessResponseList);
            }

            JSONArray jsonSetAsideItemList = result.optJSONArray("setAsideItemList");
            if (jsonSetAsideItemList != null) {
                List<ExceptionItem> setAsideItemList = parseFailedItems(jsonSetAsideItemList);
                response.setSetAsideItemList(setAsideItemList);
            }

            JSONArray jsonAgeRestrictedItemList = result.optJSONArray("ageRestrictedItemList");
            if (jsonAgeRestrictedItemList != null) {
                List<ExceptionItem> ageRestrictedItemList = parseFailedItems(jsonAgeRestrictedItemList);
                response.setAgeRestrictedItemList(ageRestrictedItemList);
            }

            JSONArray jsonExceptionItemList = result.optJSONArray("exceptionItemList");
            if (jsonExceptionItemList != null) {
                List<ExceptionItem> exceptionItemList = parseFailedItems(jsonExceptionItemList);
                response.setExceptionItemList(exceptionItemList);
            }

        } catch (JSONException e) {
            Logger.logError(TAG, "ERROR : " + e);
            LibraryLog.e(TAG, "Exception parsing LoginResponse JSON - " + e.getMessage());
        }
        return response;
    }

    @Override
    public void execute(Object requestParams, Handler clientCallback) {
        SimpleServiceCaller<AddMultipleItemResponse> caller = new SimpleServiceCaller<>(getCallback(), this);
        setClientCallback(clientCallback);
        setRequestParams(requestParams);
        // Only this agent also passes the params straight to the caller object, in addition to
        // storing them via setRequestParams.
        caller.setRequestParams(requestParams);
        super.executeCaller(caller);
    }

    private List<ItemAddRemoveSuccess> parseSuccessList(JSONArray itemsJsonArray) throws JSONException {
        List<ItemAddRemoveSuccess> itemAddRemoveSuccessList = new ArrayList<>();
        // Missing fields fall back to optString's "" and optBoolean's false. For example,
        // {"upc":"123"} becomes UPC "123" with success false, and an empty array gives an empty
        // list.
        for (int i = 0; i < itemsJsonArray.length(); i++) {
            ItemAddRemoveSuccess itemAddRemoveSuccess = new ItemAddRemoveSuccess();
            JSONObject jsonItem = itemsJsonArray.optJSONObject(i);
            itemAddRemoveSuccess.setUpc(jsonItem.optString("upc"));
            itemAddRemoveSuccess.setItemAddOrRemoveSuccess(jsonItem.optBoolean("itemAddOrRemoveSuccess"));
            itemAddRemoveSuccessList.add(itemAddRemoveSuccess);
        }
        return itemAddRemoveSuccessList;
    }

    //ageRestrictedItemList,setAsideItemList,exceptionItemList
    private List<ExceptionItem> parseFailedItems(JSONArray itemsJsonArray) throws JSONException {
        List<ExceptionItem> failedItemList = new ArrayList<>();
        for (int i = 0; i < itemsJsonArray.length(); i++) {
            ExceptionItem failedItem = new ExceptionItem();
            JSONObject jsonFailedItem = itemsJsonArray.optJSONObject(i);
            failedItem.setScannedItemUpc(jsonFailedItem.optString("scannedItemUpc"));
            failedItem.setExceptionCause(jsonFailedItem.optString("exceptionCause"));
            failedItemList.add(failedItem);
        }
        return failedItemList;
    }

}
