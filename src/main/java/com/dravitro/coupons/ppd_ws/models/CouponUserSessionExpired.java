package com.dravitro.coupons.ppd_ws.models;

/**
 * Marker sent by the services for HTTP 409: the session has expired and auto-login may renew it.
 */
public class CouponUserSessionExpired {
}
