// Stand-in for the sign-in SDK (LoginRadius, com.loginradius.androidsdk): only what the app calls.
package com.loginradius.androidsdk.response.register;

import com.google.gson.annotations.SerializedName;
import com.loginradius.androidsdk.response.login.Profile;

public class RegisterResponse {

    @SerializedName("IsPosted")
    private boolean isPosted;
    @SerializedName("Data")
    private Data data;

    public boolean getIsPosted() {
        return isPosted;
    }

    public void setIsPosted(boolean isPosted) {
        this.isPosted = isPosted;
    }

    public Data getData() {
        return data;
    }

    public static class Data {

        @SerializedName("Profile")
        private Profile profile;
        @SerializedName("access_token")
        private String accessToken;
        @SerializedName("refresh_token")
        private String refreshToken;
        @SerializedName("session_token")
        private String sessionToken;

        public Profile getProfile() {
            return profile;
        }

        public String getAccessToken() {
            return accessToken;
        }

        public String getRefreshToken() {
            return refreshToken;
        }

        public String getSessionToken() {
            return sessionToken;
        }
    }
}
