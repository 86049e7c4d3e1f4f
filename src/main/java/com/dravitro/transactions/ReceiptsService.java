/*
 * Fetches one receipt over HTTP and turns the JSON reply into a ReceiptsDetails. The caller builds
 * the URL with setParams, setupOkHttpClient builds the request from that URL and the stored access
 * token, and parseResponseString handles the reply body. Each path through parseResponseString
 * ends by posting to the Handler given to the constructor: a ReceiptsDetails with status 0, or
 * null with status -1 for an unsuccessful reply or a parse error.
 */
package com.dravitro.transactions;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dravitro.util.Logger;
import com.dravitro.wallet.utils.Preferences;
import com.dravitro.wallet.webservices.BaseWalletWebService;
import com.telrovan.mcscan.R;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReceiptsService extends BaseWalletWebService {

    private static final String TAG = "ReceiptsService";
    /**
     * Null until setParams runs; setupOkHttpClient reads it, so setParams must come first.
     */
    private StringBuilder url;
    private Context context;

    ReceiptsService(Context context, Handler handler) {
        this.context = context;
        setCallback(handler);
    }

    public void setParams(String paydiantReferenceId) {
        url = new StringBuilder();
        url.append(Preferences.getWalletServerAddress(context));
        // The string resource is a format that takes the reference id as its argument, and the
        // result is appended after the wallet server address.
        url.append(context.getString(R.string.receipts_details_url, paydiantReferenceId));
        Logger.logInfo(TAG, "Request Url :" + url.toString());
    }
    @Override
    public void parseResponseString(String result, int httpCode) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            Logger.logInfo(TAG, "JSON Response - " + jsonObject.toString());
            // A missing or false success flag sends null with status -1, which the activity shows
            // as unavailable.
            boolean success = jsonObject.has("success") && jsonObject.optBoolean("success");
            if (success) {
                ReceiptsDetails receiptsDetails = new ReceiptsDetails();
                List<ScannedItems> scannedItems = new ArrayList<>();
                // Items are built only from a non-empty scannedItems array, and optString turns
                // any missing key into an empty string.
                if (jsonObject.optJSONArray("scannedItems") != null && jsonObject.optJSONArray("scannedItems").length() > 0) {
                    JSONArray scannedItemsArray = jsonObject.optJSONArray("scannedItems");
                    for (int i = 0; i < scannedItemsArray.length(); i++) {
                        // An element that is not an object yields null here; the exception that
                        // follows ends in the catch and fails the whole reply.
                        JSONObject scannedJsonObject = scannedItemsArray.optJSONObject(i);
                        String regularPrice = scannedJsonObject.optString("regularPrice");
                        String tax = scannedJsonObject.optString("tax");
                        String savings = scannedJsonObject.optString("savings");
                        String productAbbreviation = scannedJsonObject.optString("product_abbreviation");
                        String itemReceiptInfo = scannedJsonObject.optString("itemreceiptinfo");
                        String bonusBuysavings = scannedJsonObject.optString("bonusBuySavings");
                        String priceYouPay = scannedJsonObject.optString("priceYouPay");
                        String bottleDepositReceiptInfo = scannedJsonObject.optString("bottleDepositReceiptInfo");

                        ScannedItems scannedItem = new ScannedItems();
                        scannedItem.setRegularPrice(regularPrice);
                        scannedItem.setTax(tax);
                        scannedItem.setSavings(savings);
                        scannedItem.setProductAbbreviation(productAbbreviation);
                        scannedItem.setItemReceiptInfo(itemReceiptInfo);
                        scannedItem.setBonusBuySavings(bonusBuysavings);
                        scannedItem.setPriceYouPay(priceYouPay);
                        scannedItem.setBottleDeposit(bottleDepositReceiptInfo);
                        scannedItems.add(scannedItem);
                    }
                }
                // Header values are read for every successful reply but copied in only when there
                // are items.
                String message = jsonObject.optString("message");
                long tripId = jsonObject.optLong("trip_id");
                String storeId = jsonObject.optString("store_id");
                String tripDate = jsonObject.optString("trip_date");
                String netTotal = jsonObject.optString("net_total");
                String tax = jsonObject.optString("tax");
                String grossTotal = jsonObject.optString("gross_total");
                String savings = jsonObject.optString("savings");
                String phoneNumber = jsonObject.optString("phoneNumber");
                String addressLine = jsonObject.optString("addressline1");
                String city = jsonObject.optString("city");
                String state = jsonObject.optString("state");
                String zipCode = jsonObject.optString("zipCode");
                // A reply flagged successful but with no items is still posted with status 0, as
                // an unsuccessful ReceiptsDetails whose other fields are left unset.
                if (!scannedItems.isEmpty()) {
                    receiptsDetails.setScannedItems(scannedItems);
                    receiptsDetails.setSuccess(true);
                    receiptsDetails.setMessage(message);
                    receiptsDetails.setTripId(tripId);
                    receiptsDetails.setStoreId(storeId);
                    receiptsDetails.setTripDate(tripDate);
                    receiptsDetails.setNetTotal(netTotal);
                    receiptsDetails.setTax(tax);
                    receiptsDetails.setGrossTotal(grossTotal);
                    receiptsDetails.setSavings(savings);
                    receiptsDetails.setPhoneNumber(phoneNumber);
                    receiptsDetails.setAddressline1(addressLine);
                    receiptsDetails.setCity(city);
                    receiptsDetails.setState(state);
                    receiptsDetails.setZipCode(zipCode);
                } else {
                    receiptsDetails.setSuccess(false);
                }
                sendMessageBack(receiptsDetails, 0);

            } else {
                sendMessageBack(null, -1);
            }

        } catch (Exception ex) {
            // Any exception while parsing is logged and reported the same way as an unsuccessful
            // reply.
            Logger.logError(TAG, "Exception parsing JSON - " + ex.getMessage());
            sendMessageBack(null, -1);
        }
    }

    @Override
    public Context getApplicationContext() {
        // Returns the context given to the constructor, which ReceiptsActivity passes as itself.
        return context;
    }

    @Override
    public Request setupOkHttpClient() {
        // Sends the stored access token as the Authorization header value unchanged, with no
        // scheme prefix added.
        return new Request.Builder()
                .url(url.toString())
                .addHeader("Authorization", Preferences.getAccessToken(context))
                .build();
    }

    /**
     * The status goes in what and the result in obj; ReceiptsActivity checks only obj.
     */
    private void sendMessageBack(ReceiptsDetails response, int status) {
        Message msg = new Message();
        msg.what = status;
        msg.obj = response;
        getCallback().sendMessage(msg);
    }
}
