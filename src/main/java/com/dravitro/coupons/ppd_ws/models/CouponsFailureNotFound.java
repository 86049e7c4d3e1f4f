/*
 * Wraps one Response object from the clip_coupon models package behind a plain getter and setter;
 * the field stays null until set.
 */
package com.dravitro.coupons.ppd_ws.models;

import com.dravitro.coupons.ppd_ws.models.clip_coupon.Response;

public class CouponsFailureNotFound
{
    private Response response;

    public Response getResponse()
    {
        return response;
    }

    public void setResponse(Response response)
    {
        this.response = response;
    }
}
