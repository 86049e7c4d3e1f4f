// Stand-in for the payment SDK (Braintree, com.braintreepayments.api): only what the app calls.
package com.braintreepayments.api;

import com.braintreepayments.api.models.PayPalAccountNonce;
import com.braintreepayments.api.models.PayPalRequest;

import java.util.UUID;

public class PayPal {

    public static void requestBillingAgreement(BraintreeFragment fragment, PayPalRequest request) {
        fragment.settle(new PayPalAccountNonce("paypal_" + UUID.randomUUID()));
    }
}
