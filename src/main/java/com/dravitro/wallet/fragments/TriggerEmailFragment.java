/*
 * Runs the "forgot" flow for the wallet, where the user enters an email address and the app asks a
 * server to send a reset message. The forgot.identifier argument (1 to 3) picks the page title,
 * the trigger type, the button label and the HTML summary asset. Tapping send validates the
 * address, encrypts it, and returns the result on triggerEmailHandler. That handler starts a
 * TriggerEmail request whose outcome comes back through handleMessage, which either shows the
 * email-sent panel or an error. Both handlers stop if the fragment is no longer added, and
 * clearHandlers drops any pending messages.
 */
package com.dravitro.wallet.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.util.GenericDialogs;
import com.dravitro.util.Logger;
import com.dravitro.util.Utility;
import com.dravitro.wallet.activities.WalletMainActivity;
import com.dravitro.wallet.objects.EncryptedDataVO;
import com.dravitro.wallet.objects.ErrorVO;
import com.dravitro.wallet.objects.SecureEditText;
import com.dravitro.wallet.objects.WalletBaseVO;
import com.dravitro.wallet.security.Encryption;
import com.dravitro.wallet.utils.Validator;
import com.dravitro.wallet.webservices.TriggerEmail;
import com.loginradius.androidsdk.helper.ErrorResponse;
import com.telrovan.mcscan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TriggerEmailFragment extends Fragment implements View.OnClickListener, Handler.Callback
{
	public static final String TAG = "TriggerEmailFragment";

	Button btnSend;
	Button btnLoginWallet;
	SecureEditText edtEmailAddress;
	TextView txtErrorInfo;
	TextView txtEmailSent;
	TextView txtcheckEmail;
	TextView tvUserMessageTitle;
	Handler handler;
	Handler smallHandler;
	LinearLayout error_ll;
	LinearLayout llSendEmail;
	RelativeLayout llEmailSent;

	/**
	 * Set only by getTexts. They stay null when the arguments carry no identifier or one outside 1
	 * to 3, and a null triggerType makes onClick ignore both buttons.
	 */
	String pageTitle;
	String triggerType = null;
	String userMessageTitle;
	String finalGoBackButtonText;
	String emailSentSummaryMessage;

	/**
	 * Assigned in onCreateView. Until then showLoginError and showLoading return without touching
	 * views.
	 */
	WalletMainActivity activity;
	int forgotIdentifier;
	/**
	 * Screen ids for tagAXA that pick either the opening screenshot name or the email-sent
	 * screenshot name.
	 */
	final int AXA_FORGOT = 0;
	final int AXA_EMAIL_SENT = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState)
	{
		View rootView = inflater.inflate(R.layout.wallet_trigger_email, null);
		setRetainInstance(false);

		Bundle bundle = getArguments();
		if (bundle != null)
		{
			// Bundle.getInt gives 0 for a missing key, and getTexts treats 0 as "no identifier
			// sent".
			forgotIdentifier = bundle.getInt("forgot.identifier");
			// getTexts must run before initViews, because initViews copies userMessageTitle and
			// finalGoBackButtonText into the views.
			getTexts();
			tagAXA(AXA_FORGOT);
		}

		initViews(rootView);
		// TriggerEmail is given this handler, so server results arrive in this fragment's
		// handleMessage.
		handler = new Handler(this);
		smallHandler = new Handler();

		// Initialize Activity Object
		activity = ((WalletMainActivity)getActivity());
		activity.setUpWalletActionBar(true, pageTitle, false);

		Utility.setupUI(rootView, activity);
		// The screen starts on the entry form. With show false and a null message, the error row
		// is set INVISIBLE, so it keeps its space in the layout.
		showEmailSent(false);
		showLoginError(false, null, null);
		AXAAnalytics.logEvent("forgot_password", "wallet_fgt_pwd_open", null);
		return rootView;
	}

	private void initViews(View view)
	{
		tvUserMessageTitle = (TextView) view.findViewById(R.id.tvUserMessageTitle);
		txtErrorInfo = (TextView)view.findViewById(R.id.text_error_info);
		txtEmailSent = (TextView)view.findViewById(R.id.text_email_sent);
		txtcheckEmail = (TextView)view.findViewById(R.id.text_check_email);
		edtEmailAddress = (SecureEditText)view.findViewById(R.id.edit_email);
		llSendEmail = (LinearLayout) view.findViewById(R.id.linear_send_email);
		llEmailSent = (RelativeLayout)view.findViewById(R.id.linear_email_sent);

		btnSend = (Button)view.findViewById(R.id.button_send);
		btnLoginWallet = (Button)view.findViewById(R.id.button_login);
		error_ll = (LinearLayout)view.findViewById(R.id.error_layout);
		btnSend.setOnClickListener(this);
		btnLoginWallet.setOnClickListener(this);
		tvUserMessageTitle.setText(userMessageTitle);
		btnLoginWallet.setText(finalGoBackButtonText);
	}

	/**
	 * Errors appear inline when Utility.isGL() is true or when hiding (show false), and otherwise
	 * as an alert dialog with the title. Only the inline branch changes txtErrorInfo and the error
	 * row.
	 */
	private void showLoginError(boolean show, String title, String message)
	{
		if (activity == null || !isAdded()) return;// this is very important, need to check whether we added the fragment

		if (Utility.isGL() || !show)
		{
			txtErrorInfo.setText(message);
			// The row hides only for show false with a null message. For example,
			// showLoginError(false, null, null) gives INVISIBLE, but a non-null message with show
			// false still leaves it VISIBLE.
			error_ll.setVisibility((!show && (message==null))?View.INVISIBLE:View.VISIBLE);
		}
		else
		{
			GenericDialogs.showAlertDialog(getActivity(), title, message);
		}
	}

	/**
	 * Nothing spins here. The send button's label is replaced by the string with this id, such as
	 * a "sending" text while a request runs and the send text once a result comes back.
	 */
	private void showLoading(int id)
	{
		if (!isAdded() || activity == null)
		{
			// this is very important, need to check whether we added the fragment
			return;
		}
		String buttonText = getString(id);
		btnSend.setText(buttonText);
	}

	/**
	 * Disabled while encryption and the request run so the address cannot be sent twice. Every
	 * result path calls this with true.
	 */
	private void enableFields(boolean enable)
	{
		edtEmailAddress.setEnabled(enable);
		btnSend.setEnabled(enable);
	}

	/**
	 * Swaps the form for the confirmation panel. The HTML asset named by emailSentSummaryMessage
	 * is read and rendered into txtcheckEmail.
	 */
	public void showEmailSent(boolean show)
	{
		if (show)
		{
			llSendEmail.setVisibility(View.GONE);
			llEmailSent.setVisibility(View.VISIBLE);
			txtcheckEmail.setVisibility(View.VISIBLE);
			String readmeMessage = Utility.readFileFromAssets(getActivity(), emailSentSummaryMessage);
			Utility.setHtmlInTV(txtcheckEmail,readmeMessage);
		}
		else
		{
			llEmailSent.setVisibility(View.GONE);
			llSendEmail.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v)
	{
		Utility.hideKeyBoard(activity);
		// Without a trigger type the server call cannot be built, so clicks on either button are
		// ignored.
		if (null == triggerType)
		{
			Logger.logError(TAG, "Trigger type is Empty");
			return;
		}

		if (btnSend == v)
		{
			String emailAddress = edtEmailAddress.getText().toString();

			// The address is validated as typed, but the trimmed text is what gets encrypted
			// below.
			if (Validator.isValidEmail(emailAddress))
			{
				// Check for network connection
				if(!Utility.isAnyNetworkConnected(activity))
				{
					// The form stays enabled here because the request never starts.
					showLoginError(true, getString(R.string.dialog_title_oops),
							getString(R.string.dialog_no_internet_message));
					AXAAnalytics.logEvent("connection_error", "internet_connection_alert", null);
					return;
				}

				// The form is locked before the asynchronous encryption starts, and any earlier
				// error is cleared.
				enableFields(false);
				showLoading(R.string.fgt_pwd_sending_email);
				showLoginError(false, null, null);
				ArrayList<String> stringsList = new ArrayList<String>();
				stringsList.add(edtEmailAddress.getText().toString().trim());
				// The encrypted value is not returned. It arrives later as a Message on
				// triggerEmailHandler, as either EncryptedDataVO or ErrorVO.
				Encryption.getEncryptedString(getActivity(), stringsList, null, triggerEmailHandler);
				AXAAnalytics.logEvent("forgot_password", "wallet_fgt_pwd_btn_send", null);
				Utility.tagEvent("wallet_login", "wallet_forgot_pass", "BUTTON_TAP");
			}
			else
			{
				showLoginError(true, null, getString(R.string.wallet_error_invalid_email_addr));
			}
		}

		if (btnLoginWallet == v)
		{
			activity.walletBack();
		}
	}

	/**
	 * get Descriptive Texts based on forgot Identifier
	 *
	 */
	public void getTexts()
	{
		// Fills the identifier-specific texts: 1 is password, 2 is PIN and 3 is security
		// questions. Any other nonzero value leaves them all null without a log entry.
		if (0 == forgotIdentifier )
		{
			Logger.logError(TAG, "No Forgot Identifier Sent.");
			return;
		}

		if ( 1 == forgotIdentifier )
		{
			pageTitle =  getString(R.string.wallet_title_resetpassword);
			triggerType = getString(R.string.trigger_type_password);
			userMessageTitle = getString(R.string.wallet_enter_email_resetpassword);
			finalGoBackButtonText = getString(R.string.wallet_button_login_wallet);
			emailSentSummaryMessage = "wallet_forgot_password.html";
		}
		else if ( 2 == forgotIdentifier )
		{
			pageTitle = getString(R.string.wallet_title_resetpin);
			triggerType = getString(R.string.trigger_type_pin);
			userMessageTitle = getString(R.string.wallet_enter_email_resetpin);
			finalGoBackButtonText = getString(R.string.wallet_button_enter_newpin);
			emailSentSummaryMessage = "wallet_forgot_pin.html";
		}
		else if ( 3 == forgotIdentifier )
		{
			pageTitle = getString(R.string.wallet_title_reset_sec_q);
			triggerType = getString(R.string.trigger_type_sec_q);
			userMessageTitle = getString(R.string.wallet_enter_email_reset_sec_q);
			finalGoBackButtonText = getString(R.string.wallet_button_login_wallet);
			emailSentSummaryMessage = "wallet_forgot_sec_q.html";
		}
	}

	/**
	 * The second step of sending: it takes the encryption result and either starts the server
	 * request or restores the form with an error.
	 */
	private Handler triggerEmailHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			// Returning true consumes a late message after the fragment is removed, so no detached
			// views are touched.
			if (!isAdded())
			{
				Logger.logError(TAG, "Action Cancelled by user");
				return true;
			}

			if (msg.obj instanceof EncryptedDataVO)
			{
				EncryptedDataVO encrytpedVO = (EncryptedDataVO) msg.obj;
				TriggerEmail triggerEmail = new TriggerEmail(getActivity(), handler);
				// The first element of the encrypted list is the email added in onClick. It is
				// sent with the trigger type and the token, and TriggerEmail reports back through
				// handler.
				triggerEmail.setParams((String) encrytpedVO.getEncryptedArray().get(0), triggerType, encrytpedVO.getToken());
				triggerEmail.execute();
			}

			if (msg.obj instanceof ErrorVO)
			{
				// The form is unlocked again so the user can retry.
				if (getActivity() != null && isAdded())
				{
					// Enabling Fields
					enableFields(true);
					showLoading(R.string.wallet_button_send_email);
					if(!Utility.isAnyNetworkConnected(getActivity()))
					{
						showLoginError(true, getString(R.string.dialog_title_oops),
								getString(R.string.dialog_no_internet_message));
						AXAAnalytics.logEvent("connection_error",
								"internet_connection_alert", null);
						return false;
					}
				}
				// The no-network branch above returns first, so the unknown-error message is shown
				// only for other encryption errors.
				showLoginError(true, null, getString(R.string.wallet_error_unknown));
			}
			return false;
		}
	});

	/**
	 * The final step: it receives TriggerEmail's result and returns true when the message was
	 * handled.
	 */
	@Override
	public boolean handleMessage(Message msg)
	{
		if (!isAdded())
		{
			Logger.logError(TAG, "Action Cancelled by user");
			return true;
		}

		// Enabling Fields
		enableFields(true);
		showLoading(R.string.wallet_button_send_email);

		// Analytics variables
		Map<String, String> analyticsEventLabel = new HashMap<String, String>();

		if(msg == null || msg.obj == null)
		{
			Logger.logError(TAG, "Unexpected error in forgot password");
			showLoginError(true, null, getString(R.string.wallet_error_unknown));
			analyticsEventLabel.put("message", "Unexpected error in forgot password");
			AXAAnalytics.logEvent("forgot_password", "wallet_fgt_pwd_btn_send_error", null);
			return true;
		}
		else if(msg.obj instanceof WalletBaseVO)
		{
			WalletBaseVO resultVO = (WalletBaseVO) msg.obj;
			// On success the form is swapped for the confirmation panel and the email-sent
			// screenshot is tagged. On failure the server's own message is shown and logged.
			if (resultVO.getSuccess())
			{
				Logger.logInfo(TAG, "Forgot password Success");
				showEmailSent(true);
				tagAXA(AXA_EMAIL_SENT);
				AXAAnalytics.logEvent("forgot_password", "wallet_fgt_pwd_btn_send_success", null);
			}
			else
			{
				Logger.logError(TAG, "Error Sending Email");
				showLoginError(true, null, resultVO.getMessage());
				analyticsEventLabel.put("message", resultVO.getMessage());
				AXAAnalytics.logEvent("forgot_password", "wallet_fgt_pwd_btn_send_error", analyticsEventLabel);
			}
			return true;
		}
		else if ( msg.obj instanceof ErrorResponse)
		{
            ErrorResponse error = (ErrorResponse)msg.obj;

			// Error code 938 maps to the email-exists message and 1122 to the out-of-limit
			// message. Any other code gets the generic unknown-error text.
			if (938==error.getErrorCode())
			{
				showLoginError(true, null, getString(R.string.forgot_pwd_email_exists));
				analyticsEventLabel.put("message", getString(R.string.forgot_pwd_email_exists));
				AXAAnalytics.logEvent("forgot_password", "wallet_fgt_pwd_btn_send_error", analyticsEventLabel);
				return true;
			}
			else if (1122==error.getErrorCode())
			{
				showLoginError(true, null, getString(R.string.forgot_pwd_email_outoflimit));
				analyticsEventLabel.put("message", getString(R.string.forgot_pwd_email_outoflimit));
				AXAAnalytics.logEvent("forgot_password", "wallet_fgt_pwd_btn_send_error", analyticsEventLabel);
				return true;
			}
			else
			{
				analyticsEventLabel.put("message", getString(R.string.wallet_error_unknown));
				AXAAnalytics.logEvent("forgot_password", "wallet_fgt_pwd_btn_send_error", analyticsEventLabel);
				showLoginError(true, null, getString(R.string.wallet_error_unknown));
			}
		}
		// Reached for an unmatched error code or an unrecognised result type.
		return false;
	}

	/**
	 * Removing every pending callback and message from both handlers keeps results that are still
	 * queued from reaching this fragment.
	 */
	public void clearHandlers()
	{
		if (handler != null)
		{
			handler.removeCallbacksAndMessages(null);
		}

		if (triggerEmailHandler != null)
		{
			triggerEmailHandler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Uploads a screenshot named after the stage (screenId) and the flow (forgotIdentifier).
	 * Identifiers outside 1 to 3 only log at debug level.
	 */
	private void tagAXA(int screenId)
	{
		if ( AXA_FORGOT == screenId )
		{
			if ( 1 == forgotIdentifier )
			{
				final String SCREEN_NAME = "Wallet Forgot Password Screen";
				AXAAnalytics.uploadScreenshot(getActivity(), SCREEN_NAME);
			}
			else if ( 2 == forgotIdentifier )
			{
				final String SCREEN_NAME = "Wallet Forgot Pin Screen";
				AXAAnalytics.uploadScreenshot(getActivity(), SCREEN_NAME);
			}
			else if ( 3 == forgotIdentifier )
			{
				final String SCREEN_NAME = "Wallet Forgot Security Questions Screen";
				AXAAnalytics.uploadScreenshot(getActivity(), SCREEN_NAME);
			}
			else
				Logger.logDebug(TAG, "No type for Forgot Action");
		}
		else if ( AXA_EMAIL_SENT == screenId )
		{
			if ( 1 == forgotIdentifier )
			{
				final String SCREEN_NAME = "Wallet Forgot Password Email Sent Screen";
				AXAAnalytics.uploadScreenshot(getActivity(), SCREEN_NAME);
			}
			else if ( 2 == forgotIdentifier )
			{
				final String SCREEN_NAME = "Wallet Forgot Pin Email Sent Screen";
				AXAAnalytics.uploadScreenshot(getActivity(), SCREEN_NAME);
			}
			else if ( 3 == forgotIdentifier )
			{
				final String SCREEN_NAME = "Wallet Forgot Security Questions Email Sent Screen";
				AXAAnalytics.uploadScreenshot(getActivity(), SCREEN_NAME);
			}
			else
				Logger.logDebug(TAG, "No type for Forgot Action");
		}
	}
}
