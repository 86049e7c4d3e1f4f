// Stand-in for the payment SDK (Braintree, com.braintreepayments.api): only what the app calls.
package com.braintreepayments.api.models;

public class VenmoAccountNonce extends PaymentMethodNonce {

    public VenmoAccountNonce(String nonce) {
        super(nonce);
    }
}
