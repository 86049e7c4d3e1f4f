package com.dravitro.coupons.ppd_ws.models;

/**
 * Built by the services for a failed call, with the user-facing message; never parsed.
 */
public class CouponsCallFailedResponse {

    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
