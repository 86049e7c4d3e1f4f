// Stand-in for the payment SDK (Braintree, com.braintreepayments.api): only what the app calls.
package com.braintreepayments.api.interfaces;

public interface BraintreeCancelListener {

    void onCancel(int requestCode);
}
