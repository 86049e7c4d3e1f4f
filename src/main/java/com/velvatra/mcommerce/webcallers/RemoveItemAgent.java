/*
 * Asks the in-store server to remove a scanned item and parses the reply into a
 * RemoveItemResponse. The barcode and symbology in the URL come from the AddRemoveItemRequest
 * passed to execute. When the reply includes a backupVO and isHAAvailable is true, its JSON is
 * stored in FailOverAgent for a later fail-over login. Every reply is also logged to analytics.
 */
package com.velvatra.mcommerce.webcallers;

import android.os.Handler;

import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.util.Logger;
import com.dravitro.util.Utility;
import com.velvatra.mcommerce.enums.Symbology;
import com.velvatra.mcommerce.internalvos.AddRemoveItemRequest;
import com.velvatra.mcommerce.vo.RemoveItemResponse;
import com.velvatra.mobile.util.LibraryLog;
import com.velvatra.mobile.util.LibrarySettings;
import com.velvatra.mobile.webcallers.WebServiceCaller;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoveItemAgent extends WebServiceCaller implements WebServiceCaller.WebServiceAgent,
		WebServiceCaller.SimpleServiceCallerAgent<RemoveItemResponse> {
	private static final String TAG = RemoveItemAgent.class.getSimpleName();

	/**
	 * @param barcode
	 *            The barcode to unscan
	 * @param symbology
	 *            The symbology of the barcode
	 * @param handler
	 *            The message handler of the caller
	 */
	public RemoveItemAgent(String barcode, Symbology symbology, Handler handler) {
		Logger.logInfo(TAG, "Removing Barcode : " + barcode + ", Symbology : " + symbology);
		setCallback(handler);
	}

	/*
	 * Constructs the URI for calling the Remove Item Service
	 */
	@Override
	public String prepareRequest() {
		String uriString = null;
		// The request params must be an AddRemoveItemRequest. execute stores them before starting
		// the caller.
		AddRemoveItemRequest vo = (AddRemoveItemRequest) getRequestParams();
		try {
			// URLEncoder uses form encoding, so a space becomes "+" and other reserved characters
			// are percent-escaped.
			String encodedBarcode = URLEncoder.encode(vo.getBarcode(), "UTF-8");
			// Example: an alphanumeric "ABC123" gives
			// ".../barcode/ABC123/symbology/<symbology>/scanAction/remove/v2?barcode=ABC123". A
			// barcode failing this check is replaced in the path by the literal NON_ALPHANUMERIC
			// and sent only in the encoded query parameter.
			if (Utility.isBarcodeAlphanumeric(vo.getBarcode())) {
				uriString = LibrarySettings.getInstance().getInstoreServerAddress()
						+ "/CCWebMobile/resources/scanItem/barcode/" + vo.getBarcode() + "/symbology/"
						+ vo.getSymbology() + "/scanAction/remove/v2?barcode=" + encodedBarcode;
			} else {
				uriString = LibrarySettings.getInstance().getInstoreServerAddress()
						+ "/CCWebMobile/resources/scanItem/barcode/NON_ALPHANUMERIC/symbology/"
						+ vo.getSymbology() + "/scanAction/remove/v2?barcode=" + encodedBarcode;
			}
		} catch (Exception e) {
			Logger.logError(TAG, "ERROR : " + e);
			LibraryLog.e(TAG, "Exception preparing Request - " + e.getMessage());
		}
		
		// Returns null when building the URL threw, for example when URLEncoder rejects a null
		// barcode.
		return uriString;
	}

	/*
	 * Parses the response JSON into a {@link RemoveItemResponse}
	 */
	@Override
	public RemoveItemResponse handleResult(JSONObject json) {
		RemoveItemResponse response = new RemoveItemResponse();
		try {
			parseBaseInstoreResponse(json, response);
			response.setRepeatScan(json.getBoolean("repeatScan"));
			response.setItemVo(parseItemVo(json.getJSONObject("itemVo")));
			// Reached only if repeatScan and itemVo parsed, because a missing key jumps to the
			// catch before the backup is stored.
			if (json.has("backupVO") && LibrarySettings.getInstance().isHAAvailable())
				FailOverAgent.setBackUpVo(json.getJSONObject("backupVO").toString());
		} catch (JSONException e) {
			Logger.logError(TAG, "ERROR : " + e);
			LibraryLog.e(TAG, "Exception parsing LoginResponse JSON - " + e.getMessage());
			
		}
		// Logged for every reply, with the response status code and the raw JSON.
		AXAAnalytics.logEvent("cart", "remove_item_response", 
				Utility.getAnalyticsHashMap(response.getResponseStatus().code(), 
						Utility.jsonToString(json)));
		return response;
	}

	@Override
	public void execute(Object requestParams, Handler clientCallback) {
		SimpleServiceCaller<RemoveItemResponse> androidCaller = new SimpleServiceCaller<RemoveItemResponse>(
				getCallback(), this);
		setClientCallback(clientCallback);
		setRequestParams(requestParams);
		super.executeCaller(androidCaller);
	}
}
