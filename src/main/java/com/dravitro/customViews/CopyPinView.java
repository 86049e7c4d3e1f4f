/*
 * Builds a copy-PIN button row for the survey screen. Tapping it copies the stored survey PIN,
 * with spaces removed, to the clipboard, then switches the button to a copied look and removes its
 * click listener. Three seconds later the normal look and listener come back. The Activity passed
 * to the constructor supplies the inflater, strings, drawables and the PIN, so it must be set
 * before initLayout runs.
 */
package com.dravitro.customViews;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.dravitro.util.Logger;
import com.dravitro.util.Utility;
import com.dravitro.wallet.utils.Preferences;
import com.telrovan.mcscan.R;

public class CopyPinView implements View.OnClickListener {

    private static final String COPY_CLIPBOARD_LABEL = "survey_pin";
    private static final String TAG = "CopyPinView";
    /**
     * 3000 ms, the time the copied look stays before resetAfterDelay restores the normal one.
     */
    private static final int PIN_COPY_TIMEOUT_MS = 3000;

    private Activity activity;
    private View view;
    private AppCompatButton btnCopyPin;
    private Handler handler;

    public CopyPinView(Activity activity) {
        // Must come first: initLayout and every later method read this.activity.
        this.setActivity(activity);
        this.initLayout();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public View getView() {
        return this.view;
    }

    private void initLayout() {
        this.view = activity.getLayoutInflater().inflate(R.layout.copy_pin, null);
        // The view is inflated with a null parent, so layout params are set here: full width,
        // content height, for a LinearLayout parent.
        this.view.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        this.findViews(this.view);
        // The normal state also attaches this object as the click listener, so the button is
        // tappable from the start.
        this.setNormalCopyPin();
    }

    private void findViews(View parentView) {
        this.btnCopyPin = parentView.findViewById(R.id.btnCopyPin);
    }

    private void setNormalCopyPin() {
        this.btnCopyPin.setText(activity.getString(R.string.survey_copy_pin));
        this.btnCopyPin.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_survey_copy));
        this.btnCopyPin.setTextColor(ContextCompat.getColor(activity, R.color.survey_copy_text));
        this.btnCopyPin.setOnClickListener(this);
    }

    private void setOnPinCopied() {
        this.btnCopyPin.setText(activity.getString(R.string.survey_copied_pin));
        this.btnCopyPin.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_survey_copied));
        this.btnCopyPin.setTextColor(ContextCompat.getColor(activity, R.color.survey_copied_text));
        // Detaching the listener stops repeat taps from copying again and queuing extra resets
        // while the copied look shows.
        this.btnCopyPin.setOnClickListener(null);
    }

    private void onCopyPinTap() {
        String surveyPin = Preferences.getSurveyLinkPin(activity);
        // Spaces are stripped, so a stored "12 34" is copied as "1234"; a null or empty PIN is
        // passed on unchanged.
        if (surveyPin != null && !surveyPin.isEmpty())
            surveyPin = surveyPin.replace(" ", "");
        Utility.doCopyToClipboard(activity, COPY_CLIPBOARD_LABEL, surveyPin);
    }

    @Override
    public void onClick(View v) {
        // Only its own button counts. The order is copy, then show the copied look, then schedule
        // the reset.
        if (v == this.btnCopyPin) {
            this.onCopyPinTap();
            this.setOnPinCopied();
            this.resetAfterDelay();
        }
    }

    private void resetAfterDelay() {
        // Created on the first tap and then reused; the no-argument Handler binds to the calling
        // thread's Looper, which here is the UI thread running onClick.
        if (this.handler == null)
            this.handler = new Handler();
        // Until it runs, the posted runnable keeps a reference to this object and, through it, to
        // the activity.
        this.handler.postDelayed(() -> {
            Logger.logInfo(TAG, "Resetting Back");
            this.setNormalCopyPin();
        }, PIN_COPY_TIMEOUT_MS);
    }

}
