// Stand-in for Google Pay's TransactionInfo (play-services-wallet, not served here): the builder
// the app calls, holding the values.
package com.google.android.gms.wallet;

public class TransactionInfo {

    private String totalPrice;
    private int totalPriceStatus;
    private String currencyCode;

    public static Builder newBuilder() {
        return new TransactionInfo().new Builder();
    }

    public class Builder {

        public Builder setTotalPrice(String totalPrice) {
            TransactionInfo.this.totalPrice = totalPrice;
            return this;
        }

        public Builder setTotalPriceStatus(int totalPriceStatus) {
            TransactionInfo.this.totalPriceStatus = totalPriceStatus;
            return this;
        }

        public Builder setCurrencyCode(String currencyCode) {
            TransactionInfo.this.currencyCode = currencyCode;
            return this;
        }

        /**
         * Unchecked here; Google Pay's build throws when currencyCode or a valid totalPriceStatus
         * is missing.
         */
        public TransactionInfo build() {
            return TransactionInfo.this;
        }
    }
}
