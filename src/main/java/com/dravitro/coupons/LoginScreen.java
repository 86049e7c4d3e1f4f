/*
 * Collects a user name and password for coupon sign-in and passes them to a
 * UserRegistrationListener, which also hears when the screen is closed. Taps on the close, login,
 * terms and privacy views, and on the panel itself, all reach one onClick that switches on the
 * view id. The terms and privacy links open an InstructionsView in the activity's parent
 * container. The soft keyboard is hidden after closing, logging in or tapping elsewhere.
 */
package com.dravitro.coupons;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.customViews.CustomTextView;
import com.dravitro.interfaces.UserRegistrationListener;
import com.dravitro.util.GenericDialogs;
import com.dravitro.util.Utility;
import com.telrovan.mcscan.R;

public class LoginScreen extends LinearLayout implements View.OnClickListener {

    private EditText userName;
    private EditText password;
    private Button registerBtn;
    private ImageView logo;
    private CustomTextView termsofuse;
    private CustomTextView privacypolicy;
    private ImageView closeBtn;
    private Context context;
    private UserRegistrationListener userRegistrationListener;

    /**
     * Neither inflates the layout nor sets the listener, so initializeLayout must be called before
     * the fields or buttons are used.
     */
    public LoginScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

    }

    public LoginScreen(Context context, UserRegistrationListener userRegistrationListener) {
        super(context);
        this.context = context;
        this.userRegistrationListener = userRegistrationListener;
        initializeLayout();

    }

    public void initializeLayout() {
        // Inflating with this as root attaches the views here and returns this panel, so the later
        // lookups on this find the same views.
        View view = ((Activity) context).getLayoutInflater().inflate(
                R.layout.loginscreen, this);
        userName = (EditText) view.findViewById(R.id.userid);
        password = (EditText) findViewById(R.id.password);
        registerBtn = (Button) findViewById(R.id.registerbtn);
        closeBtn = (ImageView) findViewById(R.id.login_closebtn);
        termsofuse = (CustomTextView) findViewById(R.id.termsofuse);
        privacypolicy = (CustomTextView) findViewById(R.id.privacypolicy);
        logo = (ImageView) findViewById(R.id.ss_logo);
        logo.setImageResource(R.drawable.g_logo);
        closeBtn.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        termsofuse.setOnClickListener(this);
        privacypolicy.setOnClickListener(this);
        // Registering the panel itself sends background taps to the default branch, which hides
        // the keyboard.
        view.setOnClickListener(this);
        clearFields();
        AXAAnalytics.logEvent("coupons", "coupons_login_screen_open", null);
    }

    public void hideMe() {
        this.setVisibility(View.GONE);
    }

    public void showMe() {
        this.setVisibility(View.VISIBLE);

    }

    public boolean amIHidden() {
        // Counts both GONE and INVISIBLE as hidden.
        return ((LoginScreen.this.getVisibility() == View.GONE) || (LoginScreen.this.getVisibility() == View.INVISIBLE));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_closebtn:
                if (userRegistrationListener != null) {
                    // The callback always gets null here.
                    userRegistrationListener.closeBtnCallback(null);
                }
                closeSoftKeyPad();
                // Clearing before hiding means the next showMe starts with empty fields.
                clearFields();
                hideMe();
                AXAAnalytics.logEvent("coupons", "coupons_login_screen_close", null);
                break;
            case R.id.registerbtn:
                Log.d("TAG", "onClick: register btn clicked");
                // Both fields must be non-blank after trimming: " bob " with "pw" logs in as "bob"
                // and "pw", while a whitespace-only password shows the alert instead.
                if ((userName.getText() == null || password.getText() == null)
                        || (TextUtils.isEmpty(userName.getText().toString().trim()) || TextUtils.isEmpty(password.getText().toString().trim()))) {
                    GenericDialogs.showAlertDialog(context, context.getString(R.string.wallet_alert_button_login), context.getString(R.string.coupons_error_txt), false, false);

                } else if (userRegistrationListener != null) {
                    // Login is handed to the listener, which the layout-inflation constructor does
                    // not set.
                    userRegistrationListener.startUserLogin(userName.getText().toString().trim(), password.getText().toString().trim());
                }
                // Runs whether or not the fields passed the check.
                closeSoftKeyPad();
                AXAAnalytics.logEvent("coupons", "coupons_login_btn_click", null);
                break;
            case R.id.privacypolicy:
                // Each tap adds a fresh InstructionsView to the parent container.
                InstructionsView iv = new InstructionsView(context, false);
                Utility.getParentContainer(context).addView(iv);
                iv.setVisibility(View.VISIBLE);
                AXAAnalytics.logEvent("coupons", "coupons_privacy_policy", null);
                break;
            case R.id.termsofuse:
                InstructionsView iv1 = new InstructionsView(context, true);
                Utility.getParentContainer(context).addView(iv1);
                iv1.setVisibility(View.VISIBLE);
                AXAAnalytics.logEvent("coupons", "coupons_tc", null);
                break;
            default:
                closeSoftKeyPad();
                break;
        }

    }

    private void closeSoftKeyPad() {
        InputMethodManager imm;
        // With no focused view in the activity there is no window token to use, so nothing is
        // hidden.
        View view = ((Activity) context).getCurrentFocus();
        if (view != null) {
            imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Needs initializeLayout to have run; unlike clearPassword it does not check for null.
     */
    public void clearFields() {
        userName.setText("");
        password.setText("");
    }

    public void clearPassword() {
        if (password != null) {
            password.setText("");
        }
    }
}
