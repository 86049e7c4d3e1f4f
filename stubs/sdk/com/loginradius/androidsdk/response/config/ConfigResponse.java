// Stand-in for the sign-in SDK (LoginRadius, com.loginradius.androidsdk): only what the app calls.
package com.loginradius.androidsdk.response.config;

import com.loginradius.androidsdk.response.traditionalinterface.UserRegistration;

import java.util.List;

public class ConfigResponse {

    private final String appName;
    private final List<UserRegistration> registrationFormSchema;
    private final SecurityQuestions securityQuestions;

    public ConfigResponse(String appName, List<UserRegistration> registrationFormSchema, SecurityQuestions securityQuestions) {
        this.appName = appName;
        this.registrationFormSchema = registrationFormSchema;
        this.securityQuestions = securityQuestions;
    }

    public String getAppName() {
        return appName;
    }

    public List<UserRegistration> getRegistrationFormSchema() {
        return registrationFormSchema;
    }

    public SecurityQuestions getSecurityQuestions() {
        return securityQuestions;
    }
}
