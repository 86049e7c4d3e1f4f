/*
 * Builds the start-trip request URL and turns the server's JSON reply into a
 * StartTripProcessResponse. execute stores the request parameters and client callback, then runs
 * this agent through a SimpleServiceCaller. prepareRequest reads those parameters to build the
 * URL, and handleResult parses the reply. Parsing also writes global state: a backup payload into
 * FailOverAgent and a loyalty credential into LibrarySettings. A static failover attempt counter
 * is exposed for callers to set, read and increment.
 */
package com.velvatra.mcommerce.webcallers;

import android.os.Handler;

import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.util.AppSettings;
import com.dravitro.util.Constants;
import com.dravitro.util.Logger;
import com.dravitro.util.Utility;
import com.velvatra.mcommerce.MobileCommerce;
import com.velvatra.mcommerce.internalvos.StartTripProcessResponse;
import com.velvatra.mcommerce.internalvos.StartTripRequest;
import com.velvatra.mobile.enums.CredentialType;
import com.velvatra.mobile.util.LibraryLog;
import com.velvatra.mobile.util.LibrarySettings;
import com.velvatra.mobile.webcallers.WebServiceCaller;

import org.json.JSONException;
import org.json.JSONObject;

public class StartTripAgent extends WebServiceCaller implements WebServiceCaller.WebServiceAgent,
		WebServiceCaller.SimpleServiceCallerAgent<StartTripProcessResponse> {
	private static final String TAG = "StartTripAgent";
	public static final int START_TRIP_FAILOVER_RETRY_COUNT = 3;
	private static final int START_TRIP_TIME_OUT = 45000;
	/**
	 * Static, so every StartTripAgent shares one count. This class never changes it on its own;
	 * callers reset it with the setter and raise it with the increment method.
	 */
	private static int startTripFailoverAttemptCount;

	public StartTripAgent(Handler callback) {
		setCallback(callback);
	}

	public static int getStartTripFailoverAttemptCount() {
		return startTripFailoverAttemptCount;
	}

	public static void setStartTripFailoverAttemptCount(int startTripFailoverAttemptCount) {
		StartTripAgent.startTripFailoverAttemptCount = startTripFailoverAttemptCount;
	}

	public static void incrementStartTripFailoverAttemptCount() {
		++startTripFailoverAttemptCount;
	}

	public String prepareRequest() {
		StringBuilder sb = new StringBuilder();
		String tcAccepted = "";
		String isEmailRequired = "";
		boolean tcAcceptedNewFlag = MobileCommerce.getInstance().isTCAcceptedForStartTrip();
		boolean isEmailRequiredNewFlag = MobileCommerce.getInstance().isEmailRequiredForStartTrip();
		// The path flags are added only when the backend-version check passes; otherwise the URL
		// ends at /startTrip. For example, if the check passes, terms are accepted and email is
		// not required, the path ends "/startTrip/isTCAccepted/true".
		if (!AppSettings.getInstance().isRequiredBackendVersion("21.4.0")) {
			tcAccepted = "";
			isEmailRequired = "";
		} else {
			tcAccepted = "/isTCAccepted/" + tcAcceptedNewFlag;
			isEmailRequired = isEmailRequiredNewFlag ? "/isEmailrequired/true" : "";
		}
		sb.append(LibrarySettings.getInstance().getInstoreServerAddress()).append("/CCWebMobile/resources/startTrip")
				.append(tcAccepted).append(isEmailRequired);
		// Clears the new terms-flow flag every time the URL is built, whatever the call's outcome.
		MobileCommerce.getInstance().setNewTCFlow(false);
		// The bypass query comes after the path flags. Non-null params are cast to
		// StartTripRequest here.
		if (getRequestParams() != null) {
			if (((StartTripRequest)getRequestParams()).isByPassResumeTrip()) {
				sb.append("?bypassResumeTrip=true");
			}
		}
		return sb.toString();
	}

	public void execute(Object requestParams, Handler callback) {
		WebServiceCaller.SimpleServiceCaller trip = new WebServiceCaller.SimpleServiceCaller<StartTripProcessResponse>(
				getCallback(), this);
		// Params and client callback are stored before executeCaller, so prepareRequest can read
		// them through getRequestParams.
		setRequestParams(requestParams);
		setClientCallback(callback);
		super.executeCaller(trip);
	}

	@Override
	public StartTripProcessResponse handleResult(JSONObject object) {
		StartTripProcessResponse response = new StartTripProcessResponse();
		try {
			parseBaseInstoreResponse(object, response);
			// StoreId is read with a required getter. If it is missing, the JSONException skips
			// every field below, and the response keeps only what was parsed before it.
			response.setStoreId(object.getInt("StoreId"));
			if (object.has("tripId")) {
				response.setTripId(object.getString("tripId"));
			} else {
				// A missing tripId becomes the string "0" rather than null.
				response.setTripId(String.valueOf(0));
			}
			// An absent or blank netTotal falls back to "0.00", so the stored total always carries
			// a "$" prefix.
			String total = "0.00";
			if (object.has("netTotal")) {
				String retTotal = object.getString("netTotal");
				if (retTotal != null && !retTotal.trim().isEmpty()) {
					total = retTotal;
				}
			}
			response.setNetTotal("$" + Utility.round(Double.parseDouble(total)));
			response.setPsaSavings("$0.00");
			// if BackupVO exists in start trip response, cache the data for use during failover
			if (object.has("backupVO") && LibrarySettings.getInstance().isHAAvailable()) {
				FailOverAgent.setBackUpVo(object.getJSONObject("backupVO").toString());
			}
			// if tcs exist in start trip response parse it
			if (object.has("scanitTc")) {
				response.setScanitTCAccepted(object.getBoolean("scanitTc"));
			}
			if (object.has("brandTc")) {
				response.setBrandTCAccepted(object.getBoolean("brandTc"));
			}
			if (object.has("isProfileCompleted")) {
				response.setIsProfileCompleted(object.getBoolean("isProfileCompleted"));
			}
			if (object.has("email")) {
				String email = object.getString("email");
				email = email.trim().toLowerCase();
				response.setEmail(email);
			}
			if (object.has("tcCustomerGracePeriod")) {
				response.setTcCustomerGracePeriod(object.getBoolean("tcCustomerGracePeriod"));
			}
			if (object.has("checkoutBarcode")) {
				response.setCheckoutBarcodeNumber(object.getString("checkoutBarcode"));
			}
			if (object.has("auditBarcode")) {
				response.setAuditBarcodeNumber(object.getString("auditBarcode"));
			}
			if (object.has("checkoutBarcodeImage")) {
				response.setCheckoutEncodedBarcodeImage(object.getString("checkoutBarcodeImage"));
			}
			if (object.has("auditBarcodeImage")) {
				response.setAuditEncodedBarcodeImage(object.getString("auditBarcodeImage"));
			}
			if (object.has("barcodeImageFormat")) {
				response.setBarcodeImageFormat(object.getString("barcodeImageFormat"));
			}
			if (object.has(Constants.KEY_AUDIT_REASON_ID)) {
				response.setAuditReasonId(object.getInt(Constants.KEY_AUDIT_REASON_ID));
			} else {
				// -1 marks a reply that carried no audit reason.
				response.setAuditReasonId(-1);
			}
			if(object.has("customerCredential")){
				String customerCredential = object.getString("customerCredential");
				response.setCustomerCredential(customerCredential);
				// Also saved globally as the secondary credential, with type LOYALTY_CARD, so it
				// outlives this response.
				LibrarySettings.getInstance().setSecondaryCredential(customerCredential);
				LibrarySettings.getInstance().setSecondaryCredentialType(CredentialType.LOYALTY_CARD);
			}
		} catch (JSONException e) {
			Logger.logError(TAG, "ERROR : " + e);
			LibraryLog.e(TAG, "Exception parsing LoginResponse JSON - " + e.getMessage());
		}

		// Sent after the try block, so the event is logged even when parsing stopped early.
		AXAAnalytics.logEvent("cart", "start_trip_response",
				Utility.getAnalyticsHashMap(response.getResponseStatus().code(), Utility.jsonToString(object)));

		return response;
	}

	@Override
	public int getTimeout() {
		return START_TRIP_TIME_OUT;
	}
}
