/*
 * Fetches the deli main-category list with a GET request and turns the JSON reply into a
 * GetDeliCategoryResponse handed to the caller's Handler. The URL comes from a string resource
 * passed through DataClass.makeDynamicUrl. parseResponseString builds the response through
 * createObjects and posts it with sendBackMessage. The message sets what to 0 after a parsed reply
 * and -1 after a failure, with arg1 carrying the request id.
 */
package com.dravitro.deliorder.webservice;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dravitro.deliorder.intent.DataClass;
import com.dravitro.deliorder.response.DeliCategoryVO;
import com.dravitro.util.Logger;
import com.dravitro.wallet.webservices.BaseWalletWebService;
import com.velvatra.mcommerce.vo.GetDeliCategoryResponse;
import com.telrovan.mcscan.R;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * Webservice call to fetch mainCategories data
 */
public class DeliCategoryService extends BaseWalletWebService {
    private final static String TAG = "DeliCategoryService";
    private final Context context;
    private final DataClass dataClass;

    /*
    * Constructor method
     */
    public DeliCategoryService(Context context, Handler handler) {
        this.context = context;
        dataClass = new DataClass();
        // Registers the handler with the base class; sendBackMessage later retrieves it through
        // getCallback, so every result goes to this handler.
        setCallback(handler);
    }

    /*
     * Generating a new request for server communication
     */
    private Request getRequest() {
        String url = dataClass.makeDynamicUrl(context.getString(R.string.deli_main_category_url));

        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        Logger.logDebug(TAG, "Deli order main category URL - " +url);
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
            Logger.logDebug(TAG, "Deli main category Response" + result);
            // A reply that is not a JSON object throws here and goes to the catch below, which
            // sends a failure response.
            GetDeliCategoryResponse deliCategoryResponse = createObjects(new JSONObject(result));

            // The cast holds because createObjects adds only DeliCategoryVO entries; this loop
            // only logs each id.
            for(int i=0; i<deliCategoryResponse.getItemVos().size(); i++){
                Logger.logError(TAG, "Deli category id : "+((DeliCategoryVO) deliCategoryResponse.getItemVos().get(i)).getCategoryId());
            }

            // what is 0 here even when createObjects caught an error inside and set success to
            // false, so receivers must also check the response's success flag.
            sendBackMessage(deliCategoryResponse, 0, requestId);
        } catch (Exception e) {
            Logger.logError(TAG, "Exception parsing JSON 1- " + e.getMessage());

            try{
                // Passing null makes createObjects return an empty response with success false,
                // code 0 and the generic message, which is sent with what set to -1.
                GetDeliCategoryResponse deliCategoryResponse = createObjects(null);
                sendBackMessage(deliCategoryResponse, -1, requestId);
            }catch (NullPointerException npe){
                Logger.logError(TAG, "Exception parsing JSON 2- " + npe.getMessage());
            }
        }
    }

    /**
     * Send back response to activity from where it was called
     * @param deliCategoryResponse
     * @param success
     */
    private void sendBackMessage(GetDeliCategoryResponse deliCategoryResponse, int success, int requestId) {
        Message message = new Message();
        message.obj = deliCategoryResponse;
        message.what = success;
        message.arg1 = requestId;
        getCallback().sendMessage(message);
    }

    /**
     * Create response object from JSON response
     * @param responseObject
     * @return GetDeliCategoryResponse
     */
    private GetDeliCategoryResponse createObjects(JSONObject responseObject) {

        GetDeliCategoryResponse deliCategoryResponse = new GetDeliCategoryResponse();
        // A non-null object is first marked successful with code 1 and the raw JSON as its
        // message; only the catch below turns it into a failure.
        if (null != responseObject) {
            try {
                Logger.logError(TAG, "Deli category response : "+responseObject.toString());
                if (null != responseObject) {
                    deliCategoryResponse.setMessage(responseObject.toString());
                    deliCategoryResponse.setSuccess(true);
                    deliCategoryResponse.setCode(1);

                    // A missing or non-array "category" key leaves the response successful with no
                    // items.
                    JSONArray optJSONArray = responseObject.optJSONArray("category");
                    if (null != optJSONArray) {
                        for (int i = 0; i < optJSONArray.length(); i++) {
                            // An entry that is not a JSON object throws ClassCastException, and
                            // the catch marks the response failed while keeping entries already
                            // added, e.g. two items stay if the third entry is bad.
                            JSONObject categoryObject = (JSONObject) optJSONArray.get(i);
                            DeliCategoryVO deliCategoryVO = new DeliCategoryVO();
                            // optString gives an empty string and optBoolean gives false for
                            // absent keys, so incomplete entries are kept rather than rejected.
                            deliCategoryVO.setCategoryId(categoryObject.optString("id"));
                            deliCategoryVO.setCategoryName(categoryObject.optString("name"));
                            deliCategoryVO.setCategoryVisible(categoryObject.optBoolean("visible"));
                            deliCategoryVO.setCategoryUrl(categoryObject.optString("url"));

                            deliCategoryResponse.addItemVos(deliCategoryVO);
                        }
                    }
                } else {
                    Logger.logError(TAG, "No Product object received");

                    DeliCategoryVO deliCategoryVO = new DeliCategoryVO();
                    deliCategoryVO.setCategoryId("");
                    deliCategoryVO.setCategoryName("");
                    deliCategoryVO.setCategoryVisible(false);
                    deliCategoryVO.setCategoryUrl("");

                }
            } catch (Exception e) {
                // Overwrites the earlier success flag, raw-JSON message and code with the failure
                // values.
                deliCategoryResponse.setSuccess(false);
                Logger.logError(TAG, "Success false error occured :" + e.toString());
                deliCategoryResponse.setMessage("Sorry! An error has occurred. Please try again.");
                deliCategoryResponse.setCode(0);
            }
        }
        else{
            deliCategoryResponse.setSuccess(false);
            deliCategoryResponse.setMessage("Sorry! An error has occurred. Please try again.");
            deliCategoryResponse.setCode(0);
        }

        Logger.logError(TAG, "Deli category response returned : "+deliCategoryResponse.getItemVos());
        return deliCategoryResponse;
    }

    @Override
    public android.content.Context getApplicationContext() {
        return null;
    }
}
