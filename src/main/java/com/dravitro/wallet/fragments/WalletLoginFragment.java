/*
 * Shows the wallet email and password login form and turns its button taps into calls on the
 * hosting WalletMainActivity. onCreateView inflates and wires the views, then shows or hides the
 * Touch ID checkbox and the extra buttons depending on whether the activity is in checkout or
 * transaction history mode. onClick is guarded by the startedLoading flag: the login branch checks
 * the input and connectivity, locks the form, stores the credentials on the activity and asks it
 * to check user migration. The other branches hand off to the activity and schedule the guard to
 * clear. setAccountDeletedError logs out, clears the stored login preferences and shows a single
 * static WalletDialog.
 */
package com.dravitro.wallet.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.util.FontUtils;
import com.dravitro.util.GenericDialogs;
import com.dravitro.util.Logger;
import com.dravitro.util.ShortcutUtils;
import com.dravitro.util.Utility;
import com.dravitro.wallet.activities.WalletMainActivity;
import com.dravitro.wallet.dialogs.WalletDialog;
import com.dravitro.wallet.objects.SecureEditText;
import com.dravitro.wallet.utils.Preferences;
import com.dravitro.wallet.utils.WalletUtils;
import com.loginradius.androidsdk.helper.ErrorResponse;
import com.loginradius.androidsdk.resource.LoginUtil;
import com.telrovan.mcscan.R;

public class WalletLoginFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener
{

	/**
	 * Tag passed to every Logger call in this class.
	 */
	private static final String TAG = "WalletVerifyPinFragment";

	/**
	 * Cast from getActivity() in onCreateView and cast again inside the deleted-account dialog
	 * callback; nearly every action is delegated to it.
	 */
	private WalletMainActivity walletMainActivity;

	private View root;

	SecureEditText edtEmailAddress;

	SecureEditText edtPassword;

	Button btnLogin;

	Button btnForgotPass;

	Button btnSkipWallet;

	TextView txtErrorInfo;

	TextView txtLoginInfo;

	CheckBox checkBox;

	LinearLayout error_ll;

	private LinearLayout loginRoot;

	private Button btnPayRegister;
	private Button btnCreateWallet;

	/**
	 * Set to true by onClick once it passes its guard, and cleared only by resetLoading or
	 * resetLoadingImmediate; while it is true, every click is logged and ignored.
	 */
	private boolean startedLoading;

	/**
	 * Assigned only in onCreateView, so resetLoading must not run before the view has been
	 * created.
	 */
	private Handler handler;

	/**
	 * Static, so it is shared by all instances; showWalletDeletedDialog dismisses the previous
	 * dialog before replacing it, keeping at most one such dialog open from this class.
	 */
	private static WalletDialog walletDialog;
	
