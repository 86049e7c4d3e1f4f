/*
 * Looks up one scanned barcode on the shopper server and reports the item and its prices to a
 * Handler. setPriceCheckerParams must run first, because it keeps the barcode, symbology, cart
 * flag and trip id in fields and builds the GET URL. parseJsonResponse later reads those fields
 * back and fills an Item. It sends the Item as what 0 with arg1 carrying the cart flag, or sends
 * an empty Item as what 1 on any exception.
 */
package com.dravitro.webservices;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dravitro.objects.Item;
import com.dravitro.util.AppSettings;
import com.dravitro.util.Logger;
import com.velvatra.mcommerce.enums.Symbology;
import com.telrovan.mcscan.R;

import java.io.File;

import org.json.JSONObject;

public class PriceCheckerService extends BaseWebService {

    private static final String TAG  = "PriceCheckerService";
    private Context context;
    private String upcBarcode;
    private Boolean isUpdateCart;
    private Symbology symbology;
    private String tripId;

    public PriceCheckerService(Context context,Handler handler)
    {
        this.context = context;
        setCallback(handler);
    }

    public void setPriceCheckerParams(String upcBarcode, Symbology symbology, Boolean isUpdateCart,String tripId) {
        this.upcBarcode = upcBarcode;
        this.isUpdateCart = isUpdateCart;
        this.symbology = symbology;
        this.tripId = tripId;

        // A null trip id becomes "0", so on Android, where File.separator is "/", barcode "012345"
        // with no trip ends the URL in "012345/tripId/0".
        if (tripId == null)
            this.tripId = String.valueOf(0);
        StringBuilder url = new StringBuilder();
        url.append(AppSettings.getInstance().getShopperServerOverride(context)!=null?AppSettings.getInstance().getShopperServerOverride(context):
                        context.getResources().getString(R.string.primary_server_address))
                .append(context.getString(R.string.price_checker_url))
                .append(this.upcBarcode)
                .append(File.separator+"tripId"+File.separator)
                .append(this.tripId);

        setPostRequest(false);
        setUrl(url.toString());
    }

    @Override
    public Context getApplicationContext() {
        return context;
    }

    @Override
    public void parseJsonResponse(JSONObject jsonResponseObject) {
        Item item = null;
        String regularPrice = null;
        String regPriceMessage = null;
        String salePrice = null;
        String salePriceMsg = null;
        try {
            // A null response skips this block, so a what 0 message still goes out, but with a
            // null obj.
            if(jsonResponseObject != null){
                item = new Item();
                // A missing itemFound flag counts as not found; description and upc are read with
                // getString, so if either is absent a JSONException sends the failure message
                // instead.
                Boolean itemFound = jsonResponseObject.has("itemFound") ? jsonResponseObject.getBoolean("itemFound") : false;;
                String desc = jsonResponseObject.getString("description").trim();
                String upc = jsonResponseObject.getString("upc").trim();
                // Prices and their messages are read only for a found item, and each absent
                // optional key stays null; for an unfound item all four stay null.
                if(itemFound){
                    regularPrice = jsonResponseObject.has("regularPrice") ? jsonResponseObject.getString("regularPrice").trim() : null;
                    regPriceMessage = jsonResponseObject.has("regPriceMessage") ? jsonResponseObject.getString("regPriceMessage").trim() : null;
                    salePrice = jsonResponseObject.has("salePrice") ? jsonResponseObject.getString("salePrice").trim() : null;
                    salePriceMsg = jsonResponseObject.has("salePriceMsg") ? jsonResponseObject.getString("salePriceMsg").trim() : null;
                }
                item.setItemDescription(desc);
                item.setItemUPC(upc);
                item.setRegPriceMessage(regPriceMessage);
                item.setItemPrice(regularPrice);
                item.setItemPriceWithCard(salePrice);
                item.setSalePriceMsg(salePriceMsg);
                item.setSymbology(symbology);
                item.setItemAvailable(itemFound);
            }
            Message message = new Message();
            // arg1 is 1 when the lookup was made with the update-cart flag and 0 otherwise;
            // message.arg1 is set only on this success path.
            message.arg1 = isUpdateCart?1:0;
            message.what = 0;
            message.obj = item;
            getCallback().sendMessage(message);
        } catch (Exception ex) {
            Logger.logError(TAG, "Price Checker Error >> "+ex);
            item = new Item();
            Message message = new Message();
            message.obj = item;
            message.what = 1;
            getCallback().sendMessage(message);
        }
    }

}
