package com.braintreepayments.api;

/**
 * Tests only: switches the payment SDK stand-in between an unpaid account (tokenizing fails, its
 * default) and a paid one (tokenizing gives a nonce).
 */
public class PaymentAccounts {

    public static void setPaid(boolean paid) {
        BraintreeFragment.paid = paid;
    }
}
