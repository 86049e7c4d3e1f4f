/*
 * Gson model of the OAuth token reply; it has getters only, so it is filled solely by
 * deserialization.
 */
package com.dravitro.models;

import com.google.gson.annotations.SerializedName;

/**
 * OAuth token reply of AuthenticationService (password grant), filled by Gson.
 */
public class AccessTokenResponse {
    /**
     * Maps the snake_case JSON keys of the token reply onto these camelCase fields.
     */
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("refresh_token")
    private String refreshToken;
    @SerializedName("token_type")
    private String tokenType;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getTokenType() {
        return tokenType;
    }
}
