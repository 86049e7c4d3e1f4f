/*
 * Lists the trip states, from no trip through checkout requiring a barcode.
 */
package com.dravitro.util;

public enum TripStatus {
    NONE, IN_TRIP, AUDIT, CHECKOUT_BARCODE_REQUIRED
}
