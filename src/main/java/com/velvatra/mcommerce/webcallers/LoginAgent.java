/*
 * Calls the in-store login service with a POST and parses the reply into a LoginResponse,
 * reporting each reply to analytics. The URL carries the URL-encoded credential in its path, plus
 * the client app and Android versions as query parameters.
 */
package com.velvatra.mcommerce.webcallers;

import android.net.Uri;
import android.os.Handler;

import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.util.Logger;
import com.dravitro.util.Utility;
import com.velvatra.mcommerce.internalvos.LoginResponse;
import com.velvatra.mobile.util.LibraryLog;
import com.velvatra.mobile.util.LibrarySettings;
import com.velvatra.mobile.webcallers.WebServiceCaller;

import org.json.JSONObject;

/**
 * @category class used for making call to login service.
 * 
 */
public class LoginAgent extends WebServiceCaller implements WebServiceCaller.WebServiceAgent, WebServiceCaller.SimpleServiceCallerAgent<LoginResponse> {
	private static final String TAG = LoginAgent.class.getSimpleName();

	public LoginAgent(Handler handler) {
		setCallback(handler);
	}

	@Override
	public String prepareRequest() {
		// Sets POST each time the URL is built.
		setUsePostRequest(true);
		StringBuilder urlBuilder = new StringBuilder();
		
		// Neither log line in this method includes the credential; the later one logs only the
		// server address.
		Logger.logInfo(TAG, "CR : <hidden>");
		urlBuilder.append(LibrarySettings.getInstance().getInstoreServerAddress());
		// Example: address + ".../credential/" + credential + "/v1?app_version=" + appVersion +
		// "&android_version=" + androidVersion. Only the credential is URL-encoded.
		urlBuilder.append("/CCWebMobile/resources/login/locale/en_US/credential/");
		// Uri.encode escapes reserved characters, so a credential "a b/c" becomes "a%20b%2Fc" and
		// stays a single path segment.
		urlBuilder.append(Uri.encode(LibrarySettings.getInstance().getCredential()));

		urlBuilder.append("/v1?app_version=");
		// The app and Android versions are appended unencoded.
		urlBuilder.append(LibrarySettings.getInstance().getClientAppVersion());
		urlBuilder.append("&android_version=");
		urlBuilder.append(LibrarySettings.getInstance().getAndroidVersion());

		Logger.logInfo(TAG, "StartTrip URL : " + LibrarySettings.getInstance().getInstoreServerAddress());
		return urlBuilder.toString();
	}
	@Override
	public void execute(Object requestParams, Handler clientCallback) {
		SimpleServiceCaller<LoginResponse> androidCaller = new SimpleServiceCaller<LoginResponse>(getCallback(), this);
		setRequestParams(requestParams);
		setClientCallback(clientCallback);
		super.executeCaller(androidCaller);
	}
	@Override
	public LoginResponse handleResult(JSONObject json) {
		LoginResponse response = new LoginResponse();
		// Any exception while parsing the base fields is logged, and the partly filled response is
		// still returned.
		try {
			parseBaseInstoreResponse(json, response);
		} catch (Exception e) {
			Logger.logError(TAG, "ERROR : " + e);
			LibraryLog.e(TAG, "Exception parsing LoginResponse JSON - " + e.getMessage());
		}
		// Logged on every reply, including failed parses, with the response status code and the
		// raw JSON text.
		AXAAnalytics.logEvent("cart", "login_call_response",
				Utility.getAnalyticsHashMap(response.getResponseStatus().code(),
						Utility.jsonToString(json)));
		return response;
	}
}
