package com.velvatra.mcommerce.enums;

/**
 * Mobile checkout method; unknown values map to BUTTON.
 */

public enum MobileCheckoutMethod {

    SCAN,
    BUTTON,
    BOTH,
    NONE;

    public static MobileCheckoutMethod fromString(String str) {
        // Null and unknown strings fall back to BUTTON; NONE is never returned.
        return "SCAN".equals(str) ? SCAN : "BUTTON".equals(str) ? BUTTON : "BOTH".equals(str) ? BOTH : BUTTON;

    }

}
