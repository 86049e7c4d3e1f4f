package com.velvatra.mcommerce.internalvos;

/**
 * Enum describing the current offer status.
 */

public enum OfferStatus {
    /**
     * Ordinals follow declaration order, so NONE is ordinal 0.
     */
    NONE, ALL_OFFERS, PAGINATION
}
