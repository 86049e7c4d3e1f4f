/*
 * Shows a survey screen. If AppSettings reports the survey PIN as valid, it offers the saved PIN
 * with copy and take-survey buttons; otherwise it shows an unavailable layout. onCreate reads the
 * PIN from Preferences, displays it, resets the copy button and registers this activity as click
 * listener for both buttons. Copying strips spaces, puts the PIN on the clipboard and switches the
 * button to a disabled copied look, which toggleCopyPin restores after a delay. The other button
 * opens the survey link in an outside browser.
 */
package com.dravitro.menu.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dravitro.activities.BaseFragmentActivity;
import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.util.AppSettings;
import com.dravitro.util.Logger;
import com.dravitro.util.TripStatus;
import com.dravitro.util.Utility;
import com.dravitro.wallet.utils.Preferences;
import com.dravitro.wallet.utils.ScreenUtils;
import com.telrovan.mcscan.R;

import java.util.HashMap;
import java.util.Map;

public class SurveySetting extends BaseFragmentActivity implements View.OnClickListener {
    private static final String TAG = "SurveySetting";
    /**
     * This is in seconds and is multiplied by 1000 where the restore is posted, giving a 3000 ms
     * delay.
     */
    private static final long COPY_TEXT_TIMEOUT = 3;
    /**
     * Label handed to the clipboard helper together with the PIN.
     */
    private static final String COPY_CLIPBOARD_LABEL = "survey_pin";

    private RelativeLayout relSurveyAvailable,
            relSurveyUnavailable;
    private TextView txtSurveyPin;
    private Button btnCopyPin,
            btnTakeSurvey;
    /**
     * Set to this activity in onCreate before Preferences, AppSettings and toggleCopyPin use it,
     * so the assignment must stay ahead of those calls.
     */
    Context context;

    /**
     * Starts out with its spaces for display. onClick overwrites it with the space-free value on
     * the first copy tap.
     */
    String surveyPin;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_survey);
        setUpActionBars(false, getString(R.string.survey_title_bar_text));

        tagSurveySetting();
        context = this;
        relSurveyAvailable = findViewById(R.id.rel_survey_available);
        relSurveyUnavailable = findViewById(R.id.rel_survey_unavailable);
        txtSurveyPin = findViewById(R.id.text_survey_pin);
        btnCopyPin = findViewById(R.id.button_copy_pin);
        btnTakeSurvey = findViewById(R.id.button_take_survey);

        surveyPin = Preferences.getSurveyLinkPin(context);
        // Validity only switches the layouts; the PIN text is set either way.
        toggleSurveyView(AppSettings.getInstance().isSurveyPinValid(context));
        setSurveyPin(surveyPin);

        // Gives the button its default copy look and enables it before any click can arrive.
        toggleCopyPin(false);
        btnCopyPin.setOnClickListener(this);
        btnTakeSurvey.setOnClickListener(this);

        AXAAnalytics.uploadScreenshot("Menu Survey Screen");
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    private void tagSurveySetting() {
        Map<String, String> params = new HashMap<>();
        if (AppSettings.getInstance().getTripStatus() == TripStatus.IN_TRIP)
            params.put("in_trip", "yes");
        else
            params.put("in_trip", "no");
        Utility.tagEvent("survey", params);
    }

    private void setUpActionBars(Boolean is_home_screen, String title) {
        View customActionBar = setUpCustomActionBar(this, is_home_screen);
        if (customActionBar != null) {
            if (!is_home_screen) {
                TextView txtTitle = (TextView) customActionBar.findViewById(R.id.title);
                txtTitle.setText(title);
                ((TextView) customActionBar.findViewById(R.id.back)).setText(getString(R.string.back));
                customActionBar.findViewById(R.id.menu_icon).setVisibility(View.GONE);
                customActionBar.findViewById(R.id.tut_info_icon).setVisibility(View.GONE);
                customActionBar.findViewById(R.id.done_button).setVisibility(View.GONE);
                customActionBar.findViewById(R.id.back).setOnClickListener(view -> super.onBackPressed());
            }
        }
    }

    private void toggleSurveyView(boolean showMainSetting) {
        // Exactly one of the two layouts is visible: true shows the available one, false the
        // unavailable one.
        relSurveyAvailable.setVisibility(showMainSetting ? View.VISIBLE : View.GONE);
        relSurveyUnavailable.setVisibility(showMainSetting ? View.GONE : View.VISIBLE);
    }

    private void setSurveyPin(String surveyPin) {
        txtSurveyPin.setText(surveyPin);
    }


    private void toggleCopyPin(boolean didCopy) {
        try {
            // The button is disabled while it shows the copied look. No second tap can then queue
            // another restore before the one posted here runs 3000 ms later.
            if (didCopy) {
                btnCopyPin.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_survey_copied));
                btnCopyPin.setTextColor(ContextCompat.getColor(context, R.color.survey_copied_text));
                btnCopyPin.setText(getString(R.string.survey_copied_pin));
                btnCopyPin.setEnabled(false);
                btnCopyPin.postDelayed(() -> {
                            toggleCopyPin(false);
                        },
                        COPY_TEXT_TIMEOUT * 1000);
            } else {
                btnCopyPin.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_survey_copy));
                btnCopyPin.setTextColor(ContextCompat.getColor(context, R.color.survey_copy_text));
                btnCopyPin.setText(getString(R.string.survey_copy_pin));
                btnCopyPin.setEnabled(true);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View view) {
        if (view == btnCopyPin) {
            // Spaces are removed only from a non-empty PIN, so "12 34 56" becomes "123456". The
            // field keeps the stripped value, while the text on screen stays as first set.
            if (surveyPin != null && !surveyPin.isEmpty())
                surveyPin = surveyPin.replace(" ", "");
            Utility.doCopyToClipboard(context, COPY_CLIPBOARD_LABEL, surveyPin);
            toggleCopyPin(true);
        } else if (view == btnTakeSurvey) {
            // The link comes from the survey_link string resource and opens outside the app.
            Logger.logInfo(TAG, "onTakeSurveyClick menu opening " + getString(R.string.survey_link));
            ScreenUtils.openLinkInOutsideBrowser(context, getString(R.string.survey_link));
        }
    }
}
