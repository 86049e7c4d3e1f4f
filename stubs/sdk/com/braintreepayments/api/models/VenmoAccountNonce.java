package com.braintreepayments.api.models;

// Stand-in for the payment SDK (Braintree, com.braintreepayments.api): only what the app calls.

public class VenmoAccountNonce extends PaymentMethodNonce {

    public VenmoAccountNonce(String nonce) {
        super(nonce);
    }
}
