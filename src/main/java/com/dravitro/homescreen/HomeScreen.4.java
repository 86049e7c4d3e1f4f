package com.dravitro.homescreen;

import android.Manifest;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.dravitro.activities.BaseFragmentActivity;
import com.dravitro.activities.ScanFragment;
import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.database.DatabaseHelper;
import com.dravitro.database.OfflineDatabaseHelper;
import com.dravitro.deliorder.fragments.DelivisionFragment;
import com.dravitro.deliorder.models.DeliItemListModel;
import com.dravitro.deliorder.models.SubCategoryModel;
import com.dravitro.deliorder.webservice.DeliStoreTimeService;
import com.dravitro.dialogs.PriceDialog;
import com.dravitro.interfaces.CartDrawerEventListener;
import com.dravitro.interfaces.NewTCPopUpCallback;
import com.dravitro.interfaces.ScanEventListener;
import com.dravitro.interfaces.ScannerCallBackListener;
import com.dravitro.slidingdrawer.CartContentFragment;
import com.dravitro.tutorials.overlays.CheckOutTutorialOverlay;
import com.dravitro.tutorials.overlays.CouponsOverlayTab1Tutorial;
import com.dravitro.tutorials.overlays.CouponsOverlayTab2Tutorial;
import com.dravitro.tutorials.overlays.ItemDetailsOverlay;
import com.dravitro.tutorials.overlays.ScanPageTutorial;
import com.dravitro.util.AppSettings;
import com.dravitro.util.GenericDialogs;
import com.dravitro.util.Logger;
import com.dravitro.util.TripStatus;
import com.dravitro.util.Utility;
import com.dravitro.wallet.WalletSettings;
import com.dravitro.wallet.dialogs.WalletDialog;
import com.dravitro.wallet.utils.Preferences;
import com.dravitro.webservices.PCToggleService;
import com.dravitro.webservices.PriceCheckerService;
import com.velvatra.mcommerce.enums.Symbology;
import com.telrovan.mcscan.R;
import java.util.ArrayList;

