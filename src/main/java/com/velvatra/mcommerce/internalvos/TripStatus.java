package com.velvatra.mcommerce.internalvos;

/**
 * Enum class to identify the trip status.
 */

public enum TripStatus {
    /**
     * NONE holds ordinal 0; inserting constants shifts every later ordinal.
     */
    NONE,
    RESUME_TRIP_REQUIRED,
    CHECKOUT_BARCODE_REQUIRED,
    IN_TRIP,
    CHECKOUT_INITIATED,
    AUDIT_REQUIRED
}
