// Stand-in for the sign-in SDK (LoginRadius, com.loginradius.androidsdk): only what the app calls.
package com.loginradius.androidsdk.response.securityquestions;

import com.google.gson.annotations.SerializedName;

public class SecurityQuestionsResponse {

    @SerializedName("QuestionId")
    private final String questionId;
    @SerializedName("Question")
    private final String question;

    public SecurityQuestionsResponse(String questionId, String question) {
        this.questionId = questionId;
        this.question = question;
    }

    public String getQuestionId() {
        return questionId;
    }

    public String getQuestion() {
        return question;
    }
}
