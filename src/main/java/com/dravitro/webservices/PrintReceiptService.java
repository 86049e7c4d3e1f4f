/*
 * Asks the shopper server to print or email the receipt for a trip and reports success or failure
 * to a Handler. setParams builds the GET URL from the trip id and an optional email address.
 * parseJsonResponse checks the "success" value. It then passes an empty PrintReceiptObject through
 * sendBackMessage, with what 0 for success and 1 otherwise.
 */
package com.dravitro.webservices;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dravitro.objects.PrintReceiptObject;
import com.dravitro.util.AppSettings;
import com.dravitro.util.Logger;
import com.telrovan.mcscan.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PrintReceiptService extends BaseWebService {

    private static String TAG  = "PrintReceiptService";
    private Context context;

    public PrintReceiptService(Context context, Handler handler) {
        this.context = context;
        setCallback(handler);
    }

    public void setParams(String tripId, String emailString) {
        setCallingInstance(new PrintReceiptObject());

        StringBuilder url = new StringBuilder();
        url.append(AppSettings.getInstance().getShopperServerOverride(context)!=null?AppSettings.getInstance().getShopperServerOverride(context):
                context.getResources().getString(R.string.primary_server_address));
        url.append(context.getString(R.string.print_receipt_service));
        // A null or empty trip id is left out, so the type segment follows the service path
        // directly.
        if (tripId != null && !TextUtils.isEmpty(tripId))
            url.append(tripId);

        if (emailString != null && !emailString.isEmpty()) {
            url.append("/type/email").append("/mailId/" + Uri.encode(emailString));
        } else
            url.append("/type/print");

        Logger.logInfo(TAG, "Preparing request to " + url.toString());
        setPostRequest(false);
        setUrl(url.toString());
    }

    @Override
    public void parseJsonResponse(JSONObject jsonObject)
    {
        Logger.logInfo(TAG, "JSON Response - " + jsonObject);
        PrintReceiptObject printReceiptObject = null;
        String success = null;
        try {
            if (jsonObject != null) {
                printReceiptObject = new PrintReceiptObject();
                if (jsonObject.has("success"))
                    success = jsonObject.getString("success");

                if (success != null) {
                    // Only the exact text "true" counts as success; a JSON boolean true also reads
                    // as "true" through getString, while "TRUE", "false" or a missing key all
                    // report failure.
                    if ("true".equals(success)) {
                        sendBackMessage(printReceiptObject, 0);
                    } else {
                        sendBackMessage(printReceiptObject, 1);
                    }

                } else {
                    sendBackMessage(printReceiptObject, 1);
                }
            } else {
                sendBackMessage(new PrintReceiptObject(), 1);
            }

        } catch (JSONException e) {
            Logger.logError(TAG, "PrintReceiptService Error : " + e);
            sendBackMessage(new PrintReceiptObject(), 1);
        }

    }

    /**
     * The failure argument becomes message.what, so 0 means success and 1 failure; every caller in
     * this class passes a non-null PrintReceiptObject.
     */
    void sendBackMessage(PrintReceiptObject printReceiptObject, int failure) {
        Message message = new Message();
        message.obj = printReceiptObject;
        message.what = failure;
        getCallback().sendMessage(message);

    }

    @Override
    public Context getApplicationContext() {
        return context;
    }

}
