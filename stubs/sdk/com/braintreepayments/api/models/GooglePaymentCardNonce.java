// Stand-in for the payment SDK (Braintree, com.braintreepayments.api): only what the app calls.
package com.braintreepayments.api.models;

/** The request asks for no billing address here, so none comes back. */
public class GooglePaymentCardNonce extends PaymentMethodNonce {

    public GooglePaymentCardNonce(String nonce) {
        super(nonce);
    }

    public PostalAddress getBillingAddress() {
        return null;
    }
}
