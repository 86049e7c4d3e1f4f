/*
 * Tells the in-store server that a card is registered for PBE and returns whether that worked.
 * prepareRequest builds the POST URL from the stored card number. execute hands this object, as
 * agent, to a SimpleServiceCaller bound to the stored callback. handleResult maps the JSON reply
 * to a PbeResponse.
 */
package com.dravitro.webservices;

import android.os.Handler;

import com.dravitro.objects.PbeResponse;
import com.dravitro.util.Logger;
import com.velvatra.mobile.util.LibrarySettings;
import com.velvatra.mobile.webcallers.WebServiceCaller;

import org.json.JSONObject;

public class PbeRegistrationService extends WebServiceCaller implements
        WebServiceCaller.WebServiceAgent, WebServiceCaller.SimpleServiceCallerAgent<PbeResponse>
{
    private static final String TAG = "PbeRegistrationService";
    private String cardNumber;

    public PbeRegistrationService(String cardNumber, Handler handler)
    {
        this.cardNumber = cardNumber;
        setCallback(handler);
    }

    @Override
    public String prepareRequest()
    {
        setUsePostRequest(true);

        StringBuilder sb = new StringBuilder();
        sb.append(LibrarySettings.getInstance().getInstoreServerAddress());
        sb.append("/CCWebMobile/resources/pbe/locale/en_US/credential/");
        // The card number is appended as given, so card "123" yields
        // ".../credential/123/isPBERegistered/true/" after the in-store server address.
        sb.append(cardNumber);
        sb.append("/isPBERegistered/true/");

        Logger.logInfo(TAG, "PBE Registration URL : "+sb.toString());

        return sb.toString();
    }

    @Override
    public void execute(Object params, Handler clientHandler)
    {
        SimpleServiceCaller<PbeResponse> svcCaller = new SimpleServiceCaller<PbeResponse>(getCallback(), this);
        setRequestParams(params);
        setClientCallback(clientHandler);
        super.executeCaller(svcCaller);
    }

    @Override
    public PbeResponse handleResult(JSONObject jsonAsResponse) {
        PbeResponse pbeResponse = new PbeResponse();
        // optBoolean gives false when "success" is absent or cannot be read as a boolean, so a
        // missing flag reads as failure.
        pbeResponse.setSuccess(jsonAsResponse.optBoolean("success"));
        return pbeResponse;
    }
}
