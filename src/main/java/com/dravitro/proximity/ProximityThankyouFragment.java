/*
 * Runs the payment thank-you screen: it fills in the total, savings, date and time, plays a
 * bouncing-logo overlay, and schedules the host activity to finish with RESULT_OK after the
 * payment thank-you timeout. Receipt options are read on a worker thread and shown in a
 * print/email bottom sheet. The survey sheet follows when neither receipt option exists, after "no
 * receipt", or once handleMessage receives the receipt result. The field handler belongs to this
 * fragment's Handler.Callback, so its posted UI work and its messages both run on the main thread.
 * freeUp and onDestroy drop pending work so nothing touches views after teardown.
 */
package com.dravitro.proximity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.customViews.SurveyView;
import com.dravitro.interfaces.ReceiptOptionListener;
import com.dravitro.interfaces.SurveyEventsListener;
import com.dravitro.objects.PrintReceiptObject;
import com.dravitro.util.AppSettings;
import com.dravitro.util.Constants;
import com.dravitro.util.Logger;
import com.dravitro.util.PrintReceiptBottomSheet;
import com.dravitro.util.Services;
import com.dravitro.util.SurveyBottomSheet;
import com.dravitro.util.Utility;
import com.dravitro.wallet.utils.Preferences;
import com.dravitro.wallet.utils.ScreenUtils;
import com.telrovan.mcscan.R;

