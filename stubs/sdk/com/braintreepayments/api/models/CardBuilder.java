// Stand-in for the payment SDK (Braintree, com.braintreepayments.api): only what the app calls.
package com.braintreepayments.api.models;

/**
 * Only stores the values; unlike the SDK's builder, nothing here reads them.
 */
public class CardBuilder {

    private String cardNumber;
    private String expirationDate;
    private String cvv;
    private String postalCode;

    public CardBuilder cardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
        return this;
    }

    public CardBuilder expirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
        return this;
    }

    public CardBuilder cvv(String cvv) {
        this.cvv = cvv;
        return this;
    }

    public CardBuilder postalCode(String postalCode) {
        this.postalCode = postalCode;
        return this;
    }
}
