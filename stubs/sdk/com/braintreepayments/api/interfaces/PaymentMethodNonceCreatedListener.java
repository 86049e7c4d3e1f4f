package com.braintreepayments.api.interfaces;

// Stand-in for the payment SDK (Braintree, com.braintreepayments.api): only what the app calls.

import com.braintreepayments.api.models.PaymentMethodNonce;

public interface PaymentMethodNonceCreatedListener {

    void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce);
}
