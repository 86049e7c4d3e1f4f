/*
 * Mutable holder that pairs a response object with its ResponseStatus, the URL that was called and
 * an Android Handler. Each field stays null until its setter runs, and each getter returns the
 * last value set without any checks.
 */
package com.velvatra.mobile.internalvos;

import android.os.Handler;

import com.velvatra.mobile.enums.ResponseStatus;

public class InternalBaseResponse {

    /**
     * Typed as Object, so readers must cast it to the concrete type they expect.
     */
    private Object response;
    private Handler clientCallback;
    private ResponseStatus responseStatus;
    private String urlCalled;

    public Handler getClientCallback() {
        return clientCallback;
    }

    public void setClientCallback(final Handler clientCallback) {
        this.clientCallback = clientCallback;
    }

    public String getUrlCalled() {
        return urlCalled;
    }

    public void setUrlCalled(final String urlCalled) {
        this.urlCalled = urlCalled;
    }

    public Object getResponse() {
        return response;
    }

    public void setResponse(final Object response) {
        this.response = response;
    }

    public ResponseStatus getResponseStatus() {
        return responseStatus;
    }

    public void setResponseStatus(final ResponseStatus responseStatus) {
        this.responseStatus = responseStatus;
    }

}
