// Stand-in for the payment SDK (Braintree, com.braintreepayments.api): only what the app calls.
package com.braintreepayments.api.exceptions;

public class InvalidArgumentException extends Exception {

    public InvalidArgumentException(String message) {
        super(message);
    }
}
