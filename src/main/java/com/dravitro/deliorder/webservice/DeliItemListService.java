/*
 * Fetches the deli items of one subcategory with a GET request and turns the JSON reply into a
 * GetDeliItemResponse posted to the caller's Handler. The parent and subcategory ids from the
 * constructor become URL path segments. getRequest also computes the image base that createObjects
 * prefixes to each item's url, so the request must be built before a reply is parsed. Each item's
 * cut, weight, quantity and categoryDetails arrays become model lists that go into a
 * DeliItemListModel together with the item's own fields. Failures go through errorFunction, and
 * the Handler gets what 0 after a parsed reply or -1 when the reply is not JSON.
 */
package com.dravitro.deliorder.webservice;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dravitro.deliorder.intent.DataClass;
import com.dravitro.deliorder.models.DeliItemCategoryDetailsModel;
import com.dravitro.deliorder.models.DeliItemCutModel;
import com.dravitro.deliorder.models.DeliItemListModel;
import com.dravitro.deliorder.models.DeliItemQuantityModel;
import com.dravitro.deliorder.models.DeliItemWeightModel;
import com.dravitro.util.Logger;
import com.dravitro.wallet.webservices.BaseWalletWebService;
import com.velvatra.mcommerce.vo.GetDeliItemResponse;
import com.telrovan.mcscan.R;

import java.util.ArrayList;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * Webservice call to fetch DeliItemList data
 */
public class DeliItemListService extends BaseWalletWebService {
    private final static String TAG = "DeliItemListService";
    private final Context context;
    private final String parentId;
    private final String subCategoryId;
    /**
     * Set only in getRequest and null until then; with a null base, each image URL would start
     * with the text "null".
     */
    private String imageUrl ;


    private final DataClass dataClass;

    /*
    * Constructor method
     */
    public DeliItemListService(Context context, Handler handler, String parentId, String subCategoryId) {
        this.context = context;
        this.parentId = parentId;
        this.subCategoryId = subCategoryId;
        dataClass = new DataClass();
        setCallback(handler);
    }

    /*
     * Generating a new request for server communication
     */
    private Request getRequest() {
        String itemListURL = context.getString(R.string.deli_item_list_url);
        // Ids are joined with slashes, e.g. parentId "12" and subCategoryId "34" append "/12/34"
        // to the resource URL before it goes to makeDynamicUrl.
        String urlWithParams = itemListURL+"/"+parentId+"/"+subCategoryId;

        String url = dataClass.makeDynamicUrl(urlWithParams);
        // Computed here as a side effect so that createObjects can build image links; it is
        // recomputed each time a request is built.
        imageUrl = dataClass.makeDynamicUrl(context.getString(R.string.deli_item_image_url));

        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        Logger.logDebug(TAG, "Deli item list URL - " +url);
        return request;
    }

    @Override
    public Request setupOkHttpClient() {
        return getRequest();
    }

    /**
     * Parse the server returned response string
     * @param result
     * @param requestId
     */
    @Override
    public void parseResponseString(String result, int requestId) {
        try {
            Logger.logDebug(TAG, "Deli item list Response" + result);
            // Non-JSON text throws here and falls to the catch, which sends a failure response
            // with what set to -1.
            GetDeliItemResponse deliItemsCategoryResponse = createObjects(new JSONObject(result));
            // what is 0 whenever parsing produced an object, even if createObjects then marked the
            // response failed, so the success flag is the reliable outcome.
            sendBackMessage(deliItemsCategoryResponse, 0, requestId);
        } catch (Exception e) {
            Logger.logError(TAG, "Exception parsing JSON 1- " + e.getMessage());

            try{
                GetDeliItemResponse deliItemsCategoryResponse = createObjects(null);
                sendBackMessage(deliItemsCategoryResponse, -1, requestId);
            }catch (NullPointerException npe){
                // A NullPointerException while sending the fallback is only logged, so the handler
                // gets no message in that case.
                Logger.logError(TAG, "Exception parsing JSON 2- " + npe.getMessage());
            }
        }
    }

    /**
     * Send back response to activity from where it was called
     * @param deliItemsCategoryResponse
     * @param success
     */
    private void sendBackMessage(GetDeliItemResponse deliItemsCategoryResponse, int success, int requestId) {
        Message message = new Message();
        message.obj = deliItemsCategoryResponse;
        message.what = success;
        message.arg1 = requestId;
        getCallback().sendMessage(message);
    }

