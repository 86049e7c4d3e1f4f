package com.dravitro.coupons.ppd_ws.models;

/**
 * Marker sent by the services for HTTP 401 and for a failed login: the user must sign in.
 */
public class CouponUserUnAuthorizedResponse {
}
