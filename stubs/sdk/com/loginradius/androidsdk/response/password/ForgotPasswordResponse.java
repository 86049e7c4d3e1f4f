// Stand-in for the sign-in SDK (LoginRadius, com.loginradius.androidsdk): only what the app calls.
package com.loginradius.androidsdk.response.password;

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
