package com.dravitro.coupons.ppd_ws.models.clip_coupon;

/**
 * Reply of the clip call: {"response":{"couponId":...,"loaded":true}}.
 */
public class ClipCouponResponse {

    private Response response;
}
