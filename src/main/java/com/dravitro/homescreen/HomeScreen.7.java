package com.dravitro.homescreen;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dravitro.activities.AccountDetailsActivity;
import com.dravitro.activities.BaseFragmentActivity;
import com.dravitro.activities.ScanFragment;
import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.deliorder.fragments.DelivisionFragment;
import com.dravitro.dialogs.PriceDialog;
import com.dravitro.interfaces.CartDrawerEventListener;
import com.dravitro.interfaces.NewTCPopUpCallback;
import com.dravitro.interfaces.ScanEventListener;
import com.dravitro.interfaces.ScannerCallBackListener;
import com.dravitro.menu.MenuFragment;
import com.dravitro.objects.Item;
import com.dravitro.proximity.AuditService;
import com.dravitro.proximity.TotalFailService;
import com.dravitro.slidingdrawer.CartContentFragment;
import com.dravitro.util.AppController;
import com.dravitro.util.AppSettings;
import com.dravitro.util.GenericDialogs;
import com.dravitro.util.Logger;
import com.dravitro.util.TripStatus;
import com.dravitro.util.Utility;
import com.dravitro.wallet.WalletSettings;
import com.dravitro.wallet.activities.WalletMainActivity;
import com.dravitro.webservices.PbeRegistrationService;
import com.velvatra.mcommerce.MobileCommerce;
import com.velvatra.mcommerce.enums.Symbology;
import com.velvatra.mobile.MobileLibrary;
import com.velvatra.mobile.enums.WifiStatus;
import com.velvatra.mobile.util.LibrarySettings;
import com.telrovan.mcscan.R;
import com.scandit.datacapture.core.source.TorchState;
import java.util.HashMap;
import java.util.Map;

