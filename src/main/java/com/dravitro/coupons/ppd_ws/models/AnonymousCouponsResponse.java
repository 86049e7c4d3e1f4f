package com.dravitro.coupons.ppd_ws.models;

import com.dravitro.models.Offer;

import java.util.List;

/**
 * Offers of the anonymous circular call, from the JSON key offers. A new instance has none, which
 * the service sends on failure.
 */
public class AnonymousCouponsResponse {

    private List<Offer> offers;

    public List<Offer> getOffers() {
        return offers;
    }
}
