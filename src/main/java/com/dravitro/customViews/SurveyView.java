/*
 * Builds the content of the survey bottom sheet. It inflates the layout, shows a heading and the
 * stored survey PIN, and embeds a CopyPinView row. Taps are forwarded to the SurveyEventsListener
 * passed in: "take survey" hands it the survey link string resource, and "not now" asks it to
 * cancel. Views must be found before the message loads, because loadMessage writes into them.
 */
package com.dravitro.customViews;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravitro.interfaces.SurveyEventsListener;
import com.dravitro.wallet.utils.Preferences;
import com.telrovan.mcscan.R;

public class SurveyView implements View.OnClickListener {

    private Activity activity;
    private View parentView;
    private TextView surveyMessageTitle, surveyPin;
    private TextView tvTakeSurvey, tvNotNow;
    private LinearLayout copyPinParent;
    private SurveyEventsListener surveyEventsListener;

    public View getView() {
        return parentView;
    }

    public SurveyView(Activity activity, SurveyEventsListener surveyEventsListener) {
        this.activity = activity;
        this.surveyEventsListener = surveyEventsListener;
        // initViews must run before loadMessage, which would otherwise dereference null view
        // fields.
        this.parentView = this.initViews();
        this.loadMessage();
    }

    private View initViews() {
        // Inflated without a parent, so the caller decides layout params when it attaches
        // getView().
        View v = activity.getLayoutInflater().inflate(R.layout.survey_bottom_sheet, null);
        this.surveyMessageTitle = v.findViewById(R.id.surveyMessageTitle);
        this.surveyPin = v.findViewById(R.id.surveyPin);
        this.tvTakeSurvey = v.findViewById(R.id.tvTakeSurvey);
        this.tvNotNow = v.findViewById(R.id.tvNotNow);
        this.copyPinParent = v.findViewById(R.id.copyPinParent);
        this.tvTakeSurvey.setOnClickListener(this);
        this.tvNotNow.setOnClickListener(this);
        return v;
    }

    private void loadMessage() {
        this.surveyMessageTitle.setText(R.string.survey_page_heading);
        // Shows the PIN as stored, spaces included, while the copy button strips the spaces.
        this.surveyPin.setText(Preferences.getSurveyLinkPin(this.activity));
        // Each SurveyView creates its own CopyPinView and adds that row under copyPinParent.
        this.copyPinParent.addView(new CopyPinView(this.activity).getView());
    }

    @Override
    public void onClick(View v) {
        if (v == this.tvTakeSurvey) {
            // Passes the link text from resources; opening it is left to the listener.
            this.surveyEventsListener.onTakeSurveyClick(this.activity.getString(R.string.survey_link));
        } else if (v == this.tvNotNow) {
            this.surveyEventsListener.onCancelSurveyClick();
        }
    }
}
