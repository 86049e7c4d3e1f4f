package com.dravitro.coupons.ppd_ws.models.clip_coupon;

/**
 * The clipped coupon; message is set only when the clip failed.
 */
public class Response {

    private String couponId;
    private boolean loaded;
    private String message;
}
