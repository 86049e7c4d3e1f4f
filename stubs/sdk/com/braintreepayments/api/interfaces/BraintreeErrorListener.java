// Stand-in for the payment SDK (Braintree, com.braintreepayments.api): only what the app calls.
package com.braintreepayments.api.interfaces;

public interface BraintreeErrorListener {

    void onError(Exception error);
}
