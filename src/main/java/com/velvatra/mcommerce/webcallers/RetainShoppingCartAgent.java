/*
 * Tells the in-store server whether to resume the current trip and parses the reply into a
 * RetainShoppingCartResponse. When the reply includes a backupVO and isHAAvailable is true, its
 * JSON is stored in FailOverAgent for the fail-over login.
 */
package com.velvatra.mcommerce.webcallers;

import android.os.Handler;

import com.velvatra.mcommerce.internalvos.RetainShoppingCartRequest;
import com.velvatra.mcommerce.vo.RetainShoppingCartResponse;
import com.velvatra.mobile.util.LibraryLog;
import com.velvatra.mobile.util.LibrarySettings;
import com.velvatra.mobile.webcallers.WebServiceCaller;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls the resumeTrip service, passing whether the current trip should be resumed.
 */
public class RetainShoppingCartAgent extends WebServiceCaller implements WebServiceCaller.WebServiceAgent, WebServiceCaller.SimpleServiceCallerAgent<RetainShoppingCartResponse> {
	private static final String TAG = RetainShoppingCartAgent.class.getSimpleName();

	/**
	 * @param clientCallback to receive result to calling class 
	 */
	public RetainShoppingCartAgent(Handler clientCallback) {
		setCallback(clientCallback);
	}

	@Override
	public String prepareRequest() {
		// The request params must be a RetainShoppingCartRequest. execute stores them before
		// starting the caller.
		RetainShoppingCartRequest rq = (RetainShoppingCartRequest) getRequestParams();
		StringBuilder builder = new StringBuilder();
		builder.append(LibrarySettings.getInstance().getInstoreServerAddress());
		builder.append("/CCWebMobile/resources/resumeTrip/resume/");
		// The boolean is appended as text, giving ".../resumeTrip/resume/true" or
		// ".../resumeTrip/resume/false".
		builder.append(rq.isResumeTrip());
		return builder.toString();
	}
	
	@Override
	public RetainShoppingCartResponse handleResult(JSONObject json) {
		RetainShoppingCartResponse res = new RetainShoppingCartResponse();
		try {
			// A JSONException from the base fields or the backupVO skips storing the backup, and
			// the response is still returned.
			parseBaseInstoreResponse(json, res);
			if (json.has("backupVO") && LibrarySettings.getInstance().isHAAvailable()) 
				FailOverAgent.setBackUpVo(json.getJSONObject("backupVO").toString());
		} catch (JSONException e) {
			LibraryLog.e(TAG, "ERROR : " + e);
		}
		return res;
	}

	@Override
	public void execute(Object requestParams, Handler clientCallback) {
		SimpleServiceCaller<RetainShoppingCartResponse> androidCaller = 
				new SimpleServiceCaller<RetainShoppingCartResponse>(getCallback(), this);
		setClientCallback(clientCallback);
		setRequestParams(requestParams);
		super.executeCaller(androidCaller);
	}
	
	@Override
	public int getTimeout() {
		// Overrides the base timeout with the same 120000 value that FailOverCallable uses as
		// TIME_OUT.
		return 120000;
	}
}
