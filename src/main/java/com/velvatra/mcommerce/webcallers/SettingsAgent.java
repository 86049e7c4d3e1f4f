/*
 * Fetches store settings from the in-store server's settings resource and turns the JSON reply
 * into a SettingsResponse. execute stores the request parameters and client Handler, then runs a
 * SimpleServiceCaller built with this agent's Handler and the agent itself, which implements
 * prepareRequest to supply the URL and handleResult to parse the reply. Parsing also records the
 * backend release version in the shared AppSettings instance.
 */
package com.velvatra.mcommerce.webcallers;

import android.os.Handler;

import com.dravitro.util.AppSettings;
import com.dravitro.util.Logger;
import com.velvatra.mcommerce.enums.MobileCheckoutMethod;
import com.velvatra.mcommerce.enums.MobilePaymentMode;
import com.velvatra.mcommerce.vo.SettingsResponse;
import com.velvatra.mobile.util.LibraryLog;
import com.velvatra.mobile.util.LibrarySettings;
import com.velvatra.mobile.webcallers.WebServiceCaller;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The <code>SettingsAgent</code> class makes the connection with the Mobile Gateway with a request
 * for store settings.
 * 
 */
public class SettingsAgent extends WebServiceCaller implements WebServiceCaller.WebServiceAgent,
		WebServiceCaller.SimpleServiceCallerAgent<SettingsResponse> {

	private static final String TAG = SettingsAgent.class.getSimpleName();

	///// CONSTRUCTORS ///////////

	/**
	 * Instantiates a new <code>SettingsAgent</code>.
	 * 
	 * @param callback
	 *            A Handler object managed by the caller.
	 */
	public SettingsAgent(Handler callback) {
		this.setCallback(callback);
	}

	/**
	 * Executes the actual web service call.
	 * 
	 * @param requestParams
	 *            Optional. Additional parameters to pass to the web service call.
	 * @param clientCallback
	 *            A Handler reference passed by the caller.
	 */
	@Override
	public void execute(Object requestParams, Handler clientCallback) {
		// The task is given the agent's Handler and this agent, whose prepareRequest and
		// handleResult are defined below.
		WebServiceCaller.SimpleServiceCaller<SettingsResponse> callerTask = new WebServiceCaller.SimpleServiceCaller<SettingsResponse>(
				this.getCallback(), this);

		// Parameters and client Handler are stored on the agent before the task runs;
		// prepareRequest ignores the parameters and builds the same URL every time.
		this.setRequestParams(requestParams);
		this.setClientCallback(clientCallback);
		super.executeCaller(callerTask);

	}

	// //////// SIMPLE SERVICE CALLER IMPLEMENTATION ////////

	@Override
	public String prepareRequest() {
		
		StringBuilder buffer = new StringBuilder();
		buffer.append(LibrarySettings.getInstance().getInstoreServerAddress());
		buffer.append("/CCWebMobile/resources/settings");
		
		return buffer.toString();
	}

	@Override
	public SettingsResponse handleResult(JSONObject resultObject) {
		SettingsResponse response = new SettingsResponse();
		try {
			// resultObject must be non-null: a null throws NullPointerException here, which the
			// JSONException handler does not catch.
			Logger.logDebug(TAG, resultObject.toString());

			// Parse the base response
			parseBaseInstoreResponse(resultObject, response);

			// Parse the specific call
			String releaseVersion = "";
			String storeId;
			if(resultObject.has("releaseVersion")) {
				releaseVersion = resultObject.getString("releaseVersion");
			}
			// A missing releaseVersion is recorded as an empty string, both in the response and in
			// the shared AppSettings, replacing any earlier value there.
			response.setReleaseVersion(releaseVersion);
			AppSettings.getInstance().setBackendReleaseVersion(releaseVersion);
			
			// storeId is required: if it is absent, getString throws JSONException and parsing
			// stops, so the response keeps only the base fields and release version, and the
			// coupon and cashier-assist defaults below are never applied.
			storeId = resultObject.getString("storeId");
			response.setStoreId(storeId);

			// Optional keys are read only when present, so a missing key leaves the response's own
			// default; a present key with the wrong type still throws and ends parsing at that
			// point.
			if (resultObject.has("MobileCheckoutMethod")) {
				response.setMobileCheckoutMethod(MobileCheckoutMethod
						.fromString(resultObject
								.getString("MobileCheckoutMethod")));
			}

			if (resultObject.has("payments")) {
				response.setMobilePaymentMode(MobilePaymentMode
						.fromString(resultObject.getBoolean("payments")));
			}

			// Fetch the payment types available in the order information
			if (resultObject.has("paymentTypes")) {
				response.setPaymentTypes(resultObject.getString("paymentTypes"));
			}

			if (resultObject.has("beaconNear")) {
				response.setBeaconNear(resultObject.getDouble("beaconNear"));
			}
			if (resultObject.has("beaconFar")) {
				response.setBeaconFar(resultObject.getDouble("beaconFar"));
			}

			if (resultObject.has("printReciept")) {
				response.setPrintReceiptAvailable(resultObject.getBoolean("printReciept"));
			}

			if (resultObject.has("emailReceipt")) {
				response.setEmailReceiptAvailable(resultObject.getBoolean("emailReceipt"));
			}

			if (resultObject.has("audits")) {
				response.setAuditStatus(resultObject.getBoolean("audits"));
			}
			
			if (resultObject.has("isScanItemOfflineAvailable")) {
				response.setScanItemOfflineAvailable(resultObject.getBoolean("isScanItemOfflineAvailable"));
			}
			
			// Coupon mode is on unless the server sends mobileCoupons as false; a reply without
			// the key yields true.
			response.setCouponModeAvailable(true); // we are defaulting to true
			if (resultObject.has("mobileCoupons")) {
				response.setCouponModeAvailable(resultObject.getBoolean("mobileCoupons"));
			}

			if (resultObject.has("beaconSetting")) {
				response.setBeaconModeAvailable(resultObject.getBoolean("beaconSetting"));
			}

			if (resultObject.has("surveyLink")) {
				response.setSurveyAvailable(resultObject.getBoolean("surveyLink"));
			}

			if (resultObject.has("delivision")) {
				response.setDelivisionAvailable(resultObject.getBoolean("delivision"));
			}

			// The cashier assist screen likewise defaults to on when the key is absent.
			response.setCashierAssistScreenOn(
					resultObject.has("isCashierAssistScreenOn") ? resultObject.getBoolean("isCashierAssistScreenOn") : true
			);
		} catch (JSONException ex) {
			// Errors are only logged; the partly filled response is still returned to the caller.
			Logger.logError(TAG, "ERROR : " + ex);
			LibraryLog.e(TAG, "Exception parsing LoginResponse JSON - "
					+ ex.getMessage());
		}

		return response;

	}

}
