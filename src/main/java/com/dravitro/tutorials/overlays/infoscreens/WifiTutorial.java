/*
 * Hosts the Wi-Fi tutorial fragment and holds the logic for joining the in-store network.
 * connectToWifi checks the current Wi-Fi link, then either jumps to the fragment's last page or
 * enables Wi-Fi and opens the system network picker with request code 2000. onActivityResult
 * rechecks the network on return. handleMessage reacts to WifiStatus messages, and back presses go
 * to the fragment.
 */
package com.dravitro.tutorials.overlays.infoscreens;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.util.Logger;
import com.dravitro.util.Utility;
import com.velvatra.mobile.enums.WifiStatus;
import com.velvatra.mobile.wifi.WiFiConnectionManager;
import com.telrovan.mcscan.R;

public class WifiTutorial extends Activity implements View.OnClickListener, Handler.Callback {

	private static final String TAG = "WifiTutorial";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifi_tutorial);
		
		actionBarView = Utility.initCustomActionBar(this, R.layout.wifi_tut_actionbar);
		View btn_Done = actionBarView.findViewById(R.id.btn_done);
		
		btn_Done.setOnClickListener(this);
		ImageView imageLogo = (ImageView) actionBarView.findViewById(R.id.img_logo);
		imageLogo.setImageResource(R.drawable.wifi_white);
		AXAAnalytics.logEvent("tutorial", "home_tutorial_wifi_tutorial", null);
	}

	@Override
	public void onBackPressed() {
		
		// super is not called, so back closes the activity only when the fragment's backAction
		// does so on page 1; with no fragment, back does nothing.
		android.app.FragmentManager fm = getFragmentManager();
		WifiTutorialFragment wifiFrag = (WifiTutorialFragment) fm.findFragmentById(R.id.wifi_tut_fragment);
		
		if (wifiFrag != null) {
			wifiFrag.backAction();
		}
	}

	View actionBarView;

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.btn_done) {
			finish();
		}
	}

	/**
	 * true hides Done (GONE) and false shows it; the null check makes a call before the action bar
	 * exists do nothing.
	 */
	public void toggleDone(Boolean show) {
		if (actionBarView != null) {
			View doneBtn = actionBarView.findViewById(R.id.btn_done);
			doneBtn.setVisibility(show ? View.GONE : View.VISIBLE);
		}
	}
	
	void showErrorToast() {
		getString(R.string.in_store_ssid);
		Utility.showToast(this, getString(R.string.toast_connect_store_network, Utility.getWifiName(getString(R.string.in_store_ssid))));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is ignored: the user may have left the picker without choosing, so the
		// connection state is read directly.
		if (requestCode == 2000) {
			Logger.logInfo(TAG, "Connected to WIFI");
			// Check if its connected to WIFI or not
			if (WiFiConnectionManager.isConnectedToNetwork(this)) {
				moveToFinishPage();
			} else {
				showErrorToast();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void showWifiConnectProgressDialog(Context context) {
		pd = new ProgressDialog(context, R.style.progressDialogStyle);
		pd.setMessage("Connecting to in store Wi-Fi ...");
		pd.setTitle(context.getResources().getString(R.string.dialog_please_wait));
		pd.setCancelable(false);
		pd.show();
	}
	
	private ProgressDialog pd;
	
	@Override
	public boolean handleMessage(Message msg) {
		if (msg == null) {
			return false;
		}
		if (msg.obj == null) {
			return false;
		}
		if (msg.obj instanceof WifiStatus) {
			WifiStatus ws = (WifiStatus) msg.obj;
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			if (ws == WifiStatus.ASSOCIATED) {
				moveToFinishPage();
			} else if (ws == WifiStatus.SSID_NOT_VISIBLE) {
				showErrorToast();
			}
		}
		return false;
	}

	public void connectToWifi() {
		
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// With no Wi-Fi network info, only a debug log is written and no picker opens.
		if(mWifi!=null) {
			if (mWifi.getType() == ConnectivityManager.TYPE_WIFI) {
				// The link is up: if WiFiConnectionManager reports a connection, go to the final
				// page; otherwise open the picker.
				if (mWifi.isConnected()) {
					// Check if its connected to WIFI or not
					if (WiFiConnectionManager.isConnectedToNetwork(this)) {
						moveToFinishPage();
					} else {
						//Move to system wi-fi connect screen
						Intent callSettings = new Intent(
								WifiManager.ACTION_PICK_WIFI_NETWORK);
						startActivityForResult(callSettings, 2000);
					}
				} else {
					//Move to system wi-fi connect screen
					WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
					wifiManager.setWifiEnabled(true);
					Intent callSettings = new Intent(
							WifiManager.ACTION_PICK_WIFI_NETWORK);
					startActivityForResult(callSettings, 2000);
				}
			} else {
				WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				wifiManager.setWifiEnabled(true);
				Intent callSettings = new Intent(
						WifiManager.ACTION_PICK_WIFI_NETWORK);
				startActivityForResult(callSettings, 2000);
			}
		}else{
			Log.d(TAG, "connectToWifi: NO NETWORK");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	private void moveToFinishPage() {
		android.app.FragmentManager fm = getFragmentManager();
		// Looks the fragment up by the tag WIFI_TUT_FRAG rather than by id; the page change
		// happens only if that tag is registered. Done is hidden either way.
		WifiTutorialFragment wifiFrag = (WifiTutorialFragment) fm.findFragmentByTag("WIFI_TUT_FRAG");
		if (wifiFrag != null) {
			wifiFrag.moveToLastPage();
		}
		
		toggleDone(true);
	}

}
