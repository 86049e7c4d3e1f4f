/*
 * Builds the GET URL for an audit check on a barcode and turns the JSON reply into an Audit
 * object. execute wraps this object in a SimpleServiceCaller, passing itself as the agent, stores
 * the request parameters and client handler, then hands the caller to executeCaller.
 * prepareRequest supplies the URL and handleResult maps the response.
 */
package com.dravitro.proximity;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.dravitro.util.AppSettings;
import com.dravitro.util.Logger;
import com.velvatra.mobile.webcallers.WebServiceCaller;
import com.telrovan.mcscan.R;

import org.json.JSONObject;

public class AuditService extends WebServiceCaller implements WebServiceCaller.WebServiceAgent,
        WebServiceCaller.SimpleServiceCallerAgent<Audit> {

    private static final String TAG = AuditService.class.getSimpleName();

    private Context context;
    private String barcodeNum;


    /**
     * Stores the barcode and context that prepareRequest reads later. The handler given to
     * setCallback is the one execute later reads back through getCallback.
     */
    public AuditService(String barcodeNum, Handler callback, Context context) {
        this.context = context;
        this.barcodeNum = barcodeNum;
        setCallback(callback);
    }

    @Override
    public void execute(Object requestParams, Handler clientCallback) {
        SimpleServiceCaller serviceCaller = new SimpleServiceCaller<Audit>(getCallback(), this);
        setRequestParams(requestParams);
        setClientCallback(clientCallback);
        super.executeCaller(serviceCaller);
    }

    @Override
    public String prepareRequest() {

        setUsePostRequest(false);
        StringBuilder mArContentUrl = new StringBuilder();

        // A non-null shopper server override wins; otherwise the primary_server_address resource
        // is the base.
        String baseUrl = (AppSettings.getInstance().getShopperServerOverride(context) != null) ?
                AppSettings.getInstance().getShopperServerOverride(context) : context.getResources().getString(R.string.primary_server_address);
        mArContentUrl.append(baseUrl).append(context.getString(R.string.audit_service_url));

        // The barcode is appended with no separator, so with barcode "123" the URL ends in the
        // audit_service_url text followed directly by "123". A null or empty barcode leaves the
        // bare service URL.
        if (barcodeNum != null && !TextUtils.isEmpty(barcodeNum)) {
            mArContentUrl.append(barcodeNum);
        }

        Logger.logInfo(TAG, "Preparing request" + " to " + mArContentUrl.toString());
        return mArContentUrl.toString();
    }

    @Override
    public Audit handleResult(final JSONObject response) {
        Logger.logInfo(TAG, "json response + " + response);
        Audit object = null;

        if (response != null) {
            object = new Audit();
            object.setSuccess(response.optBoolean("success"));
            object.setIsAuditRequire(response.optBoolean("auditRequired"));
        }
        return object;
    }

}
