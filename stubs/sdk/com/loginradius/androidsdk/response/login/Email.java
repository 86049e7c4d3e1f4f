// Stand-in for the sign-in SDK (LoginRadius, com.loginradius.androidsdk): only what the app calls.
package com.loginradius.androidsdk.response.login;

import com.google.gson.annotations.SerializedName;

public class Email {

    @SerializedName("Type")
    private String type;
    @SerializedName("Value")
    private String value;

    public String getValue() {
        return value;
    }
}
