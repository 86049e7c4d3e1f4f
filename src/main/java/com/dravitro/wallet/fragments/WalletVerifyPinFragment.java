/*
 * Shows a four-digit PIN entry screen for the wallet and sends the entered PIN to the host
 * WalletMainActivity for login. The label, the pay-at-register button and the analytics event all
 * depend on a login type read from the activity when the view is created. Every button click goes
 * through one isPinLoginRunning flag, which resetPinLoggingIn clears 1.5 seconds later. The
 * pay-at-register path starts a 30-second timeout that ends in skipSetup unless a dialog answer
 * cancels it. A static walletDialog is shared by that path, the timeout and the account-deleted
 * alert, and onDestroy clears it.
 */
package com.dravitro.wallet.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.biometric.BiometricUtils;
import com.dravitro.util.GenericDialogs;
import com.dravitro.util.Logger;
import com.dravitro.util.ShortcutUtils;
import com.dravitro.util.Utility;
import com.dravitro.wallet.WalletConstantValues;
import com.dravitro.wallet.activities.WalletMainActivity;
import com.dravitro.wallet.dialogs.WalletDialog;
import com.dravitro.wallet.objects.SecureEditText;
import com.dravitro.wallet.utils.PinEditTextSetup;
import com.dravitro.wallet.utils.Preferences;
import com.dravitro.wallet.utils.WalletUtils;
import com.loginradius.androidsdk.helper.ErrorResponse;
import com.loginradius.androidsdk.resource.LoginUtil;
import com.telrovan.mcscan.R;

/**
 * Fragment for Verifying the 4 digit code 
 */
