// Stand-in for the sign-in SDK (LoginRadius, com.loginradius.androidsdk): only what the app calls.
// The site configuration: the password rule (registration field "cf_Config") and the security
// questions offered at registration.
package com.loginradius.androidsdk.api;

import com.loginradius.androidsdk.handler.AsyncHandler;
import com.loginradius.androidsdk.helper.LoginRadiusSDK;
import com.loginradius.androidsdk.response.config.ConfigResponse;
import com.loginradius.androidsdk.response.config.SecurityQuestions;
import com.loginradius.androidsdk.response.securityquestions.SecurityQuestionsResponse;
import com.loginradius.androidsdk.response.traditionalinterface.UserRegistration;

import java.util.Collections;
import java.util.List;

public class ConfigurationAPI {

    /** At least 8 characters with a letter and a digit. */
    static final String PASSWORD_RULE = "^(?=.*[A-Za-z])(?=.*\\d).{8,32}$";

    static final List<SecurityQuestionsResponse> QUESTIONS = List.of(
            new SecurityQuestionsResponse("firstpet", "What was the name of your first pet?"),
            new SecurityQuestionsResponse("birthcity", "In which city were you born?"));

    public void getResponse(AsyncHandler<ConfigResponse> handler) {
        SecurityQuestions questions = new SecurityQuestions();
        questions.setQuestions(QUESTIONS);
        questions.setSecurityQuestionCount(QUESTIONS.size());
        handler.onSuccess(new ConfigResponse(LoginRadiusSDK.getSiteName(),
                Collections.singletonList(new UserRegistration("cf_Config", PASSWORD_RULE)), questions));
    }
}
