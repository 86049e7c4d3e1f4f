package com.velvatra.mcommerce.enums;

/**
 * Mobile payment mode, on or off.
 */
public enum MobilePaymentMode {
    ON,
    OFF;

    /**
     * Takes a boolean, not a string: true gives ON, false gives OFF.
     */
    public static MobilePaymentMode fromString(boolean s) {
        return s ? ON : OFF;
    }


}