public class WalletVerifyPinFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	private static final String TAG = "WalletVerifyPinFragment";
	
	private static final int MAX_LENGTH = 1;

	private static FragmentManager fragmentManager;

	private static WalletSetupFragment walletSetupFragment;

	private WalletMainActivity activity;

	/**
	 * Static, so it is shared across instances and lives until onDestroy; each new dialog
	 * dismisses the previous one before replacing it.
	 */
	private static WalletDialog walletDialog;
	/**
	 * Assigned only when the account-deleted alert is confirmed, and cleared in onDestroy.
	 */
	private static WalletMainActivity walletMainActivity;

	Button btnForgotPin, btnPayRegister, btnNext;
	TextView txtEnterPin, txtCheckoutFaster, txtErrorInfo;
	SecureEditText edtP1, edtP2, edtP3, edtP4;
	CheckBox checkBox;
	ImageView imgError;
	InputMethodManager imm;
	/**
	 * Stays 0 until onCreateView resolves it; the deleted-account dialog branches on it later.
	 */
	int loginType = 0;
	/**
	 * Mirrors the touch ID checkbox; on next it picks setType 102 when checked and 0 otherwise.
	 */
	boolean isChecked = false;

	/**
	 * Debounce flag: while true, onClick ignores every button.
	 */
	boolean isPinLoginRunning;
	private Handler handler;

	/**
	 * Clears the debounce flag 1500 ms later on the UI handler, so any tap inside that window is
	 * dropped; the handler is created in onCreateView, so this must run after it.
	 */
	public void resetPinLoggingIn(){
        this.handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                isPinLoginRunning = false;
            }
        }, 1500);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Created on the UI thread, so the runnables posted from toggleTouchID and
		// resetPinLoggingIn run there.
		this.handler = new Handler();
		activity = (WalletMainActivity) getActivity();
		isPinLoginRunning = false;

		View view = inflater.inflate(R.layout.fragment_wallet_verify_pin, null);
		initViews(view);
		Utility.setupUI(view, getActivity());

		// When the activity reports login type 1006, the expire type takes its place as the
		// effective login type.
		if(((WalletMainActivity)getActivity()).getLoginType() == 1006)

			loginType = ((WalletMainActivity)getActivity()).getExpireType();
		else
			loginType = ((WalletMainActivity) getActivity()).getLoginType();
		// Only checkout PIN shows the pay-at-register button and the enter-PIN text; history PIN
		// and every other type hide the button and make the text invisible.
		if(loginType == WalletConstantValues.TYPE_CHECKOUTPIN){
			btnPayRegister.setVisibility(View.VISIBLE);
			txtCheckoutFaster.setText(getString(R.string.wallet_label_verify_pin));
			txtEnterPin.setVisibility(View.VISIBLE);
			AXAAnalytics.logEvent(
					"wallet_pin_login",
					"wallet_pin_login_checkout",
					null);
		}else if(loginType == WalletConstantValues.TYPE_HISTORYPIN){
			btnPayRegister.setVisibility(View.GONE);
			txtCheckoutFaster.setText(getString(R.string.wallet_label_history_pin));
			txtEnterPin.setVisibility(View.INVISIBLE);
			AXAAnalytics.logEvent(
					"wallet_pin_login",
					"wallet_pin_login_transaction_history", null);

		}else {
			btnPayRegister.setVisibility(View.GONE);
			txtCheckoutFaster.setText(getString(R.string.wallet_label_wallet_pin));
			txtEnterPin.setVisibility(View.INVISIBLE);
			AXAAnalytics.logEvent(
					"wallet_pin_login",
					"wallet_pin_login_normal", null);

		}

		AXAAnalytics.uploadScreenshot(getActivity(),
				"Wallet Login Pin Screen");
		// The last argument is true when the activity is in checkout or this screen verifies the
		// history PIN.
		WalletUtils.toggleSetupTouchID(getActivity(), checkBox, activity.getSessionTokenExpired(), (activity.isInCheckout() || this.loginType == WalletConstantValues.TYPE_HISTORYPIN) ? true : false);

		toggleTouchID();
		return view;
	}

	/**
	 * Reads the touch ID preference on a background thread, then posts the result to the UI
	 * handler; the getActivity check skips the fingerprint prompt if the fragment has detached in
	 * the meantime.
	 */
	void toggleTouchID(){
		new Thread(new Runnable() {

			@Override
			public void run() {
				final boolean isTouchIDEnabled = Preferences.getTouchIDEnabled(activity);
				handler.post(new Runnable() {

					@Override
					public void run() {
						if(isTouchIDEnabled && getActivity() != null){
							((WalletMainActivity)getActivity()).invokeFingerPrintAuth(100);
						}
					}
				});
			}
		}).start();
	}

	public void toggleTouchIDCheckBox(boolean show){
		checkBox.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-enables forgot-PIN, empties the fields and re-arms the debounce reset, so returning
		// to this screen after a PIN login makes the buttons usable again after 1.5 s.
		enableFields(true);
		clearPinFields();
		imm = (InputMethodManager)getActivity().getSystemService(
			      Context.INPUT_METHOD_SERVICE);
		resetPinLoggingIn();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Any exception from cancelling the biometric prompt is only logged, so pausing never
		// fails on it.
		try {
			BiometricUtils.cancelBiometric();
		} catch (Exception e) {
			Logger.logError(TAG, "FingerPrint Exception");
		}
	}

	private void initViews(View view) {

		txtCheckoutFaster = (TextView) view.findViewById(R.id.text_checkout_faster);
		txtEnterPin = (TextView) view.findViewById(R.id.text_enter_pin);
		txtErrorInfo = (TextView) view.findViewById(R.id.text_error_info);
		imgError = (ImageView) view.findViewById(R.id.error_image);

		// Safe to call here because it only touches the error text and image, which are already
		// bound.
		setError(null);

		edtP1 = (SecureEditText) view.findViewById(R.id.edit_p1);
		edtP2 = (SecureEditText) view.findViewById(R.id.edit_p2);
		edtP3 = (SecureEditText) view.findViewById(R.id.edit_p3);
		edtP4 = (SecureEditText) view.findViewById(R.id.edit_p4);

		btnNext = (Button) view.findViewById(R.id.button_next);
		btnForgotPin = (Button) view.findViewById(R.id.button_forgot_pin);
		checkBox = (CheckBox) view.findViewById(R.id.checkbox_set_touch_id);
		checkBox.setOnCheckedChangeListener(this);
		btnPayRegister = (Button) view.findViewById(R.id.button_pay_at_register);
		btnPayRegister.setOnClickListener(this);

		btnNext.setOnClickListener(this);
		btnForgotPin.setOnClickListener(this);
		// Hidden at first; toggleTouchIDCheckBox can show it later.
		checkBox.setVisibility(View.GONE);
		SecureEditText[] texts = {edtP1, edtP2, edtP3, edtP4};
		PinEditTextSetup.init(getActivity(), texts);
	}

	/**
	 * True only when all four fields hold text; one empty field makes it false.
	 */
	private boolean isNotEmpty() {
		return !TextUtils.isEmpty(edtP1.getText().toString())
				&& !TextUtils.isEmpty(edtP2.getText().toString())
				&& !TextUtils.isEmpty(edtP3.getText().toString())
				&& !TextUtils.isEmpty(edtP4.getText().toString());
	}

	/**
	 * Clearing the Wallet set security PIN entered fields
	 */
	public void clearPinFields() {
		// Returns without doing anything while the fragment is not attached, because getActivity
		// is needed below.
		if(!(isAdded())){
			return;
		}

		edtP1.setText("");
		edtP2.setText("");
		edtP3.setText("");
		edtP4.setText("");
		edtP1.requestFocus();
		SecureEditText[] texts = {edtP1, edtP2, edtP3, edtP4};
		// Runs the same setup as initViews again on the freshly cleared fields.
		PinEditTextSetup.init(getActivity(), texts);
	}

	/**
	 * Replaced on every exitDialogTimeout call, so only the latest pending timeout can be
	 * cancelled through it.
	 */
	private Handler exitDialogTimeoutHandler;

	/**
	 * After 30 seconds, shows a time-out alert; confirming it skips setup.
	 */
	private void exitDialogTimeout() {

		// Only catches errors raised while scheduling; an exception inside run happens 30 seconds
		// later, outside this try.
		try {
			exitDialogTimeoutHandler = new Handler();
			exitDialogTimeoutHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// GL builds a platform AlertDialog after dismissing the activity's wallet
					// dialog; otherwise the static walletDialog is reused. Either way, confirming
					// calls skipSetup.
					if (Utility.isGL()) {
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setMessage(getString(R.string.wallet_alert_default_timeout_second));
						builder.setCancelable(false);

						activity.getWalletDialog().dismiss();

						builder.setNeutralButton(getString(R.string.wallet_alert_button_OK),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										((WalletMainActivity) getActivity()).skipSetup();
										dialog.dismiss();
									}
								}
						);

						AlertDialog alertDialog = builder.create();
						alertDialog.show();
					} else {
						if(walletDialog != null && walletDialog.isShowing()){
							walletDialog.dismiss();
						}

						// Any message from the OK button dismisses the dialog and skips setup.
						walletDialog = new WalletDialog(getActivity(), "", getString(R.string.wallet_alert_default_timeout_second), getString(R.string.wallet_alert_button_OK), null, new Handler(new Handler.Callback() {
							@Override
							public boolean handleMessage(Message msg) {
								walletDialog.dismiss();
								((WalletMainActivity) getActivity()).skipSetup();
								return false;
							}
						}));
						walletDialog.setCancelable(false);
						walletDialog.show();
					}
				}
			}, 30000);
		} catch (Exception e) {
			Logger.logDebug(TAG, "ERROR : " + e);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes a pending timeout so it cannot fire after the fragment is gone, then drops the
		// static references.
		if(exitDialogTimeoutHandler != null){
			exitDialogTimeoutHandler.removeCallbacksAndMessages(null);
		}
		walletDialog = null;
		walletMainActivity = null;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		this.isChecked = isChecked;
		activity.setTouchIDCheckd(isChecked);
	}

	/**
	 * A null message only clears the error display. Otherwise it starts the logout request and
	 * clears stored login data, customer-exists and touch ID straight away, without waiting for
	 * the callback, then shows the deleted-account dialog.
	 */
	public void setAccountDeletedError(final String message){
		if (message == null) {
			txtErrorInfo.setText("");
			imgError.setVisibility(View.INVISIBLE);
		} else {
			//Logout from LR.
			String token = Preferences.getAccessToken(getActivity());
			// Logs only whether a token exists, never the token itself.
			Logger.logError(TAG, "LR access token present : " + (token != null));
			LoginUtil loginUtil = new LoginUtil(getActivity());
			Logger.logError(TAG, "Trying to logout");
			loginUtil.logout(token, new LoginUtil.LogoutCallBack(){

				@Override
				public void Response(Boolean isResponseSuccess,
									 Boolean isError, ErrorResponse errorResponse) {
					if (isResponseSuccess) {
						Logger.logError(TAG, "Logged out successfully.");
					}
					if (isError) {
						Logger.logError(TAG, "LR Logging out Failed..."+errorResponse.getDescription());
					}
				}
			});

			Preferences.setLRLoginData(getActivity(), null);
			Preferences.setCustomerExists(getActivity(), false);
			Preferences.setTouchIDEnabled(getActivity(), false);
			showWalletDeletedDialog(getActivity(), null, message, R.string.dialog_ok, false);
		}
	}

	/**
	 * Null clears the inline error. A message appears inline only on GL; everywhere else it
	 * becomes an alert dialog and the inline views are left unchanged.
	 */
	public void setError(final String message) {

		if (message == null) {
			txtErrorInfo.setText("");
			imgError.setVisibility(View.INVISIBLE);
		} else {
			if(!Utility.isGL()){
				GenericDialogs.showAlertDialog(getActivity(), null, message);
			}else{
				txtErrorInfo.setVisibility(View.VISIBLE);
				txtErrorInfo.setText(message);
				imgError.setVisibility(View.VISIBLE);
			}
		}
	}

	public void enableFields(boolean enable){
		btnForgotPin.setEnabled(enable);
	}

	@Override
	public void onClick(View v) {
		// Every path below sets the flag; all except a successful next call resetPinLoggingIn
		// themselves, and that one stays blocked until a later reset such as onResume.
		if(isPinLoginRunning){
			Logger.logError(TAG, "Pin Login Running");
			return;
		}
		isPinLoginRunning = true;
		Utility.hideKeyBoard(getActivity());
		if (v == btnForgotPin) {
			clearPinFields();
			setError(null);
			((WalletMainActivity) getActivity()).loadFragment(9, true, null);
			resetPinLoggingIn();
		} else if (v == btnPayRegister){
			// does not contain SSID, only write event
			if(!Utility.isInternetConnected(getActivity()))
			{
				GenericDialogs.showAlertDialog(getActivity(),
						getString(R.string.dialog_title_oops),
						getString(R.string.dialog_store_wifi_error_message,Utility.getWifiName(getString(R.string.in_store_ssid))));
				AXAAnalytics.logEvent("connection_error",
						"instore_wifi_connection_alert", null);
				resetPinLoggingIn();
				return;
			}

			// The timeout is armed before the dialog opens; both answers below cancel it, so it
			// only fires if the user leaves the dialog unanswered for 30 seconds.
			exitDialogTimeout();

			if(walletDialog != null && walletDialog.isShowing()){
				walletDialog.dismiss();
			}

			walletDialog = new WalletDialog(activity, null,
					getString(R.string.wallet_alert_pay_at_register, getString(R.string.scanit_express)),
					getString(R.string.wallet_alert_button_yes), getString(R.string.wallet_alert_button_no),
					new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					// Message 0 dismisses the dialog, cancels the timeout and skips setup; message
					// 1 only dismisses and cancels; any other value is ignored.
					if (0 == msg.what) {
						activity.getWalletDialog().dismiss();
						if(exitDialogTimeoutHandler != null){
							exitDialogTimeoutHandler.removeCallbacksAndMessages(null);
						}
						((WalletMainActivity)getActivity()).skipSetup();
						return true;
					} else if (1 == msg.what) {
						activity.getWalletDialog().dismiss();
						if(exitDialogTimeoutHandler != null){
							exitDialogTimeoutHandler.removeCallbacksAndMessages(null);
						}
						return false;
					} else {
						return false;
					}
				}
			}));
			// Registered with the activity, so activity.getWalletDialog() in the callbacks and in
			// the timeout refers to this dialog.
			activity.setWalletDialog(walletDialog);
			activity.getWalletDialog().show();
			resetPinLoggingIn();
		}else if (v == btnNext) {
			setError(null);
			if (isNotEmpty()){
				// Fields "1", "2", "3", "4" give "1234"; the activity gets the type from isChecked
				// and then performs the login.
				String pin = edtP1.getText().toString() + edtP2.getText().toString() + edtP3.getText().toString() + edtP4.getText().toString();
				((WalletMainActivity)getActivity()).setType(isChecked ? 102 : 0);
				((WalletMainActivity) getActivity()).loginWithPin(pin);
			} else {
				// An incomplete PIN clears every field, shows the empty-passcode error and
				// unblocks clicks.
				clearPinFields();
				setError(getString(R.string.wallet_error_empty_passcode));
				resetPinLoggingIn();
			}
		}
	}

	/**
	 * Replaces any open dialog with a one-button alert. On confirm it removes the
	 * transaction-history shortcut and routes by loginType: login PIN opens setup, history PIN
	 * goes back, checkout cancels the timeout, skips setup and disables next. Any other type only
	 * dismisses.
	 */
	public void showWalletDeletedDialog(Context context, String title, String message, int textRes, final boolean cancelable) {

		try {
			if(walletDialog != null){
				walletDialog.dismiss();
			}

			walletDialog = new WalletDialog(context, title, message, context.getString(textRes), null, new Handler(message1 -> {
                    walletDialog.dismiss();

                    Logger.logError(TAG, "Account delete alert shown");
                    walletMainActivity = (WalletMainActivity) getActivity();
                    ShortcutUtils.removeShortCut(context, context.getString(R.string.shortcut_transaction_history_id));

                    if (loginType == WalletConstantValues.TYPE_LOGINPIN) {
                        walletMainActivity.showSetupFragment();
                    } else if (loginType == WalletConstantValues.TYPE_HISTORYPIN) {
                        walletMainActivity.walletBack();
                    } else if (loginType == WalletConstantValues.TYPE_CHECKOUTPIN) {
                        if (walletDialog != null) {
                            walletDialog.dismiss();
                        }
                        if (exitDialogTimeoutHandler != null) {
                            exitDialogTimeoutHandler.removeCallbacksAndMessages(null);
                        }
                        ((WalletMainActivity) getActivity()).skipSetup();
                        btnNext.setEnabled(false);
                    }

                    return false;
                }));
			// Whether back can dismiss the alert is left to the caller; setAccountDeletedError
			// passes false.
			walletDialog.setCancelable(cancelable);
			walletDialog.show();
		} catch (Exception ex) {
        	// Any failure while building or showing the alert is logged and the alert is not
        	// shown.
        	Logger.logError(TAG, "One Button Alert Exception");
		}
    }
}
