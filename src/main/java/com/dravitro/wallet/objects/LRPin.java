/*
 * Holds an LRBaseVO, an LRProfile and a WalletBaseVO together behind plain getters and setters;
 * nothing is checked, and each field stays null until it is set.
 */
package com.dravitro.wallet.objects;

public class LRPin {
    LRBaseVO lrBaseVO;
    LRProfile lrProfile;
    WalletBaseVO walletBaseVO;

    public LRBaseVO getLrBaseVO() { return lrBaseVO; }

    public void setLrBaseVO(LRBaseVO lrBaseVO) { this.lrBaseVO = lrBaseVO; }

    public LRProfile getLrProfile() { return lrProfile; }

    public void setLrProfile(LRProfile lrProfile) { this.lrProfile = lrProfile; }

    public WalletBaseVO getWalletBaseVO() { return walletBaseVO; }

    public void setWalletBaseVO(WalletBaseVO walletBaseVO) { this.walletBaseVO = walletBaseVO; }
}
