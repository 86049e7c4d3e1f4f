/*
 * Static wrappers that take the client or connection as an extra first argument. For example, a
 * call shaped like client.execute(request) becomes execute(client, request). Each wrapper passes
 * its arguments unchanged to one SDK agent method and returns that method's result. Exceptions
 * thrown by the agent propagate to the caller. Java picks the overload from the argument's
 * declared type, not its runtime class, so the same client object can reach different agent
 * methods depending on how its variable is declared.
 */
package com.ca.android.app;

import com.ca.mdo.SDK;

import java.net.HttpURLConnection;

public class CaMDOHTTPClient {

	/**
	 * HttpClient :
	 * execute(HttpRequest r,HttpContext c)
	 * execute(HttpRequest r)
	 */

	public static org.apache.http.HttpResponse execute(android.net.http.AndroidHttpClient client, 
			org.apache.http.client.methods.HttpUriRequest httpHost) throws java.io.IOException {
		
		// AndroidHttpClient has only this request-only overload; a call that also passes a context
		// does not match it.
		return SDK.getAgent().executeOnHttpClient(client, httpHost);
	}

	
	/**
	 * This is the only overload for AbstractHttpClient, and it needs a context. A request-only
	 * call on a variable declared as AbstractHttpClient therefore binds to the HttpClient overload
	 * further down.
	 */
	public static org.apache.http.HttpResponse execute(org.apache.http.impl.client.AbstractHttpClient client, 
			org.apache.http.client.methods.HttpUriRequest httpHost, org.apache.http.protocol.HttpContext httpContext) throws java.io.IOException {
		
		return SDK.getAgent().executeOnHttpClient(client, httpHost, httpContext);
	}

	/**
	 * A variable declared as DefaultHttpClient binds here, because DefaultHttpClient is more
	 * specific than AbstractHttpClient or HttpClient. The same object held in a variable declared
	 * as HttpClient binds to the HttpClient overload instead.
	 */
	public static org.apache.http.HttpResponse execute(org.apache.http.impl.client.DefaultHttpClient client, 
			org.apache.http.client.methods.HttpUriRequest httpUriRequest) throws java.io.IOException {

		return SDK.getAgent().executeOnHttpClient(client, httpUriRequest);

	}

	/**
	 * Explicit-host form: the target host and the raw request are passed separately, together with
	 * the context.
	 */
	public static org.apache.http.HttpResponse execute(org.apache.http.impl.client.DefaultHttpClient client, org.apache.http.HttpHost httpHost,
			org.apache.http.HttpRequest httpRequest, org.apache.http.protocol.HttpContext httpContext) throws java.io.IOException {
		return SDK.getAgent().executeOnHttpClient(client, httpHost, httpRequest, httpContext);
	}

	
	public static org.apache.http.HttpResponse execute(org.apache.http.impl.client.DefaultHttpClient client, org.apache.http.HttpHost httpHost,
			org.apache.http.HttpRequest httpRequest) throws java.io.IOException {
		return SDK.getAgent().executeOnHttpClient(client, httpHost, httpRequest);
	}

	public static org.apache.http.HttpResponse execute(org.apache.http.impl.client.DefaultHttpClient client, 
			org.apache.http.client.methods.HttpUriRequest httpUriRequest, org.apache.http.protocol.HttpContext httpContext)
			throws java.io.IOException {
		return SDK.getAgent().executeOnHttpClient(client, httpUriRequest, httpContext);
	}

	/**
	 * The response-handler forms go to executeOnHttpClientWithHandler and return the handler's
	 * result as a plain Object, so the caller must cast it.
	 */
	public static Object execute(org.apache.http.impl.client.DefaultHttpClient client, org.apache.http.HttpHost httpHost,
			org.apache.http.HttpRequest httpRequest, org.apache.http.client.ResponseHandler<? extends Object> responseHandler) throws java.io.IOException {
		return SDK.getAgent().executeOnHttpClientWithHandler(client, httpHost, httpRequest, responseHandler);
	}

	public static Object execute(org.apache.http.impl.client.DefaultHttpClient client, org.apache.http.HttpHost httpHost, org.apache.http.HttpRequest httpRequest,
			org.apache.http.client.ResponseHandler<? extends Object> responseHandler, org.apache.http.protocol.HttpContext httpContext) throws java.io.IOException {
		return SDK.getAgent().executeOnHttpClientWithHandler(client, httpHost, httpRequest, responseHandler, httpContext);
	}

