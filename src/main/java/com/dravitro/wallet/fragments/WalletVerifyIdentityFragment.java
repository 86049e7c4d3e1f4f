/*
 * Shows a single identity question with an answer field, a skip button and a submit button. Unlike
 * the other wallet screens it extends the framework android.app.Fragment. Skip hides the keyboard
 * and hands control to the activity's skipSetup, while submit hides the keyboard and shows an
 * alert when the answer is empty.
 */
package com.dravitro.wallet.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dravitro.util.GenericDialogs;
import com.dravitro.util.Utility;
import com.dravitro.wallet.activities.WalletMainActivity;
import com.telrovan.mcscan.R;

public class WalletVerifyIdentityFragment extends Fragment {
	TextView txtMfaInfo, txtLabelQuestion, txtVerifyQuestion;
	EditText edtAnswer;
	Button btnSkipWallet,btnSubmit;
	
	@Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
	   	 
        View v = inflater.inflate(R.layout.fragment_wallet_verify_identity, null);
        initViews(v);
        
        Utility.setupUI(v, getActivity());
        
        ((WalletMainActivity)getActivity()).setUpWalletActionBar(true,getString(R.string.wallet_title_loginmfa),false);
        
		return v; 
	}
	
	@Override
   public void onResume()
	{
      super.onResume();
	}
	
	private void initViews(final View v)
    {
		txtMfaInfo = (TextView) v.findViewById(R.id.text_mfa_info);
		txtLabelQuestion = (TextView) v.findViewById(R.id.text_label_question);
		txtVerifyQuestion = (TextView) v.findViewById(R.id.text_verify_question);
		edtAnswer = (EditText) v.findViewById(R.id.edit_answer);
		btnSkipWallet = (Button) v.findViewById(R.id.button_skip_step);
		btnSkipWallet.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// The keyboard is hidden before the activity leaves this screen.
				Utility.hideKeyBoard( getActivity() );
				((WalletMainActivity)getActivity()).skipSetup();
			}
		});
		btnSubmit = (Button) v.findViewById(R.id.button_submit);
		btnSubmit.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Utility.hideKeyBoard( getActivity() );
				// The check is not trimmed, so an answer of only spaces passes it.
				if (TextUtils.isEmpty(edtAnswer.getText().toString())) {
					showAlert( "Answer cannot be empty" );
				}
			}
		});
	}
	
	private void showAlert( String message) {
        // No title is given, and the trailing true is passed to GenericDialogs as is.
        GenericDialogs.showAlertDialog( getActivity(), null, message, true );
	}

}
