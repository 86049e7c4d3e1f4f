package com.dravitro.homescreen;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.dravitro.activities.BaseFragmentActivity;
import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.deliorder.models.SubCategoryModel;
import com.dravitro.deliorder.response.DeliCategoryVO;
import com.dravitro.deliorder.webservice.DeliCategoryService;
import com.dravitro.deliorder.webservice.DeliItemListService;
import com.dravitro.deliorder.webservice.DeliSubCategoryService;
import com.dravitro.dialogs.NewTCPopUp;
import com.dravitro.dialogs.PriceDialog;
import com.dravitro.interfaces.CartDrawerEventListener;
import com.dravitro.interfaces.NewTCPopUpCallback;
import com.dravitro.interfaces.ScanEventListener;
import com.dravitro.interfaces.ScannerCallBackListener;
import com.dravitro.slidingdrawer.CartContentFragment;
import com.dravitro.tutorials.overlays.ScanPageTutorial;
import com.dravitro.util.AppSettings;
import com.dravitro.util.GenericDialogs;
import com.dravitro.util.Logger;
import com.dravitro.util.ShortcutUtils;
import com.dravitro.util.TripStatus;
import com.dravitro.util.Utility;
import com.dravitro.wallet.WalletSettings;
import com.dravitro.wallet.activities.WalletMainActivity;
import com.dravitro.wallet.dialogs.WalletDialog;
import com.dravitro.wallet.utils.Preferences;
import com.velvatra.mcommerce.MobileCommerce;
import com.velvatra.mcommerce.enums.MobilePaymentMode;
import com.velvatra.mcommerce.webcallers.SettingsAgent;
import com.velvatra.mobile.util.LibrarySettings;
import com.telrovan.mcscan.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HomeScreen extends BaseFragmentActivity implements CartDrawerEventListener,
		Handler.Callback, ScanEventListener, ScannerCallBackListener, View.OnClickListener,
		PriceDialog.PriceDialogClick, NewTCPopUpCallback {

	public static final String TAG;

	private Handler callbackHandler;
	private static Context context;

	private boolean wasLowBatteryAlertAlreadyshown;
	private boolean isFetchingSettings = false;

	private boolean tripStart = false;
	private boolean is3DAlertShowing = false;

	WalletDialog walletDialog;

	private boolean cameraDeniedSettingsAlertShown = false;
	private boolean startTripInProgress = false;
	private CartContentFragment cartContentFragment;

	private ImageView tutorialIcon;
	private ScanPageTutorial scanPageTutorial;
	private WalletDialog configureAlertDialog;
	private int deliSubcategoryCount = 0;

	// Wallet related
	private Dialog walletSetupDialog;
	private boolean isPaydiantUser;

	private AlertDialog settingsCameraAlertDialog;
	private NewTCPopUp newTCPopUp;
	private String customerEmail;
	private boolean newTCUserAcceptanceInProgress;
	private boolean isAudit;

	void dismissConfigureAlertDialog(){
		if(configureAlertDialog != null && configureAlertDialog.isShowing()){
			configureAlertDialog.dismiss();
		}
	}
	public boolean isAudit() {
		return isAudit;
	}
	public void setAudit(boolean audit) {
		this.isAudit = audit;
	}

	void showWalletSetupAlert() {
		try {
			if( AppSettings.getInstance().isSetupWalletAlertShown(this) ==   true){

				showShortCutAlert();

			}else{
				walletSetupDialog = new Dialog(this);

				walletSetupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				walletSetupDialog.setContentView(R.layout.popup_wallet_setup);
				walletSetupDialog.setCancelable(false);
				TextView txt_message = (TextView) walletSetupDialog.findViewById(R.id.text_message);
				TextView txt_NO = (TextView) walletSetupDialog.findViewById(R.id.txt_popup_no);
				TextView txt_YES = (TextView) walletSetupDialog.findViewById(R.id.txt_popup_yes);
				if (isPaydiantUser) {
					txt_message.setText(R.string.paydiant_wallet_alert_title_message);
					txt_NO.setText(R.string.paydiant_wallet_alert_button_update_later);
					txt_YES.setText(R.string.paydiant_wallet_alert_button_update_now);
				}

				txt_NO.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Nulling the field after dismissal turns a later dismissWalletSetupAlert
						// into a no-op.
						walletSetupDialog.dismiss();
						walletSetupDialog = null;
						showWalletTutorial(true);
					}
				});

				txt_YES.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						walletSetupDialog.dismiss();
						walletSetupDialog = null;
						// The setup type 1005 is stored in AppSettings and also passed as the
						// "type" extra. Both must stay the same value.
						AppSettings.getInstance().setWalletSetupType(1005);
						Intent intent = new Intent(context, WalletMainActivity.class);
						intent.putExtra("type", 1005);
						intent.putExtra("fragmentToShow", 0);
						startActivity(intent);
					}
				});

				if (!isFinishing())
					walletSetupDialog.show();
			}
		} catch (Exception e) {
			Logger.logDebug(TAG, "ERROR : " + e);
		}
		// This flag is set after the try/catch, so the alert counts as shown even if building it
		// threw or the activity was finishing.
		AppSettings.getInstance().setSetupWalletAlertShown(this,true);
	}

	/**
	 * The reference is nulled only when the dialog was actually showing.
	 */
	void dismissWalletSetupAlert() {
		if (walletSetupDialog != null && walletSetupDialog.isShowing()) {
			walletSetupDialog.dismiss();
			walletSetupDialog = null;
		}
	}

	public void checkWallet() {
		String savedPaymentDefault = getSharedPreferences("WALLET_PREF", Context.MODE_PRIVATE).getString("WALLET_PAYMENT_DEFAULT", "");
		// An empty saved default payment means the user is not a Paydiant user. Such users get the
		// setup alert even when the wallet is already registered.
		isPaydiantUser = savedPaymentDefault != null && !savedPaymentDefault.isEmpty();

		if (WalletSettings.getInstance().hasPaymentSettings()) {
			if (WalletSettings.getInstance().getPaymentMode() == MobilePaymentMode.ON) {
				if (!Preferences.isWalletRegistered(this)) {
					showWalletSetupAlert();
				} else {
					if (isPaydiantUser) {
						showWalletSetupAlert();
					} else {

						showShortCutAlert();
					}
				}
			} else {
				showShortCutAlert();
			}
		} else {
			checkWalletOtherWifiSetup();
		}
	}

	/**
	 * The wallet-check flag is set before any network test. With internet available, the result
	 * arrives on settingsHandler and isFetchingSettings stays true until then.
	 */
	public void getWalletSettings() {
		AppSettings.getInstance().setWalletCheck(true);
		if (Utility.isInternetConnected(this)) {
			showProgressDialog(getString(R.string.wallet_please_wait), false);
			isFetchingSettings = true;
			new SettingsAgent(settingsHandler).execute(null, settingsHandler);
		} else if (Utility.isAnyNetworkConnected(this)) {
			if (Utility.isReadyForPayment()) {
				checkWalletOtherWifiSetup();
			} else {
				showShortCutAlert();
			}
		} else {
			showShortCutAlert();
		}
	}

	/**
	 * The trip is started only while tripStart is false.
	 */
	public void resumeHomeScreen() {
		if (!tripStart) {
			startTripOnInit();
		}
	}

	/**
	 * When the wallet was not opened from home and the payment mode is anything other than OFF,
	 * nothing is shown and resumeHomeScreen is never reached from here.
	 */
	private void checkWalletOtherWifiSetup() {
		if(AppSettings.getInstance().isWalletFromHome()){
			if(WalletSettings.getInstance().getPaymentMode() == MobilePaymentMode.ON) {
				String savedPaymentDefault = getSharedPreferences(
						"WALLET_PREF", Context.MODE_PRIVATE)
						.getString("WALLET_PAYMENT_DEFAULT", "");
				isPaydiantUser = savedPaymentDefault != null
						&& !savedPaymentDefault.isEmpty();
				if (!Preferences.isWalletRegistered(this)) {
					showWalletSetupAlert();
				} else {
					if (isPaydiantUser) {
						showWalletSetupAlert();
					} else {
						showShortCutAlert();
					}
				}
			}else{
				showShortCutAlert();
			}
		}else{
			if(WalletSettings.getInstance().getPaymentMode() == MobilePaymentMode.OFF){
				showShortCutAlert();
			}
		}
	}

	/**
	 * The result arrives in onRequestPermissionsResult with request code 10002. No runtime request
	 * is made when Utility.ifM() is false.
	 */
	void checkForCameraPermission() {
		if (ContextCompat.checkSelfPermission(HomeScreen.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				if (Utility.ifM()) {
					requestPermissions(new String[]{Manifest.permission.CAMERA}, 10002);
				}
		}
	}

	/**
	 * The flag is raised before either dialog is built. Each button clears it and re-enables the
	 * scan button.
	 */
	private void showCameraSettingsAlert() {
		cameraDeniedSettingsAlertShown = true;
		if (Utility.isGL()) {
			// Any earlier settings alert is dismissed first, so only the latest one is held in
			// settingsCameraAlertDialog.
			dismissCameraPermissionSettingsAlert();
			settingsCameraAlertDialog = new AlertDialog.Builder(HomeScreen.this).create();
			settingsCameraAlertDialog.setTitle(getString(R.string.price_checker_permission_alert_title));
			settingsCameraAlertDialog.setMessage(getString(R.string.price_checker_permission_explanation));
			settingsCameraAlertDialog.setCancelable(false);

			settingsCameraAlertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.price_checker_permission_dont_allow)
					, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Logger.logInfo(TAG, "[just for sonar 1 ] Which : "+which);
							dialog.dismiss();
							cameraDeniedSettingsAlertShown = false;
							enableButton(null);
						}
					});
			settingsCameraAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE
					, getString(R.string.price_checker_permission_alert_title)
					, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Logger.logInfo(TAG, "[just for sonar 2 ] Which : "+which);
							dialog.dismiss();
							Utility.startInstalledAppDetailsActivity(HomeScreen.this);
							cameraDeniedSettingsAlertShown = false;
							enableButton(null);
						}
					});
			settingsCameraAlertDialog.show();
		} else {
			dismissWalletDialog();

			walletDialog = new WalletDialog(this,
					getString(R.string.price_checker_permission_alert_title),
					getString(R.string.price_checker_permission_explanation),
					getString(R.string.price_checker_permission_alert_title),
					getString(R.string.dialog_button_dont_allow), new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					walletDialog.dismiss();
					// 0: open settings, 1: don't allow
					if (0 == msg.what) {

						Utility.startInstalledAppDetailsActivity(HomeScreen.this);
						cameraDeniedSettingsAlertShown = false;
						enableButton(null);
						return true;
					}else if(1 == msg.what){

						cameraDeniedSettingsAlertShown = false;
						enableButton(null);
						return true;
					}

					return false;
				}
			}));

			walletDialog.show();
		}
	}

	public void showTutorialIcon(boolean show) {
		if (!Utility.isGL()) {
			if (tutorialIcon != null)
				tutorialIcon.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	public void hideScanPageTutorial(boolean hide){
		if(scanPageTutorial!=null){
			scanPageTutorial.setVisibility(hide ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Acceptance needs both the ScanIT and the banner terms. The email step appears only when
	 * customerEmail is non-blank. Otherwise the trip resumes straight away through
	 * resumeFromSettingsCall.
	 */
	@Override
	public void onAgreeTap(PopupType type) {
		if(type == PopupType.ScanITPopup){
			newTCPopUp.setScanITPopupAccepted(true);
			if(newTCPopUp.isBrandPopupAccepted()){
				newTCPopUp.showMainLayout(false);
				if(customerEmail == null || customerEmail.trim().isEmpty()) {
					MobileCommerce.getInstance().setEmailRequiredForStartTrip(false);
					setBothTCAccepted();
					// This is cleared here and set back to true by resumeFromSettingsCall in the
					// next call.
					startTripInProgress = false;
					hideTCPopup();
					resumeFromSettingsCall();
				} else {
					newTCPopUp.showEmailLayout(true);
					newTCPopUp.setMaskedEmail(customerEmail);
					AXAAnalytics.logEvent("New_TC", "new_banner_tc_email_display", null);
				}
			}else{
				// The banner terms are still pending, so the checkbox is reset and the same popup
				// is refreshed to present them.
				newTCPopUp.setAgreeCheckbox(false);
				newTCPopUp.refreshData();
				AXAAnalytics.logEvent("New_TC", "new_scanit_tc_agree_button_tap", null);
				AXAAnalytics.logEvent("New_TC","new_banner_tc_display",null);
			}
		} else if(type == PopupType.BannerPopup){
			newTCPopUp.setBrandPopupAccepted(true);
			newTCPopUp.showMainLayout(false);
			AXAAnalytics.logEvent("New_TC","new_banner_tc_agree_button_tap",null);
			if(customerEmail != null && !customerEmail.trim().isEmpty()) {
				newTCPopUp.showEmailLayout(true);
				newTCPopUp.setMaskedEmail(customerEmail);
				AXAAnalytics.logEvent("New_TC", "new_banner_tc_email_display", null);
			} else {
				startTripInProgress = false;
				MobileCommerce.getInstance().setEmailRequiredForStartTrip(false);
				setBothTCAccepted();
				hideTCPopup();
				resumeFromSettingsCall();
			}
		}
	}

	/**
	 * The SDK flag is set to true only when both popups are accepted. It is never set to false
	 * here.
	 */
	void setBothTCAccepted() {
		if(newTCPopUp.isBrandPopupAccepted() && newTCPopUp.isScanITPopupAccepted()){
			Logger.logInfo(TAG,"Both TC Accepted");
			MobileCommerce.getInstance().setTCAcceptedForStartTrip(true);
		}
	}

	/**
	 * Clearing all three SDK flags stops a later start-trip from assuming the terms were accepted.
	 */
	@Override
	public void onDeclineTap(PopupType type) {
		newTCPopUp.dismiss();
		MobileCommerce.getInstance().setTCAcceptedForStartTrip(false);
		MobileCommerce.getInstance().setEmailRequiredForStartTrip(false);
		MobileCommerce.getInstance().setNewTCFlow(false);
		GenericDialogs.showAlertDialog(context,"", getResources().getString(R.string.tc_accept_tc_prompt_msg));
		AXAAnalytics.logEvent("New_TC",
				type == PopupType.ScanITPopup? "new_scanit_tc_disagree_button_tap" : "new_banner_tc_disagree_button_tap",
				null);
	}

	@Override
	public void onSendEmailTap() {
		Logger.logInfo(TAG, "New TC Send Email Tap.");
		newTCPopUp.dismiss();
		MobileCommerce.getInstance().setTCAcceptedForStartTrip(true);
		MobileCommerce.getInstance().setEmailRequiredForStartTrip(true);
		resumeFromSettingsCall();
		AXAAnalytics.logEvent("New_TC","new_tc_send_email_tap",null);
	}

	@Override
	public void onNotNowTap() {
		Logger.logInfo(TAG, "New TC, Don't Send Email Tap.");
		newTCPopUp.dismiss();
		MobileCommerce.getInstance().setTCAcceptedForStartTrip(true);
		MobileCommerce.getInstance().setEmailRequiredForStartTrip(false);
		resumeFromSettingsCall();
		AXAAnalytics.logEvent("New_TC","new_tc_not_send_email_tap",null);
	}

	/**
	 * The in-progress flag and the state reset come before startSettings, so the callbacks on
	 * callbackHandler see the new state.
	 */
	private void resumeFromSettingsCall() {
		startTripInProgress = true;
		Logger.logInfo(TAG, "Proceeding to settings call after Accepting new TC...");
		resetAppState();
		newTCUserAcceptanceInProgress = false;
		MobileCommerce.getInstance().startSettings(callbackHandler);
		showProgressDialog(getString(R.string.dialog_start_trip_progress_message), false);
	}

	/**
	 * Any message from this dialog's button opens the scanner for the trip.
	 */
	private void showNewTCComingDialog() {
		Handler messageHandler = new Handler(Looper.getMainLooper(), msg -> {
			walletDialog.dismiss();
			startScannerFragmentForTrip();
			AXAAnalytics.logEvent("trip", "start_trip_scanner_open", null);
			return true;
		});
		walletDialog = new WalletDialog(this, null, getString(R.string.grace_period_alert_msg), getString(R.string.dialog_ok), null, messageHandler);
		walletDialog.show();
	}

	/**
	 * This compares the SDK's own TripStatus, which is a separate type from the app's
	 * util.TripStatus used by LowBatteryReceiver.
	 */
	private boolean isInResumeTripStatus() {
		return LibrarySettings.getInstance().getTripStatus()
				== com.velvatra.mcommerce.internalvos.TripStatus.RESUME_TRIP_REQUIRED;
	}

	/**
	 * The shortcut tutorial is shown at most once. Its shown flag is saved before display, so an
	 * interrupted alert is not repeated. resumeHomeScreen runs only after the alert's handler
	 * fires.
	 */
	public void showShortCutAlert(){
			if (!ShortcutUtils.shortcutsNotSupported()) {
				if(AppSettings.getInstance().isShortcutAlertShown(this) == true){
					resumeHomeScreen();
				}else{
					AppSettings.getInstance().setShortcutAlertShown(this,true);
					is3DAlertShowing = true;
					ShortcutUtils.showShortcutTutorialAlert(this, new Handler(
							new Handler.Callback() {
								@Override
								public boolean handleMessage(Message msg) {
									is3DAlertShowing = false;
									resumeHomeScreen();
									return false;
								}
							}));
				}
			} else {
				resumeHomeScreen();
			}
	}

	/**
	 * On OK, both dialog styles return to the cart content fragment. Errors while building the
	 * dialog are only logged.
	 */
	private void showErrorAlertDialog(int resId, boolean cancellable) {
		try {
			if (Utility.isGL()) {
				new AlertDialog.Builder(context)
						.setMessage(resId)
						.setCancelable(cancellable)
						.setNeutralButton(R.string.dialog_ok,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
														int id) {
										dialog.dismiss();
										switchToFragment(cartContentFragment, false, true,
												false);
									}
								}).show();
			} else {
				if (walletDialog != null) {
					walletDialog.dismiss();
				}
				walletDialog = new WalletDialog(context, "",
						getString(resId), context.getString(R.string.dialog_ok),
						null, new Handler(new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						walletDialog.dismiss();
						switchToFragment(cartContentFragment, false, true,
								false);
						return false;
					}
				}));
				walletDialog.setCancelable(cancellable);
				walletDialog.show();
			}
		} catch (Exception e) {
			Logger.logDebug(TAG, "ERROR : " + e);
		}
	}

	/**
	 * This behaves the same as the resource-id overload but takes the message text directly.
	 */
	private void showErrorAlertDialog(String errorMessage, boolean cancellable) {
		try {
			if (Utility.isGL()) {
				new AlertDialog.Builder(context)
						.setMessage(errorMessage)
						.setCancelable(cancellable)
						.setNeutralButton(R.string.dialog_ok,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
														int id) {
										dialog.dismiss();
										switchToFragment(cartContentFragment, false, true,
												false);
									}
								}).show();
			} else {
				if (walletDialog != null) {
					walletDialog.dismiss();
				}
				walletDialog = new WalletDialog(context, "",
						errorMessage, context.getString(R.string.dialog_ok),
						null, new Handler(new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						walletDialog.dismiss();
						switchToFragment(cartContentFragment, false, true,
								false);
						return false;
					}
				}));
				walletDialog.setCancelable(cancellable);
				walletDialog.show();
			}
		} catch (Exception e) {
			Logger.logDebug(TAG, "ERROR : " + e);
		}
	}

	private class InactiveUserBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			showFinishingAlertDialog(R.string.dialog_title_inactivity, R.string.dialog_inactive_user, R.string.dialog_ok, false);
			AXAAnalytics.logEvent("trip", "trip_timed_out_alert", null);
		}

	}

	private class InfoAnimRunnable implements Runnable {

		@Override
		public void run() {
			animateInfoButtonStop();
		}

	}

	private class LowBatteryReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent batteryStatus) {

			// The alert fires at 15 percent or below, only while IN_TRIP, and at most once,
			// because nothing here resets the flag.
			final int LOW_BAT_PERCENT = 15;

			int batteryPercent = Utility.getBatteryLevelFromIntent(batteryStatus);

			if (batteryPercent <= LOW_BAT_PERCENT) {
				TripStatus tripStatus = AppSettings.getInstance().getTripStatus();
				if (tripStatus == TripStatus.IN_TRIP && !wasLowBatteryAlertAlreadyshown) {
					showLowBatteryAlert(R.string.dialog_low_battery_title, R.string.dialog_low_battery_message);
					wasLowBatteryAlertAlreadyshown = true;
					AXAAnalytics.logEvent("trip", "low_battery_alert", null);
				}
			}

		}

	}

	/**
	 * The first argument is the range start and the second the range end. Both are parsed as
	 * 12-hour "hh:mmaa" times, for example "09:00AM". Both ends are inclusive. With start 09:00AM
	 * and end 05:00PM, the method returns true at 12:30PM and at exactly 05:00PM. A range that
	 * crosses midnight, such as 10:00PM to 02:00AM, always returns false because the end sorts
	 * before the start. Null, empty or unparsable input also returns false.
	 */
	public static boolean isCurrentTimeBetweenRange(String currentTime, String endTime) {
		if (currentTime != null && endTime!=null) {
			try {
				if(TextUtils.isEmpty(currentTime) || TextUtils.isEmpty(endTime)){
					return false;
				}
				SimpleDateFormat sdf = new SimpleDateFormat("hh:mmaa");
				Date nextOpen = sdf.parse(currentTime);
				Calendar dateCalendarNextOpen = Calendar.getInstance();
				dateCalendarNextOpen.setTime(nextOpen);
				// All three calendars get the same extra day, so their relative order is unchanged
				// and only the time of day is compared.
				dateCalendarNextOpen.add(Calendar.DATE, 1);

				Date nextClose = sdf.parse(endTime);
				Calendar dateCalendarNextClose = Calendar.getInstance();
				dateCalendarNextClose.setTime(nextClose);
				dateCalendarNextClose.add(Calendar.DATE, 1);

				// Formatting and re-parsing the current time drops the date and the seconds, so
				// all three values share one base date and match at minute precision.
				Date systemCurrent = sdf.parse(sdf.format(Calendar.getInstance().getTime()));
				Calendar dateCalenderSystemCurrent = Calendar.getInstance();
				dateCalenderSystemCurrent.setTime(systemCurrent);
				dateCalenderSystemCurrent.add(Calendar.DATE, 1);

				Logger.logError(TAG, "Start time :"+dateCalendarNextOpen.getTime()+" End time : "+dateCalendarNextClose.getTime()+" Current time : "+dateCalenderSystemCurrent.getTime());

				if(dateCalenderSystemCurrent.getTime().equals(dateCalendarNextOpen.getTime())
						|| dateCalenderSystemCurrent.getTime().equals(dateCalendarNextClose.getTime())
						|| (dateCalenderSystemCurrent.getTime().after(dateCalendarNextOpen.getTime()) && dateCalenderSystemCurrent.getTime().before(dateCalendarNextClose.getTime()))) {
					return true;
				} else {
					return false;
				}

			} catch (Exception e) {
				Logger.logError(TAG, e.getMessage());
			}
		}
		return false;
	}

	/**
	 * Responses come back through this activity's handleMessage, because HomeScreen is the
	 * Handler.Callback.
	 */
	public void callDeliMainCategory(){
		deliSubcategoryCount = 0;
		DeliCategoryService categoryService = new DeliCategoryService(this, new Handler(HomeScreen.this));
		categoryService.execute();
	}

	/**
	 * One request is sent per parent category, so three categories give three concurrent requests.
	 * An empty list sends none.
	 */
	public void callDeliSubCategory(List<DeliCategoryVO> deliParentCategoryIds){
		for (int i = 0; i < deliParentCategoryIds.size(); i++) {

			Logger.logError(TAG,"index : "+i + "  Deli parent category size : "+deliParentCategoryIds.size() + " Deli Parent ID : "+deliParentCategoryIds.get(i).getCategoryId());

			DeliSubCategoryService deliSubCategoryService = new DeliSubCategoryService(this, new Handler(HomeScreen.this), deliParentCategoryIds.get(i).getCategoryId());
			deliSubCategoryService.execute();
		}
	}

	String tempString;

	public void callDeliItemList(ArrayList<SubCategoryModel> deliParentSubCategoryIds){

		// The counter is reset so each item-list batch is counted from zero.
		deliSubcategoryCount = 0;
		tempString = "";

		for (int i = 0; i < deliParentSubCategoryIds.size(); i++) {

			// Concatenating with "" turns the numeric ids into the strings the service takes.
			String deliParentCategoryId = deliParentSubCategoryIds.get(i).getMainCategoryId()+"";
			String deliSubCategoryId = deliParentSubCategoryIds.get(i).getSubCategoryId()+"";

			DeliItemListService deliItemListService = new DeliItemListService(this, new Handler(HomeScreen.this), deliParentCategoryId, deliSubCategoryId);
			deliItemListService.execute();
		}

	}
	@Override
	public void onItemAdded() {

	}

}
