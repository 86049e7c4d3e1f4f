/*
 * Customer service screen (code 2) of the registration flow. On attach it takes its host as a
 * RegistrationFragmentListener; Continue asks the host for the screen after code 2 and shows it.
 * It also fills the custom action bar, whose back label sends the user to an earlier registration
 * screen.
 */
package com.dravitro.registration;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravitro.activities.BaseFragmentActivity;
import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.util.Logger;
import com.dravitro.util.Utility;
import com.telrovan.mcscan.R;

public class RegistrationPage3 extends Fragment implements
		View.OnClickListener {
	private static final String TAG = "RegistrationPage3";
	RegistrationFragmentListener registrationFragmentListener;

	/**
	 * Stores the caller's intentSource under the same intentfrom key the activity reads from its
	 * Intent.
	 */
	public static final RegistrationPage3 newInstance(int intentsource) {
		RegistrationPage3 f = new RegistrationPage3();
		Bundle bdl = new Bundle();
		bdl.putInt("intentfrom", intentsource);
		f.setArguments(bdl);
		return f;
	}

	/**
	 * If the host is not a RegistrationFragmentListener, the failed cast is only logged and the
	 * listener stays null.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			registrationFragmentListener = (RegistrationFragmentListener) getActivity();
		} catch (Exception e) {
			Logger.logError(TAG, "Error : " + e);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// From API 23 the Context overload runs first and already casts; below 23 only this
		// overload is called, so it casts here.
		if (Build.VERSION.SDK_INT < 23) {
			try {
				registrationFragmentListener = (RegistrationFragmentListener) getActivity();
			} catch (Exception e) {
				Logger.logError(TAG, "Error : " + e);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.registration_page3, container, false);
		v.findViewById(R.id.btn_continue).setOnClickListener(this);
		// A click listener makes the root clickable, so taps on empty space are consumed rather
		// than reaching views beneath; onClick matches no case for them.
		v.setOnClickListener(this);
		setUpActionBars(false);
		AXAAnalytics.uploadScreenshot("Visit Customer Service Screen");
		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// With RegistrationActivity as host, code 2 maps to 1, so Continue opens the login
			// screen.
			case R.id.btn_continue:
				// 2: this customer service screen
				int nextToCall = registrationFragmentListener
						.chooseFragmentAfter(2);
				registrationFragmentListener.showFragment(nextToCall);
				AXAAnalytics.logEvent("app_registration",
						"online_account_customer_service_continue_btn_click", null);
				break;

		}
	}

	/**
	 * Sets the activity action bar background, then fills the custom bar from
	 * BaseFragmentActivity; a null view leaves nothing more to set.
	 */
	private void setUpActionBars(Boolean isFullScreen) {
		setActionBarBackground();
		View v = ((BaseFragmentActivity) getActivity()).setUpCustomActionBar(
				getActivity(), isFullScreen);
		if (v == null) {
			return;
		}
		if (!isFullScreen) {

			TextView title = (TextView) v.findViewById(R.id.title);
			title.setText(R.string.registration_action_bar_title);

			TextView done_btn = (TextView) v.findViewById(R.id.back);
			done_btn.setText(getString(R.string.back));

			v.findViewById(R.id.menu_icon).setVisibility(View.GONE);
			v.findViewById(R.id.tut_info_icon).setVisibility(View.GONE);
			((TextView) v.findViewById(R.id.done_button))
					.setVisibility(View.GONE);

			v.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				 // Utility.isGL() builds go to code 10 via showLoginPage; others go to
				 // chooseFragmentAfter(0) via showTermsAndConditions. Both casts require the host
				 // to be RegistrationActivity.
				 if(Utility.isGL()) {
						((RegistrationActivity) getActivity()).showLoginPage();
					}else {
						((RegistrationActivity) getActivity()).showTermsAndConditions();
					}
				}
			});
		}
	}


	/**
	 * set Action bar background
	 *
	 * @return true/false
	 */
	private boolean setActionBarBackground() {

		// Returns true only when the host has no action bar; false after setting the background or
		// below API 11.
		if (Build.VERSION.SDK_INT >= 11) {
			ActionBar ablPayment = getActivity().getActionBar();
			if (ablPayment == null) {
				return true;
			}

			ablPayment.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.action_bar_bkg));
		}
		return false;
	}
}
