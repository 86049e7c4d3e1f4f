/*
 * Collects a payment card's nickname, number, CVV, expiry and ZIP code, and hands them to
 * WalletPaymentActivity.saveCardMethod. While the number is typed, a text watcher inserts grouping
 * spaces and shows the card brand icon. Before saving, addCardToWallet checks the network, runs
 * validateFields and then the CVV, ZIP and nickname rules, showing an alert on the first failure.
 * The operationRunning flag blocks repeated clicks, and resetOperationRunning clears it 1000 ms
 * after each path finishes. The expiry field opens a month-year picker whose listener writes the
 * chosen value.
 */
package com.dravitro.wallet.fragments;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.util.GenericDialogs;
import com.dravitro.util.Logger;
import com.dravitro.util.Utility;
import com.dravitro.wallet.activities.WalletPaymentActivity;
import com.dravitro.wallet.dialogs.MonthYearPickerDialog;
import com.dravitro.wallet.objects.SecureEditText;
import com.dravitro.wallet.utils.ScreenUtils;
import com.dravitro.wallet.utils.WalletUtils;
import com.telrovan.mcscan.R;

public class WalletAddCardFragment extends Fragment implements View.OnClickListener
{
	SecureEditText edtNickname, edtCardNumber;
	SecureEditText edtCVV, edtMMYY, edtZipCode;
	TextView txtCardInfo;
	Button btnAddCard, btnAddLater;

	Handler handler;
	WalletUtils creditCardUtil;

