package com.dravitro.coupons.ppd_ws.models;

/**
 * Marker sent by the services for HTTP 403: the session belongs to another user.
 */
public class CouponUserInvalid {
}
