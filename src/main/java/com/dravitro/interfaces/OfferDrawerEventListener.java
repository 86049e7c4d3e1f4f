/*
 * Notified when offers finish loading or when fetching them hits a session problem.
 */
package com.dravitro.interfaces;

public interface OfferDrawerEventListener {
    void onOffersFetched();

    void onOfferInvalidUserSession();

    void onOffersMultipleUsers();

}
