package com.velvatra.mcommerce.internalvos;

/**
 * The coupon that AddCouponToTripAgent puts in the addCoupon URL.
 */
public class AddCouponToTripRequest {
    private String couponNumber;

    public String getCouponNumber() {
        return couponNumber;
    }

    public void setCouponNumber(String couponNumber) {
        this.couponNumber = couponNumber;
    }
}
