package com.dravitro.coupons.ppd_ws.models.profile;

/**
 * Reply of the profile call; the profile itself is under the JSON key response.
 */
public class CouponUserProfileResponse {

    private Response response;

    public Response getResponse() {
        return response;
    }
}
