// Stand-in for the sign-in SDK (LoginRadius, com.loginradius.androidsdk): only what the app calls.
package com.loginradius.androidsdk.response.customobject;

import com.google.gson.JsonObject;

public class CreateCustomObject {

    private final String id;
    private JsonObject customObject;

    public CreateCustomObject(String id, JsonObject customObject) {
        this.id = id;
        this.customObject = customObject;
    }

    public String getId() {
        return id;
    }

    public void setCustomObject(JsonObject customObject) {
        this.customObject = customObject;
    }
}
