package com.dravitro.coupons.ppd_ws.models.profile;

/**
 * The loyalty card tied to the online account. The number may be blank when none is registered.
 */
public class RetailerCard {

    private String cardNumber;

    public String getCardNumber() {
        return cardNumber;
    }
}
