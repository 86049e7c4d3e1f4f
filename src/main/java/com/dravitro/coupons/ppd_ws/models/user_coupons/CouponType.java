/*
 * Converts the two coupon types to and from capitalised strings: CART as "Cart" and ITEM as
 * "Item".
 */
package com.dravitro.coupons.ppd_ws.models.user_coupons;

import java.io.IOException;

public enum CouponType {
    CART,
    ITEM;

    public String toValue() {
        switch (this) {
            case CART: return "Cart";
            case ITEM: return "Item";
        }
        // Reached only if a constant is added without a matching case.
        return null;
    }

    /**
     * Exact, case-sensitive match: "cart" throws IOException, and null throws
     * NullPointerException.
     */
    public static CouponType forValue(String value) throws IOException {
        if (value.equals("Cart")) return CART;
        if (value.equals("Item")) return ITEM;
        throw new IOException("Cannot deserialize CouponType");
    }
}
