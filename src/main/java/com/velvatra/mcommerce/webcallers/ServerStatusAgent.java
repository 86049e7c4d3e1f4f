/*
 * Checks whether the gateway server is up by sending one HTTP GET to its ServerStatus path, and
 * reports the result both as a return value and as a Message on the agent's Handler. The agent
 * stores the request parameters and the client callback, then hands a ServerStatusCallable to
 * executeCaller; the callable reads those values back through its agent reference. The request
 * parameters choose between the failover and the in-store server address, and also supply the
 * standalone-mode flag copied into the response. Each path through call sends at most one message,
 * carrying an InternalBaseResponse that wraps the ServerStatusResponse, the client callback and
 * the URL called.
 */
package com.velvatra.mcommerce.webcallers;

import android.os.Handler;
import android.os.Message;

import com.dravitro.util.Logger;
import com.velvatra.mcommerce.internalvos.ServerStatusRequest;
import com.velvatra.mcommerce.internalvos.ServerStatusResponse;
import com.velvatra.mobile.enums.ResponseStatus;
import com.velvatra.mobile.internalvos.InternalBaseResponse;
import com.velvatra.mobile.util.LibraryLog;
import com.velvatra.mobile.util.LibrarySettings;
import com.velvatra.mobile.webcallers.HttpClientFactory;
import com.velvatra.mobile.webcallers.WebServiceCaller;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.Callable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The <code>ServerStatusAgent</code> class makes the connection with the Mobile Gateway with
 * request for checking the server status.
 * 
 */
public class ServerStatusAgent extends WebServiceCaller implements WebServiceCaller.WebServiceAgent {

	private static final String TAG = ServerStatusAgent.class.getSimpleName();

	///// CONSTRUCTORS ///////////

	/**
	 * Instantiates a new <code>ServerStatusAgent</code>.
	 * 
	 * @param callback
	 *            A Handler object managed by the caller.
	 */
	public ServerStatusAgent(Handler callback) {
		// The Handler stored here receives every result message from the callable; the client
		// Handler given to execute travels inside that message instead.
		this.setCallback(callback);
	}

	/**
	 * Executes the actual web service call.
	 * 
	 * @param requestParams
	 *            <b>Optional</b>. Additional parameters to pass to the web service call.
	 * @param clientCallback
	 *            A Handler reference passed by the caller.
	 */
	@Override
	public void execute(Object requestParams, Handler clientCallback) {
		// Both values must be stored before executeCaller, because the callable reads them from
		// this agent rather than receiving them directly.
		this.setRequestParams(requestParams);
		this.setClientCallback(clientCallback);
		super.executeCaller(new ServerStatusCallable(this));
	}

	// ////////////////// INTERNAL CLASSES ////////////////

