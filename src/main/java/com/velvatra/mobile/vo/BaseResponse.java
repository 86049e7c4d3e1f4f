package com.velvatra.mobile.vo;

import com.velvatra.mobile.enums.ResponseStatus;

/**
 * The envelope that every library response carries: whether the call succeeded, the server's
 * message and the status it maps to.
 */
public class BaseResponse {

    private boolean success;
    private String message;
    private ResponseStatus responseStatus;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ResponseStatus getResponseStatus() {
        return responseStatus;
    }

    public void setResponseStatus(ResponseStatus responseStatus) {
        this.responseStatus = responseStatus;
    }
}
