package com.loginradius.androidsdk.response.password;

// Stand-in for the sign-in SDK (LoginRadius, com.loginradius.androidsdk): only what the app calls.

import com.google.gson.annotations.SerializedName;

public class ForgotPasswordResponse {

    @SerializedName("IsPosted")
    private Boolean isPosted;

    public ForgotPasswordResponse(Boolean isPosted) {
        this.isPosted = isPosted;
    }

    public Boolean getIsPosted() {
        return isPosted;
    }
}
