/*
 * Wallet reply with a payment token, which is stored in the field named clientToken.
 */
package com.dravitro.wallet.objects;

public class WalletPaymentTokenObject extends WalletBaseVO {
    String clientToken;

    public String getPaymentToken() { return clientToken; }

    public void setPaymentToken(String paymentToken) { this.clientToken = paymentToken; }
}
