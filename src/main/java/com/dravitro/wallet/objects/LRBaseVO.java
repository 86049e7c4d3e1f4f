/*
 * Token set of a login reply: the access, refresh and session tokens plus the expiry, all kept as
 * text; only the access and refresh tokens can be read back.
 */
package com.dravitro.wallet.objects;

public class LRBaseVO {
    String accessToken;
    String refreshToken;
    String sessionToken;
    /**
     * Kept as a string, so no unit conversion or number parsing happens here.
     */
    String expiresIn;

    public String getAccessToken() { return accessToken; }

    public void setAccessToken(String accessToken) { this.accessToken = accessToken; }

    public String getRefreshToken() { return refreshToken; }

    public void setRefreshToken(String refreshToken) { this.refreshToken = refreshToken; }

    public void setSessionToken(String sessionToken) { this.sessionToken = sessionToken; }

    public void setExpiresIn(String expiresIn) { this.expiresIn = expiresIn; }
}
