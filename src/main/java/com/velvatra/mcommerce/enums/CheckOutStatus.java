package com.velvatra.mcommerce.enums;

/**
 * enum to identify the checkout status.
 */

public enum CheckOutStatus {
    /**
     * Ordinals follow declaration order; inserting a constant shifts every later ordinal.
     */
    ERROR,
    INITIATED,
    AUDIT,
    TEMPORARY_DELAY,
    CHECKOUT_TIMED_OUT,
    ALMOST_DONE,
    COMPLETE,
    CHECKOUT_ERROR,
    CHECKOUT_FAILED_WITH_MULTIPLE_DEVICE

}
