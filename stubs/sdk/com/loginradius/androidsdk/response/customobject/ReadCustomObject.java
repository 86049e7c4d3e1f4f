// Stand-in for the sign-in SDK (LoginRadius, com.loginradius.androidsdk): only what the app calls.
package com.loginradius.androidsdk.response.customobject;

import java.util.List;

public class ReadCustomObject {

    private final List<CreateCustomObject> data;

    public ReadCustomObject(List<CreateCustomObject> data) {
        this.data = data;
    }

    public List<CreateCustomObject> getData() {
        return data;
    }
}
