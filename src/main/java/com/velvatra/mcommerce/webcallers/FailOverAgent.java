/*
 * Sends the fail-over login request and delivers its parsed result through an Android Handler.
 * Other agents in this package store the server's backupVO JSON with setBackUpVo, and each call
 * sends that text as the "backup" header. execute hands a FailOverCallable to executeCaller. Its
 * call() builds the URL, posts it, reads the body into JSON, releases every resource, parses the
 * JSON with handleResult and posts the result to the handler. Both handler and backUpVo are
 * static, so all instances and every callable share them.
 */
package com.velvatra.mcommerce.webcallers;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.dravitro.util.Logger;
import com.velvatra.mcommerce.internalvos.FailOverResponse;
import com.velvatra.mobile.enums.ResponseStatus;
import com.velvatra.mobile.util.LibraryLog;
import com.velvatra.mobile.util.LibrarySettings;
import com.velvatra.mobile.webcallers.HttpClientFactory;
import com.velvatra.mobile.webcallers.WebServiceCaller;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.concurrent.Callable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Agent that calls the fail-over login service.
 */
	public class FailOverAgent extends WebServiceCaller implements WebServiceCaller.WebServiceAgent {
	private static final String TAG = FailOverAgent.class.getSimpleName();
	/**
	 * Each constructor call overwrites this, so the most recently constructed agent's handler
	 * receives the results of every later call.
	 */
	private static Handler handler;
	/**
	 * JSON text of the last backupVO stored by RemoveItemAgent or RetainShoppingCartAgent. It
	 * keeps its previous value until another response carries one.
	 */
	private static String backUpVo;
	
	public FailOverAgent(Handler handler) {
		FailOverAgent.handler = handler;
	}
	
	public static void setBackUpVo(String backUpVo) {
		FailOverAgent.backUpVo = backUpVo;
	}
	
	@Override
	public void execute(Object requestParams, Handler clientCallback) {
		// The callable takes its inputs from LibrarySettings and the two static fields.
		super.executeCaller(new FailOverCallable());
	}
	
	/**
	 * Class to initiate the call to the fail-over server.
	 */
	protected final static class FailOverCallable implements Callable<FailOverResponse> {
		private static final int TIME_OUT = 120000;
	
		/**
		 * Reads message, status and success in that order. A missing or mistyped key stops parsing
		 * at that point, so the later fields keep the defaults of a new FailOverResponse, and the
		 * partly filled object is still returned.
		 */
		public static FailOverResponse handleResult(JSONObject json) {
			FailOverResponse vo = new FailOverResponse();
			try {
				vo.setMessage(json.getString("message"));
				vo.setResponseStatus(ResponseStatus.fromCode(json.getInt("status")));
				vo.setSuccess(json.getBoolean("success"));
			} catch (JSONException e) {
				Logger.logError(TAG, "ERROR : " + e);
			}
			return vo;
		}

		/**
		 * Example: address + "/CCWebMobile/resources/failoverLogin/locale/en_US/credential/" +
		 * credential + "/v1", with the credential percent-encoded as a path segment.
		 */
		public String prepareRequest() {
			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append(LibrarySettings.getInstance().getFailOverServerAddress());
			strBuilder.append("/CCWebMobile/resources/failoverLogin/locale/en_US/credential/");
			strBuilder.append(Uri.encode(LibrarySettings.getInstance().getCredential()));
			strBuilder.append("/v1");

			return strBuilder.toString();
		}

		@Override
		public FailOverResponse call() throws Exception {
			JSONObject jsonObject;
			FailOverResponse response = null;
			InputStream inputStream = null;
			DefaultHttpClient reqClient = null;
			HttpPost httpPost = null;
			HttpEntity entity = null;
			BufferedReader bufferedReader = null;
			try {
				String strURI = prepareRequest();
				// Only the server address is logged, so the encoded credential in the path stays
				// out of the debug log.
				Logger.logDebug(TAG, "Service request: " + LibrarySettings.getInstance().getFailOverServerAddress());
				URI uri = new URI(strURI);
				
				httpPost = new HttpPost();
				httpPost.setURI(uri);
				httpPost.addHeader("deviceId", LibrarySettings.getInstance().getDeviceId());
				httpPost.addHeader("deviceType", "3");
				httpPost.addHeader("track", "TRACK_KEY_PLACEHOLDER");
				httpPost.addHeader("version", "2.00.00");
				httpPost.addHeader("accept", "application/json");
				// Sends whatever value setBackUpVo stored last.
				httpPost.addHeader("backup", backUpVo);
				
				String pin = LibrarySettings.getInstance().getPin();
				// The pin header is added only when a non-empty pin is set.
				if(pin != null && !"".equals(pin)) {
					httpPost.addHeader("pin", pin);
				}
				
				// TIME_OUT is the same 120000 value that RetainShoppingCartAgent returns from
				// getTimeout.
				reqClient = HttpClientFactory.getNewHttpClient(TIME_OUT);
				HttpResponse res = reqClient.execute(httpPost, LibrarySettings.getInstance().getHttpContext());
				entity = res.getEntity();
				inputStream = entity.getContent();
				bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
				StringBuilder sb = new StringBuilder();
				String line = null;
				// readLine strips line breaks, so the lines are joined directly. This leaves the
				// JSON meaning unchanged, since newlines there are only whitespace.
				while ((line = bufferedReader.readLine()) != null) {
					sb.append(line);
				}
				Logger.logDebug(TAG, "Service response: " + sb);
				jsonObject = new JSONObject(sb.toString());
			}
			catch (Exception e) {
				LibraryLog.e(TAG, "call(): " + e.getClass() + " thrown " + e.getMessage());
				LibraryLog.ex(TAG, e);
				// Any failure in building, sending or reading falls back to a default object with
				// status INVALID_WEBSERVICE_CALLER_IMPLEMENTATION, so parsing and the handler
				// message still happen.
				jsonObject = WebServiceCaller.getDefaultObject(ResponseStatus.INVALID_WEBSERVICE_CALLER_IMPLEMENTATION);
			}
			finally {
				// Each cleanup step has its own try, so a failed close does not skip consuming the
				// entity, aborting the post or shutting down the connection manager of the client
				// created for this call.
				try {
					if (inputStream != null)
						inputStream.close();
				}
				catch (IOException e) {
					LibraryLog.e(TAG, "Not able to close the stream from HTTP Client");
					LibraryLog.ex(TAG, e);
				}
				try {
					if (bufferedReader != null)
						bufferedReader.close();
				}
				catch (IOException e) {
					LibraryLog.e(TAG, "Not able to close the stream from HTTP Client");
					LibraryLog.ex(TAG, e);
				}
				try {
					if (entity != null)
						entity.consumeContent();
				}
				catch (IOException e) {
					LibraryLog.e(TAG, "Not able to consume content of response");
					LibraryLog.ex(TAG, e);
				}
				if (httpPost != null)
					httpPost.abort();
				if (reqClient != null) {
					ClientConnectionManager conMgr = reqClient.getConnectionManager();
					conMgr.closeExpiredConnections();
					conMgr.shutdown();
				}
			}
			try {
				// handleResult catches JSONException itself. This catch covers other runtime
				// failures and leaves response null.
				response = FailOverCallable.handleResult(jsonObject);
			}
			catch (Exception e) {
				LibraryLog.e(TAG, "handleResult caused parsing exception");
				LibraryLog.ex(TAG, e);
			}
			// The message is sent only once a handler has been set, and msg.obj is null when
			// parsing failed above.
			if(handler != null) {
				Message msg = new Message();
				msg.obj = response;
				handler.sendMessage(msg);
			}
			return response;
		}
	}
}
