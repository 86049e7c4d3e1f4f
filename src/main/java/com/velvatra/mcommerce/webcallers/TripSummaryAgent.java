/*
 * Fetches the trip summary for the current credential and parses the reply into a TripSummary. The
 * summary holds totals, savings, tax strings and three pricing display entries. execute stores the
 * client callback and params and runs this agent through a SimpleServiceCaller. prepareRequest
 * builds the URL from LibrarySettings alone, and handleResult creates a new TripSummary on each
 * call. A static attempt counter and retry limit are exposed for callers, and this class never
 * changes the counter on its own.
 */
package com.velvatra.mcommerce.webcallers;

import android.net.Uri;
import android.os.Handler;

import com.dravitro.util.Logger;
import com.velvatra.mcommerce.dataitems.DisplayItems;
import com.velvatra.mcommerce.dataitems.TripSummary;
import com.velvatra.mobile.util.LibraryLog;
import com.velvatra.mobile.util.LibrarySettings;
import com.velvatra.mobile.webcallers.WebServiceCaller;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TripSummaryAgent extends WebServiceCaller implements WebServiceCaller.WebServiceAgent,
		WebServiceCaller.SimpleServiceCallerAgent<TripSummary> {
	private static final String TAG = "TripSummaryAgent";
	public static final int TRIPSUMMARY_RETRY_COUNT = 3;
	/**
	 * Static, so every TripSummaryAgent shares one count, which starts at 0.
	 */
	private static int tripsummaryAttemptCount = 0;

	public TripSummaryAgent(Handler callback) {
		setCallback(callback);
	}

	public static int getTripsummaryAttemptCount() {
		return tripsummaryAttemptCount;
	}

	public static void setTripsummaryAttemptCount(int tripsummaryAttemptCount) {
		TripSummaryAgent.tripsummaryAttemptCount = tripsummaryAttemptCount;
	}

	public static void incrementTripsummaryAttemptCount() {
		TripSummaryAgent.tripsummaryAttemptCount += 1;
	}

	/**
	 * Ignores the request params. For example, a credential of "a b" is sent as
	 * "credential=a%20b".
	 */
	public String prepareRequest() {
		StringBuilder builder = new StringBuilder();
		// The locale is always en_US. The credential is URL encoded before it is appended.
		builder.append(LibrarySettings.getInstance().getInstoreServerAddress())
				.append("/CCWebMobile/resources/tripSummary?locale=en_US&credential=")
				.append(Uri.encode(LibrarySettings.getInstance().getCredential()));
		return builder.toString();
	}

	public TripSummary handleResult(JSONObject jsonObj) {
		TripSummary summery = new TripSummary();
		try {
			// Every key below is read with a required getter. The first missing key throws and
			// leaves the summary with only the fields set before it.
			parseBaseInstoreResponse(jsonObj, summery);
			summery.setTripStatusNumber(jsonObj.getInt("tripStatusNumber"));
			summery.setGrossTotalFormatted(jsonObj.getString("grossTotalFormatted"));
			summery.setNetTotalFormatted(jsonObj.getString("netTotalFormatted"));
			summery.setNumberItemsInCart(jsonObj.getInt("numberItemsInCart"));
			summery.setTaxDisclaimer(jsonObj.getString("taxDisclaimer"));
			summery.setTargetedCouponSavingsFormatted(jsonObj.getString("targetedCouponSavingsFormatted"));
			summery.setNonTargetedCouponSavingsFormatted(jsonObj.getString("nonTargetedCouponSavingsFormatted"));
			summery.setTotalSavingsFormatted(jsonObj.getString("totalSavingsFormatted"));
			summery.setTaxFormatted(jsonObj.getString("taxFormatted"));
			summery.setNetTotalWithTaxFormatted(jsonObj.getString("netTotalWithTaxFormatted"));
			summery.setTripId(jsonObj.getString("tripId"));
			Logger.logInfo(TAG, "TRIP - " + summery.getTripId() + " Response - " + jsonObj.getString("tripId"));
			List<DisplayItems> displayArray = new ArrayList<DisplayItems>();

			// Exactly three display objects, display1 to display3, are read in order. The list is
			// attached only after all three parse, so if any is missing this call sets no display
			// items.
			JSONObject displayObj = jsonObj.getJSONObject("pricingDisplays");
			JSONObject displayObj1 = displayObj.getJSONObject("display1");
			DisplayItems displayItems = new DisplayItems();
			displayItems.setValue(displayObj1.getString("value"));
			displayItems.setName(displayObj1.getString("name"));
			displayItems.setColor(displayObj1.getString("color"));
			displayArray.add(displayItems);

			JSONObject displayObj2 = displayObj.getJSONObject("display2");
			displayItems = new DisplayItems();
			displayItems.setValue(displayObj2.getString("value"));
			displayItems.setColor(displayObj2.getString("color"));
			displayItems.setName(displayObj2.getString("name"));
			displayArray.add(displayItems);

			JSONObject displayObj3 = displayObj.getJSONObject("display3");
			displayItems = new DisplayItems();
			displayItems.setValue(displayObj3.getString("value"));
			displayItems.setColor(displayObj3.getString("color"));
			displayItems.setName(displayObj3.getString("name"));
			displayArray.add(displayItems);
			
			summery.setDisplayItems(displayArray);
		} catch (JSONException e) {
			Logger.logError(TAG,
					"ERROR : " + e);
			LibraryLog.e(TAG, "Exception parsing LoginResponse JSON - " + e.getMessage());
		}
		// Returned even after a parse error, so callers get a partly filled summary rather than
		// null.
		return summery;
	}

	public void execute(Object requestParams, Handler callback) {
		WebServiceCaller.SimpleServiceCaller tripSummery = new WebServiceCaller.SimpleServiceCaller<TripSummary>(getCallback(), this);
		this.setClientCallback(callback);
		setRequestParams(requestParams);
		super.executeCaller(tripSummery);
	}
}
