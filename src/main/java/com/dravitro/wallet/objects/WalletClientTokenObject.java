/*
 * Wallet reply that carries a client token next to the inherited success, message and code.
 */
package com.dravitro.wallet.objects;

public class WalletClientTokenObject extends WalletBaseVO {
    String clientToken;

    public String getClientToken() { return clientToken; }

    public void setClientToken(String clientToken) { this.clientToken = clientToken; }
}
