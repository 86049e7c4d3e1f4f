/*
 * Gson fills sessionId by its field name, while the accessors use the ID spelling.
 */
package com.dravitro.coupons.ppd_ws.models;

public class CouponsSessionIDResponse
{
    private String sessionId;

    public String getSessionID() {
        return sessionId;
    }

    public void setSessionID(String sessionId) {
        this.sessionId = sessionId;
    }
}
