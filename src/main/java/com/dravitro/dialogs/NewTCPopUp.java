/*
 * A non-cancelable dialog fragment that shows terms and conditions loaded asynchronously and
 * reports the user's answer to a NewTCPopUpCallback. Two accepted flags, set by the caller, decide
 * whether the ScanIT terms, the brand terms or neither are current. setTC starts the load through
 * Utility.getNewScanItTC, and onDataRead posts the returned HTML to the main thread. Scrolling to
 * the bottom ticks the agree box, and the box's listener enables the agree button. The send-email
 * and no-email buttons share one guard, so only the first of them is forwarded until the dialog is
 * dismissed.
 */
package com.dravitro.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravitro.interfaces.NewTCPopUpCallback;
import com.dravitro.interfaces.StringCallbackInterface;
import com.dravitro.util.Logger;
import com.dravitro.util.ScrollViewExt;
import com.dravitro.util.ScrollViewListener;
import com.dravitro.util.Utility;
import com.telrovan.mcscan.R;

public class NewTCPopUp extends DialogFragment implements View.OnClickListener, ScrollViewListener, StringCallbackInterface {


    /**
     * Log tag used by the email tap guards.
     */
    public static final String TAG = "MenuFragment";
    private RelativeLayout newTCMainLayout;
    private NewTCPopUpCallback newTCPopUpCallback;
    private TextView tvTcEmailInfo, newTcTv, tvTitleMessage;
    private Button btnAgree;
    private LinearLayout newTCEmailLayout;
    private CheckBox chckIAgree;
    /**
     * Shared guard for both email buttons: once either forwards a tap, both are ignored until
     * onDismiss or a new onCreateView resets it.
     */
    private boolean emailOrNoEmailTapped;
    private Handler handler;
    private ScrollViewExt scrollViewExt;
    /**
     * Set by the caller before showing or refreshing; setPopupType reads these two flags to choose
     * which terms to load.
     */
    private boolean scanITPopupAccepted;
    private boolean brandPopupAccepted;

    public boolean isScanITPopupAccepted() {
        return scanITPopupAccepted;
    }

    public boolean isBrandPopupAccepted() {
        return brandPopupAccepted;
    }

    public void setScanITPopupAccepted(boolean scanITPopupAccepted) {
        this.scanITPopupAccepted = scanITPopupAccepted;
    }

    public void setBrandPopupAccepted(boolean brandPopupAccepted) {
        this.brandPopupAccepted = brandPopupAccepted;
    }

    /**
     * Chosen by setPopupType and passed both to the loader and to the agree and decline callbacks,
     * so the callback knows which terms were answered.
     */
    private NewTCPopUpCallback.PopupType popupType;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Back presses cannot close the dialog, so it ends only through the buttons and the
        // callback.
        setCancelable(false);
        View view = inflater.inflate(R.layout.tc_new_popup, container, false);

        final Button btnDecline = (Button) view.findViewById(R.id.btnDecline);
        Button btnSendEmail = (Button) view.findViewById(R.id.btnSendEmail);
        Button btnNoEmail = (Button) view.findViewById(R.id.btnNoEmail);
        newTcTv = (TextView) view.findViewById(R.id.newTcTv);
        btnAgree = (Button) view.findViewById(R.id.btnAgree);
        tvTcEmailInfo = (TextView) view.findViewById(R.id.tvTcEmailInfo);
        tvTitleMessage = (TextView) view.findViewById(R.id.tvTitleMessage);
        newTCEmailLayout = (LinearLayout) view.findViewById(R.id.newTCEmailLayout);
        newTCMainLayout = (RelativeLayout) view.findViewById(R.id.newTCMainLayout);
        scrollViewExt = (ScrollViewExt) view.findViewById(R.id.tc_scrollview);
        chckIAgree = view.findViewById(R.id.chckIAgree);

        btnAgree.setOnClickListener(this);
        btnDecline.setOnClickListener(this);
        btnSendEmail.setOnClickListener(this);
        btnNoEmail.setOnClickListener(this);

        // Transparent window background so only the layout's own shape is drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Main-looper handler lets onDataRead update the text view from whatever thread delivers
        // the result; onDismiss clears its pending posts.
        handler = new Handler(Looper.getMainLooper());

        // The popup type must be chosen first, because setTC reads it for both the title and the
        // load request.
        setPopupType();

        setTC();

        setDisplayData();

        // Each new view starts with the email section hidden and both email buttons live again.
        showEmailLayout(false);
        emailOrNoEmailTapped = false;

        //Helps to link anchor object to activate in textview
        newTcTv.setMovementMethod(LinkMovementMethod.getInstance());

        // A checked box enables the agree button and an unchecked one disables it, whether the
        // change came from the user or from onScrollChanged.
        chckIAgree.setOnCheckedChangeListener((compoundButton, isChecked) -> enableAgreeBtn(isChecked));

