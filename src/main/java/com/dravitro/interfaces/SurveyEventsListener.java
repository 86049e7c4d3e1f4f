/*
 * Receives whether the user chose to take a survey, with its id, or to cancel.
 */
package com.dravitro.interfaces;

public interface SurveyEventsListener {
    void onTakeSurveyClick(String surveyId);

    void onCancelSurveyClick();
}
