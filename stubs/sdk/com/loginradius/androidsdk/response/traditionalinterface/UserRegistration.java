// Stand-in for the sign-in SDK (LoginRadius, com.loginradius.androidsdk): only what the app calls.
package com.loginradius.androidsdk.response.traditionalinterface;

public class UserRegistration {

    private final String name;
    private final String rules;

    public UserRegistration(String name, String rules) {
        this.name = name;
        this.rules = rules;
    }

    public String getName() {
        return name;
    }

    public String getRules() {
        return rules;
    }
}