        if (popupType == NewTCPopUpCallback.PopupType.BannerPopup) {
            tvTitleMessage.setText(R.string.title_brand_tc);
        }
        return view;
    }

    /**
     * setChecked fires the checkbox listener, so this also updates the agree button.
     */
    public void setAgreeCheckbox(boolean agreeCheckbox) {
        chckIAgree.setChecked(agreeCheckbox);
    }

    void setDisplayData() {
        scrollViewExt.setScrollViewListener(this);
    }

    //Set the required parameters.
    public void setCallback(final NewTCPopUpCallback newTCPopUpCallback) {
        this.newTCPopUpCallback = newTCPopUpCallback;
    }

    public void showEmailLayout(boolean isShow) {
        newTCEmailLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void showMainLayout(boolean isShow) {
        newTCMainLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void setMaskedEmail(String email) {
        final String maskedEmail = Utility.getMaskedEmail(email);
        // The message is the tc_email_msg string, a newline, then the masked address.
        String emailMsg = getString(R.string.tc_email_msg) + "\n" + maskedEmail;
        tvTcEmailInfo.setText(emailMsg);
    }

    /**
     * Reloads the T&C and scrolls back to the top.
     */
    public void refreshData() {
        // The type is recomputed from the current flags, so once ScanIT is marked accepted a
        // refresh switches to the brand terms.
        setPopupType();
        setTC();

        // Smooth scrolling is turned off around fullScroll so the jump to the top is immediate,
        // then turned back on.
        scrollViewExt.setSmoothScrollingEnabled(false);
        scrollViewExt.fullScroll(View.FOCUS_UP);
        scrollViewExt.setSmoothScrollingEnabled(true);
    }

    /**
     * This method enable the agree button if agree checkbox is selected.
     */
    public void enableAgreeBtn(boolean check) {
        // The background drawable is swapped along with the enabled state so the button also looks
        // disabled.
        btnAgree.setBackground(getResources().getDrawable(check ? R.drawable.enabled_agree_button : R.drawable.disabled_agree_button));
        btnAgree.setEnabled(check);
    }

    /**
     * Traced cases: neither accepted gives ScanITPopup, only brand accepted gives ScanITPopup,
     * only ScanIT accepted gives BannerPopup, both accepted gives NONE, so the ScanIT terms always
     * come before the brand terms.
     */
    private void setPopupType() {
        if (!isScanITPopupAccepted() && !isBrandPopupAccepted()) {
            popupType = NewTCPopUpCallback.PopupType.ScanITPopup;
        } else if (!isScanITPopupAccepted()) {
            popupType = NewTCPopUpCallback.PopupType.ScanITPopup;
        } else if (!isBrandPopupAccepted()) {
            popupType = NewTCPopUpCallback.PopupType.BannerPopup;
        }else {
            popupType = NewTCPopUpCallback.PopupType.NONE;
        }
    }

    //The dialog is created here, so its title feature and animation are set in this life cycle method
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        // Touches outside the dialog do not close it either.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnDecline:
                // Agree and decline are forwarded with the current popup type and do not close the
                // dialog here; onClick relies on setCallback having been called first.
                newTCPopUpCallback.onDeclineTap(popupType);
                break;
            case R.id.btnAgree:
                newTCPopUpCallback.onAgreeTap(popupType);
                break;
            case R.id.btnSendEmail:
                sendEmailTap();
                break;
            case R.id.btnNoEmail:
                noEmailTap();
                break;
        }
    }

    private void noEmailTap() {
        if (emailOrNoEmailTapped) {
            Logger.logError(TAG, "No Email Already Tapped.");
            return;
        }
        emailOrNoEmailTapped = true;
        newTCPopUpCallback.onNotNowTap();
    }

    /**
     * This method is for Send Email TAP click on popup
     */
    private void sendEmailTap() {
        if (emailOrNoEmailTapped) {
            Logger.logError(TAG, "Email Already Tapped.");
            return;
        }
        emailOrNoEmailTapped = true;
        newTCPopUpCallback.onSendEmailTap();
    }

    /**
     * This method is for dismiss popup
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Resetting the guard re-arms the email buttons, and removing pending posts keeps a late
        // load result from being applied after the dialog closes.
        emailOrNoEmailTapped = false;
        handler.removeCallbacksAndMessages(null);
    }

    private void setTC() {
        // Default title, replaced by the brand title for the BannerPopup type.
        tvTitleMessage.setText(R.string.app_terms_conditions);

        if (popupType == NewTCPopUpCallback.PopupType.BannerPopup) {
            tvTitleMessage.setText(R.string.title_brand_tc);
        }

        // This fragment is passed as the StringCallbackInterface, so the loaded text arrives in
        // onDataRead.
        Utility.getNewScanItTC(getActivity(), "gl", this, popupType);
    }

    @Override
    public void onScrollChanged(final ScrollViewExt scrollView, final int x, final int y, final int oldX, final int oldY) {
        View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
        // The gap between the last child's bottom and the visible bottom edge; for example, bottom
        // 2000, height 800 and scrollY 1200 give 0, which counts as reaching the end.
        int diff = (view.getBottom() - (scrollView.getHeight() + scrollView
                .getScrollY()));
        if (diff <= 0) {
            // This only ever ticks the box and never unticks it.
            setAgreeCheckbox(true);
        }
    }

    @Override
    public void onDataRead(String result) {

        // Posted to the main looper because the view may only be changed on the UI thread.
        handler.post(() -> Utility.setHtmlInTextView(newTcTv, result));
    }
}