    /**
     * Create response object from JSON response
     * @param responeObject
     * @return GetDeliItemResponse
     */
    private GetDeliItemResponse createObjects(JSONObject responeObject) {

        GetDeliItemResponse deliItemsCategoryResponse = new GetDeliItemResponse();
        // Success, code 1 and the raw JSON message are set before any item is read, so a later
        // failure must overwrite all three, which errorFunction does.
        if (null != responeObject) {
            try {
                Logger.logError(TAG, "Deli item list response : "+responeObject);
                deliItemsCategoryResponse.setMessage(responeObject.toString());
                deliItemsCategoryResponse.setSuccess(true);
                deliItemsCategoryResponse.setCode(1);

                // Unlike in the category service, a missing "item" array counts as a failure here
                // rather than an empty success.
                JSONArray optJSONArray = responeObject.optJSONArray("item");
                if (null != optJSONArray) {
                    for (int i = 0; i < optJSONArray.length(); i++) {
                        // A non-object entry throws ClassCastException, which is caught below;
                        // models already set for earlier items are not removed.
                        JSONObject itemObject = (JSONObject) optJSONArray.get(i);


                        JSONArray cutArray = itemObject.optJSONArray("cut");
                        JSONArray weightArray = itemObject.optJSONArray("weight");
                        JSONArray quantityArray = itemObject.optJSONArray("quantity");
                        JSONArray categoryDetailsArray = itemObject.optJSONArray("categoryDetails");

                        ArrayList<DeliItemCutModel> cutModels = new ArrayList<>();
                        if(null != cutArray && cutArray.length() > 0){
                            for(int p=0; p<cutArray.length(); p++){
                                JSONObject cutObject = (JSONObject) cutArray.get(p);
                                // Unlike the opt calls around it, getString throws when a cut has
                                // no "name", and the outer catch then fails the whole response.
                                DeliItemCutModel deliItemCutModel = new DeliItemCutModel(cutObject.optInt("id"),
                                        cutObject.getString("name"), cutObject.optInt("order"));
                                cutModels.add(deliItemCutModel);
                            }
                        }
                        else{
                            cutModels = new ArrayList<>();
                        }

                        ArrayList<DeliItemWeightModel> weightModels = new ArrayList<>();
                        if(null != weightArray && weightArray.length() > 0){
                            for(int p=0; p<weightArray.length(); p++){
                                JSONObject weightObject = (JSONObject) weightArray.get(p);
                                // optDouble yields NaN for a missing or non-numeric value and the
                                // float cast keeps NaN, so a weight without "value" carries NaN
                                // rather than 0.
                                DeliItemWeightModel deliItemWeightModel = new DeliItemWeightModel(weightObject.optInt("id"),
                                        (float) weightObject.optDouble("value"), weightObject.optString("description"),
                                        weightObject.optInt("displayOrder"));
                                weightModels.add(deliItemWeightModel);
                            }
                        }
                        else{
                            weightModels = new ArrayList<>();
                        }

                        ArrayList<DeliItemQuantityModel> quantityModelArrayList = new ArrayList<>();
                        if(null != quantityArray && quantityArray.length() > 0){
                            for(int p=0; p<quantityArray.length(); p++){
                                JSONObject quantityObject = (JSONObject) quantityArray.get(p);
                                // The quantity description is read as an int, and a value that
                                // cannot be read as a number becomes 0.
                                DeliItemQuantityModel deliItemQuantityModel = new DeliItemQuantityModel(quantityObject.optInt("id"),
                                        quantityObject.optInt("description"), quantityObject.optInt("displayOrder"));
                                quantityModelArrayList.add(deliItemQuantityModel);
                            }
                        }
                        else{
                            quantityModelArrayList = new ArrayList<>();
                        }

                        ArrayList<DeliItemCategoryDetailsModel> categoryDetailsModels = new ArrayList<>();
                        if(null != categoryDetailsArray && categoryDetailsArray.length() > 0){
                            for(int p=0; p<categoryDetailsArray.length(); p++){
                                JSONObject categoryObject = (JSONObject) categoryDetailsArray.get(p);
                                // Missing category or subcategory ids default to 0.
                                DeliItemCategoryDetailsModel deliItemQuantityModel = new DeliItemCategoryDetailsModel(categoryObject.optInt("categoryId"),
                                        categoryObject.optInt("subCategoryId"));
                                categoryDetailsModels.add(deliItemQuantityModel);
                            }
                        }
                        else{
                            categoryDetailsModels = new ArrayList<>();
                        }

                        // Item ids and indicators default to 0 and prices to NaN when absent.
                        // categoryId and subCategoryId come from the top-level reply, so every
                        // item in one reply shares them. The image URL is the base from getRequest
                        // plus the item's url, e.g. base "B/" and url "p.png" give "B/p.png", or
                        // just the base when url is missing.
                        DeliItemListModel deliItemListModel = new DeliItemListModel(itemObject.optInt("id"),
                                itemObject.optLong("upc"), itemObject.optInt("storeBrandIndicator"),
                                itemObject.optInt("plu"), itemObject.optString("brandName"),
                                itemObject.optString("name"), (float)itemObject.optDouble("regularPrice"),
                                (float)itemObject.optDouble("specialPrice"), (float)itemObject.optDouble("discountPcnt"),
                                itemObject.optInt("specialIndicator"), itemObject.optInt("stockIndicator"),
                                itemObject.optString("url"), cutModels, weightModels, quantityModelArrayList,
                                categoryDetailsModels, responeObject.optString("categoryId"), responeObject.optString("subCategoryId"),
                                imageUrl+itemObject.optString("url"));

                        // Called once per item, in array order.
                        deliItemsCategoryResponse.setDeliItemList(deliItemListModel);
                    }
                } else {
                    errorFunction(deliItemsCategoryResponse);
                }
            } catch (Exception e) {
                errorFunction(deliItemsCategoryResponse);
            }
        }
        else{
            errorFunction(deliItemsCategoryResponse);
        }

        return deliItemsCategoryResponse;
    }

    /**
     * Mark the response as failed with a generic error message
     * @param deliItemsCategoryResponse
     */
    private void errorFunction(GetDeliItemResponse deliItemsCategoryResponse) {
        // Overwrites the flag, message and code but leaves any item models already set, so
        // receivers should check success before using items.
        deliItemsCategoryResponse.setSuccess(false);
        deliItemsCategoryResponse.setMessage("Sorry! An error has occurred. Please try again.");
        deliItemsCategoryResponse.setCode(0);
    }

    @Override
    public android.content.Context getApplicationContext() {
        return null;
    }
}