	/**
	 * Clears the guard after 1000 ms, so taps within that second are still ignored; a double tap
	 * on Forgot password therefore loads that screen only once.
	 */
	public void resetLoading()
	{
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				startedLoading = false;
			}
		}, 1000);
	}
	
	/**
	 * Clears the guard with no delay.
	 */
	public void resetLoadingImmediate()
	{
		startedLoading = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Retaining the instance keeps fields such as startedLoading and walletMainActivity across
		// configuration changes, while the views are rebuilt here each time.
		setRetainInstance(true);
		walletMainActivity = (WalletMainActivity) getActivity();
		
		handler = new Handler();

		root = inflater.inflate(R.layout.fragment_wallet_login, null);

		initViews(root);
		Utility.setupUI(root, getActivity());
		setFonts();
		// Reset on every view creation so a retained instance that was still locked does not come
		// back with dead buttons.
		startedLoading = false;
		walletMainActivity.setUpWalletActionBar(true, getString(R.string.wallet_title_loginpass), false);
		WalletUtils.toggleSetupTouchID(getActivity(), checkBox, walletMainActivity.getSessionTokenExpired(), walletMainActivity.isInCheckout());
		btnPayRegister.setVisibility(walletMainActivity.isInCheckout() ? View.VISIBLE : View.GONE);
		// Create wallet shows only when none of isGL, checkout or transaction history applies.
		btnCreateWallet.setVisibility(Utility.isGL() || walletMainActivity.isInCheckout() || walletMainActivity.isInTransactionHsitory() ? View.GONE : View.VISIBLE);

		// The normal event is always logged; checkout and transaction history each add their own
		// event and hide the Touch ID checkbox.
		AXAAnalytics.logEvent("wallet_email_login", "wallet_email_login_normal", null);
		AXAAnalytics.uploadScreenshot(getActivity(), "Wallet Login Email Password Screen");
		if (walletMainActivity.isInCheckout())
		{
			AXAAnalytics.logEvent("wallet_email_login", "wallet_email_login_checkout", null);
			hideTouchID();
		}	
		if (walletMainActivity.isInTransactionHsitory())
		{
			AXAAnalytics.logEvent("wallet_email_login", "wallet_email_login_transaction_history", null);
			hideTouchID();
		}	
		return root;
	}

	void hideTouchID() {
		if (checkBox != null)
		{
			checkBox.setVisibility(View.GONE);
		}		
	}

	/**
	 * @param touchIDEnabled
	 */
	public void resetTouchIDChckBox(boolean touchIDEnabled) {
		// setChecked fires onCheckedChanged when the state actually changes, which also writes the
		// choice to the activity.
		checkBox.setChecked(touchIDEnabled);
	}
	
	// when a login request is made
	public void showLoginProgress()
	{
		// simply change the text to "logging in"
		btnLogin.setText(R.string.logging_in);
	}
	
	// when a login response (success or failure) is received
	public void hideLoginProgress()
	{
		// simply change the text to login
		btnLogin.setText(R.string.wallet_button_login);
	}
	
	/**
	 * @param state
	 */
	public void enableFields(boolean state) {
		// Pay at register, Create wallet and the root layouts are left enabled; while a login
		// runs, taps on them are still dropped by the startedLoading guard.
		btnLogin.setEnabled(state);
		edtEmailAddress.setEnabled(state);
		edtPassword.setEnabled(state);
		checkBox.setEnabled(state);
		txtErrorInfo.setEnabled(state);
		btnForgotPass.setEnabled(state);
		btnSkipWallet.setEnabled(state);
	}

	public void clearPasswordField()
	{
		edtPassword.setText(null);
	}
	
	/**
	 * Clearing focus as well as text leaves neither field active after a reset.
	 */
	public void clearFields() {
		edtEmailAddress.setText(null);
		edtPassword.setText(null);
		edtEmailAddress.clearFocus();
		edtPassword.clearFocus();
	}

	public void setFonts() {
		FontUtils.setBoldFont(txtLoginInfo);
		FontUtils.setBoldFont(btnLogin);
		FontUtils.setBoldFont(btnSkipWallet);
		FontUtils.setRegularFont(txtErrorInfo);
		FontUtils.setRegularFont(edtEmailAddress);
		FontUtils.setRegularFont(edtPassword);
	}

	/**
	 * One listener (this) serves every button and both root views; onClick tells them apart by
	 * reference.
	 */
	private void initViews(View root) {
		loginRoot = (LinearLayout) root.findViewById(R.id.loginRoot);
		txtLoginInfo = (TextView) root.findViewById(R.id.text_login_info);
		txtErrorInfo = (TextView) root.findViewById(R.id.text_error_info);
		edtEmailAddress = (SecureEditText) root.findViewById(R.id.edit_email_address);
		edtPassword = (SecureEditText) root.findViewById(R.id.edit_password);
		checkBox = (CheckBox) root.findViewById(R.id.checkbox_set_touch_id);
		btnSkipWallet = (Button) root.findViewById(R.id.button_skip_step);
		btnLogin = (Button) root.findViewById(R.id.button_login);
		btnForgotPass = (Button) root.findViewById(R.id.button_forgot_password);
		btnPayRegister = (Button) root.findViewById(R.id.button_pay_at_register);
		btnCreateWallet = (Button) root.findViewById(R.id.button_create_wallet);
		error_ll = (LinearLayout) root.findViewById(R.id.error_layout);

		loginRoot.setOnClickListener(this);
		btnSkipWallet.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		btnForgotPass.setOnClickListener(this);
		checkBox.setOnCheckedChangeListener(this);
		root.setOnClickListener(this);
		btnPayRegister.setOnClickListener(this);
		btnCreateWallet.setOnClickListener(this);


		// With isEnabled false, showLoginError takes its inline branch, so the error text is
		// emptied and the error layout starts out GONE.
		showLoginError(false, null);
	}

	private boolean areFieldsEmpty(String email, String password) {
		return ((TextUtils.isEmpty(email)) || (TextUtils.isEmpty(password)));
	}

	public void setLoginButtonText(String buttonText) {
		btnLogin.setText(buttonText);
	}

	/**
	 * When isGL is false and an error is to be shown, it appears in an alert dialog and the inline
	 * panel is left as it was. Hiding (isEnabled false) always goes to the inline panel, as does
	 * showing when isGL is true.
	 */
	public void showLoginError(boolean isEnabled, String errorMsg) {
		if (!Utility.isGL() && isEnabled)
		{
			GenericDialogs.showAlertDialog(getActivity(), null, errorMsg);
		}
		else
		{
			txtErrorInfo.setText(errorMsg);
			error_ll.setVisibility((isEnabled ? View.VISIBLE : View.GONE));
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton chckBox, boolean checked) {
		// remember the touch ID choice whenever the checkbox changes state
		walletMainActivity.setTouchIDCheckd(checked);
	}

	/**
	 * The flag is set before the branches run; each non-login branch and each failed login check
	 * schedules resetLoading. A login that passes its checks leaves the flag set and the fields
	 * disabled, so resetLoading or resetLoadingImmediate, enableFields(true) and hideLoginProgress
	 * are needed to restore the form afterwards.
	 */
	@Override
	public void onClick(View view) {

		// ignore clicks while a previous click is still being handled
		if (startedLoading)
		{
			Logger.logError(TAG, "Wallet Login already running");
			return;
		}
		
		// were going to start a process, hide keyboard
		Utility.hideKeyBoard(getActivity() ,new Handler());
		
		startedLoading = true;
		
		if (view == btnLogin)
		{
			// clean errors
			showLoginError(false, null);

			String emailAddress = edtEmailAddress.getText().toString();
			String password = edtPassword.getText().toString();

			// first check empty
			if (areFieldsEmpty(emailAddress, password))
			{
				// neither username nor password can be empty
				showLoginError(true, getString(R.string.wallet_error_no_credentials));
				resetLoading();
				return;
			}

			// now check email format validity
			if (!Utility.isValidEmail(emailAddress))
			{
				// A bad email format shows the same message as empty fields and also clears the
				// password.
				showLoginError(true, getString(R.string.wallet_error_no_credentials));
				edtPassword.setText(null);
				resetLoading();
				return;
			}

			// Connectivity is checked only after both input checks pass, so invalid input is
			// reported even when offline.
			if (!Utility.isAnyNetworkConnected(getActivity()))
			{
				GenericDialogs.showAlertDialog(getActivity(), getActivity().getString(R.string.dialog_title_oops), getActivity().getString(R.string.dialog_no_internet_message));
				AXAAnalytics.logEvent("connection_error", "internet_connection_alert", null);
				resetLoading();
				return;
			}

			// disable the input fields and show button busy
			enableFields(false);
			// Locking the fields and changing the button text before the request tells the user a
			// login is in progress.
			showLoginProgress();

			// The credentials are stored on the activity before checkUserMigration is called.
			walletMainActivity.setUserEmailAddress(emailAddress);
			walletMainActivity.setUserPassword(password);

			// get migration data (2 = login mode)
			walletMainActivity.checkUserMigration(2, emailAddress);

		}
		else if (view == btnForgotPass)
		{
			// 8 = forgot password screen
			walletMainActivity.loadFragment(8, true, null);
			showLoginError(false, null);
			resetLoading();
		}
		else if (view == btnSkipWallet)
		{
			// hide keyboard
			Utility.hideKeyBoard(getActivity());
			walletMainActivity.skipSetup();
			showLoginError(false, null);
			resetLoading();
		}
		else if(view == loginRoot)
		{
			Utility.hideKeyBoard(getActivity(), handler);
			resetLoading();
		}
		else if (view == btnPayRegister)
		{
			walletMainActivity.showNeverMindAlert();
			resetLoading();
		}
		if (view == btnCreateWallet)
		{
			// 1 = sign up screen
			walletMainActivity.loadFragment(1, true, null);
			resetLoading();
		}
	}

	/**
	 * Starts the manual login flow.
	 */
	public void startLogin() {
		// When the Touch ID choice is set, type 101 is set on the activity before the login flow
		// starts.
		if (walletMainActivity.isTouchIDCheckd())
		{
			((WalletMainActivity) getActivity()).setType(101);
		}
		Logger.logInfo(TAG, "Started Login Screen Flow");
		walletMainActivity.startLoginFlow();
		Utility.tagEvent("wallet_login", "wallet_login_userpass", "BUTTON_TAP");
	}

	/**
	 * A null storedEmail only clears the error text. Otherwise it logs out with the stored access
	 * token, clears the login preferences, and shows storedEmail as the dialog message.
	 */
	public void setAccountDeletedError(String storedEmail) {
		if (storedEmail == null)
		{
			txtErrorInfo.setText("");
		}
		else
		{
			String accessToken = Preferences.getAccessToken(getActivity());
			Logger.logError(TAG, "LR access token present : " + (accessToken != null));
			final LoginUtil loginUtil = new LoginUtil(getActivity());
			Logger.logError(TAG, "Trying to logout");
			loginUtil.logout(accessToken, new LoginUtil.LogoutCallBack() {

				@Override
				public void Response(Boolean isSuccess, Boolean isFailed, ErrorResponse errorResponse) {
					// isSuccess and isFailed are unboxed from Boolean; errorResponse is read only
					// on the failure path.
					if (isSuccess)
					{
						Logger.logError(TAG, "Logged out successfully.");
					}
					if (isFailed)
					{
						Logger.logError(TAG, "LR Logging out Failed..." + errorResponse.getDescription());
					}
				}
			});

			// These run right after logout is requested, not in its callback, so the preferences
			// are cleared whatever the logout result.
			Preferences.setLRLoginData(getActivity(), null);
			Preferences.setCustomerExists(getActivity(), false);
			Preferences.setTouchIDEnabled(getActivity(), false);

			showWalletDeletedDialog(getActivity(), null, storedEmail, R.string.dialog_ok, false);
		}
	}

	/**
	 * The Handler passed to WalletDialog dismisses the static dialog, calls walletBack on the
	 * activity and removes the transaction history shortcut. showSkip sets whether the dialog can
	 * be cancelled, and any exception while building or showing it is logged and swallowed.
	 */
	public void showWalletDeletedDialog(final Context context, String title, String msg, int okayBtnStringId, boolean showSkip) {

		try {

			if (walletDialog != null)
			{
				walletDialog.dismiss();
			}
			
			walletDialog = new WalletDialog(context, title, msg, context.getString(okayBtnStringId), null, new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					walletDialog.dismiss();
					Logger.logError(TAG, "Account delete alert shown");
					// Reading the activity again here makes walletBack go to the activity attached
					// when the message is handled, which on a retained instance may differ from
					// the one cached in onCreateView.
					walletMainActivity = (WalletMainActivity) getActivity();
					walletMainActivity.walletBack();
					ShortcutUtils.removeShortCut(context, context.getString(R.string.shortcut_transaction_history_id));
					return false;
				}
			}));
			walletDialog.setCancelable(showSkip);
			walletDialog.show();
		}
		catch (Exception exception)
		{
			Logger.logError(TAG, "One Button Alert Exception");
		}
	
	
	}
}
