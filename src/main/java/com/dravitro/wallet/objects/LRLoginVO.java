/*
 * Bundles one login's three tokens with the user profile and the wallet status reply, so all of
 * them are saved and restored as a single object.
 */
package com.dravitro.wallet.objects;

/**
 * Login data kept in the wallet preferences as Gson JSON.
 */
public class LRLoginVO {
    String accessToken;
    String refreshToken;
    String sessionToken;
    LRProfile lrProfile;
    /**
     * Can be set but not read back through this class; Gson still writes and reads it as part of
     * the stored JSON.
     */
    WalletBaseVO walletBaseVO;

    public String getAccessToken() { return accessToken; }

    public void setAccessToken(String accessToken) { this.accessToken = accessToken; }

    public String getRefreshToken() { return refreshToken; }

    public void setRefreshToken(String refreshToken) { this.refreshToken = refreshToken; }

    public String getSessionToken() { return sessionToken; }

    public void setSessionToken(String sessionToken) { this.sessionToken = sessionToken; }

    public LRProfile getLrProfile() { return lrProfile; }

    public void setLrProfile(LRProfile lrProfile) { this.lrProfile = lrProfile; }

    public void setWalletBaseVO(WalletBaseVO walletBaseVO) { this.walletBaseVO = walletBaseVO; }
}
