/*
 * Cart buckets; each string value equals the constant's name.
 */
package com.velvatra.mcommerce.enums;

/**
 * Status bucket of an item added to the cart.
 */
public enum ItemBucket {
    OK("OK"),
    SET_ASIDE("SET_ASIDE"),
    NO_PRICE("NO_PRICE"),
    QUANTITY("QUANTITY"),
    WEIGHT("WEIGHT");

    private final String value;

    ItemBucket(String s) {
        value=s;
    }

    /**
     * Matches value case-sensitively and returns null, not an exception, for unknown or null
     * input; for example, "ok" gives null.
     */
    public static ItemBucket fromValue(String s) {
        for (ItemBucket itemBucket : ItemBucket.values()) {
            if (itemBucket.value.equals(s))
                return itemBucket;
        }
        return null;

    }
}
