/*
 * Drives the first-run registration flow and, when opened from settings, shows one requested
 * screen, all inside R.id.registration_frame. Screens are named by integer codes: hosted fragments
 * call chooseFragmentAfter with their own code to get the next code, then pass it to showFragment,
 * which swaps fragments or ends the flow. Paths that finish registration call goHome, which opens
 * HomeScreen and closes this activity; code 21 first fetches settings in the background and goes
 * home from settingsHandler. The intentSource field, read once in onCreate, decides the start
 * screen, the action bar and back behaviour. Location permission and Wi-Fi helpers prompt the user
 * and report outcomes through Handler callbacks.
 */
package com.dravitro.registration;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.dravitro.activities.BaseFragmentActivity;
import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.homescreen.HomeScreen;
import com.dravitro.menu.help.tutorial.TutorialFragment;
import com.dravitro.menu.settings.CredentialFragment;
import com.dravitro.menu.settings.PrivacyFragment;
import com.dravitro.menu.settings.TermsConditionsFragment;
import com.dravitro.util.AppController;
import com.dravitro.util.AppSettings;
import com.dravitro.util.GenericDialogs;
import com.dravitro.util.Logger;
import com.dravitro.util.Utility;
import com.dravitro.wallet.WalletSettings;
import com.dravitro.wallet.dialogs.WalletDialog;
import com.velvatra.mcommerce.vo.SettingsResponse;
import com.velvatra.mcommerce.webcallers.SettingsAgent;
import com.velvatra.mobile.MobileLibrary;
import com.velvatra.mobile.enums.WifiStatus;
import com.velvatra.mobile.internalvos.InternalBaseResponse;
import com.velvatra.mobile.wifi.WiFiConnectionManager;
import com.telrovan.mcscan.R;

/**
 * Implementing Handler.Callback lets this activity receive WifiStatus messages directly in
 * handleMessage.
 */
