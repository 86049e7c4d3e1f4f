// Stand-in for the sign-in SDK (LoginRadius, com.loginradius.androidsdk): only what the app calls.
package com.loginradius.androidsdk.response.login;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class Profile {

    @SerializedName("Uid")
    private String uid;
    @SerializedName("FirstName")
    private String firstName;
    @SerializedName("LastName")
    private String lastName;
    @SerializedName("Email")
    private List<Email> email;
    @SerializedName("CustomFields")
    private Map<String, String> customFields;

    public String getUid() {
        return uid;
    }

    public List<Email> getEmail() {
        return email;
    }

    public Map<String, String> getCustomFields() {
        return customFields;
    }
}
