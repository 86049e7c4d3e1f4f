package com.velvatra.mcommerce.enums;

/**
 * enum class for amount type
 */

public enum AmountType {
    /**
     * Separate from ItemBucket's WEIGHT and QUANTITY; nothing here converts between them.
     */
    WEIGHT,
    QUANTITY
}
