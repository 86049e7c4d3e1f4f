// Stand-in for the sign-in SDK (LoginRadius, com.loginradius.androidsdk): only what the app calls.
package com.loginradius.androidsdk.response;

import com.google.gson.annotations.SerializedName;

public class UpdateProfileResponse {

    @SerializedName("IsPosted")
    private boolean isPosted;

    public UpdateProfileResponse(boolean isPosted) {
        this.isPosted = isPosted;
    }

    public boolean getIsPosted() {
        return isPosted;
    }
}
