// Stand-in for the payment SDK (Braintree, com.braintreepayments.api): only what the app calls.
package com.braintreepayments.api.models;

public class PostalAddress {

    private String postalCode;

    public String getPostalCode() {
        return postalCode;
    }
}
