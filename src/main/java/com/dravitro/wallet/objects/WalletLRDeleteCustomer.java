/*
 * Wraps a single WalletBaseVO with a getter and setter; the field starts as null.
 */
package com.dravitro.wallet.objects;

public class WalletLRDeleteCustomer {
    WalletBaseVO walletBaseVO;

    public WalletBaseVO getWalletBaseVO() { return walletBaseVO; }

    public void setWalletBaseVO(WalletBaseVO walletBaseVO) { this.walletBaseVO = walletBaseVO; }
}
