/*
 * Polls the trip-status endpoint and writes each reply into a response object held by
 * TripStatusExecutor, not into a new one. execute stores the client callback and params, then runs
 * this agent through a SimpleServiceCaller. handleResult updates that shared object and returns
 * it.
 */
package com.velvatra.mcommerce.webcallers;

import android.os.Handler;

import com.dravitro.util.Logger;
import com.velvatra.mcommerce.internalvos.TripStatusResponse;
import com.velvatra.mcommerce.util.TripStatusExecutor;
import com.velvatra.mobile.util.LibraryLog;
import com.velvatra.mobile.util.LibrarySettings;
import com.velvatra.mobile.webcallers.WebServiceCaller;

import org.json.JSONException;
import org.json.JSONObject;

public class TripStatusAgent extends WebServiceCaller implements WebServiceCaller.WebServiceAgent,
		WebServiceCaller.SimpleServiceCallerAgent<TripStatusResponse> {
	private static final String TAG = "TripStatusAgent";
	public static final int TRIP_STATUS_FREQUENCY = 3000;
	public static final int TRIP_CHECKOUT_BARCODE_NOT_SCANNED = 0;
	public static final int TRIP_CANCELLED = 1;
	public static final int TRIP_SCANNED_CHECKOUT_BARCODE = 10;
	public static final int TRIP_CHECKOUT_PUSHED = 20;
	public static final int TRIP_CHECKOUT_TENDERED = 30;
	public static final int TRIP_PARTIAL_AUDIT = 15;
	public static final int TRIP_AUDIT_COMPLETE = 16;

	public TripStatusAgent(Handler callback) {
		setCallback(callback);
	}

	public String prepareRequest() {
		StringBuilder builder = new StringBuilder();
		builder.append(LibrarySettings.getInstance().getInstoreServerAddress()).append("/CCWebMobile/resources/tripStatus");
		return builder.toString();
	}

	@Override
	public TripStatusResponse handleResult(JSONObject object) {
		try {
			// The same object is reused on every poll, so a field the reply lacks keeps its value
			// from the previous poll.
			parseBaseInstoreResponse(object, TripStatusExecutor.getTripStatusResponse());
			// optString gives an empty string for an absent key, and the pin is trimmed before it
			// is stored.
			String reqSurveyLinkPin = object.optString("surveyLinkPin");
			if (reqSurveyLinkPin == null) {
				reqSurveyLinkPin = "";
			}
			reqSurveyLinkPin = reqSurveyLinkPin.trim();
			TripStatusExecutor.getTripStatusResponse().setSurveyLinkPin(reqSurveyLinkPin);
			// tripStatusNumber is required. If it is missing, the JSONException also skips
			// auditRequired, which then keeps its previous value.
			TripStatusExecutor.getTripStatusResponse().setTripStatusNumber(object.getInt("tripStatusNumber"));
			TripStatusExecutor.getTripStatusResponse().setAuditRequired(object.getBoolean("auditRequired"));
		} catch (JSONException e) {
			Logger.logError(TAG, "ERROR : " + e);
			LibraryLog.e(TAG, "Exception parsing LoginResponse JSON - " + e.getMessage());
		}
		return TripStatusExecutor.getTripStatusResponse();
	}

	public void execute(Object requestParams, Handler callback) {
		WebServiceCaller.SimpleServiceCaller product = new WebServiceCaller.SimpleServiceCaller<TripStatusResponse>(getCallback(), this);
		this.setClientCallback(callback);
		setRequestParams(requestParams);
		super.executeCaller(product);
	}
}
