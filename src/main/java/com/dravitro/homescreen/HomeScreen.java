package com.dravitro.homescreen;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.core.content.ContextCompat;
import com.dravitro.activities.BaseFragmentActivity;
import com.dravitro.activities.ScanFragment;
import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.database.DatabaseHelper;
import com.dravitro.deliorder.fragments.DelivisionFragment;
import com.dravitro.deliorder.models.DeliItemListModel;
import com.dravitro.deliorder.models.SubCategoryModel;
import com.dravitro.deliorder.response.DeliCategoryVO;
import com.dravitro.dialogs.NewTCPopUp;
import com.dravitro.dialogs.PriceDialog;
import com.dravitro.interfaces.CartDrawerEventListener;
import com.dravitro.interfaces.NewTCPopUpCallback;
import com.dravitro.interfaces.ScanEventListener;
import com.dravitro.interfaces.ScannerCallBackListener;
import com.dravitro.menu.MenuFragment;
import com.dravitro.objects.Item;
import com.dravitro.proximity.Audit;
import com.dravitro.proximity.TotalFail;
import com.dravitro.proximity.TotalFailService;
import com.dravitro.slidingdrawer.CartContentFragment;
import com.dravitro.tutorials.overlays.CheckOutTutorialOverlay;
import com.dravitro.tutorials.overlays.CouponsOverlayTab1Tutorial;
import com.dravitro.tutorials.overlays.CouponsOverlayTab2Tutorial;
import com.dravitro.tutorials.overlays.ItemDetailsOverlay;
import com.dravitro.tutorials.overlays.ScanPageTutorial;
import com.dravitro.tutorials.overlays.WalletTutorialOverlay;
import com.dravitro.util.AppController;
import com.dravitro.util.AppSettings;
import com.dravitro.util.GenericDialogs;
import com.dravitro.util.Logger;
import com.dravitro.util.TripStatus;
import com.dravitro.util.Utility;
import com.dravitro.wallet.WalletSettings;
import com.dravitro.wallet.dialogs.WalletDialog;
import com.velvatra.mcommerce.enums.Symbology;
import com.velvatra.mcommerce.vo.SettingsResponse;
import com.velvatra.mobile.internalvos.InternalBaseResponse;
import com.telrovan.mcscan.R;
import java.util.ArrayList;
import java.util.List;

