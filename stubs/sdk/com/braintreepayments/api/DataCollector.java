// Stand-in for the payment SDK (Braintree, com.braintreepayments.api): only what the app calls.
package com.braintreepayments.api;

import com.braintreepayments.api.interfaces.BraintreeResponseListener;

import java.util.UUID;

public class DataCollector {

    /** Device data JSON with a fresh correlation id; collecting it takes no payment. */
    public static void collectDeviceData(BraintreeFragment fragment, BraintreeResponseListener<String> listener) {
        String data = "{\"correlation_id\":\"" + UUID.randomUUID().toString().replace("-", "") + "\"}";
        BraintreeFragment.respond(listener, data);
    }
}
