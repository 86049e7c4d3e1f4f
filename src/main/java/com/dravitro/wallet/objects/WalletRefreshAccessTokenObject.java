/*
 * Reply to a token refresh: the new access and refresh tokens, alongside the inherited success
 * flag, message and code.
 */
package com.dravitro.wallet.objects;

public class WalletRefreshAccessTokenObject extends WalletBaseVO {
    String accessToken;
    String refreshToken;

    public String getAccessToken() { return accessToken; }

    public void setAccessToken(String accessToken) { this.accessToken = accessToken; }

    public String getRefreshToken() { return refreshToken; }

    public void setRefreshToken(String refreshToken) { this.refreshToken = refreshToken; }
}
