/*
 * Runs one HttpRequest2 on its own thread: opens an HTTP or HTTPS connection from the owner's URL,
 * method and timeouts, and reads the whole body as text. It then lets onResponse decide between
 * onSuccess and onError. Any exception along the way also ends in onError, and the finally block
 * releases the connection and streams.
 */
package com.dravitro.geosdk.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

class HttpRequestThread extends Thread {
	
	String lastLine = null;
	InputStream inputStream = null;
	BufferedReader reader = null;
	StringBuilder responseBody = null;
	HttpURLConnection connection = null;
	HttpsURLConnection httpsConnection = null;
	
	final HttpRequest2 owner;
	
	HttpRequestThread(HttpRequest2 owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public void run() {
		try {
			URL url = new URL(owner.getUrl());
			
			if ("https".equals(url.getProtocol())) {
				
				httpsConnection = (HttpsURLConnection) url.openConnection();
				
				// Validate server certificates against the platform's default trust store
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tmf.init((KeyStore) null);
				
				SSLContext sc = SSLContext.getInstance("TLS");
				sc.init(null, tmf.getTrustManagers(), null);
				
				httpsConnection.setSSLSocketFactory(sc.getSocketFactory());
				
				if (owner.isPost()) {
					httpsConnection.setRequestMethod("POST");
				} else {
					httpsConnection.setRequestMethod("GET");
					httpsConnection.setRequestProperty("accept", "application/json");
				}
				
				// Timeouts, method and headers must be set before getInputStream, which opens the
				// connection.
				httpsConnection.setConnectTimeout(owner.getConnectTimeout());
				httpsConnection.setReadTimeout(owner.getReadTimeout());
				
				// For a status of 400 or above, getInputStream throws IOException, which the catch
				// turns into onError.
				inputStream = httpsConnection.getInputStream();
				
			} else {
				connection = (HttpURLConnection) url.openConnection();
				
				connection.setRequestMethod(owner.isPost() ? "POST" : "GET");
				HttpURLConnection conn = owner.isPost() ? connection : connection;
				// This branch sends the accept header for both methods, while the https branch
				// sends it only for GET.
				conn.setRequestProperty("accept", "application/json");
				
				connection.setConnectTimeout(owner.getConnectTimeout());
				connection.setReadTimeout(owner.getReadTimeout());
				
				inputStream = connection.getInputStream();
			}
			
			reader = new BufferedReader(new InputStreamReader(inputStream));
			responseBody = new StringBuilder();
			
			// readLine strips line breaks, so a body with lines a and b reaches onResponse as ab.
			while ((lastLine = reader.readLine()) != null) {
				responseBody.append(lastLine);
			}
			
			if (owner.onResponse(responseBody.toString())) {
				owner.onSuccess();
			} else {
				owner.onError();
			}
		} catch (Exception e) {
			// Also reached if onResponse or onSuccess throws, so onError can follow an onSuccess
			// that has already started.
			owner.onError();
		} finally {
			closeConnections();
		}
	}
	
	/**
	 * Each resource is null-checked and then nulled, so this works after a failure at any stage,
	 * such as a malformed URL where nothing was opened.
	 */
	private void closeConnections() {
		if (httpsConnection != null) {
			httpsConnection.disconnect();
			httpsConnection = null;
		}
		
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}

		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				inputStream = null;
			}

		}

		if (reader != null) {
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				reader = null;
			}
		}
	}

}