	/**
	 * The HttpClient overloads catch any other client type whose declared type is the interface,
	 * and they mirror the DefaultHttpClient set.
	 */
	public static org.apache.http.HttpResponse execute(org.apache.http.client.HttpClient client, 
			org.apache.http.client.methods.HttpUriRequest httpUriRequest) throws java.io.IOException {
		return SDK.getAgent().executeOnHttpClient(client, httpUriRequest);
	}

	public static org.apache.http.HttpResponse execute(org.apache.http.client.HttpClient client, org.apache.http.HttpHost httpHost,
			org.apache.http.HttpRequest httpRequest, org.apache.http.protocol.HttpContext httpContext) throws java.io.IOException {
		return SDK.getAgent().executeOnHttpClient(client, httpHost, httpRequest, httpContext);
	}

	public static org.apache.http.HttpResponse execute(org.apache.http.client.HttpClient client, org.apache.http.HttpHost httpHost, 
			org.apache.http.HttpRequest httpRequest) throws java.io.IOException {
		return SDK.getAgent().executeOnHttpClient(client, httpHost, httpRequest);
	}

	public static org.apache.http.HttpResponse execute(org.apache.http.client.HttpClient client, org.apache.http.client.methods.HttpUriRequest httpUriRequest, org.apache.http.protocol.HttpContext httpContext)
			throws java.io.IOException {
		return SDK.getAgent().executeOnHttpClient(client, httpUriRequest, httpContext);
	}

	/**
	 * HttpURLConnection :
	 * connect()
	 * openConnection( URL url)
	 * getResponseCode()
	 */

	public static void connect(java.net.URLConnection uRLConnection) throws java.io.IOException {
		// Returns nothing; only an IOException from the agent tells the caller that the connect
		// failed.
		SDK.getAgent().connectOnHttpURLConnection(uRLConnection);
	}

	public static  java.net.URLConnection openConnection( java.net.URL url) throws java.io.IOException {
		// Takes the URL itself rather than calling url.openConnection(), so the agent produces the
		// connection that is returned.
		return SDK.getAgent().openConnectionOnURLConnection(url);
	}
	
	public static int getResponseCode(java.net.HttpURLConnection httpURLConnection) throws java.io.IOException {
		// Returns the agent's int unchanged as the status code.
		return SDK.getAgent().getResponseCodeOnHttpURLConnection(httpURLConnection);
	}

	public static Object execute(org.apache.http.client.HttpClient client, org.apache.http.client.methods.HttpUriRequest httpUriRequest,
			org.apache.http.client.ResponseHandler<? extends Object> responseHandler,
			org.apache.http.protocol.HttpContext httpContext) throws java.io.IOException {
		return SDK.getAgent().executeOnHttpClientWithHandler(client, httpUriRequest, responseHandler, httpContext);
	}

	public static Object execute(org.apache.http.client.HttpClient client, org.apache.http.client.methods.HttpUriRequest httpUriRequest,
			org.apache.http.client.ResponseHandler<? extends Object> responseHandler) throws java.io.IOException {
		return SDK.getAgent().executeOnHttpClientWithHandler(client, httpUriRequest, responseHandler);
	}
	
	public static void addHttpConnectionRequestProperty(HttpURLConnection httpURLConnection, String field, String header) {
		// The field and header values are forwarded in the same order they were received.
		SDK.getAgent().addHttpConnectionRequestProperty(httpURLConnection,field,header);	
	}
	
	public static void setRequestMethod(java.net.HttpURLConnection connection,
			java.lang.String method) throws java.net.ProtocolException {
		// Declares ProtocolException, matching HttpURLConnection.setRequestMethod, so existing
		// catch blocks still compile.
		SDK.getAgent().setHttpConnectionRequestMethod(connection, method);
	}
	
	/**
	 * Declares the broad checked Exception, so callers must catch or declare Exception, not just
	 * IOException as with the other wrappers.
	 */
	public static void setHttpUrlConnectionConnectTimeout(HttpURLConnection connection,int timeoutMillis) throws Exception
	{
		SDK.getAgent().setHttpUrlConnectionConnectTimeout(connection,timeoutMillis);
	}
}
