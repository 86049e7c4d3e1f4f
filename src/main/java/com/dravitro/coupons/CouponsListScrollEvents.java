package com.dravitro.coupons;

/**
 * interface for notifying the main coupons screen when the user ended scrolling (reached the end
 * of the screen)
 */

public interface CouponsListScrollEvents {
    /**
     * The payload type is not fixed; receivers must cast it.
     */
    void onListScrollEnded(Object object);
}