	// Used to validate firing multiple operation
	boolean operationRunning;
	/**
	 * True when the last edit to the card number removed or replaced characters, which tells
	 * cardNumberSpacing whether to add or strip a space.
	 */
	boolean isDelete = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState)
	{
		View rootView = null;
		// Passing a null parent means the layout's root layout params are not applied from the
		// container.
		rootView = inflater.inflate(R.layout.fragment_wallet_add_card, null);
		initViews(rootView);
		Utility.setupUI(rootView, getActivity());

		// Initialize activity
		((WalletPaymentActivity)getActivity()).setUpWalletActionBar(true, getString(R.string.wallet_title_addcard), false);
		((WalletPaymentActivity)getActivity()).setOperationRunning(false);
		handler =new Handler();
		return  rootView;
	}

	private void initViews(View view)
	{
		txtCardInfo = (TextView)view.findViewById(R.id.text_card_info);
		edtNickname = (SecureEditText)view.findViewById(R.id.edit_nickname);
		edtCardNumber = (SecureEditText)view.findViewById(R.id.edit_cardnumber);
		edtCVV = (SecureEditText)view.findViewById(R.id.edit_cvv);
		edtMMYY = (SecureEditText) view.findViewById(R.id.edit_mmyy);
		edtZipCode = (SecureEditText)view.findViewById(R.id.edit_zipcode);
		btnAddLater = (Button)view.findViewById(R.id.button_add_later);
		btnAddCard = (Button)view.findViewById(R.id.button_add_card);
		btnAddLater.setOnClickListener(this);
		btnAddCard.setOnClickListener(this);
		edtMMYY.setOnClickListener(this);
		creditCardUtil = new WalletUtils();

		// Every edit to the number, including the setText inside cardNumberSpacing, passes through
		// this watcher.
		edtCardNumber.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// before is the count of characters replaced. A programmatic setText over
				// non-empty text therefore also sets isDelete to true.
				if(before == 0)
				{
					isDelete = false;
				}
				else
				{
					isDelete = true;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s)
			{
				cardNumberSpacing(s.toString());
			}
		});
	}

	/**
	 * Card Add action
	 */
	private void addCardToWallet()
	{
		// Checking network
		if(!Utility.isAnyNetworkConnected(getActivity()))
		{
			GenericDialogs.showAlertDialog(getActivity(), getString(R.string.dialog_title_oops),
					getString(R.string.dialog_no_internet_message));
			AXAAnalytics.logEvent("connection_error", "internet_connection_alert", null);
			resetOperationRunning();
			return;
		}

		boolean isnumber = false;
		// Checking if values are not empty and are valid
		if(validateFields())
		{
			// American Express needs a 4-digit CVV and every other card type needs 3. Only the
			// length is checked here.
			if(WalletUtils.getCardTypeString(getCardNumber()).equalsIgnoreCase("American Express"))
			{
				if((edtCVV.getText().toString().length() == 4))
				{
					isnumber = true;
				}
			}
			else if(!WalletUtils.getCardTypeString(getCardNumber()).equalsIgnoreCase("American Express"))
			{
				if((edtCVV.getText().toString().length() == 3))
				{
					isnumber = true;
				}
			}
			if(!isnumber)
			{
				GenericDialogs.showAlertDialog(getActivity(), "", getString(R.string.wallet_error_payment_card_info), true);
				resetOperationRunning();
			}
			else if(edtZipCode.getText().toString().length() != 5)
			{
				GenericDialogs.showAlertDialog(getActivity(), "", getString(R.string.wallet_error_invalid_zipcode), true);
				resetOperationRunning();
			}
			else if(!edtNickname.getText().toString().matches("^[a-zA-Z0-9\\s]+$"))
			{
				GenericDialogs.showAlertDialog(getActivity(), "", getString(R.string.wallet_error_invalid_nickname), true);
				resetOperationRunning();
			}
			else
			{
				((WalletPaymentActivity)getActivity()).saveCardMethod(edtNickname.getText().toString().trim(), edtCardNumber.getText().toString(), edtCVV.getText().toString(), edtMMYY.getText().toString(), edtZipCode.getText().toString());
				resetOperationRunning();
			}
		}
		else
		{
			GenericDialogs.showAlertDialog(getActivity(), "", getString(R.string.wallet_error_payment_card_info), true);
			resetOperationRunning();
		}
	}

	private void cardNumberSpacing(String text)
	{
		// Worked trace: typing a fifth character gives "41111" (length 5). With isDelete false, a
		// space goes in at index 4, giving "4111 1". The following setText reaches the watcher at
		// length 6, which is not a multiple of 5, so nothing more happens.
		int length = text.length();
		StringBuilder builder = new StringBuilder();
		builder.append(text);
		if(length > 0 && length % 5 == 0)
		{
			if(isDelete)
			{
				// When deleting, "4111 1" shortened to "4111 " (length 5) loses its trailing space
				// and becomes "4111".
				builder.deleteCharAt(length - 1);
			}
			else
			{
				builder.insert(length - 1, " ");
			}
			edtCardNumber.setText(builder);
			// The cursor moves to the end because setText would otherwise reset the cursor
			// position.
			edtCardNumber.setSelection(edtCardNumber.getText().length());

			if(length >= 4)
			{
				if (creditCardUtil != null)
				{
					// The brand is worked out from the raw text, spaces included, and only at
					// lengths that are multiples of 5. Types other than 1 to 4 leave the current
					// icon in place.
					int cardType = WalletUtils.getCardType(text);
					// 1 = Visa, 2 = MasterCard, 3 = Amex, 4 = Discover
					switch (cardType)
					{
						case 1:
							edtCardNumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_logo_small_visa, 0);
							break;
						case 2:

							edtCardNumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_logo_small_mastercard, 0);
							break;
						case 3:

							edtCardNumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_logo_small_amex, 0);
							break;
						case 4:

							edtCardNumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_logo_small_discover, 0);
							break;
					}
				}
			}
		}
		else if(length == 0)
		{
			// An empty field clears any brand icon.
			edtCardNumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}

	/**
	 * Validates Fields before process for adding card
	 * @return boolean indicating whether valid or not
	 */
	private boolean validateFields()
	{
		// Checking for empty
		if(!emptyCheck())
		{
			return false;
		}

		// Checking Card Types
		if(!WalletUtils.isValidCardType(getCardNumber()))
		{
			return false;
		}

		// Checking for card is valid Card Number
		if(!creditCardUtil.isValidCardNumber(getCardNumber()))
		{
			return false;
		}

		return true;
	}

	private boolean emptyCheck()
	{

		// Only the nickname is trimmed, so a nickname of spaces counts as empty, while a CVV or
		// ZIP code of spaces does not.
		if(TextUtils.isEmpty(edtNickname.getText().toString().trim()))
		{
			return false;
		}

		if(TextUtils.isEmpty(edtCardNumber.getText().toString()))
		{
			return false;
		}

		if(TextUtils.isEmpty(edtCVV.getText().toString()))
		{
			return false;
		}

		if(TextUtils.isEmpty(edtMMYY.getText().toString()))
		{
			return false;
		}


		if(TextUtils.isEmpty(edtZipCode.getText().toString()))
		{
			return false;
		}

		return true;
	}

	/**
	 * Utility method to easily get card number
	 * @return card number
	 */
	private String getCardNumber()
	{
		String cardnumber = "";
		// Gives an empty string for an empty field. Otherwise the display spaces are stripped, so
		// "4111 1111" becomes "41111111".
		if(!TextUtils.isEmpty(edtCardNumber.getText().toString()))
		{
			cardnumber = edtCardNumber.getText().toString().replaceAll(" ", "");
		}
		return cardnumber;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		((WalletPaymentActivity)getActivity()).setOperationRunning(false);
		// Re-enables touch input on return to this screen.
		ScreenUtils.enableUserInteraction(getActivity(), true);
	}

	/**
	 * Clear all Fields
	 */
	public void clearfields()
	{
		// Skipped once the fragment is detached.
		if (isDetached())
			return;
		edtNickname.setText("");
		edtCardNumber.setText("");
		edtCVV.setText("");
		edtMMYY.setText("");
		edtZipCode.setText("");

	}

	@Override
	public void onClick(View v)
	{
		// A click within 1000 ms of a previous one is ignored and logged, because the flag is
		// cleared only by the delayed reset.
		if(operationRunning)
		{
			Logger.logError("Add Card", "Add Operation Running");
			return;
		}

		// Marking operation Running
		operationRunning = true;

		Utility.hideKeyBoard(getActivity(), handler);
		if(v == btnAddCard)
		{
			addCardToWallet();
			return;
		}

		else if(v == edtMMYY)
		{
			MonthYearPickerDialog pickerDialog = new MonthYearPickerDialog();
			pickerDialog.setListener(datePickerListener);

			// The lock is released right after the picker opens. The expiry text is set later by
			// datePickerListener.
			pickerDialog.show(getFragmentManager(), "MonthYearPickerDialog");
			resetOperationRunning();
			return;
		}else if (v == btnAddLater)
		{
			Utility.hideKeyBoard(getActivity());
			// Skip Setup of wallet
			((WalletPaymentActivity)getActivity()).skipSetup();
		}

		resetOperationRunning();
	}
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener()
	{
		@Override
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDayOfMonth)
		{
			// Writes the picker's month and year values as given, joined by a hyphen with no
			// padding. The day is ignored.
			edtMMYY.setText(selectedMonth + "-" + selectedYear);
		}
	};

	public void resetOperationRunning()
	{
		// Before onCreateView creates the handler, the flag is left as it is.
		if( handler == null )
		{
			return;
		}
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				operationRunning = false;
			}
		}, 1000);
	}

}
