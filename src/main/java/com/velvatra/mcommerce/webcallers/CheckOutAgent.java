/*
 * Asks the in-store server to check out the current trip and maps the reply into a
 * CheckOutProcessResponse covering trip status, audit state and optional barcode data. execute
 * stores params and the client callback, then runs a SimpleServiceCaller around this agent.
 * prepareRequest returns the fixed checkout URL. A static attempt counter, shared by every
 * instance, is exposed through static accessors for whoever drives checkout retries.
 */
package com.velvatra.mcommerce.webcallers;

import android.os.Handler;

import com.dravitro.util.Constants;
import com.dravitro.util.Logger;
import com.velvatra.mcommerce.internalvos.CheckOutProcessResponse;
import com.velvatra.mobile.util.LibrarySettings;
import com.velvatra.mobile.webcallers.WebServiceCaller;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckOutAgent extends WebServiceCaller implements WebServiceCaller.WebServiceAgent, WebServiceCaller.SimpleServiceCallerAgent<CheckOutProcessResponse> {

    public static final String TAG = CheckOutAgent.class.getSimpleName();
    /**
     * Static, so one count is shared by all CheckOutAgent instances in the process. It changes
     * only through the static setter and increment below.
     */
    private static int checkoutAttemptCount = 0;
    public static final int CHECKOUT_RETRY_COUNT = 3;

    public CheckOutAgent(Handler callback) {
        setCallback(callback);
    }

    @Override
    public void execute(Object requestParams, Handler clientCallback) {
        SimpleServiceCaller<CheckOutProcessResponse> caller = new SimpleServiceCaller<>(getCallback(), this);
        setClientCallback(clientCallback);
        setRequestParams(requestParams);
        super.executeCaller(caller);
    }

    @Override
    public String prepareRequest() {
        // The URL carries no request data; the params stored by execute are not read here.
        return LibrarySettings.getInstance().getInstoreServerAddress() + "/CCWebMobile/resources/checkout";
    }

    @Override
    public CheckOutProcessResponse handleResult(JSONObject result) {
        CheckOutProcessResponse checkoutProcessResponse = new CheckOutProcessResponse();
        try {
            parseBaseInstoreResponse(result, checkoutProcessResponse);
            // These six fields are mandatory and read in order. If one is missing, its getter
            // throws, and every later field, including the barcode fields, stays unset.
            checkoutProcessResponse.setTripStatusNumber(result.getInt("tripStatusNumber"));
            checkoutProcessResponse.setAuditRequired(result.getBoolean("auditRequired"));
            checkoutProcessResponse.setAuditCompleted(result.getBoolean("auditCompleted"));
            checkoutProcessResponse.setAuditMessage(result.getString("auditMessage"));
            checkoutProcessResponse.setAuditSubMessage(result.getString("auditSubMessage"));
            checkoutProcessResponse.setAuditPartial(result.getBoolean("auditPartial"));
            // When the audit reason key is absent, -1 is stored to mean no reason.
            checkoutProcessResponse.setAuditReasonId(
                    (result.has(Constants.KEY_AUDIT_REASON_ID)) ? result.getInt(Constants.KEY_AUDIT_REASON_ID)
                            : -1);

            // Each barcode field is optional and is set only if its key is present, so a missing
            // one leaves the response's default.
            if (result.has("checkoutBarcode")) {
                checkoutProcessResponse.setCheckoutBarcodeNumber(result.getString("checkoutBarcode"));
            }
            if (result.has("auditBarcode")) {
                checkoutProcessResponse.setAuditBarcodeNumber(result.getString("auditBarcode"));
            }
            if (result.has("checkoutBarcodeImage")) {
                checkoutProcessResponse.setCheckoutBarcodeImage(result.getString("checkoutBarcodeImage"));
            }
            if (result.has("auditBarcodeImage")) {
                checkoutProcessResponse.setAuditBarcodeImage(result.getString("auditBarcodeImage"));
            }
            if (result.has("barcodeImageFormat")) {
                checkoutProcessResponse.setBarcodeImageFormat(result.getString("barcodeImageFormat"));
            }

        } catch (JSONException e) {
            // The parse error is only logged, and the partly filled response is still returned.
            Logger.logError(TAG, "ERROR : " + e);
        }
        return checkoutProcessResponse;
    }

    public static int getCheckoutAttemptCount() {
        return checkoutAttemptCount;
    }

    public static void setCheckoutAttemptCount(int checkoutAttemptCount) {
        CheckOutAgent.checkoutAttemptCount = checkoutAttemptCount;
    }

    /**
     * Adds one to the shared count. A caller can reset it through setCheckoutAttemptCount, for
     * example to 0.
     */
    public static void incrementCheckoutAttemptCount() {
        checkoutAttemptCount++;
    }
}
