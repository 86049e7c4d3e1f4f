/*
 * Shows the thank-you screen after checkout. newInstance packs the trip summary's formatted tax,
 * total and savings into the arguments, onCreate reads them back, and onCreateView fills in the
 * total, the savings, and the current date and time. The view also holds a bouncing-logo overlay
 * that animates while the fragment is resumed. Each resume queues a timer that, after the
 * configured thank-you timeout, sets RESULT_OK on the host activity and finishes it. A survey
 * bottom sheet is posted once the view is built, gated by a stored PIN and the survey-available
 * setting, and this fragment gets its take and cancel clicks through SurveyEventsListener.
 */
package com.dravitro.checkout;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.customViews.SurveyView;
import com.dravitro.interfaces.SurveyEventsListener;
import com.dravitro.proximity.ScreenSaverOverlay;
import com.dravitro.util.AppSettings;
import com.dravitro.util.Constants;
import com.dravitro.util.Logger;
import com.dravitro.util.SurveyBottomSheet;
import com.dravitro.util.Utility;
import com.dravitro.wallet.utils.Preferences;
import com.dravitro.wallet.utils.ScreenUtils;
import com.velvatra.mcommerce.dataitems.TripSummary;
import com.velvatra.mcommerce.vo.CheckOutResponse;
import com.telrovan.mcscan.R;

public class CheckOutDoneFragment extends Fragment implements SurveyEventsListener {

    private final String TAG = CheckOutDoneFragment.class.getSimpleName();
    private TextView totalValue, savingsValue;
    private TextView txtDate;
    private TextView txtTime;
    private CheckOutOKClickedListener checkOutOKClickedListener;
    private Handler handler;
    private Handler closeHandler;
    private String total;
    private String savings;
    /**
     * Argument keys are written by newInstance and read back in onCreate, so the strings must
     * match in both places.
     */
    private static final String TRIP_SUMMARY_NOT_EMPTY_KEY = "trip_summary_not_empty";
    private static final String TOTAL_KEY = "total";
    private static final String SAVINGS_KEY = "savings";
    private TextView surveyInMenuInfoMessage;
    private TextView thankYouHeader1, thankYouHeader2;
    private RelativeLayout screensaverLayout;
    private ScreenSaverOverlay screenSaverOverlay;
    private SurveyBottomSheet surveyBottomSheet;

    /**
     * Set from the arguments. When it is false, total, savings and tax stay null and the summary
     * text views keep their layout defaults.
     */
    private boolean tripSummaryNotEmpty = false;
    private static final String TAX_KEY = "tax";
    private String tax;

