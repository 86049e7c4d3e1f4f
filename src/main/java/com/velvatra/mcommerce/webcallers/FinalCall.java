/*
 * Calls the session clear service with a GET and turns its status into a FinalResponse, which goes
 * to the handler given to the constructor. The server is the shopper server override when one is
 * set, otherwise the primary server address resource, followed by the session clear path resource.
 */
package com.velvatra.mcommerce.webcallers;

import android.content.Context;
import android.os.Handler;

import com.dravitro.util.AppSettings;
import com.dravitro.util.Logger;
import com.velvatra.mcommerce.internalvos.FinalResponse;
import com.velvatra.mobile.webcallers.WebServiceCaller;
import com.telrovan.mcscan.R;

import org.json.JSONObject;

public class FinalCall extends WebServiceCaller implements WebServiceCaller.WebServiceAgent, WebServiceCaller.SimpleServiceCallerAgent<FinalResponse> {
    private static final String TAG = FinalCall.class.getSimpleName();
    private Context context;

    public FinalCall(Context context, Handler handler) {
        this.context = context;
        setCallback(handler);

    }

    @Override
    public void execute(Object requestParams, Handler clientCallback) {
        WebServiceCaller.SimpleServiceCaller<FinalResponse> androidCaller = new WebServiceCaller.SimpleServiceCaller<FinalResponse>(getCallback(), this);
        setRequestParams(requestParams);
        setClientCallback(clientCallback);
        super.executeCaller(androidCaller);
    }

    @Override
    public String prepareRequest() {
        // Forces a GET each time the URL is built.
        setUsePostRequest(false);
        StringBuilder strBuilder = new StringBuilder();
        // Example: with no override, the URL is primary_server_address followed directly by
        // session_clear_service_url.
        strBuilder.append(AppSettings.getInstance().getShopperServerOverride(context) != null ? AppSettings.getInstance().getShopperServerOverride(context)
                : context.getResources().getString(R.string.primary_server_address));
        strBuilder.append(context.getString(R.string.session_clear_service_url));
        Logger.logInfo(TAG, "Preparing request to " + strBuilder.toString());

        return strBuilder.toString();
    }


    @Override
    public FinalResponse handleResult(JSONObject reponseObject) {
        FinalResponse finalResponse = null;
        // A null response yields null rather than an empty FinalResponse. A missing status gives
        // optString's default instead of throwing.
        if (reponseObject != null) {
            finalResponse = new FinalResponse();
            finalResponse.setStatusCode(reponseObject.optString("status"));

            Logger.logError("Final Response",finalResponse.toString());
        }
        return finalResponse;
    }
}