public class HomeScreen extends BaseFragmentActivity implements CartDrawerEventListener, Handler.Callback,
        ScanEventListener, ScannerCallBackListener, View.OnClickListener, PriceDialog.PriceDialogClick,
        NewTCPopUpCallback {
    public static final String TAG = HomeScreen.class.getSimpleName();
    private static final int BLUETOOTH_REQUEST_CODE = 1003;
    public final static int PERMISSIONS_REQUEST_CODE_CAMERA = 10002;
    public static final String LOCATION_PERMISSION_COMPLETELY_DENIED = "location_permission_completely_denied";
    private final static int PERMISSIONS_REQUEST_CODE_ACCESS_FINE_LOCATION = 1001;
    private static Context context;
    private static final int DEFAULT_FRAG_ANIMATION = 0;
    //Coupons Tutorial Overlay
    private CouponsOverlayTab1Tutorial couponsOverlayTab1Tutorial;
    private CouponsOverlayTab2Tutorial couponsOverlayTab2Tutorial;
    long lastClickTime = 0;
    private AlertDialog quitDialog;
    WalletDialog walletDialog;
    String tempString;
    private DatabaseHelper databaseHelper;
    private FragmentManager fm;
    private MenuFragment menuFragment;
    private ScanFragment scanFragment;
    private BenefitsFragment offersComingFragment;
    private DelivisionFragment delivisionFragment;
    private CouponsFragment couponsFragment;
    private CartContentFragment cartContentFragment;
    private String cartTotal = "0.0";
    private String cartSaving = "0.0";
    private String cartTax = "0.0";
    private ImageView btnScanner, btnOffers, btnShoppingCart, btnPriceChecker, btnDelivision;
    //RhS Bottom Bar
    private LinearLayout btnScanRhs;
    private View rhsBottomBar;
    private View customActionbarView;
    private boolean isShowingOffers = false;
    private boolean isShowingCart = false;
    private String curBarCode;
    private Symbology curSymbology;
    private AlertDialog settingsAlertDialog;
    private AlertDialog settingsCameraAlertDialog;
    private AlertDialog inactivityAlertDialog;
    private WalletDialog wQuitDialog;
    private WalletDialog configureAlertDialog;
    //LHS Elements
    private View lhsBottomBar;
    private ImageView btnPriceCheckerLhs, btnOffersLhs, btnShoppingCartLhs, btnScannerLhs;
    private LinearLayout btnScanLhs;
    private boolean isPaydiantUser = false;
    private String tripId;
    private String netTotal;
    private String customerEmail;
    private boolean isAudit;
    private Item item;
    private SharedPreferences preferences;
    private Handler mHandler;
    private int tripAutoStartFailureCount;
    private boolean wasLowBatteryAlertAlreadyshown;
    private LowBatteryReceiver lowBatteryReceiver;
    private InactiveUserBroadcastReceiver inactiveUserBroadcastReceiver;
    private boolean isTripResumeFromAnotherDevice = false;
    private Handler callbackHandler;
    private Dialog walletSetupDialog;
    private boolean isFetchingSettings = false;
    private boolean isOtherWifiAlertShown = false;
    private boolean tripStart = false;
    private boolean wifiPermissionGranted = false;
    private boolean pendingRefreshCart = false;
    private boolean is3DAlertShowing = false;
    private ImageView tutorialIcon;
    private PriceDialog priceDialog;
    private ProgressDialog progressDialog;
    //Tutorials
    private LinearLayout homeScreenTutorial;
    private ItemDetailsOverlay itemDetailsOverlay;
    private CheckOutTutorialOverlay checkOutTutorialOverlay;
    private ScanPageTutorial scanPageTutorial;
    private WalletTutorialOverlay walletTutorialOverlay;
    private AnimationDrawable infoButtonAnimation;
    private boolean isPriceCheckMode;
    private boolean isScannerTutorialMode;
    private Handler infoAnimTimeoutHandler;
    private InfoAnimRunnable infoAnimRunnable;
    private boolean newTCUserAcceptanceInProgress;
    private NewTCPopUp newTCPopUp;
    private boolean cameraDeniedSettingsAlertShown = false;
    private boolean locationDeniedSettingsAlertShown = false;
    private boolean startTripInProgress = false;
    private boolean isInHomeScreen;
    //for deli
    private List<DeliCategoryVO> deliCategoryVOList = new ArrayList<>();
    private ArrayList<SubCategoryModel> deliSubCategoryVOList = new ArrayList<>();
    private int deliSubcategoryCount = 0;
    private final ArrayList<DeliItemListModel> deliItemList = new ArrayList<>();
    private Handler getTotalsHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Every branch that does not end in a usable payment total dismisses the progress
            // dialog and falls back to traditional checkout, so the user is never left waiting.
            if (message.obj instanceof InternalBaseResponse) {
                InternalBaseResponse baseResponse = (InternalBaseResponse) message.obj;
                if (baseResponse.getResponse() != null
                        && baseResponse.getResponse() instanceof TotalFail) {
                    TotalFail totalFail = (TotalFail) baseResponse.getResponse();
                    if (totalFail.isSuccess()) {
                        // A successful response alone is not enough: the payment total must also
                        // be non-null and non-empty before the failed-total path is taken.
                        if (totalFail.getPaymentTotal() != null && !totalFail.getPaymentTotal().equals("")) {
                            dismissDialog();
                            Utility.setIsTotalFailed(true, HomeScreen.this);
                            Utility.setPaymentTotal(totalFail.getPaymentTotal(), HomeScreen.this);
                            Utility.setSavings(totalFail.getSavings(), HomeScreen.this);

                            // The stored total, savings and flag must be written before the
                            // Bluetooth step, because that step continues the checkout using them.
                            if (!Utility.bluetoothIsEnabled()) {
                                showAlertEnableBluetooth();
                            } else {
                                checkBluetoothPermission();
                            }
                        } else {
                            dismissDialog();
                            Utility.setIsTotalFailed(false, HomeScreen.this);
                            callTraditionalCheckout();
                        }
                    } else {
                        dismissDialog();
                        Utility.setIsTotalFailed(false, HomeScreen.this);
                        callTraditionalCheckout();
                    }
                } else {
                    dismissDialog();
                    callTraditionalCheckout();
                }
            } else {
                dismissDialog();
                callTraditionalCheckout();
            }
            // Returning false also lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });
    /**
     * This handles the audit check, the first step of checkout. When no audit is required it
     * chains into the totals request below.
     */
    private Handler auditHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.obj instanceof InternalBaseResponse) {
                InternalBaseResponse baseResponse = (InternalBaseResponse) message.obj;
                if (baseResponse.getResponse() != null
                        && baseResponse.getResponse() instanceof Audit) {
                    Audit audit = (Audit) baseResponse.getResponse();
                    if (audit.isSuccess()) {
                        // A required audit always ends in traditional checkout, with the audit
                        // flag saved in preferences and on this activity.
                        if (audit.getIsAuditRequire()) {
                            dismissDialog();
                            Utility.setIsAuditRequired(true, HomeScreen.this);
                            setAudit(true);
                            callTraditionalCheckout();
                        } else {
                            // The progress dialog is left open here on purpose. getTotalsHandler
                            // dismisses it once the totals response arrives.
                            Utility.setIsAuditRequired(false, HomeScreen.this);
                            new TotalFailService(getTotalsHandler, HomeScreen.this).execute(null, getTotalsHandler);
                        }
                    } else {
                        dismissDialog();
                        callTraditionalCheckout();
                    }
                } else {
                    dismissDialog();
                    callTraditionalCheckout();
                }
            } else {
                dismissDialog();
                callTraditionalCheckout();
            }
            return false;
        }
    });
    /**
     * This handles the settings response. The dialog and the fetching flag are cleared first so
     * that every outcome, including a failed one, allows a new fetch.
     */
    private Handler settingsHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            dismissDialog();
            isFetchingSettings = false;
            if (message.obj instanceof InternalBaseResponse) {
                InternalBaseResponse baseResponse = (InternalBaseResponse) message.obj;
                // An InternalBaseResponse that does not hold a SettingsResponse changes nothing
                // and shows nothing.
                if (baseResponse.getResponse() instanceof SettingsResponse) {
                    SettingsResponse settingsResponse = (SettingsResponse) baseResponse.getResponse();
                    // The current coupon mode is read before the new settings are stored, so it
                    // can be compared with the response below.
                    boolean couponModeAvailable = AppSettings.getInstance().isCouponModeAvailable(HomeScreen.this);
                    WalletSettings.getInstance().setSettingsValue(settingsResponse, HomeScreen.this);
                    AppSettings.getInstance().setPrintReceiptAvailable(AppController.getAppContext(),
                            settingsResponse.isPrintReceiptAvailable());
                    AppSettings.getInstance().setSurveyAvailable(AppController.getAppContext(),
                            settingsResponse.isSurveyAvailable());
                    AppSettings.getInstance().setStoreId(settingsResponse.getStoreId());
                    AppSettings.getInstance().setCashierAssistScreenOn(settingsResponse.isCashierAssistScreenOn());
                    AppSettings.getInstance().setDelivisionAvailable(AppController.getAppContext(),
                            settingsResponse.isDelivisionAvailable());
                    Logger.logError("isCouponModeAvailable: ", "" + settingsResponse.isCouponModeAvailable());
                    Logger.logError("isDeliModeAvailable: ", "" + settingsResponse.isDelivisionAvailable());
                    Logger.logError("STORE IDDDD: ", "" + settingsResponse.getStoreId());
                    String releaseVersion = settingsResponse.getReleaseVersion();
                    AppSettings.getInstance().setBackendReleaseVersion(releaseVersion);
                    // Coupon availability changed, so the bottom bar buttons must be rebuilt
                    if (settingsResponse.isCouponModeAvailable() != couponModeAvailable) {
                        reinitButtons();
                    }
                    // The same readiness check picks the next step in both branches. A failed
                    // fetch goes through the other Wi-Fi wallet setup instead of the normal wallet
                    // check.
                    if (Utility.isReadyForPayment()) {
                        checkWallet();
                    } else {
                        showShortCutAlert();
                    }
                }
            } else if (Utility.isReadyForPayment()) {
                checkWalletOtherWifiSetup();
            } else {
                showShortCutAlert();
            }
            return false;
        }
    });

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    /**
     * This explains why location is needed and offers the app settings screen. The flag keeps a
     * second copy of the alert from stacking; each button clears it so the alert can appear again
     * later.
     */
    private void showSettingsAlert() {
        if (locationDeniedSettingsAlertShown) {
            Logger.logError(TAG, "Location permission denied permission showing up");
            return;
        }

        locationDeniedSettingsAlertShown = true;

        // Two dialog styles are used. The WalletDialog can be cancelled, while the plain
        // AlertDialog can only be closed with one of its buttons.
        if (!Utility.isGL()) {
            dismissWalletDialog();
            walletDialog = new WalletDialog(this, getString(R.string.dialog_title_permission),
                    getString(R.string.dialog_permission_message,
                            Utility.getWifiName(getString(R.string.in_store_ssid))),
                    getString(R.string.dialog_button_settings), getString(R.string.dialog_button_dont_allow),
                    new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            walletDialog.dismiss();

                            // The what value 0 opens the app details settings screen. The value 1
                            // only closes the dialog. Any other value is not consumed.
                            if (msg.what == 0) {
                                walletDialog.dismiss();
                                //Start's the App Settings to allow permissions.
                                Utility.startInstalledAppDetailsActivity(HomeScreen.this);
                                locationDeniedSettingsAlertShown = false;
                                return true;
                            } else if (1 == msg.what) {
                                walletDialog.dismiss();
                                locationDeniedSettingsAlertShown = false;
                                return true;
                            }
                            return false;
                        }
                    }));
            walletDialog.setCancelable(true);
            walletDialog.show();
        } else {
            dismissLocationSettingsAlert();
            settingsAlertDialog = new AlertDialog.Builder(this).create();
            settingsAlertDialog.setTitle(getString(R.string.dialog_title_permission));
            settingsAlertDialog.setMessage(getString(R.string.dialog_permission_message,
                    Utility.getWifiName2(getString(R.string.in_store_ssid))));
            settingsAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    getString(R.string.dialog_button_dont_allow), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            locationDeniedSettingsAlertShown = false;
                        }
                    });
            settingsAlertDialog.setCancelable(false);
            settingsAlertDialog.setButton(
                    DialogInterface.BUTTON_POSITIVE,
                    getString(R.string.dialog_button_settings),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            //Start's the App Settings to allow permissions.
                            Utility.startInstalledAppDetailsActivity(HomeScreen.this);
                            locationDeniedSettingsAlertShown = false;
                        }
                    });
            settingsAlertDialog.show();
        }
    }

    /**
     * The reference is cleared only when the dialog was showing. A dialog that has already been
     * dismissed keeps its reference until the next call replaces it.
     */
    void dismissWalletDialog() {
        if (walletDialog != null && walletDialog.isShowing()) {
            walletDialog.dismiss();
            walletDialog = null;
        }
    }

    /**
     * The tutorial icon is handled first and returns early, so tutorials work without location
     * permission or a location settings check.
     */
    @Override
    public void onClick(final View v) {
        if (v == tutorialIcon) {
            stopInfoAnimHandler();
            if (isShowingOffers) {
                // Tab 1 of the coupons screen has its own overlay. Every other tab index gets the
                // tab 2 overlay.
                if (couponsFragment != null && couponsFragment.getCurrentSelectedTab() == 1) {
                    showCouponsTab1Tutorial(true);
                    showHomeTutorial(false);
                    showCheckoutTutorial(false);
                    showScanPageTutorial(false);
                } else {
                    showCouponsTab2Tutorial(true);
                    showHomeTutorial(false);
                    showCheckoutTutorial(false);
                    showScanPageTutorial(false);
                }

            } else if (!isShowingCart && !isShowingOffers && isScannerTutorialMode) {
                showHomeTutorial(false);
                showCheckoutTutorial(false);
                showScanPageTutorial(true);
            } else if (cartContentFragment.isVisible()) {
                if (cartContentFragment.isItemDetailScreenOpen()) {
                    showItemDetailsOverlay(true, cartContentFragment.isPrevVisible(), cartContentFragment.isNextVisible(),
                            cartContentFragment.isBothArrowsVisible());
                } else if (!cartContentFragment.getDelayDetailsRunning() && cartContentFragment.getCartItemsCount() > 0) {
                    showCheckoutTutorial(true);
                } else if (!cartContentFragment.getDelayDetailsRunning() && cartContentFragment.getCartItemsCount() == 0) {
                    showHomeTutorial(true);
                }

            } else if (!isShowingOffers && !isShowingCart) {
                showScanPageTutorial(false);
                showHomeTutorial(true);
            } else if (isShowingCart) {
                showHomeTutorial(false);
                showScanPageTutorial(false);
                showCheckoutTutorial(true);
            } else {
                showScanPageTutorial(false);
                showCheckoutTutorial(false);
                showHomeTutorial(true);
            }
            return;
        }

        // On devices where Utility.ifM() holds, any button other than the tutorial icon is blocked
        // until fine location is granted. The click is dropped, so after granting, the user must
        // tap the button again.
        if (!isLocationPermissionGranted() && Utility.ifM()) {
            Logger.logError(TAG, "Location permission not granted.");
            // The system prompt is shown only if the permission is still missing at the platform
            // level. Otherwise the click is silently ignored.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        PERMISSIONS_REQUEST_CODE_ACCESS_FINE_LOCATION);
                AXAAnalytics.logEvent("trip", "location_permission_popup", null);
            }
            return;
        }

        // Every button action waits for the location settings check. Only a reply with arg1 == 1
        // carries on; a null message is consumed without action.
        Utility.displayLocationSettingsRequest(this, new Handler(
                new Handler.Callback() {
                    public boolean handleMessage(Message msg) {
                        if (msg == null) {
                            return true;
                        }

                        // When internet is available, any generic dialog still open is closed.
                        if (Utility.isInternetConnected(HomeScreen.this)) {
                            GenericDialogs.getInstance().dismissGenericDialog(HomeScreen.this);
                        }

                        if (1 == msg.arg1) {
                            // The cached cart values are cleared and the cart is refreshed before
                            // any screen switch, whichever button was pressed.
                            clearUpdateValues();
                            checkAndUpdateCart();
                            if (v == btnScanner || v == btnScannerLhs) {
                                // Scanning needs the in-store connection unless the store settings
                                // allow offline scanning. The price checker below needs the
                                // connection in every case.
                                if (!Utility.isInternetConnected(context) &&
                                        !WalletSettings.getInstance().isScanOfflineAvailable()) {
                                    showDismissingAlertDialog(R.string.dialog_title_oops, R.string.dialog_store_wifi_error_message, false);
                                    AXAAnalytics.logEvent("connection_error", "instore_wifi_connection_alert", null);
                                    return true;
                                }
                                toggleScanBackground(true);
                                enableButton(btnScanner);
                                isShowingOffers = false;
                                isShowingCart = false;
                                isScannerTutorialMode = true;
                                startScanner(false);

                                // An open item detail screen is closed so that the scanner is not
                                // hidden behind it.
                                if (cartContentFragment.isItemDetailScreenOpen()) {
                                    cartContentFragment.closeItemDetailScreen();
                                }

                            } else if (v == btnOffers || v == btnOffersLhs) {
                                // Coupons need any network, not only the in-store Wi-Fi. Even when
                                // connected, the store's coupon mode setting can still refuse the
                                // switch.
                                if (Utility.isAnyNetworkConnected(context)) {
                                    if (AppSettings.getInstance().isCouponModeAvailable(HomeScreen.this)) {
                                        toggleScanBackground(false);
                                        isShowingOffers = true;
                                        isShowingCart = false;
                                        isScannerTutorialMode = false;
                                        switchToFragment(couponsFragment, false, false, false);
                                    } else {
                                        showErrorAlertDialog(R.string.coupon_instore_off_msg, false);
                                    }
                                } else {
                                    GenericDialogs.showAlertDialog(HomeScreen.this,
                                            getString(R.string.dialog_title_oops),
                                            getString(R.string.dialog_no_internet_message), false, false);
                                    AXAAnalytics.logEvent("connection_error", "internet_connection_alert", null);
                                    return true;
                                }
                            } else if (v == btnShoppingCart || v == btnShoppingCartLhs) {
                                showTutorialIcon(true);
                                showShoppingCart(false);
                            } else if (v == btnPriceChecker || v == btnPriceCheckerLhs) {
                                if (!Utility.isInternetConnected(context)) {
                                    showDismissingAlertDialog(R.string.dialog_title_oops, R.string.dialog_store_wifi_error_message, false);
                                    AXAAnalytics.logEvent("connection_error", "instore_wifi_connection_alert", null);
                                    return true;
                                }
                                toggleScanBackground(false);
                                enableButton(btnPriceChecker);
                                isScannerTutorialMode = true;
                                isShowingOffers = false;
                                isShowingCart = false;
                                checkForPriceCheckerToggle();
                            } else if (v == btnDelivision) {

                            }
                            return true;
                        }
                        return false;
                    }

                }));
    }


    /**
     * This receiver acts only while a trip is in progress. The flag is set only after the alert
     * has actually been shown.
     */
    private class LowBatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Alert only once per trip when the battery drops to 15% or below
            if (Utility.getBatteryLevelFromIntent(intent) > 15) {
                return;
            }
            if (AppSettings.getInstance().getTripStatus() == TripStatus.IN_TRIP
                    && !wasLowBatteryAlertAlreadyshown) {
                showLowBatteryAlert(R.string.dialog_low_battery_title, R.string.dialog_low_battery_message);
                wasLowBatteryAlertAlreadyshown = true;
                AXAAnalytics.logEvent("trip", "low_battery_alert", null);
            }
        }
    }

    /**
     * Every inactivity broadcast shows the finishing alert and logs the timeout event. No trip
     * status check is made first.
     */
    private class InactiveUserBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            showFinishingAlertDialog(R.string.dialog_title_inactivity, R.string.dialog_inactive_user,
                    R.string.dialog_ok, false);
            AXAAnalytics.logEvent("trip", "trip_timed_out_alert", null);
        }
    }

    /**
     * This stops the info button animation when its timeout elapses.
     */
    private class InfoAnimRunnable implements Runnable {
        @Override
        public void run() {
            animateInfoButtonStop();
        }
    }
}
