package com.braintreepayments.api.models;

// Stand-in for the payment SDK (Braintree, com.braintreepayments.api): only what the app calls.

public class PayPalAccountNonce extends PaymentMethodNonce {

    public PayPalAccountNonce(String nonce) {
        super(nonce);
    }
}
