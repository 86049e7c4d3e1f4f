/*
 * Runs a two-page Wi-Fi tutorial: page 1 shows the gear image and a Settings button, and page 2
 * shows the final message with Finish. pageCount starts at 0, and onCreateView calls
 * continueAction once to show page 1; later Continue taps move forward and backAction moves back.
 * The host WifiTutorial can jump to page 2 through moveToLastPage.
 */
package com.dravitro.tutorials.overlays.infoscreens;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.util.Logger;
import com.dravitro.wallet.utils.ScreenUtils;
import com.velvatra.mobile.wifi.WiFiConnectionManager;
import com.telrovan.mcscan.R;

public class WifiTutorialFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = "WifiTutorialFragment";
	
	private TextView tutWifiMsg;
	private ImageView tutWifiImg;
	private int pageCount;
	private Button btnContinue;
	private Button btnSettings;
	private boolean operationRunning;
	private ProgressDialog pd;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		pageCount = 0;
		operationRunning = false;
		View rootView = inflater.inflate(R.layout.fragment_wifi_tutorial, container, false);
		btnContinue = (Button) rootView.findViewById(R.id.btn_continue);
		btnSettings = (Button) rootView.findViewById(R.id.btn_settings);
		tutWifiMsg = (TextView) rootView.findViewById(R.id.wifi_msg1);
		tutWifiImg = (ImageView)rootView.findViewById(R.id.img_wifi_icon);
		
		//Set listeners
		btnContinue.setOnClickListener(this);
		btnSettings.setOnClickListener(this);
		btnSettings.setText(R.string.settings_btn_text);
		
		// Moves from page 0 to page 1, so the first page and the host's Done button are set by the
		// same code the Continue button uses.
		continueAction();
		
		return rootView;
	}
	
	private void showWifiConnectProgressDialog(Context context) {
		pd = new ProgressDialog(context, R.style.progressDialogStyle);
		pd.setMessage("Connecting to in store Wi-Fi ...");
		pd.setTitle(context.getResources().getString(R.string.dialog_please_wait));
		pd.setCancelable(false);
		pd.show();
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.btn_continue) {
			continueAction();
		} else if (id == R.id.btn_settings) {
			openWiFiSettings();
		}
	}

	void openWiFiSettings() {
		// Blocks repeated taps from opening settings more than once. onResume clears the flag when
		// the fragment returns; if the activity is closing, the flag stays set until the next
		// resume.
		if(operationRunning) {
			return;
		}
		operationRunning = true;

		// If the activity is gone or finishing by the time the tap is handled, opening settings is
		// skipped and only logged.
		if( getActivity() == null
				||
				getActivity().isDestroyed()
				||
				getActivity().isFinishing()) {
			Logger.logInfo(TAG, "This screen is closed. Returning.");
		}else {
			ScreenUtils.openWifiSettings(getActivity());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		operationRunning = false;
	}

	public void continueAction() {
		
		if (pageCount == 0) {
			pageCount = 1;
			tutWifiImg.setImageResource(R.drawable.wifi_gear);
			tutWifiMsg.setText(Html.fromHtml(getString(R.string.tut_wifi_msg1)));
			btnSettings.setVisibility(View.VISIBLE);
			((WifiTutorial)getActivity()).toggleDone(false);
			AXAAnalytics.uploadScreenshot("Home Wifi Tutorial 1 Screen");
		} else if (pageCount == 1) {
			pageCount = 2;
			tutWifiImg.setImageResource(R.drawable.wifi_exclamation);
			tutWifiMsg.setText(Html.fromHtml(getString(R.string.tut_wifi_msg3)));
			btnContinue.setText(getString(R.string.finish_));
			btnSettings.setVisibility(View.GONE);
			((WifiTutorial)getActivity()).toggleDone(true);
			AXAAnalytics.uploadScreenshot("Home Wifi Tutorial 2 Screen");
		} else if (pageCount == 2) {
			// The WIFI_CONNECTED broadcast is sent only when connected; the activity finishes
			// either way.
			if (WiFiConnectionManager.isConnectedToNetwork(getActivity())) {
				Intent intent = new Intent("WIFI_CONNECTED");
				getActivity().sendBroadcast(intent);
			}
			getActivity().finish();
		}
	}

	/**
	 * Page 0 is never current once the view exists, so it has no case.
	 */
	public void backAction() {
		if (pageCount == 1) {
			getActivity().finish();
		} else if (pageCount == 2) {
			pageCount = 1;
			tutWifiImg.setImageResource(R.drawable.wifi_gear);
			tutWifiMsg.setText(Html.fromHtml(getString(R.string.tut_wifi_msg1)));
			btnContinue.setText(getString(R.string.continue_));
			btnSettings.setVisibility(View.VISIBLE);
			((WifiTutorial)getActivity()).toggleDone(false);
		}
	}
	
	/**
	 * Sets page 2 as continueAction does, but without the Done toggle or screenshot;
	 * WifiTutorial.moveToFinishPage hides Done itself.
	 */
	public void moveToLastPage() {
		pageCount = 2;
		tutWifiImg.setImageResource(R.drawable.wifi_exclamation);
		tutWifiMsg.setText(Html.fromHtml(getString(R.string.tut_wifi_msg3)));
		btnContinue.setText(getString(R.string.finish_));
		btnSettings.setVisibility(View.GONE);
	}	
}