    /**
     * Only the formatted summary strings are stored, not the response, so the values survive
     * fragment recreation through the arguments bundle. A null trip summary stores just the false
     * flag.
     */
    public static final CheckOutDoneFragment newInstance(CheckOutResponse response) {
        CheckOutDoneFragment showFragment = new CheckOutDoneFragment();
        Bundle bundle = new Bundle();
        TripSummary tripSummary = response.getTripSummary();
        if (tripSummary != null) {
            bundle.putBoolean(TRIP_SUMMARY_NOT_EMPTY_KEY, true);
            bundle.putString(TAX_KEY, tripSummary.getTaxFormatted());
            bundle.putString(TOTAL_KEY, tripSummary.getNetTotalWithTaxFormatted());
            bundle.putString(SAVINGS_KEY, tripSummary.getTotalSavingsFormatted());

        } else {
            bundle.putBoolean(TRIP_SUMMARY_NOT_EMPTY_KEY, false);
        }
        showFragment.setArguments(bundle);
        return showFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is used without a null check, so the fragment has to be built through
        // newInstance.
        tripSummaryNotEmpty = getArguments().getBoolean(TRIP_SUMMARY_NOT_EMPTY_KEY);
        if (tripSummaryNotEmpty) {
            tax = getArguments().getString(TAX_KEY);
            total = getArguments().getString(TOTAL_KEY);
            savings = getArguments().getString(SAVINGS_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View thankYouView = inflater.inflate(R.layout.checkout_done, container, false);
        screensaverLayout = (RelativeLayout) thankYouView.findViewById(R.id.rootScreenSaver);
        screensaverLayout.setBackgroundColor(Color.WHITE);
        // Both handlers are created on the thread that inflates the view, so their posts run on
        // that looper. onDestroy clears only closeHandler's pending close.
        handler = new Handler();
        closeHandler = new Handler();
        // This has to run before onResume, which uses the overlay created here.
        showAnimation(thankYouView);
        thankYouHeader1 = (TextView) thankYouView.findViewById(R.id.checkout_done_thanks_1);
        thankYouHeader2 = (TextView) thankYouView.findViewById(R.id.checkout_done_thanks_2);
        savingsValue = (TextView) thankYouView.findViewById(R.id.checkout_done_table_savings_value);
        txtDate = (TextView) thankYouView.findViewById(R.id.txt_thankyou_date);
        txtTime = (TextView) thankYouView.findViewById(R.id.txt_thankyou_time);
        surveyInMenuInfoMessage = (TextView) thankYouView.findViewById(R.id.surveyInMenuInfoMessage);

        totalValue = (TextView) thankYouView.findViewById(R.id.checkout_done_table_total_value);
        if (tripSummaryNotEmpty) {
            totalValue.setText(getString(R.string.checkout_total) + " " + total);
            // This is an exact string match after trimming. " $0.00 " hides the savings line,
            // while "$1.25" shows "You saved $1.25 today!". A zero formatted any other way, such
            // as "$0", still shows.
            if (savings.trim().contentEquals("$0.00")) {
                savingsValue.setVisibility(View.GONE);
            } else {
                savingsValue.setText("You saved " + savings + " today!");
            }
        }
        txtDate.setText(Utility.getCurrentDate());
        txtTime.setText(Utility.getCurrentTime());

        AXAAnalytics.uploadScreenshot("Checkout Thank You Screen");

        boolean isSurveyAvailable = AppSettings.getInstance().isSurveyAvailable(getActivity());
        // The label is first set from the setting alone. The posted bottom-sheet task may hide it
        // again when no PIN is stored.
        showSurveyLabel(isSurveyAvailable);
        showSurveyBottomSheet();
        return thankYouView;
    }

    private void showSurveyLabel(boolean isAvailable) {
        if (surveyInMenuInfoMessage != null) {
            Logger.logInfo(TAG, isAvailable ? "Showing Survey Message" : "Not Showing Survey Message");
            surveyInMenuInfoMessage.setVisibility(isAvailable ? View.VISIBLE : View.GONE);
        }
    }

    private void showSurveyBottomSheet() {
        // Posting delays the sheet until after onCreateView returns. By then the fragment may have
        // lost its activity, which is why the task checks for it first.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    Logger.logError(TAG, "Null Context while showing Bottom Sheet!");
                    return;
                }
                boolean isPinAvailable = Preferences.isPinAvailable();
                if (!isPinAvailable) {
                    showSurveyLabel(false);
                    Logger.logInfo(TAG, "Survey PIN Not Available, Not Showing Bottom Sheet!");
                    return;
                }
                if (!AppSettings.getInstance().isSurveyAvailable(getActivity())) {
                    showSurveyLabel(false);
                    Logger.logInfo(TAG, "Survey Not Available");
                    return;
                }

                // Each onCreateView posts this task, so this check keeps a second sheet from
                // stacking on one that is still open.
                if (surveyBottomSheet != null && surveyBottomSheet.isShowing()) {
                    Logger.logError(TAG, "Already showing surveyBottomSheet");
                    return;
                }

                showSurveyLabel(true);
                Logger.logInfo(TAG, "Showing Survey Bottom Sheet!");
                // This fragment is passed as the listener, so the sheet's buttons arrive in
                // onTakeSurveyClick and onCancelSurveyClick.
                SurveyView surveyView = new SurveyView(getActivity(), CheckOutDoneFragment.this);
                surveyBottomSheet = new SurveyBottomSheet(getActivity(), surveyView);
                surveyBottomSheet.openBottomSheet();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume posts a new delayed close without removing earlier ones. All pending closes
        // are dropped only in onDestroy.
        screenSaverOverlay.setVisibility(View.VISIBLE);
        screenSaverOverlay.startAnimation();
        closeProximityActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        screenSaverOverlay.stopAnimation();
        // Removing every callback stops a pending close from finishing the activity after this
        // fragment is destroyed.
        if (closeHandler != null) {
            closeHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Both overloads make the same cast, so the listener is set whichever one the platform version
     * calls. If the host does not implement the interface, the exception is only logged and the
     * listener stays null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            checkOutOKClickedListener = (CheckOutOKClickedListener) getActivity();
        } catch (Exception exception) {
            Logger.logError(TAG, exception.toString());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            checkOutOKClickedListener = (CheckOutOKClickedListener) getActivity();
        } catch (Exception exception) {
            Logger.logError(TAG, exception.toString());
        }
    }

    /**
     * The contract the host activity is cast to in onAttach.
     */
    public interface CheckOutOKClickedListener {
        public void checkOutOKClicked();
    }

    private void showAnimation(View thankYouView) {
        RelativeLayout screensaverContainer =
                (RelativeLayout) thankYouView.findViewById(R.id.ll_animation_container);
        // The overlay is assigned inline so that onResume and onDestroy can start and stop its
        // animation.
        screensaverContainer.addView(screenSaverOverlay = new ScreenSaverOverlay(getActivity(),
                R.drawable.bouncing_scan_it_logo));
    }

    private void closeProximityActivity() {
        closeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed task can fire after the fragment is detached. Returning early avoids
                // calling into a missing activity.
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                // The result intent carries no extras; the caller receives only RESULT_OK.
                Intent intent = new Intent();
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        }, Constants.paymentThankYouTimeout());
    }

    @Override
    public void onTakeSurveyClick(String url) {
        Logger.logInfo(TAG, "onTakeSurveyClick");
        // The survey link opens in an external browser, and the sheet is not hidden here.
        ScreenUtils.openLinkInOutsideBrowser(getActivity(), url);
    }

    @Override
    public void onCancelSurveyClick() {
        Logger.logInfo(TAG, "onCancelSurveyClick");
        // This hides the sheet built in showSurveyBottomSheet. The field keeps the reference
        // afterwards, so isShowing() is what lets a later post open a new sheet.
        surveyBottomSheet.hideBottomSheet();
    }
}