public class ProximityThankyouFragment extends Fragment implements Handler.Callback,
        ReceiptOptionListener, SurveyEventsListener {

    private static final String TAG = ProximityThankyouFragment.class.getSimpleName();
    private TextView txtDate;
    private TextView txtTime;
    private TextView txtRate;
    private TextView tvPrintError;
    private TextView tvReceiptTitle;
    private TextView txtSavings;
    /**
     * Used only for the delayed finish, so clearing it never discards receipt messages queued on
     * handler.
     */
    private Handler closeHandler;
    private ScreenSaverOverlay screenSaverOverlay;
    private View baseView;
    private ProgressDialog progressDialog;
    /**
     * Carries both posted UI runnables and receipt-result messages, which arrive in handleMessage.
     */
    private Handler handler;
    private String tripId;
    /**
     * Set by the email and print clicks, and picks the email or print wording for the error text.
     */
    private boolean isEmailPrinting;
    private PrintReceiptBottomSheet printReceiptBottomSheet;
    private SurveyBottomSheet surveyBottomSheet;
    private TextView surveyInMenuInfoMessage;
    /**
     * Stops showAnimation from adding a second overlay; freeUp resets it.
     */
    private boolean animationRunning;

    public ProximityThankyouFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        baseView = inflater.inflate(R.layout.fragment_proximity_thank_you, container, false);
        RelativeLayout rootScreenSaver = (RelativeLayout) baseView.findViewById(R.id.rootScreenSaver);
        rootScreenSaver.setBackgroundColor(Color.parseColor("#32CD32"));
        closeHandler = new Handler();
        // Created during onCreateView on the main thread, so it uses the main looper and its
        // callbacks may touch views.
        handler = new Handler(this);
        animationRunning = false;
        findViews(baseView);
        showTotal();
        startAnimation();
        closeProximityActivity();
        AXAAnalytics.logEvent("mobile_payment", "thank_you_screen", null);
        showPrintDialog();
        // This removes the finish scheduled just above and schedules it again, so only one delayed
        // finish is pending.
        showSeeReceiptsInTransactionHistory();
        // Read after the preference thread has started, but the bottom sheet reads tripId only in
        // a runnable posted to the main thread, and that runnable runs after this method returns.
        tripId = ((ProximityFlow) getActivity()).getTripId();
        showSurveyLabel(AppSettings.getInstance().isSurveyAvailable(getActivity()));
        AXAAnalytics.uploadScreenshot(getActivity(), "Mobile Payment Thank You Screen");
        return baseView;
    }

    private void showPrintDialog() {

        // Guards against stacking a second receipt sheet over one already open.
        if (printReceiptBottomSheet != null && printReceiptBottomSheet.isShowing()) {
            Logger.logError(TAG, "Already showing Bottom Sheet");
            return;
        }

        // Preferences are read off the main thread, and every UI step is then posted back through
        // handler.
        new Thread(() -> {

            boolean isPrintReceiptAvailable = Preferences.isPrintReceiptAvailable(getActivity());
            boolean isEmailReceiptAvailable = Preferences.isEmailReceiptAvailable(getActivity());
            Logger.logInfo(TAG, " isPrintReceiptAvailable:: " + isPrintReceiptAvailable +
                    ", isEmailReceiptAvailable:: " + isEmailReceiptAvailable);

            if (!isPrintReceiptAvailable && !isEmailReceiptAvailable) {
                Logger.logError(TAG, "Print Receipt && Email Receipt Not available...");
                // With no receipt option to offer, the screen moves straight on to the survey.
                handler.post(this::showSurveyBottomSheet);
            } else {
                // Called on the worker thread, and safe there because showPrintBottomSheet only
                // posts to handler.
                showPrintBottomSheet(isPrintReceiptAvailable, isEmailReceiptAvailable);
            }

        }).start();
    }

    private void showPrintBottomSheet(boolean isPrintReceiptAvailable, boolean isEmailReceiptAvailable) {
        handler.post(() -> {
            Logger.logInfo(TAG, "Showing Print Bottom Sheet");
            printReceiptBottomSheet = new PrintReceiptBottomSheet(getActivity(),
                    this);
            printReceiptBottomSheet.showEmailOption(isEmailReceiptAvailable);
            printReceiptBottomSheet.showPrintOption(isPrintReceiptAvailable);
            // A null trip ID reaches the sheet as an empty string.
            printReceiptBottomSheet.setTripID(tripId != null ? tripId : "");
            printReceiptBottomSheet.openBottomSheet();
        });
    }

    /**
     * Checks run in this order: context, survey pin, survey setting, sheet already open. The menu
     * label is hidden when the pin or the survey setting is missing.
     */
    private void showSurveyBottomSheet() {
        if (this.getActivity() == null) {
            Logger.logError(TAG, "Null Context while showing Bottom Sheet!");
            return;
        }

        if (!Preferences.isPinAvailable()) {
            Logger.logInfo(TAG, "No Survey Pin Available from Service");
            showSurveyLabel(false);
            return;
        }

        if (!AppSettings.getInstance().isSurveyAvailable(getActivity())) {
            showSurveyLabel(false);
            Logger.logInfo(TAG, "Survey Not Available");
            return;
        }

        if (surveyBottomSheet != null && surveyBottomSheet.isShowing()) {
            Logger.logError(TAG, "Already showing surveyBottomSheet");
            return;
        }
        showSurveyLabel(true);
        // Callers are already on the main thread, so the post only puts off opening the sheet
        // until the current message has finished.
        handler.post(() -> {
            Logger.logInfo(TAG, "Showing Survey Bottom Sheet!");
            SurveyView surveyView = new SurveyView(getActivity(), this);
            surveyBottomSheet = new SurveyBottomSheet(getActivity(), surveyView);
            surveyBottomSheet.openBottomSheet();
        });
    }

    private void showSurveyLabel(boolean isSurveyAvailable) {
        // Null when the layout has no view with that id, so the call does nothing then.
        if (surveyInMenuInfoMessage != null)
            surveyInMenuInfoMessage.setVisibility(isSurveyAvailable ? View.VISIBLE : View.GONE);
    }

    private void startAnimation() {
        showAnimation(baseView);
        // The overlay only becomes visible here, and it does not move until its first layout pass.
        screenSaverOverlay.setVisibility(View.VISIBLE);
        screenSaverOverlay.startAnimation();
    }

    private void findViews(View view) {
        txtDate = (TextView) view.findViewById(R.id.txt_thankyou_date);
        txtTime = (TextView) view.findViewById(R.id.txt_thankyou_time);
        txtRate = (TextView) view.findViewById(R.id.txt_thankyou_rate);
        txtSavings = (TextView) view.findViewById(R.id.txt_thankyou_savings);
        tvReceiptTitle = view.findViewById(R.id.tvPayPromptTitle);
        tvPrintError = view.findViewById(R.id.tvPrintError);
        // Looks the view up in baseView rather than in the parameter, but the only caller passes
        // baseView.
        surveyInMenuInfoMessage = baseView.findViewById(R.id.surveyInMenuInfoMessage);
    }

    private void showAnimation(View view) {
        if (animationRunning) {
            return;
        }
        animationRunning = true;
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.ll_animation_container);
        // The overlay is created with the fixed logo drawable and added inside the animation
        // container.
        this.screenSaverOverlay = new ScreenSaverOverlay(getActivity(), R.drawable.scan_it_logo_fixed);
        relativeLayout.addView(this.screenSaverOverlay);
    }

    private void showTotal() {
        // The label, the dollar-symbol text and the host intent's "netTotalValue" extra are
        // joined: an extra of "12.50" follows the symbol directly. A missing extra is appended as
        // the text "null".
        String total = getActivity().getResources().getString(R.string.checkout_total)+ getString(R.string.dollar_symbol) + getActivity().getIntent().getStringExtra("netTotalValue");
        String savings = Utility.getSavings(getActivity());
        // Savings of "1.25" are formatted into the thankyou_savings string, while null, empty or
        // "0.00" clears the line.
        if (savings != null && !TextUtils.isEmpty(savings) && !savings.equalsIgnoreCase("0.00")) {
            txtSavings.setText(getActivity().getResources().getString(R.string.thankyou_savings, savings));
        } else {
            txtSavings.setText("");
        }
        txtRate.setText(total);
        txtDate.setText(Utility.getCurrentDate());
        txtTime.setText(Utility.getCurrentTime());
    }

    private void closeProximityActivity() {
        closeHandler.postDelayed(() -> {
            // Skips the finish if the fragment has been removed or the activity is already gone by
            // the time the timeout fires.
            if (isAdded() && getActivity() != null) {
                Intent intent = new Intent();
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        }, Constants.paymentThankYouTimeout());
    }

    private void showSeeReceiptsInTransactionHistory() {
        tvReceiptTitle.setText(getString(R.string.dialog_error_print_receipt_1));
        // The single-argument setTextSize reads the value in sp.
        tvReceiptTitle.setTextSize(14);
        closeHandler.removeCallbacksAndMessages(null);
        closeProximityActivity();
    }

    /**
     * Stops the logo loop and drops the pending finish and any queued handler work, so no runnable
     * fires against a destroyed view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (screenSaverOverlay != null) {
            screenSaverOverlay.stopAnimation();
        }
        if (closeHandler != null) {
            closeHandler.removeCallbacksAndMessages(null);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void showReceiptTitle(boolean show) {
        tvReceiptTitle.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void showErrorTv(boolean show) {
        tvPrintError.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * The wording depends on isEmailPrinting, and the title is reset to the transaction-history
     * hint.
     */
    void showPrintErrorMessage() {
        showReceiptTitle(true);
        showErrorTv(true);
        tvPrintError.setText(getString(isEmailPrinting ? R.string.dialog_error_email_receipt
                : R.string.dialog_error_print_receipt));
        tvReceiptTitle.setText(getString(R.string.dialog_error_print_receipt_1));
        Utility.tagEvent("mobile_payment", "mobile_receipt", "ERROR");
    }


    /**
     * Returns true when the screen or activity is gone, after freeing resources, so nothing is
     * shown; otherwise it returns false. Real results hide the progress dialog, open the survey,
     * then sort the outcome.
     */
    @Override
    public boolean handleMessage(Message msg) {

        if (isDetached() || isHidden()) {
            Logger.logError(TAG, "Screen already Closed");
            freeUp();
            return true;
        }

        if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing()) {
            Logger.logError(TAG, "Activity already Closed");
            freeUp();
            return true;
        }

        Utility.hidePD(progressDialog);
        showSurveyBottomSheet();

        // sendEmptyMessage(1) from the missing trip ID or missing email paths carries a null obj,
        // so it lands in this first branch.
        if (msg == null || msg.obj == null) {
            showPrintErrorMessage();
            AXAAnalytics.logEvent("mobile_payment", "print_receipt_failure", null);
        } else if (msg.what == 1) {
            showPrintErrorMessage();
            AXAAnalytics.logEvent("mobile_payment", "print_receipt_failure", null);
        } else if (msg.obj instanceof PrintReceiptObject) {
            Logger.logDebug(TAG, "Printing Success...");
            AXAAnalytics.logEvent("mobile_payment", "print_receipt_success", null);
        }

        return false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        freeUp();
    }

    /**
     * Called from onDetach and from the closed-screen bail-outs in handleMessage. A sheet is
     * released only if it is showing, and exceptions are logged so teardown keeps going.
     */
    private void freeUp() {
        try {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            if (printReceiptBottomSheet != null && printReceiptBottomSheet.isShowing()) {
                printReceiptBottomSheet.hideBottomSheet();
                printReceiptBottomSheet = null;
            }
            if (surveyBottomSheet != null && surveyBottomSheet.isShowing()) {
                surveyBottomSheet.hideBottomSheet();
                surveyBottomSheet = null;
            }
            Utility.hidePD(progressDialog);
            animationRunning = false;
        } catch (Exception e) {
            Logger.logError(TAG, "Error " + e.getMessage());
        }
    }

    @Override
    public void onEmailOnlyClick() {
        // The flag is set first so a failure message later picks the email wording.
        isEmailPrinting = true;
        printReceiptBottomSheet.hideBottomSheet();
        progressDialog = Utility.showPD(getActivity(), getActivity().getString(R.string.dialog_emailing_receipt));
        startEmailPrinting();
    }

    @Override
    public void onPrintOnlyClick() {
        isEmailPrinting = false;
        printReceiptBottomSheet.hideBottomSheet();
        progressDialog = Utility.showPD(getActivity(), getActivity().getString(R.string.dialog_printing_receipt));
        // A missing or empty trip ID sends message 1, which takes the failure path in
        // handleMessage; that path also hides the progress dialog and opens the survey.
        if (tripId != null && !tripId.isEmpty()) {
            Services.printReceiptService(getActivity(), handler, tripId, null);
        } else {
            Logger.logError(TAG, "Trip ID returned Empty.");
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onNoReceiptClick() {
        // Skips any receipt work and goes straight to the survey.
        isEmailPrinting = false;
        printReceiptBottomSheet.hideBottomSheet();
        showSurveyBottomSheet();
    }

    private void startEmailPrinting() {
        // The stored email is read off the main thread. A missing email or trip ID sends message
        // 1, which shows the email error text because isEmailPrinting is true.
        new Thread(() -> {
            String loginRadiusEmail = Preferences.getEmaiID(getActivity());
            if (loginRadiusEmail != null && !loginRadiusEmail.isEmpty()) {
                if (tripId != null && !tripId.isEmpty()) {
                    Logger.logInfo(TAG, "Email send service started...");
                    Services.printReceiptService(getActivity(), handler, tripId, loginRadiusEmail);
                } else {
                    Logger.logError(TAG, "Trip ID returned Empty.");
                    handler.sendEmptyMessage(1);
                }
            } else {
                Logger.logError(TAG, "Login Radius Email returned Empty.");
                handler.sendEmptyMessage(1);
            }
        }).start();
    }


    @Override
    public void onTakeSurveyClick(String url) {
        Logger.logInfo(TAG, "onTakeSurveyClick. opening " + url);
        ScreenUtils.openLinkInOutsideBrowser(getActivity(), url);
    }

    @Override
    public void onCancelSurveyClick() {
        Logger.logInfo(TAG, "onCancelSurveyClick");
        // Only hides the sheet and keeps the reference, so the isShowing check in
        // showSurveyBottomSheet still lets it open again.
        surveyBottomSheet.hideBottomSheet();
    }
}
