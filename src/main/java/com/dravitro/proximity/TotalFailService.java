/*
 * Builds the URL for a GET request to a "total fail" endpoint and turns the JSON reply into a
 * TotalFail object. The constructor keeps the Context and stores the Handler as the callback.
 * execute wraps this object in a SimpleServiceCaller, records the request params and client
 * handler, then passes the caller to the inherited executeCaller. prepareRequest and handleResult
 * are the agent methods it implements for that caller.
 */
package com.dravitro.proximity;

import android.content.Context;
import android.os.Handler;

import com.dravitro.util.AppSettings;
import com.dravitro.util.Logger;
import com.velvatra.mobile.webcallers.WebServiceCaller;
import com.telrovan.mcscan.R;

import org.json.JSONObject;

public class TotalFailService extends WebServiceCaller implements WebServiceCaller.WebServiceAgent, WebServiceCaller.SimpleServiceCallerAgent<TotalFail> {

    private static final String TAG = TotalFailService.class.getSimpleName();
    private Context context;

    public TotalFailService(Handler caller, Context context) {
        this.context = context;
        this.setCallback(caller);
    }
    @Override
    public void execute(Object requestParams, Handler callbackHandler) {

        WebServiceCaller.SimpleServiceCaller<TotalFail> caller = new WebServiceCaller.SimpleServiceCaller<TotalFail>(getCallback(), this);

        setRequestParams(requestParams);

        setClientCallback(callbackHandler);

        super.executeCaller(caller);

    }

    @Override
    public String prepareRequest() {

        // Every request built here is a GET, whatever was set before.
        this.setUsePostRequest(false);

        StringBuilder builder = new StringBuilder();

        String serverOverrideUrl = AppSettings.getInstance().getShopperServerOverride(context);

        // A non-null override replaces only the base server address. The service path is appended
        // in both branches, so the override must not already contain that path.
        if (serverOverrideUrl != null) {
            builder.append(serverOverrideUrl);
        } else {
            builder.append(context.getResources().getString(R.string.primary_server_address));
        }

        builder.append(context.getString(R.string.total_fail_service_url));

        return builder.toString();
    }

    @Override
    public TotalFail handleResult(JSONObject json) {
        TotalFail mTotalFail = null;

        Logger.logInfo(TAG,"json response + " + json);

        // A null reply gives null rather than an empty TotalFail, so callers must check for it.
        if(json != null) {
            mTotalFail = new TotalFail();
            // The opt* getters return false or an empty string for missing keys, so a partial
            // reply still builds an object. The payment total is read from the "getTotal" key.
            mTotalFail.setSuccess(json.optBoolean("success"));
            mTotalFail.setPaymentTotal(json.optString("getTotal"));
            mTotalFail.setSavings(json.optString("savings"));
        }
        return mTotalFail;
    }
}
