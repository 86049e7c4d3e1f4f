/*
 * Base class for an asynchronous HTTP request: a subclass supplies the URL and the three
 * callbacks, and execute runs the request on a new HttpRequestThread, so the callbacks run on that
 * background thread.
 */
package com.dravitro.geosdk.util;

import android.os.Handler;

public abstract class HttpRequest2 {
	
	private String url;
	/**
	 * Stored for subclasses; HttpRequestThread never reads it.
	 */
	private Handler handler;
	/**
	 * Starts false with no setter; isPost is public and overridable.
	 */
	private boolean post = false;
	
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	public Handler getHandler() {
		return this.handler;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	public boolean isPost() {
		return post;
	}
	
	/**
	 * Milliseconds, as passed to the connection's timeouts.
	 */
	public int getConnectTimeout() {
		return 5000;
	}
	
	public int getReadTimeout() {
		return 5000;
	}
	
	public abstract boolean onResponse(String response);
	public abstract void onSuccess();
	public abstract void onError();
	
	public void execute() {
		HttpRequestThread thread = new HttpRequestThread(this);
		thread.start();
	}
	
}
