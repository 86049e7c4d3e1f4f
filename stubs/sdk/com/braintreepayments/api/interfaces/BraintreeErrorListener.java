package com.braintreepayments.api.interfaces;

// Stand-in for the payment SDK (Braintree, com.braintreepayments.api): only what the app calls.

public interface BraintreeErrorListener {

    void onError(Exception error);
}