public class HomeScreen extends BaseFragmentActivity implements
        CartDrawerEventListener, Handler.Callback,
        ScanEventListener , ScannerCallBackListener, View.OnClickListener, PriceDialog.PriceDialogClick, NewTCPopUpCallback {

    public static final String TAG;

    private ScanFragment scanFragment;
    private DelivisionFragment delivisionFragment;
    private Handler callbackHandler;
    private Symbology curSymbology;
    private ProgressDialog progressDialog;
    private ImageView btnPriceChecker, btnScanner, btnPriceCheckerLhs, btnScannerLhs;
    private MenuFragment menuFragment;
    private CartContentFragment cartContentFragment;
    private CouponsFragment couponsFragment;
    private SharedPreferences preferences;
    private FragmentManager fm;
    private PriceDialog priceDialog;
    private String curBarCode;
    private static Context context;
    private View lhsBottomBar, rhsBottomBar;
    private boolean isPriceCheckMode, isScannerTutorialMode, isShowingCart, isShowingOffers;
    private Item item;
    private boolean tripStart = false;

    private boolean startTripInProgress = false;

    /**
     * Ends with exactly one of three results: a start request is sent, the user is shown why it
     * can't be, or only a log entry is written. Each guard below returns before any flag or dialog
     * changes.
     */
    private void startTrip() {
        // Reset first so that every early return leaves tripStart false. It becomes true only
        // after a start request has actually been sent.
        tripStart = false;

        if (AppController.tripTimedOut) {
            Logger.logError(TAG, "Trip Timed out, Don't Start the Trip");
            clearAllButtons();
            return;
        }


        TripStatus tripStatus = AppSettings.getInstance().getTripStatus();
        com.velvatra.mcommerce.internalvos.TripStatus instoreTrip = LibrarySettings.getInstance().getTripStatus();

        // The trip-state guards apply only when both the app status and the library status are
        // non-null. If either is null, the start goes ahead.
        if (tripStatus != null && instoreTrip != null) {
            // The app status and the library status are checked together, and either one alone in
            // a blocking state stops the start.
            if (tripStatus == TripStatus.IN_TRIP || instoreTrip == com.velvatra.mcommerce.internalvos.TripStatus.IN_TRIP) {
                Logger.logError(TAG, "Already in Trip, Don't Start the Trip");
                clearAllButtons();
                return;
            } else if (tripStatus == TripStatus.AUDIT || instoreTrip == com.velvatra.mcommerce.internalvos.TripStatus.AUDIT_REQUIRED) {
                Logger.logError(TAG, "Already in Audit Trip, Don't Start the Trip");
                clearAllButtons();
                return;
            } else if (tripStatus == TripStatus.CHECKOUT_BARCODE_REQUIRED || instoreTrip == com.velvatra.mcommerce.internalvos.TripStatus.CHECKOUT_BARCODE_REQUIRED) {
                Logger.logError(TAG, "Already in CHECKOUT_BARCODE_REQUIRED Trip, Don't Start the Trip");
                clearAllButtons();
                return;
            } else if (instoreTrip == com.velvatra.mcommerce.internalvos.TripStatus.CHECKOUT_INITIATED) {
                Logger.logError(TAG, "Already in CHECKOUT_INITIATED Trip, Don't Start the Trip");
                clearAllButtons();
                return;
            }
        }

        boolean isWifiGranted = checkWifiGranted();
        if (!isWifiGranted) {
            clearAllButtons();
            return;
        }

        // Camera permission is needed before a trip starts. The buttons are cleared first, then
        // the permission request is made.
        if (Utility.ifM() && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            clearAllButtons();
            checkForCameraPermission();
            return;
        }

        boolean isPbeRequired = AppSettings.getInstance().isPbeRequired(this);

        String customerCredential;
        // A non-null secondary credential wins over the customer credential.
        if (AppSettings.getInstance().getSecondaryCredential(this) != null) {
            customerCredential = AppSettings.getInstance().getSecondaryCredential(this);
        } else {
            customerCredential = AppSettings.getInstance().getCustomerCredential(this);
        }

        // A null or empty credential only logs. No dialog is shown and no flags are set.
        if (customerCredential != null && !TextUtils.isEmpty(customerCredential)) {
            if (checkWifiGranted()) {
                // With no internet connection, the user sees the store Wi-Fi alert and the cart.
                // The in-progress flags stay false.
                if (!Utility.isInternetConnected(this)) {
                    showDismissingAlertDialog(R.string.dialog_title_oops, R.string.dialog_store_wifi_error_message, false);
                    AXAAnalytics.logEvent("connection_error", "instore_wifi_connection_alert", null);
                    showShoppingCart(false);
                    return;
                }
            }

            // Both flags are set before the asynchronous request, so callbacks that arrive later
            // see them set.
            startTripInProgress = true;
            tripStart = true;
            // The dialog is not cancelable, so the user cannot back out while the request is
            // pending.
            showProgressDialog(getString(R.string.dialog_start_trip_progress_message), false);
            if (!isPbeRequired) {
                MobileCommerce.getInstance().startTrip(callbackHandler);
            } else if (isPbeRequired) {
                AXAAnalytics.logEvent("pbe_reg", "pbe_reg_started", null);
                // The PBE registration result comes back to this activity's handleMessage through
                // Handler(this).
                new PbeRegistrationService(customerCredential, new Handler(this)).execute(null, new Handler(this));
            }
        } else {
            Logger.logError(TAG, "<< startTrip >> :: Cannot Start Trip , Customer Credential : " + customerCredential);
        }
    }

    @Override
    public void onAddCartClick(boolean isAddToCart, String barCode, Symbology symbology) {
        // This relies on priceDialog and item having been set by the price-check flow that opened
        // the dialog.
        priceDialog.dismiss();
        // An unavailable item clears the price-check state and goes back to the cart without
        // adding anything.
        if (!item.getItemAvailable()) {
            clearUpdateValues();
            switchToFragment(cartContentFragment, false, true, false);
            HashMap<String, String> hmp = new HashMap<>();
            hmp.put("message", "item_not_found");
            AXAAnalytics.logEvent("price_check", "price_check_scan", hmp);
            Utility.tagEvent("price_check", "add_to_cart", "item_not_found");
        } else {
            // When a trip is active, the checked item is added now. Otherwise a trip is started,
            // and curBarCode and curSymbology are left as they are.
            if (AppSettings.getInstance().getTripStatus() == TripStatus.IN_TRIP) {
                addToCartAfterPriceCheck();
            } else {
                startTrip();
            }
            HashMap<String, String> hmp = new HashMap<>();
            hmp.put("message", "yes");
            AXAAnalytics.logEvent("price_check", "add_to_cart", hmp);
            Utility.tagEvent("price_check", "add_to_cart", "yes");
        }
    }

    @Override
    public void onCancelCartClicked() {
        priceDialog.dismiss();
        clearUpdateValues();
        HashMap<String, String> hmp = new HashMap<>();
        hmp.put("message", "no");
        AXAAnalytics.logEvent("price_check", "add_to_cart", hmp);
        Utility.tagEvent("price_check", "add_to_cart", "no");
    }


    private void startScannerFragmentForTrip() {
        if (Utility.ifM() && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            checkForCameraPermission();
        } else {
            try {
                // Runs before a new fragment is added under the "Scanner_tag" tag.
                removeScanner();

                scanFragment = new ScanFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("IsPriceCheck", false);
                // Trip scanning uses scan mode 1003. The price-check scanner uses 1004.
                bundle.putInt("scanMode", 1003);
                String title = getResources().getString(R.string.scan_view_action_bar_scanitem);
                bundle.putString("actionBarTitle", title);

                scanFragment.setArguments(bundle);

                // The add and each hide are separate transactions. Any exception is only logged,
                // so the screen stays as it was.
                fm.beginTransaction().setTransition(android.app.FragmentTransaction.TRANSIT_NONE).add(R.id.home_screen_content_view, scanFragment, "Scanner_tag").commit();
                fm.beginTransaction().hide(cartContentFragment).commit();
                fm.beginTransaction().hide(couponsFragment).commit();
                fm.beginTransaction().hide(delivisionFragment).commit();

            } catch (Exception e) {
                Logger.logError(TAG, "<startScannerFragmentForTrip> Exception : " + e);
            }
        }
    }

    private void startScanner(boolean isStartFragment) {
        isShowingOffers = false;
        isShowingCart = false;
        isScannerTutorialMode = true;
        // isStartFragment is passed on as onScanRequest's isPriceCheck. Request code 8129 is not
        // 8128, so no scan-button event is tagged.
        onScanRequest(8129, -1, isStartFragment);
    }

    private void startScannerForPriceChecker() {
        if (Utility.ifM() && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            checkForCameraPermission();
        } else {
            try {
                // Set before the scanner is built and cleared again by clearUpdateValues.
                isPriceCheckMode = true;
                removeScanner();

                scanFragment = new ScanFragment();
                scanFragment.cleanUp();
                scanFragment.enableTorch(TorchState.OFF);
                Bundle bundle = new Bundle();
                bundle.putBoolean("IsPriceCheck", isPriceCheckMode);
                bundle.putInt("scanMode", 1004);
                String title = getResources().getString(R.string.price_check_page_title);
                bundle.putString("actionBarTitle", title);

                scanFragment.setArguments(bundle);

                fm.beginTransaction().setTransition(android.app.FragmentTransaction.TRANSIT_NONE).add(R.id.home_screen_content_view, scanFragment, "Scanner_tag").commit();
                fm.beginTransaction().hide(cartContentFragment).commit();
                fm.beginTransaction().hide(couponsFragment).commit();
                fm.beginTransaction().hide(delivisionFragment).commit();

            } catch (Exception e) {
                Logger.logError(TAG, "<startScannerForPriceChecker> Exception : " + e);
            }
        }
    }

    /**
     * Resets the price-check state. The symbology becomes UNKNOWN, not null.
     */
    public void clearUpdateValues() {
        isPriceCheckMode = false;
        curBarCode = null;
        curSymbology = Symbology.UNKNOWN;
    }


    /**
     * Always returns false. The item is added only when curBarCode is non-null, but the
     * add-to-cart analytics are logged either way.
     */
    private boolean addToCartAfterPriceCheck() {
        dismissDialog();
        if (curBarCode != null) {
            cartContentFragment.addItem(curBarCode, curSymbology);

            // Whenever the cart is shown, isShowingOffers ends up false.
            if (isShowingOffers) {
                isShowingOffers = !isShowingOffers;
            }

            switchToFragment(cartContentFragment, false, false, false);

        }
        clearUpdateValues();

        HashMap<String, String> hmp = new HashMap<>();
        hmp.put("message", "yes");
        AXAAnalytics.logEvent("price_check", "add_to_cart", hmp);
        Utility.tagEvent("price_check", "add_to_cart", "yes");

        return false;
    }

    @Override
    public void onScanRequest(int requestCode, int resultCode, boolean isPriceCheck) {

        if (isPriceCheck) {
            startScannerForPriceChecker();
        } else {
            // The price-check state is cleared before a trip scan, so an earlier checked barcode
            // cannot carry over.
            clearUpdateValues();
            TripStatus tripStatus = AppSettings.getInstance().getTripStatus();
            if (tripStatus == TripStatus.IN_TRIP) {
                // Only request code 8128 records the scan-button analytics event.
                if (requestCode == 8128) {
                    Map<String, String> params = new HashMap<>();
                    params.put("scan_result", "scan_button_click");
                    Utility.tagEvent("scan", params);
                }
                startScannerFragmentForTrip();
            } else {
                startTrip();
            }
        }

    }

    @Override
    public void checkout(boolean isAudit) {

        // The audit flag is stored before branching, so every path sees the same value.
        setAudit(isAudit);

        // An audit skips the wallet checks and goes straight to traditional checkout.
        if (isAudit) {
            Utility.tagEvent("wallet_mobile_payment_check", "audit_resumed", "TRUE");
            callTraditionalCheckout();
            return;
        }

        // With traditional checkout and no audit, this method does nothing.
        if (!isTraditionalCheckout()) { //Wallet Flow

            // The dialog is shown before either service runs. The results arrive on auditHandler
            // or getTotalsHandler.
            showProgressDialog(getString(R.string.wallet_please_wait), false);

            if (WalletSettings.getInstance().getAuditStatus()) {
                Utility.tagEvent("wallet_mobile_payment_check", "check_audit", "CHECK");
                String customerCredential = AppSettings.getInstance().getCustomerCredential(HomeScreen.this);
                AuditService auditService = new AuditService(customerCredential, auditHandler, this);
                auditService.execute(null, auditHandler);
            } else {
                Utility.tagEvent("wallet_mobile_payment_check", "check_totals", "CHECK");
                TotalFailService totalFailService = new TotalFailService(getTotalsHandler, this);
                totalFailService.execute(null, getTotalsHandler);
            }
        }
    }


    @Override
    public void checkoutWithCartData(boolean isAuditOnResume, boolean isAudit, String cartTotal, String cartSaving, String cartTax) {

        // The totals are stored before checkout starts. Only isAuditOnResume is passed on; isAudit
        // is not used here.
        setCartTotal(cartTotal);
        setCartSaving(cartSaving);
        setCartTax(cartTax);
        checkout(isAuditOnResume);
    }

    /**
     * Proximity Changes
     */

    void showAlertEnableBluetooth() {

        // The dialog is not cancelable, so the user has to choose. Cancel goes to traditional
        // checkout, and enable goes on to the permission check.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //Remove title bar
        dialog.setContentView(R.layout.proximity_bluetooth_popup_enable);
        dialog.setCancelable(false);
        final TextView subtxt = (TextView) dialog.findViewById(R.id.txt_bluetooth_enable_popup_subtxt);
        TextView cancel = (TextView) dialog.findViewById(R.id.txt_proximity_bl_enable_popup_cancel);
        TextView enable = (TextView) dialog.findViewById(R.id.txt_proximity_bl_enable_popup_enable);

        subtxt.setText(getString(R.string.enable_bluetooth_subtxt, getString(R.string.scanit_express)));


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callTraditionalCheckout();
            }
        });
        enable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                checkBluetoothPermission();
            }
        });

        dialog.show();
    }

    void showBlAlertAllowApp() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //Remove title bar
        dialog.setContentView(R.layout.proximity_bluetooth_allow_app);
        dialog.setCancelable(false);
        final TextView dontAllow = (TextView) dialog.findViewById(R.id.txt_proximity_bl_allow_popup_dont_allow);
        final TextView allow = (TextView) dialog.findViewById(R.id.txt_proximity_bl_allow_popup_allow);
        final TextView subtxt = (TextView) dialog.findViewById(R.id.txt_bluetooth_allow_popup_subtxt);

        subtxt.setText(getString(R.string.enable_bluetooth_subtxt, getString(R.string.scanit_express)));
        dontAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callTraditionalCheckout();
            }
        });

        allow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logInfo("proximityApp", "Blue tooth enable - Proximity flow");
                dialog.dismiss();
                // The choice is stored so that later checks go straight to the PIN screen without
                // showing this dialog.
                Utility.setBluetoothAllowsApp(true, HomeScreen.this);
                callEnterPinScreen();
            }
        });

        dialog.show();
    }

    private void checkBluetoothPermission() {
        // Android 12 (API 31) and later need BLUETOOTH_CONNECT and BLUETOOTH_SCAN granted at
        // runtime. Older versions skip straight to the allow check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            boolean isAllEnabled = false;
            // Android 12+ requires some new permission for bluetooth low energy
            int l1 = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT);
            int l2 = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN);

            // -1 is PackageManager.PERMISSION_DENIED, so both permissions must be granted.
            if (l1 != -1 && l2 != -1) {
                isAllEnabled = true;
            } else {
                isAllEnabled = false;
            }
            if (!isAllEnabled) {
                // Requested under request code 1003. This call does not continue to the PIN
                // screen.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT,
                        Manifest.permission.BLUETOOTH_SCAN}, 1003);
            } else {
                // Reads the stored allow flag through the static context.
                if (!Utility.getIsBluetoothAllowsApp(context)) {
                    Utility.enableBluetooth();
                    showBlAlertAllowApp();
                } else {
                    callEnterPinScreen();
                }
                Log.d(TAG, "init: permission block");
            }
        } else {
            if (!Utility.getIsBluetoothAllowsApp(context)) {
                Utility.enableBluetooth();
                showBlAlertAllowApp();
            } else {
                callEnterPinScreen();
            }
        }
    }


    void callEnterPinScreen() {
        clearAllButtons();
        Intent intent = new Intent(this, WalletMainActivity.class);
        intent.putExtra("netTotalValue", Utility.getPaymentTotal(this));
        intent.putExtra("savingsValue", Utility.getSavings(this));
        intent.putExtra("type", 1004);
        intent.putExtra("TRIP_ID", getTripId());
        // The result comes back under request code 1522.
        startActivityForResult(intent, 1522);
    }

    boolean isLowBattery() {

        boolean isBatteryLow = false;
        // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast returns the
        // last battery intent without subscribing.
        Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Level is divided by scale to get a percentage. For example, level 20 and scale 100 give
        // 0.20, which is 20, and counts as low because the threshold includes 20.
        float percentage = (level / (float) scale);
        int batteryPercentage = (int) (percentage * 100);
        if (batteryPercentage <= 20)
            isBatteryLow = true;
        return isBatteryLow;
    }


    @Override
    public void onCartMultipleUsers() {
        showFinishingAlertDialog(R.string.dialog_title_oops,
                R.string.dialog_multiple_users, R.string.dialog_ok, false);
    }

    @Override
    public void onCartInvalidUserSession() {
        showFinishingAlertDialog(R.string.dialog_title_oops,
                R.string.dialog_invalid_user_session, R.string.dialog_ok, false);
    }

    @Override
    public void onCancel() {

        // When offline, the cart is not refreshed after a cancel.
        if (!Utility.isInternetConnected(this))
            return;

        cartContentFragment.updateCart();
    }

    private void showMenuDialog() {
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                // Only a WifiStatus of ASSOCIATED opens the account details. Any other status, or
                // a message without one, shows the store Wi-Fi alert.
                if (msg.obj != null && msg.obj instanceof WifiStatus) {
                    WifiStatus status = (WifiStatus) msg.obj;
                    if (status == WifiStatus.ASSOCIATED) {
                        Utility.validateAndSetIp(context);
                        Utility.showLongToast(
                                context,
                                getResources()
                                        .getString(
                                                R.string.toast_wifi_connected));
                        startActivity(new Intent(context,
                                AccountDetailsActivity.class));
                    } else {
                        showDismissingAlertDialog(R.string.dialog_title_oops, R.string.dialog_store_wifi_error_message, false);
                        AXAAnalytics.logEvent("connection_error", "instore_wifi_connection_alert", null);
                    }
                } else {
                    showDismissingAlertDialog(R.string.dialog_title_oops, R.string.dialog_store_wifi_error_message, false);
                    AXAAnalytics.logEvent("connection_error", "instore_wifi_connection_alert", null);
                }
                return false;
            }
        });
        menuFragment = new MenuFragment();
        menuFragment.setListener(handler);
        menuFragment.setCancelable(true);
        menuFragment.show(fm, "MENU_FRAGMENT");
    }

    private void hideMenu() {
        if (menuFragment != null) {
            menuFragment.dismiss();
        }
    }

    /**
     * Both trip statuses go back to NONE so the guards in startTrip no longer block the next trip.
     */
    private void resetAppState() {
        LibrarySettings.getInstance().setTripStatus(com.velvatra.mcommerce.internalvos.TripStatus.NONE);
        AppSettings.getInstance().setTripStatus(TripStatus.NONE);
        cartContentFragment.clearCart();
        cartContentFragment.showEmptyCart();
    }

    private void cleanUpAndFinishActivity() {
        // The state is reset while the library is still running. After that, the library and
        // settings are shut down, and the activity finishes last.
        resetAppState();
        MobileLibrary.getInstance().shutdown();
        AppSettings.getInstance().shutDown();
        this.finish();
    }

    public void switchUItoUserLHSMode(boolean switchMode) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("lhsMode", switchMode);
        // commit() writes synchronously, so isUserOnLHSMode reads the new value right away.
        editor.commit();
        if (switchMode) {
            lhsBottomBar.setVisibility(View.VISIBLE);
            rhsBottomBar.setVisibility(View.GONE);
        } else {
            lhsBottomBar.setVisibility(View.GONE);
            rhsBottomBar.setVisibility(View.VISIBLE);
        }
        initHomeScreenTutorial(switchMode);
    }

    public void switchUItoUserLHSMode() {
        switchUItoUserLHSMode(preferences.getBoolean("lhsMode", false));
    }

    public boolean isUserOnLHSMode() {
        return preferences.getBoolean("lhsMode", false);
    }

    private boolean isNetworkRequiredButtonsSelected(View v) {
        return v == btnPriceCheckerLhs ||
                v == btnPriceChecker ||
                v == btnScanner ||
                v == btnScannerLhs;
    }

    public void showProgressDialog(String message, boolean isCancelable) {
        try {
            progressDialog.setMessage(message);
            progressDialog.setCancelable(isCancelable);
            progressDialog.show();
        } catch (Exception e) {
            Logger.logDebug(TAG, "ERROR : " + e);
        }
    }

    public void dismissDialog() {
        try {

            // Showing or dismissing a dialog on a finishing or destroyed activity can throw, so
            // this returns early.
            if (isFinishing() || isDestroyed()) {
                Logger.logError(TAG, "Activity is finishing");
                return;
            }

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            Logger.logDebug(TAG, "ERROR : " + e);
        }
    }

    private void showDismissingAlertDialog(int messageResourceID, boolean isCancelable) {
        try {
            // isGL selects a platform AlertDialog. Otherwise the shared GenericDialogs are used.
            if (Utility.isGL()) {
                new AlertDialog.Builder(context)
                        .setMessage(messageResourceID)
                        .setCancelable(isCancelable)
                        .setNeutralButton(R.string.dialog_ok,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
            } else {
                GenericDialogs.showAlertDialog(this, "", getString(messageResourceID), isCancelable);
            }
        } catch (Exception e) {
            Logger.logDebug(TAG, "ERROR : " + e);
        }
    }

    public void showDismissingAlertDialog(int messageResourceID, String message, boolean isCancelable) {
        GenericDialogs.getInstance().showDismissingAlertDialog(this, messageResourceID, message, isCancelable);
    }

    public void showDismissingAlertDialog(int titleResourceID, int messageResourceID, boolean isCancelable) {
        // The message string is formatted with the in-store Wi-Fi name.
        GenericDialogs.getInstance().showDismissingAlertDialog(this, titleResourceID, getString(messageResourceID, Utility.getWifiName(getString(R.string.in_store_ssid))), isCancelable);
    }

    private void showLowBatteryAlert(int titleResourceId, int messageResourceId) {
        Logger.logInfo(TAG, "Showing Low Battery Alert");

        try {
            if (Utility.isGL()) {
                new AlertDialog.Builder(this)
                        .setTitle(titleResourceId)
                        .setMessage(messageResourceId)
                        .setCancelable(false)
                        .setNeutralButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
            } else {
                GenericDialogs.showAlertDialog(context, getString(titleResourceId), getString(messageResourceId));
            }
        } catch (Exception e) {
            Logger.logDebug(TAG, "ERROR : " + e);
        }
    }

}
