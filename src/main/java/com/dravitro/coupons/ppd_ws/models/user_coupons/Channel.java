/*
 * Converts the two channels to and from lowercase strings: INSTORE to "instore", ONLINE to
 * "online", and back again through forValue.
 */
package com.dravitro.coupons.ppd_ws.models.user_coupons;

import java.io.IOException;

public enum Channel {
    INSTORE,
    ONLINE;

    public String toValue() {
        switch (this) {
            case INSTORE: return "instore";
            case ONLINE: return "online";
        }
        // Reached only if a constant is added without a matching case.
        return null;
    }

    /**
     * Matching is exact and case sensitive, so "Online" throws IOException, and a null value
     * throws NullPointerException from equals.
     */
    public static Channel forValue(String value) throws IOException {
        if (value.equals("instore")) return INSTORE;
        if (value.equals("online")) return ONLINE;
        throw new IOException("Cannot deserialize Channel");
    }
}
