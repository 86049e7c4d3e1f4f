package com.dravitro.coupons.ppd_ws.models.user_coupons;

/**
 * Reply of the coupon search; the page is under the JSON key response.
 */
public class UserCouponsResponse {

    private Response response;

    public Response getResponse() {
        return response;
    }
}