public class HomeScreen extends BaseFragmentActivity implements
        View.OnClickListener, Handler.Callback, NewTCPopUpCallback, ScannerCallBackListener, CartDrawerEventListener,
        ScanEventListener, PriceDialog.PriceDialogClick {

    public static final String TAG;
    private static Context context;

    private ImageView btnShoppingCart;
    private ImageView btnDelivision;
    private CartContentFragment cartContentFragment;
    private CouponsFragment couponsFragment;
    private boolean tripStart = false;
    private boolean isShowingOffers;
    private boolean isShowingCart;
    private boolean isInHomeScreen;
    private BenefitsFragment offersComingFragment;
    private ImageView tutorialIcon;
    private LinearLayout homeScreenTutorial;
    private ItemDetailsOverlay itemDetailsOverlay;
    private CheckOutTutorialOverlay checkOutTutorialOverlay;
    private CouponsOverlayTab1Tutorial couponsOverlayTab1Tutorial;
    private CouponsOverlayTab2Tutorial couponsOverlayTab2Tutorial;
    private boolean wifiPermissionGranted = false;
    private ScanFragment scanFragment;
    private boolean pendingRefreshCart = false;
    private Handler mHandler;
    private String curBarCode;
    private Symbology curSymbology;
    private DelivisionFragment delivisionFragment;
    private FragmentManager fm;
    private DatabaseHelper databaseHelper;
    private boolean isPriceCheckMode;
    private Handler callbackHandler;
    private boolean newTCUserAcceptanceInProgress;
    private boolean cameraDeniedSettingsAlertShown = false;
    private AlertDialog settingsCameraAlertDialog;
    private boolean locationDeniedSettingsAlertShown = false;
    private WalletDialog configureAlertDialog;
    private ScanPageTutorial scanPageTutorial;
    private AlertDialog settingsAlertDialog;
    private int tripAutoStartFailureCount;
    private LowBatteryReceiver lowBatteryReceiver;
    private InactiveUserBroadcastReceiver inactiveUserBroadcastReceiver;
    private ArrayList<SubCategoryModel> deliSubCategoryVOList = new ArrayList<>();
    private final ArrayList<DeliItemListModel> deliItemList = new ArrayList<>();

    /**
     * Price check mode is set before the connectivity check, so it stays on even when the offline
     * path falls back to the cart. The toggle result is delivered to this activity's
     * handleMessage.
     */
    public void checkForPriceCheckerToggle() {
        isPriceCheckMode = true;
        if (!Utility.isInternetConnected(this)) {
            showWifiErrorDialog();
            switchToFragment(cartContentFragment, false, false, false);
        } else {
            showProgressDialog(getString(R.string.pc_check_message), false);
            PCToggleService pcToggleService = new PCToggleService(this, new Handler(this));
            pcToggleService.setPriceCheckerParams();
            pcToggleService.execute();
        }

    }

    public void callPriceChecker(String barcode, Symbology symbology, boolean isUpdateCart, String tripId, Handler callbackHandler) {
        PriceCheckerService priceCheckerService = new PriceCheckerService(this, callbackHandler);
        priceCheckerService.setPriceCheckerParams(barcode, symbology, isUpdateCart, tripId);
        priceCheckerService.execute();
    }

    /**
     * Each dismiss helper also clears its field, so later null checks see that no alert is open.
     */
    private void dismissLocationSettingsAlert() {
        if (settingsAlertDialog != null && settingsAlertDialog.isShowing()) {
            settingsAlertDialog.dismiss();
            settingsAlertDialog = null;
        }
    }

    private void dismissCameraPermissionSettingsAlert() {
        if (settingsCameraAlertDialog != null && settingsCameraAlertDialog.isShowing()) {
            settingsCameraAlertDialog.dismiss();
            settingsCameraAlertDialog = null;
        }
    }

    private void dismissConfigureWalletAlert() {
        if (configureAlertDialog != null && configureAlertDialog.isShowing()) {
            configureAlertDialog.dismiss();
            configureAlertDialog = null;
        }
    }

    /**
     * Runtime permissions only exist from Android M on; older versions grant them at install, so
     * the check is skipped there.
     */
    private boolean isLocationPermissionGranted() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns false while a location request is still pending; its answer arrives later in
     * onRequestPermissionsResult under request code 1001.
     */
    private boolean checkWifiGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        1001);
                return false;
            } else {
                // Clears the "completely denied" flag that the denial path sets, so a grant made
                // from system Settings is picked up here too.
                Utility.saveToPreferences(this, "location_permission_completely_denied", false);
                if (settingsAlertDialog != null) {
                    settingsAlertDialog.dismiss();
                }

                return true;
            }
        } else {
            Logger.logInfo(TAG, "Location Access already granted...");
            AXAAnalytics.logEvent("trip", "location_permission_granted", null);

            return true;
        }
    }

    /**
     * Only the first grant result is read, since each request code here asks for one permission. A
     * denied request with a rationale available is asked again, while one without a rationale is
     * treated as "don't ask again" and sends the user to Settings instead.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result means the request was interrupted (for example the dialog was
        // dismissed), so nothing is granted or denied.
        if (grantResults == null || grantResults.length == 0) {
            Logger.logInfo(TAG, "WIFI PERMISSION NOT GRANTED == " + requestCode);
            return;
        }
        int result = grantResults[0];
        if (result == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 10002) {
                // Camera Permission Granted
                Logger.logInfo(TAG, "Camera Permission Granted.");
                // Lets start a trip here
                if (!tripStart) {
                    startTripOnInit();
                }
            } else if (requestCode == 1001) {
                // Location permission granted
                Utility.saveToPreferences(this, "location_permission_completely_denied", false);

                dismissLocationSettingsAlert();

                if (Utility.isGL()) {
                    checkWallet();
                }

            } else if (requestCode == 1003) {
                // Bluetooth permission granted
                if (!Utility.getIsBluetoothAllowsApp(context)) {
                    Utility.enableBluetooth();
                    showBlAlertAllowApp();
                } else {
                    callEnterPinScreen();
                }
            }
        } else if (result == PackageManager.PERMISSION_DENIED) {
            if (requestCode == 10002) {
                if (cameraDeniedSettingsAlertShown) {
                    Logger.logError(TAG, "Camera Permissions is showing Up now");
                } else {
                    Logger.logInfo(TAG, "Camera Permission Denied.");
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                        checkForCameraPermission();
                    } else {
                        showCameraSettingsAlert();
                    }
                }
            } else if (requestCode == 1001) {
                Logger.logInfo(TAG, "Location Permission Not Granted.");
                AXAAnalytics.logEvent("trip", "location_permission_denied", null);
                wifiPermissionGranted = false;
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    checkWifiGranted();
                } else {
                    Utility.saveToPreferences(this, "location_permission_completely_denied", true);
                    showSettingsAlert();

                }
            }

            // This check is separate from the else-if chain above, but it can only match code
            // 1003.
            if (requestCode == 1003) {
                Logger.logInfo(TAG, "Bluetooth Permission Not Granted.");
                checkBluetoothPermission();
            }
        }
    }

    /**
     * Receivers are registered before the early returns below, so each pause has a matching
     * register whichever branch resume takes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Preferences.setIsWalletOpenForCheckout(false);
        registerReceivers();

        // While a Settings alert or the terms acceptance is on screen, the location request and
        // trip auto-start are held back; they run on the next resume after that flow ends.
        if (cameraDeniedSettingsAlertShown) {
            Logger.logError(TAG, "onReume, Camera Denied Settings alert showing up");
            return;
        }
        
        if (locationDeniedSettingsAlertShown) {
            Logger.logError(TAG, "onReume, Location Denied Settings alert showing up");
            return;
        }

        if (newTCUserAcceptanceInProgress) {
            Logger.logError(TAG, "App Waiting for User to accept New TC");
            return;
        }

        // Requests location settings; the trip is started from the callback
        Utility.displayLocationSettingsRequest(this, new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                if (Utility.isInternetConnected(HomeScreen.this) && !isInResumeTripStatus()) {
                    GenericDialogs.getInstance().dismissGenericDialog(HomeScreen.this);
                }

                if (msg == null) {
                    return true;
                }

                if (msg.arg1 == 1) {
                    if (tripStart) {
                        Logger.logDebug(TAG, "Trip Already Started");
                        return true;
                    }

                    if (Utility.isInternetConnected(HomeScreen.this)) {
                        Utility.validateAndSetIp(context);
                        // Lets start a trip here
                        clearUpdateValues();
                        if (isInResumeTripStatus()) {
                            Logger.logInfo(TAG, "Resume Trip in Background, Don't Start trip when this happens");
                            return true;
                        }
                        // This condition only holds when the status is IN_TRIP; every other
                        // status, including null and NONE, starts a trip.
                        if (AppSettings.getInstance().getTripStatus() != null &&
                                AppSettings.getInstance().getTripStatus() == TripStatus.IN_TRIP
                                && AppSettings.getInstance().getTripStatus() != TripStatus.NONE) {
                            Logger.logError(TAG, "Trip Didn't Start");
                        } else {
                            startTripOnInit();
                        }

                    } else {
                        if (isInResumeTripStatus()) {
                            Logger.logInfo(TAG, "Resume Trip in Background, Don't Start trip when this happens");
                            return true;
                        }
                        // Without a connection, a trip start is tried only once. The counter goes
                        // up whether or not a start was tried, so later offline callbacks just
                        // log. Only onDestroy sets it back to 0.
                        if (tripAutoStartFailureCount == 0 &&
                                (AppSettings.getInstance().getTripStatus() == null ||
                                        AppSettings.getInstance().getTripStatus() != TripStatus.IN_TRIP
                                        || AppSettings.getInstance().getTripStatus() == TripStatus.NONE)) {
                            startTripOnInit();
                            tripAutoStartFailureCount++;
                        } else {
                            Logger.logError(TAG, "Trip Didn't Start");
                            tripAutoStartFailureCount++;
                        }
                    }
                    return false;

                }

                return false;
            }
        }));

        // Set ip Url again
        Utility.validateAndSetIp(context);
        if (AppSettings.getInstance().isUserInactive()) {
            int errorString = R.string.dialog_inactive_user;
            showFinishingAlertDialog(R.string.dialog_title_oops, errorString, R.string.dialog_ok, false);
        }
        if (AppSettings.getInstance().isAppInBG(this)) {
            AppSettings.getInstance().setAppInBg(this, false);
        }

        Utility.setStatusBarColor(this, R.color.action_bar_color);

        // Setup type 1005 shows the shortcut alert once. Resetting the type to 0 keeps the alert
        // from coming back on the next resume.
        final int walletSetupType = AppSettings.getInstance().getWalletSetupType();

        if (walletSetupType == 1005) {
            showShortCutAlert();
            AppSettings.getInstance().setWalletSetupType(0);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (lowBatteryReceiver != null) {
            unregisterReceiver(lowBatteryReceiver);
        }
        if (inactiveUserBroadcastReceiver != null) {
            unregisterReceiver(inactiveUserBroadcastReceiver);
        }
        // This is tracked to be not in Background
        AppSettings.getInstance().setAppInBg(this, false);
        // The scanner is looked up again by tag each time rather than kept from earlier, because
        // the fragment behind the tag can change between calls.
        scanFragment = getScannerFragment();

        if (scanFragment != null) {
            scanFragment.stopScanning();

            disableButtonsForShoppingCart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Pause only stops scanning; stop also closes the scanner, so the camera is released once
        // the activity is no longer visible.
        scanFragment = getScannerFragment();
        if (scanFragment != null) {
            scanFragment.stopScanning();
            scanFragment.closeScanner();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setTripId(String.valueOf(0));
        AppSettings.getInstance().setAppInBg(this, !AppSettings.APP_IS_IN_BG);
        stopInfoAnimHandler();
        // Resetting the counter lets the next instance try one offline trip auto-start again.
        tripAutoStartFailureCount = 0;
        // Dialogs still open when the activity is destroyed would leak their window, so every
        // alert this screen owns is dismissed here.
        dismissDialog();
        dismissLocationSettingsAlert();
        dismissCameraPermissionSettingsAlert();
        dismissConfigureWalletAlert();
    }

    /*
     * Updates the cart and handles errors after a scan
     */
    @Override
    public void onScanComplete(int resultCode, final String barcode, String symbology, boolean isPriceCheckMode,
                               final boolean isUpdateCart, boolean pendingRefreshCart) {
        hideScanPageTutorial(true);
        if (!isPriceCheckMode) {
            // Offline with offline scanning enabled, the item is stored locally and added to the
            // cart instead of going through the service. The info dialog only appears for the
            // first stored item, when the count is exactly 1.
            if (WalletSettings.getInstance().isScanOfflineAvailable() && !Utility.isInternetConnected(this)) {
                if (!TextUtils.isEmpty(barcode) && !TextUtils.isEmpty(symbology)) {
                    OfflineDatabaseHelper.addOfflineItemToDatabase(databaseHelper, barcode, symbology);
                    cartContentFragment.addLastOfflineItemToCart();
                }
                switchToFragment(cartContentFragment, false, true, false);
                if (OfflineDatabaseHelper.getDatabaseCount(databaseHelper) == 1) {
                    showOfflineInfoDialog();
                }
                return;
            } else if (!WalletSettings.getInstance().isScanOfflineAvailable() && !Utility.isInternetConnected(this)) {
                showWifiErrorDialog();
                this.pendingRefreshCart = pendingRefreshCart;
                showShoppingCart(true);
                return;
            }
        }

        clearAllButtons();
        // Both values null means the scan produced nothing, so the cart is shown again as it was.
        if (symbology == null && barcode == null) {
            switchToFragment(cartContentFragment, pendingRefreshCart, false, false);
            return;
        }
        if (isPriceCheckMode && resultCode == RESULT_OK) {
            final Symbology scannedSymbology = Symbology.valueOf(symbology);
            curBarCode = barcode;
            curSymbology = scannedSymbology;
            if (barcode != null && scannedSymbology != null) {
                showProgressDialog(getString(R.string.price_checker_dialog_message), false);
                // Posting the call lets it run after this method returns, once the progress dialog
                // has been shown. The result comes back on callbackHandler, not on this method.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callPriceChecker(barcode, scannedSymbology, isUpdateCart, getTripId(), callbackHandler);
                        AXAAnalytics.logEvent("price_check", "check_price", null);
                    }
                });
            } else
                Logger.logInfo(TAG, "BARCODE NULL/SYMBOLOGY NULL");

            switchToFragment(cartContentFragment, false, false, true);

        } else if (isPriceCheckMode && resultCode == RESULT_CANCELED) {
            switchToFragment(cartContentFragment, false, true, false);
        } else if (!isPriceCheckMode && resultCode == RESULT_OK) {
            // A missing symbology name falls back to UNKNOWN here. Symbology.valueOf itself throws
            // on a null or unknown name.
            Symbology barcodeSymbology = symbology != null ? Symbology.valueOf(symbology) : Symbology.UNKNOWN;
            checkIfEndOfBarcode(barcode);
            cartContentFragment.addItem(barcode, barcodeSymbology);
            isShowingOffers = false;
            switchToFragment(cartContentFragment, pendingRefreshCart, false, true);
        } else if (!isPriceCheckMode && resultCode == RESULT_CANCELED) {
            switchToFragment(cartContentFragment, false, true, false);
        }

    }

    /* Starts checkout if the scanned barcode is the checkout barcode */
    private boolean checkIfEndOfBarcode(String currentBarcode) {
        // The checkout barcode is a fixed string resource. With an empty cart it shows an error
        // instead of starting checkout.
        if (currentBarcode.equals(getResources().getString(R.string.checkout_barcode))) {
            if (cartContentFragment.getCartItemsCount() == 0) {
                showDismissingAlertDialog(R.string.dialog_title_empty_cart_checkout_error, getString(R.string.dialog_empty_cart_checkout_error), false);
            } else {
                checkout(false);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each press closes only the topmost visible overlay, in this fixed order. The quit dialog
     * appears only when no overlay, coupon detail or coupon login is showing.
     */
    @Override
    public void onBackPressed() {

        if (scanPageTutorial != null && scanPageTutorial.getVisibility() == View.VISIBLE) {
            scanPageTutorial.hideScannerTutorialPopUp();
        } else if (checkOutTutorialOverlay != null && checkOutTutorialOverlay.getVisibility() == View.VISIBLE) {
            showCheckoutTutorial(false);
        } else if (couponsOverlayTab1Tutorial != null && couponsOverlayTab1Tutorial.getVisibility() == View.VISIBLE) {
            showCouponsTab1Tutorial(false);
        } else if (couponsOverlayTab2Tutorial != null && couponsOverlayTab2Tutorial.getVisibility() == View.VISIBLE) {
            showCouponsTab2Tutorial(false);
        } else if (itemDetailsOverlay != null && itemDetailsOverlay.getVisibility() == View.VISIBLE) {
            showItemDetailsOverlay(false, false, false, false);
        } else if (this.homeScreenTutorial != null && this.homeScreenTutorial.getVisibility() == View.VISIBLE) {
            showHomeTutorial(false);
        } else {
            if (couponsFragment.getCouponDetails() != null && couponsFragment.getCouponDetails().getVisibility() == View.VISIBLE) {
                couponsFragment.getCouponDetails().setVisibility(View.GONE);
            } else {
                if (couponsFragment.getLoginScreen() != null && couponsFragment.getLoginScreen().getVisibility() == View.VISIBLE) {
                    couponsFragment.hideLogin();
                } else {
                    showQuitDialog();
                }
            }
        }


    }

    public void showHomeTutorial(boolean canShow) {
        if (homeScreenTutorial != null) {
            homeScreenTutorial.setVisibility(canShow ? View.VISIBLE : View.GONE);
            if (canShow) {
                /* Logging event with screenshot of Tutorial screen*/
                AXAAnalytics.uploadScreenshot("Home Tutorial Screen");
            }
        }
    }

    /**
     * Fires on battery broadcasts. At 15% or lower it alerts once during a trip;
     * wasLowBatteryAlertAlreadyshown keeps later broadcasts from repeating the alert.
     */
    private class LowBatteryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            int level = Utility.getBatteryLevelFromIntent(intent);

            if (level <= 15) {
                if (AppSettings.getInstance().getTripStatus() == TripStatus.IN_TRIP
                        && !wasLowBatteryAlertAlreadyshown) {
                    showLowBatteryAlert(R.string.dialog_low_battery_title, R.string.dialog_low_battery_message);
                    wasLowBatteryAlertAlreadyshown = true;
                    AXAAnalytics.logEvent("trip", "low_battery_alert", null);
                }
            }
        }
    }

    private class InactiveUserBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            showFinishingAlertDialog(R.string.dialog_title_inactivity, R.string.dialog_inactive_user, R.string.dialog_ok, false);
            AXAAnalytics.logEvent("trip", "trip_timed_out_alert", null);
        }
    }

    private void showDelivision() {
        isShowingOffers = false;
        isShowingCart = false;
        enableButton(btnDelivision);
        setUpActionBars(true);
        showTutorialIcon(false);
        // Every other content fragment is hidden in the same transaction, so only one tab is
        // visible at a time.
        fm.beginTransaction().setTransition(FragmentTransaction.TRANSIT_NONE).
                show(delivisionFragment).
                hide(couponsFragment).
                hide(cartContentFragment).
                hide(offersComingFragment).
                commit();

        // Subcategories and items are passed as the activity's own lists, so the deli fragment
        // shows whatever they hold at this moment.
        delivisionFragment.loadSubcategories(deliSubCategoryVOList, deliItemList);
        tutorialIcon.setVisibility(View.GONE);
        dismissDialog();
    }

    private void showCart(boolean refreshCartListFlag, boolean emptyScreenFlag, boolean cacheFlag) {
        isInHomeScreen = false;
        stopInfoAnimHandler();
        // The info animation timer is stopped and then started again, so each switch to the cart
        // restarts its timeout from zero.
        startInfoAnimTimeoutHandler();
        if (cartContentFragment.isItemDetailScreenOpen()) {
            cartContentFragment.closeItemDetailScreen();
        }
        enableButton(btnShoppingCart);
        setUpActionBars(true);
        isShowingOffers = false;
        isShowingCart = true;
        fm.beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_NONE)
                .show(cartContentFragment).hide(couponsFragment).hide(delivisionFragment)
                .hide(offersComingFragment)
                .commit();
        cartContentFragment.showCartList(emptyScreenFlag);
        // The cart is only fetched again during a trip, when a refresh was requested and no cached
        // copy is to be used.
        if (AppSettings.getInstance().getTripStatus() == TripStatus.IN_TRIP) {
            if (refreshCartListFlag && !cacheFlag) {
                cartContentFragment.updateCart();
            }
        }
    }

    private void callDeliStoreTimeService() {
        showProgressDialog(getString(R.string.dialog_please_wait), false);
        DeliStoreTimeService service = new DeliStoreTimeService(this, new Handler(this));
        service.execute();
    }

    /**
     * The coupons, cart and deli fragments come from the layout, while the benefits fragment is
     * created new here instead of being looked up.
     */
    private void findFragments() {
        fm = getFragmentManager();
        couponsFragment = (CouponsFragment) fm.findFragmentById(R.id.coupons_fragment);
        cartContentFragment = (CartContentFragment) fm.findFragmentById(R.id.cart_content_fragment);
        offersComingFragment = new BenefitsFragment();
        delivisionFragment = (DelivisionFragment) fm.findFragmentById(R.id.delivision_fragment);
    }

    /**
     * Returning the current scanner fragment.
     *
     * @return ScanFragment
     */
    private ScanFragment getScannerFragment() {
        return (ScanFragment) fm.findFragmentByTag("Scanner_tag");
    }
}
