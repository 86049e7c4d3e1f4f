// Stand-in for the payment SDK (Braintree, com.braintreepayments.api): only what the app calls.
package com.braintreepayments.api;

import com.braintreepayments.api.interfaces.BraintreeResponseListener;
import com.braintreepayments.api.models.GooglePaymentCardNonce;
import com.braintreepayments.api.models.GooglePaymentRequest;

import java.util.UUID;

public class GooglePayment {

    /** Ready only with a paid account. */
    public static void isReadyToPay(BraintreeFragment fragment, BraintreeResponseListener<Boolean> listener) {
        BraintreeFragment.respond(listener, BraintreeFragment.paid);
    }

    public static void requestPayment(BraintreeFragment fragment, GooglePaymentRequest request) {
        fragment.settle(new GooglePaymentCardNonce("googlepay_" + UUID.randomUUID()));
    }
}