	/**
	 * The actual caller implementation that processes the server status response.
	 * 
	 */
	protected static final class ServerStatusCallable implements
			Callable<ServerStatusResponse> {

		/**
		 * Request parameters and both Handlers are read through this reference during call, so
		 * they reflect whatever the agent holds when call runs.
		 */
		private ServerStatusAgent agent;

		/**
		 * Instantiates a <code>ServerStatusCallable</code>.
		 * 
		 * @param agent
		 *            The agent that called this class.
		 */
		public ServerStatusCallable(ServerStatusAgent agent) {
			this.agent = agent;
		}

		/**
		 * Success requires the body to equal "OK" exactly, case included; because call joins lines
		 * without separators, a body of "OK" followed by a newline still reads as "OK" and passes,
		 * while "ok" or null leaves the response with its default status and success flag.
		 */
		public static ServerStatusResponse handleResult(String resultString) {
			ServerStatusResponse response = new ServerStatusResponse();

			if (resultString != null && resultString.contentEquals("OK")) {
				response.setSuccess(true);
				response.setResponseStatus(ResponseStatus.SUCCESS);
			}

			return response;
		}

		/**
		 * The actual call back call.
		 * 
		 * @return {@link ServerStatusResponse} containing the response
		 */
		@Override()
		public final ServerStatusResponse call() {
			// Create objects for handling the call
			StringBuilder content = null;
			// Declared outside the try so the error path and the final message can report the URL;
			// it stays null if the failure happens before the address is built.
			String httpUrl = null;
			InputStream httpStream = null;
			HttpGet request = null;
			DefaultHttpClient httpClient = null;
			HttpResponse response = null;
			HttpEntity httpEntity = null;
			BufferedReader bufferedReader = null;
			ServerStatusResponse callerResponse = null;

			try {
				// just a check to see if it's a failover health check then
				// construct URL accordingly.
				ServerStatusRequest params = (ServerStatusRequest) this.agent
						.getRequestParams();
				// A request flagged as a secondary health check targets the failover server; a
				// null parameter object or any other request targets the in-store server.
				if (params != null && params.isSecondaryHealthCheck()) {
					httpUrl = LibrarySettings.getInstance().getFailOverServerAddress()
							+ "/CCWebMobile/ServerStatus";
				} else {
					httpUrl = LibrarySettings.getInstance().getInstoreServerAddress()
							+ "/CCWebMobile/ServerStatus";
				}
				Logger.logDebug(TAG, "Service request: " + httpUrl);
				// Build the GET request
				URI link = new URI(httpUrl);
				request = new HttpGet();
				request.setURI(link);

				// Add the headers for the request
				request.addHeader("deviceId", LibrarySettings.getInstance().getDeviceId());
				request.addHeader("deviceType", "3");
				request.addHeader("track", "YOUR_TRACK_ID");
				request.addHeader("version", "2.00.00");
				request.addHeader("accept", "application/json");

				// Send the request to the service
				httpClient = HttpClientFactory
						.getNewHttpClient(5000);
				response = httpClient.execute(request, LibrarySettings.getInstance().getHttpContext());

				// If the response was not OK, return a server error response to the
				// caller
				final int STATUS_CODE = response.getStatusLine().getStatusCode();
				// Any status other than 200, including other 2xx codes, is reported as
				// SERVER_ERROR; the early return skips the common send at the end, so only this
				// message goes out, and the standalone-mode flag is not copied on this path.
				if (STATUS_CODE != 200) {
					InternalBaseResponse serverResponse = new InternalBaseResponse();
					serverResponse.setClientCallback(this.agent.getClientCallback());
					serverResponse.setUrlCalled(httpUrl);
					serverResponse.setResponseStatus(ResponseStatus.SERVER_ERROR);
					callerResponse = new ServerStatusResponse();
					callerResponse.setResponseStatus(ResponseStatus.SERVER_ERROR);
					serverResponse.setResponse(callerResponse);

					if (this.agent.getCallback() != null) {
						Message message = this.agent.getCallback().obtainMessage();
						if (message != null) {
							message.obj = serverResponse;
							this.agent.getCallback().sendMessage(message);
						}
					}

					return callerResponse;
				}

				// Start reading the response
				httpEntity = response.getEntity();
				httpStream = httpEntity.getContent();
				bufferedReader = new BufferedReader(new InputStreamReader(httpStream));
				String line;
				content = new StringBuilder();
				// readLine drops line terminators, so a multi-line body is joined into one string
				// before it is matched.
				while ((line = bufferedReader.readLine()) != null) {
					content.append(line);
				}

				// Generate the callback response

				Logger.logDebug(TAG, "Service response: " + content);
				callerResponse = ServerStatusCallable.handleResult(content.toString());

			} catch (Exception ex) {
				// Log the exception
				LibraryLog.e(TAG, "call(): " + ex.getClass() + " thrown " + ex.getMessage());
				LibraryLog.ex(TAG, ex);

				// Build the callback response
				callerResponse = new ServerStatusResponse();
				// A malformed URL sends no message here; control falls past the finally block to
				// the common send at the end, which also copies the standalone flag a second time.
				if (ex instanceof URISyntaxException) {
					callerResponse
					.setResponseStatus(ResponseStatus.INVALID_WEBSERVICE_CALLER_IMPLEMENTATION);
					ServerStatusRequest params = (ServerStatusRequest) this.agent
							.getRequestParams();
					if (params != null) {
						callerResponse
								.setStandaloneMode(params.isStandaloneMode());
					}
				} else {
					InternalBaseResponse serverResponse = new InternalBaseResponse();
					serverResponse.setClientCallback(this.agent.getClientCallback());
					serverResponse.setUrlCalled(httpUrl);
					// Both read timeouts and connect timeouts map to SERVER_TIMEOUT; every other
					// exception becomes SERVER_ERROR.
					if (ex instanceof SocketTimeoutException) {
						serverResponse.setResponseStatus(ResponseStatus.SERVER_TIMEOUT);
						callerResponse.setResponseStatus(ResponseStatus.SERVER_TIMEOUT);
					} else if (ex instanceof ConnectTimeoutException) {
						serverResponse.setResponseStatus(ResponseStatus.SERVER_TIMEOUT);
						callerResponse.setResponseStatus(ResponseStatus.SERVER_TIMEOUT);
					} else {
						serverResponse.setResponseStatus(ResponseStatus.SERVER_ERROR);
						callerResponse.setResponseStatus(ResponseStatus.SERVER_ERROR);
					}
					ServerStatusRequest params = (ServerStatusRequest) this.agent
							.getRequestParams();
					if (params != null) {
						callerResponse
								.setStandaloneMode(params.isStandaloneMode());
					}
					serverResponse.setResponse(callerResponse);

					if (this.agent.getCallback() != null) {
						Message message = this.agent.getCallback().obtainMessage();
						if (message != null) {
							message.obj = serverResponse;
							this.agent.getCallback().sendMessage(message);
						}
					}
					// Returning here runs the finally block but skips the common send below, so
					// this failure produces a single message.
					return callerResponse;
				}
			} finally {
				// Cleanup runs on every exit, including the early returns: it closes the stream
				// and reader, consumes the entity, aborts the request and shuts down the client's
				// connection manager.
				if (httpStream != null) {
					try {
						httpStream.close();
					} catch (IOException exIO) {
						LibraryLog.e(TAG,
								"Not able to close the stream from HTTP Client");
						LibraryLog.ex(TAG, exIO);
					}
				}
				if (bufferedReader != null) {
					try {
						bufferedReader.close();
					} catch (IOException exIO) {
						LibraryLog.e(TAG,
								"Not able to close the stream from HTTP Client");
						LibraryLog.ex(TAG, exIO);
					}
				}

				if (httpEntity != null) {
					try {
						httpEntity.consumeContent();
					} catch (IOException exIO) {
						LibraryLog.e(TAG,
								"Not able to consume content of response");
						LibraryLog.ex(TAG, exIO);
					}
				}
				if (request != null) {
					request.abort();
				}
				if (httpClient != null) {
					ClientConnectionManager connectionManager = httpClient
							.getConnectionManager();
					connectionManager.closeExpiredConnections();
					connectionManager.shutdown();
				}

			}

			// Send the result to the caller
			ServerStatusRequest params = (ServerStatusRequest) this.agent
					.getRequestParams();
			// Reached only after a successful read or a URISyntaxException; the standalone flag is
			// copied when request parameters are present.
			if (params != null) {
				callerResponse.setStandaloneMode(params.isStandaloneMode());
			}
			InternalBaseResponse serverResponse = new InternalBaseResponse();
			serverResponse.setResponse(callerResponse);
			serverResponse.setClientCallback(this.agent.getClientCallback());
			serverResponse.setUrlCalled(httpUrl);

			// No message is sent when the agent has no Handler or obtainMessage yields null; the
			// return value still goes to whoever ran the callable.
			if (this.agent.getCallback() != null) {
				Message message = this.agent.getCallback().obtainMessage();
				if (message != null) {
					message.obj = serverResponse;
					this.agent.getCallback().sendMessage(message);
				}
			}
			return callerResponse;
		}
	}

}
