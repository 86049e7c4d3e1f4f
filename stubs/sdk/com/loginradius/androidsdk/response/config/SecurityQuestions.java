// Stand-in for the sign-in SDK (LoginRadius, com.loginradius.androidsdk): only what the app calls.
package com.loginradius.androidsdk.response.config;

import com.loginradius.androidsdk.response.securityquestions.SecurityQuestionsResponse;

import java.util.List;

public class SecurityQuestions {

    private List<SecurityQuestionsResponse> questions;
    private int securityQuestionCount;

    public List<SecurityQuestionsResponse> getQuestions() {
        return questions;
    }

    public void setQuestions(List<SecurityQuestionsResponse> questions) {
        this.questions = questions;
    }

    public int getSecurityQuestionCount() {
        return securityQuestionCount;
    }

    public void setSecurityQuestionCount(int securityQuestionCount) {
        this.securityQuestionCount = securityQuestionCount;
    }
}
