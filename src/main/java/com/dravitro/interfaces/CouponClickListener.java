/*
 * Receives taps on an offer, either to load it to a card or to open it from the coupon list.
 */
package com.dravitro.interfaces;

import com.dravitro.models.Offer;

public interface CouponClickListener {
    void onLoadToCardClick(Offer offer);
    void onCouponListClick(Offer offer);
}