@SuppressLint("NewApi")
public class RegistrationActivity extends BaseFragmentActivity implements
		RegistrationFragmentListener, Handler.Callback {

	/**
	 * Preference key written as true in onRequestPermissionsResult once location permission is
	 * denied and no rationale should be shown.
	 */
	public static final String LOCATION_PERMISSION_COMPLETELY_DENIED = "location_permission_completely_denied";
	private static final String TAG = "RegistrationActivity";
	/**
	 * Request code passed to requestPermissions in checkWifiGranted and matched in
	 * onRequestPermissionsResult.
	 */
	private static final int PERMISSIONS_REQUEST_CODE_ACCESS_FINE_LOCATION = 1001;
	private Drawable actionBarBkg;
	private Drawable actionBarAppIcon;
	private FragmentManager fragmentManager;
	/**
	 * Progress dialog currently shown; showPD hides the previous one before replacing it, so at
	 * most one is tracked.
	 */
	ProgressDialog progressDialog;
	/**
	 * Permission dialog built by showSettingsAlert when Utility.isGL() is false;
	 * dismissWalletDialog closes it before a new one is made.
	 */
	WalletDialog walletDialog;
	/**
	 * Plain state flags exposed through the accessors at the end of the class; changing them
	 * triggers nothing here.
	 */
	private boolean isCardAvailabilityShown = false;
	private boolean isCardAvailable = false;
	/**
	 * 0 when started for registration, which is also the default when the extra is missing, and 1
	 * when opened for a single screen; any other value gets neither branch's action bar or back
	 * handling.
	 */
	private int intentSource;

	/**
	 * Primary stored credential, or the secondary one when the primary is null; read once in
	 * onCreate for chooseInitialFragment, while cases 2 and 10 of showFragment query the primary
	 * credential again.
	 */
	private String customerCredential;

	/**
	 * Settings Handler
	 */
	private Handler settingsHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Receives the SettingsAgent result started by getAppSettings. A SettingsResponse is
			// stored in WalletSettings and AppSettings before going home; an InternalBaseResponse
			// wrapping anything else only closes the progress dialog and the user stays on the
			// current screen; any other object closes the dialog and goes home.
			if (msg.obj instanceof InternalBaseResponse) {

				dismissPD();

				// Cast object to InternalBaseResponse
				InternalBaseResponse baseResponse = (InternalBaseResponse) msg.obj;

				if (baseResponse.getResponse() instanceof SettingsResponse) {
					SettingsResponse response = (SettingsResponse) baseResponse
							.getResponse();

					// Save settings in local settings
					WalletSettings.getInstance().setSettingsValue(response,
							RegistrationActivity.this);
					AppSettings.getInstance().setSurveyAvailable(
							AppController.getAppContext(),
							response.isSurveyAvailable());
					AppSettings.getInstance().setCashierAssistScreenOn(
							response.isCashierAssistScreenOn());

					goHome();

				}
			} else {
				dismissPD();
				goHome();

			}
			// Returning false leaves the message unconsumed, so the plain Handler's own
			// handleMessage also runs and does nothing.
			return false;
		}
	});

	/**
	 * Shown after location permission is denied with no rationale left. Both variants offer the
	 * same two choices: open this app's system settings page, or decline, which opens HomeScreen
	 * and finishes this activity. The Utility.isGL() variant is a non-cancellable AppCompat
	 * dialog; the other is a cancellable WalletDialog.
	 */
	private void showSettingsAlert() {
		if (Utility.isGL()) {
			AlertDialog alertDialog = new AlertDialog.Builder(this,
					androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog)
					.create();
			alertDialog.setTitle(getString(R.string.dialog_title_permission));
			alertDialog
					.setMessage(getString(
							R.string.dialog_permission_message,
							Utility.getWifiName(getString(R.string.in_store_ssid))));

			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
					getString(R.string.dialog_button_dont_allow),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent mIntent = new Intent(
									RegistrationActivity.this,
									HomeScreen.class);
							startActivity(mIntent);
							dialog.dismiss();
							finishActivity();
						}
					});
			alertDialog.setCancelable(false);

			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
					getString(R.string.dialog_button_settings),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Utility.startInstalledAppDetailsActivity(RegistrationActivity.this);
						}
					});

			alertDialog.show();
		} else {

			// Closes any earlier WalletDialog so repeated denials do not stack dialogs.
			dismissWalletDialog();
			walletDialog = new WalletDialog(
					this,
					getString(R.string.dialog_title_permission),
					getString(
							R.string.dialog_permission_message,
							Utility.getWifiName(getString(R.string.in_store_ssid))),getString(R.string.dialog_button_settings), getString(R.string.dialog_button_dont_allow), new Handler(
							new Handler.Callback() {
								@Override
								public boolean handleMessage(Message msg) {

									walletDialog.dismiss();
									// msg.what 0 opens the app settings page and 1 goes home and
									// finishes; any other value returns false with the dialog
									// already dismissed.
									if (msg.what == 0) {
										walletDialog.dismiss();
										Utility.startInstalledAppDetailsActivity(RegistrationActivity.this);
										return true;
									} else if (1 == msg.what) {
										Intent mIntent = new Intent(
												RegistrationActivity.this,
												HomeScreen.class);
										startActivity(mIntent);
										walletDialog.dismiss();
										finishActivity();
										return true;
									}
									return false;
								}
							}));
			walletDialog.setCancelable(true);
			walletDialog.show();

		}
	}

	/**
	 * Only a showing dialog is dismissed and released; a hidden one keeps its reference and is
	 * simply overwritten by the next assignment.
	 */
	void dismissWalletDialog() {
		if (walletDialog != null && walletDialog.isShowing()) {
			walletDialog.dismiss();
			walletDialog = null;
		}
	}

	/**
	 * Handles the answer to checkWifiGranted's request. A grant is only logged. A denial while the
	 * system still wants a rationale asks again; a denial without one stores
	 * LOCATION_PERMISSION_COMPLETELY_DENIED and shows the settings alert. Any other request code
	 * whose first result is a denial takes the same denial path. Empty results, as when the
	 * request is interrupted, are only logged.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (grantResults != null && grantResults.length != 0) {
			if (requestCode == PERMISSIONS_REQUEST_CODE_ACCESS_FINE_LOCATION
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Logger.logInfo(TAG, "WIFI PERMISSION GRANTED == " + requestCode);

			} else {
				Logger.logInfo(TAG, "WIFI PERMISSION NOT GRANTED == " + requestCode);

				if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
					boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(RegistrationActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);

					if (showRationale) {
						// Asks again, so each further denial with a rationale comes back to this
						// method.
						checkWifiGranted();
					} else if (!showRationale) {
						//user permanently denied
						Utility.saveToPreferences(RegistrationActivity.this,
								LOCATION_PERMISSION_COMPLETELY_DENIED, true);
						showSettingsAlert();
					}
				}
			}
		} else {
			Logger.logInfo(TAG, "WIFI PERMISSION NOT GRANTED == " + requestCode);
		}
	}

	/**
	 * Reads the stored credential, picks the first screen, offers location settings when offline,
	 * then styles the action bar. From settings (intentSource 1) the caller's fragmentToShow code
	 * is shown directly. Otherwise a stored version that is not "unknown" and for which
	 * Utility.oldVersionLessThanSuite72 is false starts at chooseFragmentAfter(0): the license
	 * agreement without a credential, home with one.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration);

		String credential = AppSettings.getInstance().getCustomerCredential(
				this);
		String secondaryCredential = AppSettings.getInstance()
				.getSecondaryCredential(this);
		customerCredential = (credential == null) ? secondaryCredential
				: credential;

		fragmentManager = this.getFragmentManager();

		Intent mIntent = getIntent();
		intentSource = mIntent.getIntExtra("intentfrom", 0);

		if (intentSource == 1) {
			// A missing fragmentToShow extra defaults to 0, the tutorial.
			showFragment(mIntent.getIntExtra("fragmentToShow", 0));
		} else {
			String oldVersionName = AppSettings.getInstance().getApplicationVersion(getApplicationContext());
			if (!"unknown".equals(oldVersionName) && !Utility.oldVersionLessThanSuite72(oldVersionName)) {
				showFragment(chooseFragmentAfter(0));
			} else {
				// unknown or old version: start with the tutorial
				showFragment(0);
			}
		}

		// The callback handed over takes no action; it only reports whether the message was null.
		if (!WiFiConnectionManager.isConnectedToNetwork(this)) {
			Utility.displayLocationSettingsRequest(this, new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					return msg == null;
				}
			}));
		}

		// API 11 introduced getActionBar. The early return below only leaves the bar unstyled,
		// since styling is the last step of onCreate.
		if (Build.VERSION.SDK_INT >= 11) {

			actionBarBkg = getResources().getDrawable(R.drawable.action_bar_bkg);
			actionBarAppIcon = getResources().getDrawable(R.drawable.g_appicon);
			ActionBar ablPayment = getActionBar();
			if (ablPayment == null) {
				return;
			}
			ablPayment.setBackgroundDrawable(actionBarBkg);
			ablPayment.setDisplayShowHomeEnabled(true);
			// Registration mode hides the icon behind a transparent drawable with no up arrow;
			// settings mode shows the app icon and an up arrow handled in onOptionsItemSelected.
			if (intentSource == 0) {
				ablPayment.setIcon(new ColorDrawable(getResources().getColor(
						android.R.color.transparent)));
				ablPayment.setTitle(R.string.registration_action_bar_title);
				ablPayment.setDisplayHomeAsUpEnabled(false);

			} else if (intentSource == 1) {
				ablPayment.setIcon(actionBarAppIcon);
				ablPayment.setTitle(R.string.settings_action_bar_title);
				ablPayment.setDisplayHomeAsUpEnabled(true);
			}
		}

	}

	/**
	 * The Utility.isGL() branch shows a framework AlertDialog whose single OK button just
	 * dismisses it; otherwise GenericDialogs gets the same title, message and cancel flag.
	 */
	private void showDismissingAlertDialog(int titleId, String message, boolean cancellable) {
		if (Utility.isGL()) {
			android.app.AlertDialog alertdialog = new android.app.AlertDialog.Builder(this)
					.setTitle(titleId).setMessage(message)
					.setCancelable(cancellable)
					.setNeutralButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					}).create();
			alertdialog.show();
		} else {
			GenericDialogs.showAlertDialog(this, getString(titleId), message, cancellable);
		}
	}

	/**
	 * Returns true when the permission is already held or the device is below Marshmallow, where
	 * it is granted at install. Otherwise it starts the runtime request and returns false; the
	 * answer arrives later in onRequestPermissionsResult.
	 */
	public boolean checkWifiGranted() {
		//If we do not have location permission, request it at marshmallow and above
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			String[] permission = {Manifest.permission.ACCESS_FINE_LOCATION};

			requestPermissions(permission, PERMISSIONS_REQUEST_CODE_ACCESS_FINE_LOCATION);
			return false;
		} else {
			Logger.logInfo(TAG, "Location Access already granted...");
			return true;
		}
	}

	/**
	 * Opens a GenericDialogs Wi-Fi dialog and reacts to the WifiStatus it posts back. ASSOCIATED
	 * stores the IP through Utility.validateAndSetIp and shows a toast; a missing or
	 * non-WifiStatus object and every other status show the same store Wi-Fi error dialog and log
	 * the same analytics event.
	 */
	public void showWifiNotConnectedDialog() {
		GenericDialogs.getInstance().showScanItMobileDialog(RegistrationActivity.this,
				new Handler(new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						if (msg.obj == null || !(msg.obj instanceof WifiStatus)) {
							showDismissingAlertDialog(R.string.dialog_title_oops,
									getString(R.string.dialog_store_wifi_error_message, Utility.getWifiName(getString(R.string.in_store_ssid))),
									true);
							AXAAnalytics.logEvent("connection_error",
									"instore_wifi_connection_alert", null);
							return false;
						}
						WifiStatus wifiStatus = (WifiStatus) msg.obj;
						if (wifiStatus == WifiStatus.ASSOCIATED) {
							Utility.validateAndSetIp(RegistrationActivity.this);
							Utility.showLongToast(getApplicationContext(), getResources().getString(R.string.toast_wifi_connected));
						} else {
							showDismissingAlertDialog(R.string.dialog_title_oops,
									getString(R.string.dialog_store_wifi_error_message, Utility.getWifiName(getString(R.string.in_store_ssid))),
									true);
							AXAAnalytics.logEvent("connection_error",
									"instore_wifi_connection_alert", null);
						}
						return false;
					}
				}));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only request code 2000 is handled: being connected then goes home, otherwise the
		// store-network toast is shown. Every code still reaches the superclass afterwards.
		if (requestCode == 2000) {
			if (WiFiConnectionManager.isConnectedToNetwork(RegistrationActivity.this)) {
				goHome();
			} else {
				showErrorToast();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Looks up the Wi-Fi network entry. No entry shows a not-available toast. A connected entry
	 * goes home only if WiFiConnectionManager also reports a connection, otherwise nothing
	 * happens; a disconnected entry just turns Wi-Fi on without waiting for it to connect.
	 */
	public void connectToWifi() {

		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (activeNetwork != null) {
			if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
				if (activeNetwork.isConnected()) {
					{
						if (WiFiConnectionManager.isConnectedToNetwork(RegistrationActivity.this)) {
							goHome();
						}
					}
				} else {
					WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
					wifiManager.setWifiEnabled(true);
				}
			} else {
				WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
				wifiManager.setWifiEnabled(true);
			}
		} else {
			Log.d(TAG, "connectToWifi: NO NETWORK");
			Utility.showToast(getApplicationContext(), "ScanIt_Mobile not available");
		}
	}

	/**
	 * The up arrow finishes only in settings mode; in registration mode the press is still
	 * consumed, so the superclass never sees it.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			if (intentSource == 1) {
				finishActivity();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Back never leaves registration mode; it reloads the tutorial. Settings mode finishes, and
	 * any other intentSource ignores back.
	 */
	@Override
	public void onBackPressed() {
		if (intentSource == 0) {
			showFragment(0);
		} else if (intentSource == 1) {
			finishActivity();
		}

	}

	/**
	 * chooseFragmentAfter(4) gives 10, which shows RegistrationPage3 or the login screen when no
	 * credential is stored, or runs the inherited back behaviour when one is.
	 */
	public void showLoginPage() {
		showFragment(chooseFragmentAfter(4));

	}

	/**
	 * chooseFragmentAfter(0) gives 4, the license agreement, when no credential was cached in
	 * onCreate, or 5, which goes home.
	 */
	public void showTermsAndConditions() {

		showFragment(chooseFragmentAfter(0));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		actionBarBkg = null;
		actionBarAppIcon = null;
	}

	/**
	 * Maps the code of the screen just finished to the next code. Example: login (1) yields 21,
	 * the wallet check, when Utility.isReadyForPayment is true, else 5, home; license agreement
	 * (4) yields 10; codes 7 and 10 both yield 2. Unlisted codes, including 3 and 12, return -1,
	 * which matches no case in showFragment, so the screen does not change.
	 */
	@Override
	public int chooseFragmentAfter(int currentFragment) {
		switch (currentFragment) {
			case 0:		// tutorial
				return chooseInitialFragment();
			case 1:		// login
				if (Utility.isReadyForPayment()) {
					return 21;
				} else {
					return 5;
				}
			case 2:		// customer service screen
				return 1;
			case 4:		// license agreement
				return 10;
			case 7:
			case 10:
				return 2;
		}

		return -1;		// Pass an invalid value.
	}

	/**
	 * Without a cached credential the next screen is the license agreement (4); with one, 5 goes
	 * home.
	 */
	private int chooseInitialFragment() {
		if (customerCredential == null) {
			return 4;
		}
		return 5;
	}

	/**
	 * Opens the screen for a code. The fragment cases replace the frame's content and commit; 21
	 * and 5 leave the frame alone and start the wallet check or go home, and unknown codes change
	 * nothing.
	 */
	@Override
	public void showFragment(int fragmentToShow) {
		FragmentTransaction ft = fragmentManager.beginTransaction();
		switch (fragmentToShow) {
			case 0:		// tutorial
				ft.replace(R.id.registration_frame, TutorialFragment.newInstance(intentSource)).commit();
				break;
			case 1:		// login
				ft.replace(R.id.registration_frame, CredentialFragment.newInstance(intentSource)).commit();
				break;
			case 3:		// wifi setup
				setUpWifiFragment(ft);
				break;
			case 4:		// license agreement
				ft.replace(R.id.registration_frame, TermsConditionsFragment.newInstance(intentSource)).commit();
				break;
			case 21:
				// check wallet
				checkWallet();
				break;
			case 12:	// privacy policy
				ft.replace(R.id.registration_frame, PrivacyFragment.newInstance(intentSource)).commit();
				break;
			case 2:		// customer service screen
				// On these builds the customer service screen is skipped: chooseFragmentAfter(2)
				// is 1, so login is shown, and the return keeps the outer transaction from being
				// committed.
				if (Utility.isGHorMRorGC()) {

					showFragment(chooseFragmentAfter(2));
					return;
				}
				// Unlike every other fragment case this adds rather than replaces, so the current
				// fragment stays beneath RegistrationPage3. With a stored credential,
				// super.onBackPressed runs the inherited back behaviour, bypassing this class's
				// override that would reload the tutorial.
				if (AppSettings.getInstance().getCustomerCredential(this) == null) {
					ft.add(R.id.registration_frame,
							RegistrationPage3.newInstance(intentSource)).commit();
				} else {
					super.onBackPressed();
				}
				break;
			case 10:
				Log.d(TAG, "showFragment:packagename " + getPackageName());
				// Same credential check as case 2, but this replaces; Utility.isSS() builds get
				// RegistrationPage3, others the login screen.
				if (AppSettings.getInstance().getCustomerCredential(this) == null) {
					if (Utility.isSS()) {
						ft.replace(
								R.id.registration_frame,
								RegistrationPage3
										.newInstance(intentSource))
								.commit();
					} else {
						ft.replace(
								R.id.registration_frame,
								CredentialFragment
										.newInstance(intentSource))
								.commit();
					}
				} else {
					super.onBackPressed();
				}
				break;
			case 5:
				goHome();
				break;
		}
	}

	private void setUpWifiFragment(FragmentTransaction ft) {
		ft.replace(R.id.registration_frame, SetUpWifiFragment.newInstance(intentSource)).commit();
	}

	@Override
	public void setActivityResult(int result) {
		setResult(result);
	}

	@Override
	public void finishActivity() {
		finish();
	}

	/**
	 * Handles WifiStatus messages posted to this activity. ASSOCIATED goes home; SSID_NOT_VISIBLE
	 * shows a not-available toast and still goes home; other statuses and non-WifiStatus objects
	 * are only logged. It always returns false, leaving the message unconsumed.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		if (msg == null) {
			return false;
		}
		if (msg.obj == null) {
			return false;
		}
		Logger.logInfo(TAG, "Wallet handle message : " + msg.obj.toString());
		if (msg.obj instanceof WifiStatus) {
			WifiStatus mWifiStatus = (WifiStatus) msg.obj;
			if (mWifiStatus == WifiStatus.ASSOCIATED) {
				goHome();
			} else if (mWifiStatus == WifiStatus.SSID_NOT_VISIBLE) {
				Utility.showToast(getApplicationContext(), "ScanIt_Mobile not available");
				goHome();
			}
		}
		return false;
	}

	void showErrorToast() {
		Utility.showToast(RegistrationActivity.this,
				getString(R.string.toast_connect_store_network, Utility.getWifiName(getString(R.string.in_store_ssid))));
	}

	/**
	 * Stores the IP through Utility.setIP, starts HomeScreen with FLAG_ACTIVITY_CLEAR_TOP, which
	 * removes activities above an existing HomeScreen, and finishes this activity so back cannot
	 * return to registration.
	 */
	private void goHome() {
		Utility.setIP(RegistrationActivity.this);
		Intent mIntent = new Intent(RegistrationActivity.this, HomeScreen.class);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mIntent);
		finish();
	}


	/**
	 * Code 21 path: sets the IP, makes sure the mobile library is loaded, then requests settings;
	 * settingsHandler finishes the flow.
	 */
	private void checkWallet() {
		Utility.setIP(RegistrationActivity.this);
		loadLibrary();
		getAppSettings();
	}

	/**
	 * Hides any earlier dialog first, so a replaced dialog never stays on screen untracked.
	 */
	private void showPD(String message) {
		Utility.hidePD(progressDialog);
		progressDialog = Utility.showPD(this, message);
	}

	private void dismissPD() {
		Utility.hidePD(progressDialog);
	}

	/**
	 * settingsHandler closes this wait dialog when the SettingsAgent result arrives.
	 */
	public void getAppSettings() {
		showPD(getString(R.string.wallet_please_wait));
		new SettingsAgent(settingsHandler).execute(null, settingsHandler);
	}

	/**
	 * Loading is skipped when MobileLibrary already reports the library loaded.
	 */
	private void loadLibrary() {
		if (!MobileLibrary.getInstance().isLibraryLoaded()) {
			AppController.loadCatalinaMobileLibrary();
		}
	}

	public boolean isCardAvailabilityShown() {
		return isCardAvailabilityShown;
	}

	public void setCardAvailabilityShown(boolean cardAvailabilityShown) {
		isCardAvailabilityShown = cardAvailabilityShown;
	}

	public boolean isCardAvailable() {
		return isCardAvailable;
	}

	public void setCardAvailable(boolean cardAvailable) {
		isCardAvailable = cardAvailable;
	}


}
