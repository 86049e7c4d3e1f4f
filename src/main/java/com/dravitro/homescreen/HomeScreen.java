/*
 * Drives the main in-store shopping screen. A bottom bar, left- or right-handed as stored under
 * the "lhsMode" preference, switches between a home panel, coupons, the cart, the deli and a
 * scanner fragment that is added and removed on demand. Starting a trip is the central flow:
 * checks on trip state and permissions lead to a start-trip request, and its reply comes back
 * through this activity's handleMessage via callbackHandler or new Handler(this), as do price
 * checks, settings, deli lookups and cart retention. Checkout goes either straight to the CheckOut
 * activity or, for wallet users, through audit and totals services, Bluetooth, a PIN screen and a
 * proximity screen, with onActivityResult routing each result. Shared flags such as tripStart,
 * startTripInProgress, isFetchingSettings and is3DAlertShowing stop a trip from starting twice or
 * while an alert is open.
 */
package com.dravitro.homescreen;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.dravitro.activities.AccountDetailsActivity;
import com.dravitro.activities.BaseFragmentActivity;
import com.dravitro.activities.ScanFragment;
import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.checkout.CheckOut;
import com.dravitro.database.DatabaseHelper;
import com.dravitro.database.OfflineDatabaseHelper;
import com.dravitro.deliorder.fragments.DelivisionFragment;
import com.dravitro.deliorder.models.DeliItemListModel;
import com.dravitro.deliorder.models.SubCategoryModel;
import com.dravitro.deliorder.response.DeliCategoryVO;
import com.dravitro.deliorder.response.DeliStoreMasterVO;
import com.dravitro.deliorder.response.DeliSubCategoryVO;
import com.dravitro.deliorder.webservice.DeliCategoryService;
import com.dravitro.deliorder.webservice.DeliItemListService;
import com.dravitro.deliorder.webservice.DeliStoreTimeService;
import com.dravitro.deliorder.webservice.DeliSubCategoryService;
import com.dravitro.dialogs.NewTCPopUp;
import com.dravitro.dialogs.PriceDialog;
import com.dravitro.interfaces.CartDrawerEventListener;
import com.dravitro.interfaces.InformationPopupListener;
import com.dravitro.interfaces.NewTCPopUpCallback;
import com.dravitro.interfaces.ScanEventListener;
import com.dravitro.interfaces.ScannerCallBackListener;
import com.dravitro.menu.MenuFragment;
import com.dravitro.objects.Item;
import com.dravitro.objects.PCToggleResponse;
import com.dravitro.objects.PbeResponse;
import com.dravitro.proximity.Audit;
import com.dravitro.proximity.AuditService;
import com.dravitro.proximity.ProximityFlow;
import com.dravitro.proximity.TotalFail;
import com.dravitro.proximity.TotalFailService;
import com.dravitro.registration.RegistrationActivity;
import com.dravitro.slidingdrawer.CartContentFragment;
import com.dravitro.transactions.TransactionsActivity;
import com.dravitro.tutorials.overlays.CheckOutTutorialOverlay;
import com.dravitro.tutorials.overlays.CouponsOverlayTab1Tutorial;
import com.dravitro.tutorials.overlays.CouponsOverlayTab2Tutorial;
import com.dravitro.tutorials.overlays.HomeScreenTutorialCoupon;
import com.dravitro.tutorials.overlays.HomeScreenTutorialNormal;
import com.dravitro.tutorials.overlays.ItemDetailsOverlay;
import com.dravitro.tutorials.overlays.ScanPageTutorial;
import com.dravitro.tutorials.overlays.WalletTutorialOverlay;
import com.dravitro.util.AppController;
import com.dravitro.util.AppSettings;
import com.dravitro.util.Constants;
import com.dravitro.util.GenericDialogs;
import com.dravitro.util.Logger;
import com.dravitro.util.ShortcutUtils;
import com.dravitro.util.TripStatus;
import com.dravitro.util.Utility;
import com.dravitro.wallet.WalletConstantValues;
import com.dravitro.wallet.WalletSettings;
import com.dravitro.wallet.activities.WalletMainActivity;
import com.dravitro.wallet.dialogs.WalletDialog;
import com.dravitro.wallet.utils.Preferences;
import com.dravitro.wallet.utils.ScreenUtils;
import com.dravitro.webservices.PCToggleService;
import com.dravitro.webservices.PbeRegistrationService;
import com.dravitro.webservices.PriceCheckerService;
import com.scandit.datacapture.core.source.TorchState;
import com.telrovan.mcscan.R;
import com.velvatra.mcommerce.MobileCommerce;
import com.velvatra.mcommerce.enums.MobilePaymentMode;
import com.velvatra.mcommerce.enums.Symbology;
import com.velvatra.mcommerce.vo.GetDeliCategoryResponse;
import com.velvatra.mcommerce.vo.GetDeliItemResponse;
import com.velvatra.mcommerce.vo.GetDeliSubCategoryResponse;
import com.velvatra.mcommerce.vo.RetainShoppingCartResponse;
import com.velvatra.mcommerce.vo.SettingsResponse;
import com.velvatra.mcommerce.vo.StartTripResponse;
import com.velvatra.mcommerce.webcallers.SettingsAgent;
import com.velvatra.mobile.MobileLibrary;
import com.velvatra.mobile.enums.ResponseStatus;
import com.velvatra.mobile.enums.WifiStatus;
import com.velvatra.mobile.internalvos.InternalBaseResponse;
import com.velvatra.mobile.util.LibrarySettings;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HomeScreen extends BaseFragmentActivity implements CartDrawerEventListener, Handler.Callback,
        ScanEventListener, ScannerCallBackListener, View.OnClickListener, PriceDialog.PriceDialogClick,
        NewTCPopUpCallback {
    public static final String TAG = HomeScreen.class.getSimpleName();
    /**
     * Holds the same value as the literal 1003 that checkBluetoothPermission requests with and
     * onRequestPermissionsResult matches on; those sites use the literal, so changing this
     * constant alone changes nothing.
     */
    private static final int BLUETOOTH_REQUEST_CODE = 1003;
    /**
     * Same value as the literal 10002 used by checkForCameraPermission and by the camera branches
     * of onRequestPermissionsResult.
     */
    public final static int PERMISSIONS_REQUEST_CODE_CAMERA = 10002;
    /**
     * Matches the preference key that checkWifiGranted and onRequestPermissionsResult write as a
     * literal string: false once location is granted, true after a denial Android will no longer
     * ask about.
     */
    public static final String LOCATION_PERMISSION_COMPLETELY_DENIED = "location_permission_completely_denied";
    /**
     * Used by onClick's location request; checkWifiGranted requests with the literal 1001, and
     * onRequestPermissionsResult matches that same literal, so both requests land in the same
     * branch.
     */
    private final static int PERMISSIONS_REQUEST_CODE_ACCESS_FINE_LOCATION = 1001;
    /**
     * Static reference to the current activity, set in initVariables. Dialog helpers and services
     * that take a Context receive it, often through HomeScreen.context.
     */
    private static Context context;
    private static final int DEFAULT_FRAG_ANIMATION = 0;
    //Coupons Tutorial Overlay
    private CouponsOverlayTab1Tutorial couponsOverlayTab1Tutorial;
    private CouponsOverlayTab2Tutorial couponsOverlayTab2Tutorial;
    /**
     * Time of the last accepted menu tap, in elapsedRealtime milliseconds, for the 1000 ms
     * debounce in menuButtonAction.
     */
    long lastClickTime = 0;
    private AlertDialog quitDialog;
    /**
     * Shared slot for the WalletDialog-style alerts: finishing, trip exists, camera and location
     * settings, error alerts and the grace-period notice. Most of them dismiss or replace whatever
     * it already holds, so only one is tracked at a time.
     */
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
    /**
     * Cart figures kept as strings. They start as "0.0", are replaced by checkoutWithCartData, and
     * are forwarded unchanged to CheckOut by callTraditionalCheckout.
     */
    private String cartTotal = "0.0";
    private String cartSaving = "0.0";
    private String cartTax = "0.0";
    private ImageView btnScanner, btnOffers, btnShoppingCart, btnPriceChecker, btnDelivision;
    //RhS Bottom Bar
    private LinearLayout btnScanRhs;
    private View rhsBottomBar;
    private View customActionbarView;
    /**
     * Together with isShowingCart and isScannerTutorialMode, this decides which tutorial overlay
     * the info icon opens in onClick.
     */
    private boolean isShowingOffers = false;
    private boolean isShowingCart = false;
    /**
     * Barcode from the last price-check scan, kept so the same item can be added to the cart after
     * the price dialog or after a trip starts. clearUpdateValues nulls it.
     */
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
    /**
     * True when the WALLET_PREF file holds a non-empty "WALLET_PAYMENT_DEFAULT". It sends
     * registered users to the wallet setup alert, shown there with its update-now and update-later
     * wording.
     */
    private boolean isPaydiantUser = false;
    /**
     * "0" until a start-trip reply supplies the real id, and reset to "0" in onDestroy. It is
     * passed to the price checker, the PIN screen and the proximity screen.
     */
    private String tripId;
    private String netTotal;
    private String customerEmail;
    /**
     * Audit flag handed to CheckOut as "isAudit". checkout and auditHandler set it.
     */
    private boolean isAudit;
    /**
     * Last item returned by the price checker. onAddCartClick reads its availability.
     */
    private Item item;
    private SharedPreferences preferences;
    private Handler mHandler;
    /**
     * Counts offline automatic start attempts made from onResume, so only the first one tries to
     * start a trip. onDestroy resets it.
     */
    private int tripAutoStartFailureCount;
    /**
     * Limits the low-battery alert to once per started trip; the start-trip success path clears
     * it.
     */
    private boolean wasLowBatteryAlertAlreadyshown;
    private LowBatteryReceiver lowBatteryReceiver;
    private InactiveUserBroadcastReceiver inactiveUserBroadcastReceiver;
    /**
     * Set when the server reports TRIP_ALREADY_GO. A later resume reply then shows the trip-exists
     * dialog instead of the retain-cart one.
     */
    private boolean isTripResumeFromAnotherDevice = false;
    /**
     * Main-thread Handler that routes to this activity's handleMessage. It is given to library and
     * service calls whose replies need the shared reply logic.
     */
    private Handler callbackHandler;
    private Dialog walletSetupDialog;
    /**
     * True while a SettingsAgent request is outstanding. startTripOnInit's runnable backs off
     * until settingsHandler clears it.
     */
    private boolean isFetchingSettings = false;
    private boolean isOtherWifiAlertShown = false;
    /**
     * Set by startTrip only when a request is actually sent. startTripOnInit and the camera grant
     * check it to avoid a second request.
     */
    private boolean tripStart = false;
    private boolean wifiPermissionGranted = false;
    /**
     * A cart refresh requested while offline. switchToFragment applies it on the first cart switch
     * made while connected.
     */
    private boolean pendingRefreshCart = false;
    /**
     * True while the shortcut tutorial alert is open. It blocks the automatic trip start until
     * that alert's callback clears it.
     */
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
    /**
     * True while a price check is in progress. The trip-start and cart-retain replies read it to
     * add the checked item instead of opening the scanner, and a wifi reconnect reads it to retry
     * the price-check toggle.
     */
    private boolean isPriceCheckMode;
    /**
     * Marks that the scanner view is current, so the info icon opens the scan tutorial.
     */
    private boolean isScannerTutorialMode;
    private Handler infoAnimTimeoutHandler;
    private InfoAnimRunnable infoAnimRunnable;
    /**
     * True while the new terms popup waits for the user. onResume returns early so no other trip
     * start is attempted meanwhile.
     */
    private boolean newTCUserAcceptanceInProgress;
    private NewTCPopUp newTCPopUp;
    private boolean cameraDeniedSettingsAlertShown = false;
    private boolean locationDeniedSettingsAlertShown = false;
    /**
     * True from sending a start request until its outcome is known. The loyalty-card and history
     * shortcuts do nothing while it is set.
     */
    private boolean startTripInProgress = false;
    /**
     * Chooses where switchToPreviousFragment goes: home when true, cart when false.
     * showHomeFragment sets it and showCart clears it.
     */
    private boolean isInHomeScreen;
    //for deli
    private List<DeliCategoryVO> deliCategoryVOList = new ArrayList<>();
    private ArrayList<SubCategoryModel> deliSubCategoryVOList = new ArrayList<>();
    /**
     * Reply counter shared by the subcategory and item rounds. callDeliMainCategory and
     * callDeliItemList reset it before their requests go out.
     */
    private int deliSubcategoryCount = 0;
    private final ArrayList<DeliItemListModel> deliItemList = new ArrayList<>();
    /**
     * Receives the TotalFailService reply during wallet checkout, started either from checkout or
     * from auditHandler. Only a successful TotalFail with a non-empty payment total keeps the
     * wallet path. Any other reply closes the progress dialog and falls back to
     * callTraditionalCheckout, including a failed one, a different payload or a message object
     * that is not an InternalBaseResponse.
     */
    private Handler getTotalsHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.obj instanceof InternalBaseResponse) {
                InternalBaseResponse baseResponse = (InternalBaseResponse) message.obj;
                if (baseResponse.getResponse() != null
                        && baseResponse.getResponse() instanceof TotalFail) {
                    TotalFail totalFail = (TotalFail) baseResponse.getResponse();
                    if (totalFail.isSuccess()) {
                        // Success alone is not enough: a null or empty payment total also drops to
                        // the register checkout. The stored total and savings are what
                        // callEnterPinScreen and the proximity screen later read back through
                        // Utility.
                        if (totalFail.getPaymentTotal() != null && !totalFail.getPaymentTotal().equals("")) {
                            dismissDialog();
                            Utility.setIsTotalFailed(true, HomeScreen.this);
                            Utility.setPaymentTotal(totalFail.getPaymentTotal(), HomeScreen.this);
                            Utility.setSavings(totalFail.getSavings(), HomeScreen.this);

                            // With Bluetooth off, the enable prompt appears, and its Enable button
                            // leads to this same checkBluetoothPermission call; with Bluetooth on,
                            // it goes there directly.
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
            // Returning false lets Handler run its own handleMessage as well, which does nothing
            // for a plain Handler.
            return false;
        }
    });
    /**
     * Receives the AuditService reply, used when WalletSettings reports audits are on. An
     * audit-required answer records the flag and sets isAudit, so callTraditionalCheckout passes
     * it to CheckOut and the wallet is skipped. A no-audit answer chains into TotalFailService,
     * whose reply goes to getTotalsHandler. Every failed or unexpected reply goes to the register
     * checkout.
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
                        if (audit.getIsAuditRequire()) {
                            dismissDialog();
                            Utility.setIsAuditRequired(true, HomeScreen.this);
                            setAudit(true);
                            callTraditionalCheckout();
                        } else {
                            Utility.setIsAuditRequired(false, HomeScreen.this);
                            // The progress dialog is not dismissed on this branch;
                            // getTotalsHandler closes it once the totals arrive.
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
     * Receives the SettingsAgent reply started by getWalletSettings. It first closes the progress
     * dialog and clears isFetchingSettings, which unblocks startTripOnInit's runnable. It then
     * copies the settings into WalletSettings and AppSettings and continues into checkWallet or
     * showShortCutAlert. Both of those paths normally end in resumeHomeScreen and the automatic
     * trip start.
     */
    private Handler settingsHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            dismissDialog();
            isFetchingSettings = false;
            if (message.obj instanceof InternalBaseResponse) {
                InternalBaseResponse baseResponse = (InternalBaseResponse) message.obj;
                // An InternalBaseResponse whose payload is not a SettingsResponse goes no further,
                // so neither the wallet check nor the shortcut alert runs in that case.
                if (baseResponse.getResponse() instanceof SettingsResponse) {
                    SettingsResponse settingsResponse = (SettingsResponse) baseResponse.getResponse();
                    // Read before setSettingsValue stores the new values, so the old coupon-mode
                    // setting can be compared with the server's below.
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
                    // Utility.isReadyForPayment decides whether the wallet setup check runs first;
                    // otherwise the flow goes straight to the shortcut alert and on to the trip
                    // start.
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

    /**
     * The animate argument becomes showCart's refresh flag, and the empty-screen flag is passed as
     * true. So true also refreshes the cart from the server when a trip is running. Offers and
     * scanner-tutorial state are cleared so the info icon opens the cart tutorials.
     */
    private void showShoppingCart(boolean animate) {
        toggleScanBackground(false);
        isShowingOffers = false;
        isShowingCart = true;
        isScannerTutorialMode = false;
        switchToFragment(cartContentFragment, animate, true, false);
    }

    /**
     * Keeps the screen on for the whole activity, builds everything in init, then asks
     * ShortcutUtils to create the app shortcut.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_screen);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        init();
        ShortcutUtils.createShortcut(this);
    }

    boolean isCameraPermissionGranted() {
        return (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Handles launch and new intents that carry a shortcut action extra. Any intent with extras
     * first tears down overlays, menus, dialogs and the terms popup and shows the cart, even if
     * the action turns out to be missing. Returns true for a recognised shortcut, so init skips
     * the settings and wallet start-up. Returns false when there are no extras, no action or an
     * unknown action.
     */
    private boolean handleIncomingIntentFrom3DTouch(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            hideAllTutorials();
            hideMenu();
            hideQuitDialog();
            hidePCDialog();
            dismissConfigureAlertDialog();
            dismissWalletSetupAlert();
            cartContentFragment.dismissCartItemDeleteDialog();
            couponsFragment.hideCouponDetails();
            couponsFragment.hideLogin();
            cartContentFragment.setIncomingRequestFrom3DTouch();
            GenericDialogs.getInstance().dismissGenericDialog(this);
            showCart(false, true, false);
            // Closing an open terms popup abandons that start attempt, so startTripInProgress is
            // cleared before hideTCPopup drops the popup.
            if (newTCPopUp != null) {
                startTripInProgress = false;
            }
            hideTCPopup();
            String stringExtra = intent.getExtras().getString(getString(R.string.shortcut_action));
            if (stringExtra == null) {
                return false;
            }
            // Each loyalty-card outcome returns true, so the caller treats the intent as handled
            // even when nothing opens because a start or a permission alert is in progress.
            if (stringExtra.contentEquals(this.getString(R.string.shortcut_loyalty_card_id))) {
                // Do nothing if start trip in progress or any other permission is denied.
                if (startTripInProgress) {
                    Logger.logError(TAG, "3d Touch - Start Trip in Progress.");
                    return true;
                } else if (cameraDeniedSettingsAlertShown) {
                    Logger.logError(TAG, "3d Touch Camera permission denied permission showing up");
                    return true;
                } else if (locationDeniedSettingsAlertShown) {
                    Logger.logError(TAG, "3d Touch Location permission denied permission showing up");
                    return true;
                } else {
                    cartContentFragment.hideCheckoutDialog();
                    openLoyaltyCarScreen();
                    return true;
                }
            } else if (stringExtra.contentEquals(this.getString(R.string.shortcut_start_trip_id))) {
                cartContentFragment.hideCheckoutDialog();
                if (AppSettings.getInstance().getTripStatus() == TripStatus.IN_TRIP) {
                    Logger.logInfo(TAG, "Showing Shopping Cart");
                    showShoppingCart(true);
                    return true;
                }
                // checkWifiGranted requests location permission itself when it is missing. The
                // answer then arrives in onRequestPermissionsResult with code 1001.
                if (checkWifiGranted()) {
                    Logger.logError(TAG, "Location permission given");
                    if (Utility.isInternetConnected(this)) {
                        startTrip();
                        return true;
                    } else {
                        GenericDialogs.showAlertDialog(this,
                                getString(R.string.dialog_title_oops),
                                getString(R.string.dialog_store_wifi_error_message, Utility.getWifiName(getString(R.string.in_store_ssid))),
                                false, false);
                    }
                } else {
                    Logger.logError(TAG, "Location permission not given");
                }

                AXAAnalytics.logEvent("connection_error", "instore_wifi_connection_alert", null);
                return true;
            } else if (stringExtra.contentEquals(this.getString(R.string.shortcut_transaction_history_id))) {
                // Do nothing if start trip in progress.
                if (startTripInProgress) {
                    return true;
                } else {
                    // The progress dialog stays up until ScreenUtils replies through the lambda
                    // Handler, which only dismisses it.
                    showProgressDialog(getString(R.string.please_wait_message), false);
                    ScreenUtils.openWallet(this, 30001, new Handler(msg -> {
                        dismissDialog();
                        return false;
                    }));
                }
                return true;
            }
        }
        return false;
    }

    private void openLoyaltyCarScreen() {
        // Opens RegistrationActivity on its loyalty-card page for a result under request code 997,
        // and logs the quick action.
        Intent intent = new Intent(HomeScreen.this, RegistrationActivity.class);
        intent.putExtra("intentfrom", 1);

        intent.putExtra("fragmentToShow", 1);
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivityForResult(intent, 997);

        AXAAnalytics.logEvent("quick_action", "qa_loyalty_card", null);
    }

    /**
     * Order matters. initVariables creates the handlers, preferences and progress dialog that
     * every later step uses. initViews must run before switchUItoUserLHSMode, which shows or hides
     * the bar views it looks up. findFragments must run before handleIncomingIntentFrom3DTouch and
     * showHome, which use the fragments.
     */
    private void init() {
        initVariables();

        // Called for its side effect: on Android M and later it raises the location prompt at
        // start-up when permission is missing.
        checkWifiGranted();

        Utility.validateAndSetIp(context);

        setUpActionBars(true);

        initViews();

        loadLibrary();

        findFragments();

        initOverlays();

        Preferences.setPinAvailable(false);

        startInfoAnimTimeoutHandler();

        // A recognised shortcut intent replaces the settings and wallet start-up. Otherwise
        // getWalletSettings runs only while AppSettings' wallet-check flag is unset. It sets that
        // flag, so a later init goes straight to showShortCutAlert.
        if (!handleIncomingIntentFrom3DTouch(getIntent())) {
            if (!AppSettings.getInstance().isWalletCheck()) {
                getWalletSettings();
            } else {
                showShortCutAlert();
            }
        }
        switchUItoUserLHSMode();
        showHome();

        AXAAnalytics.logEvent("home_screen", "home_screen_open", null);

        setAXACustomerID();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (handleIncomingIntentFrom3DTouch(intent)) {
            Logger.logInfo(TAG, "Incoming Intent Handled");
        }
    }

    /**
     * Runs on a background thread. It gives analytics the secondary credential when one is stored,
     * else the primary one, in the same preference order that startTrip uses.
     */
    private void setAXACustomerID() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                    /* Set customer Id for analytics. Used Secondary Credential as CustomerId
                    if present else use primary customer credential */

                String id = null;
                if (AppSettings.getInstance().getSecondaryCredential(HomeScreen.this) != null) {
                    id = AppSettings.getInstance().getSecondaryCredential(HomeScreen.this);
                } else {
                    id = AppSettings.getInstance().getCustomerCredential(HomeScreen.this);
                }
                AXAAnalytics.setCustomerID(id);
            }
        }).start();
    }

    /**
     * Hides the coupons tab-1, home, checkout and scan tutorials. The tab-2, item-details and
     * wallet overlays are not touched here.
     */
    private void hideAllTutorials(){
        showCouponsTab1Tutorial(false);
        showHomeTutorial(false);
        showCheckoutTutorial(false);
        showScanPageTutorial(false);
    }

    private void loadLibrary() {
        // The mobile library is loaded only once per process; later calls find it already loaded
        // and do nothing.
        if (!MobileLibrary.getInstance().isLibraryLoaded()) {
            AppController.loadCatalinaMobileLibrary();
        }
    }

    /**
     * Called from onResume and paired with the unregister calls in onPause, so a fresh receiver
     * pair is created on every resume. ACTION_BATTERY_CHANGED is a sticky broadcast, so the
     * battery receiver fires right away with the current level.
     */
    private void registerReceivers() {
        inactiveUserBroadcastReceiver = new InactiveUserBroadcastReceiver();
        lowBatteryReceiver = new LowBatteryReceiver();
        this.registerReceiver(lowBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        this.registerReceiver(inactiveUserBroadcastReceiver, new IntentFilter("com.dravitro.inactiveuser"));

    }

    /**
     * Automatic trip start, used after permissions, location settings and start-up dialogs. It
     * needs location permission and GPS enabled, then posts a runnable to mHandler so the
     * remaining checks run later on the main thread.
     */
    private void startTripOnInit() {
        // Cleared so an earlier attempt does not block this one; startTrip sets it again only when
        // it really sends a request.
        tripStart = false;
        if (checkWifiGranted()) {
            if (Utility.isGPSEnabled(this)) {
                mHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                // Re-checked inside the runnable because another path may have
                                // started a trip between posting and running.
                                if (tripStart) {
                                    return;
                                }
                                if (Utility.isInternetConnected(HomeScreen.this)) {
                                    // Backs off while a wallet setup dialog is open, settings are
                                    // still loading or the shortcut alert is showing. Each of
                                    // those paths calls back into resumeHomeScreen when done.
                                    if (walletSetupDialog != null || isFetchingSettings || is3DAlertShowing) {
                                        return;
                                    }

                                    AXAAnalytics.uploadScreenshot("Home Banner Screen", 100);

                                    // A pending initial-wallet-setup marker means the user has
                                    // just come back from wallet setup. The marker is reset to 0
                                    // and showShortCutAlert runs instead, which leads back here
                                    // through resumeHomeScreen.
                                    if (AppSettings.getInstance().getWalletSetupType() == WalletConstantValues.TYPE_INITIALSETUP) {
                                        showShortCutAlert();
                                        AppSettings.getInstance().setWalletSetupType(0);
                                        return;
                                    } else {
                                        startTrip();
                                    }
                                } else {
                                    // Offline only records isOtherWifiAlertShown; no alert or
                                    // request is made on this path.
                                    if (!isOtherWifiAlertShown) {
                                        isOtherWifiAlertShown = true;
                                    }
                                }
                            }
                        }
                );
            }
        }
    }

    private void initViews() {
        initButtonLayout();
        addEventListeners();
    }

    /**
     * Used when the coupon mode changes in settings. It looks up the bar views again, re-attaches
     * listeners and reapplies the saved bar side so only one bar is visible.
     */
    private void reinitButtons() {
        initButtonLayout();
        addEventListeners();
        switchUItoUserLHSMode();
    }

    /**
     * Looks up the buttons of both bars. Any previously held bar views are hidden before their
     * references are replaced, so after a re-init only the bar chosen by switchUItoUserLHSMode
     * shows.
     */
    private void initButtonLayout() {
        btnScanner = (ImageView) findViewById(R.id.btn_scan_couponmode);
        btnPriceChecker = (ImageView) findViewById(R.id.btn_price_checker_couponmode);
        btnShoppingCart = (ImageView) findViewById(R.id.btn_shopping_cart_couponmode);
        btnShoppingCart.setImageResource(R.drawable.cart_inactive);

        btnOffers = (ImageView) findViewById(R.id.btn_offers_couponmode);

        btnScannerLhs = (ImageView) findViewById(R.id.btn_scan_lhs_couponmode);
        btnPriceCheckerLhs = (ImageView) findViewById(R.id.btn_price_checker_lhs_couponmode);
        btnShoppingCartLhs = (ImageView) findViewById(R.id.btn_shopping_cart_lhs_couponmode);
        btnShoppingCartLhs.setImageResource(R.drawable.cart_inactive);

        btnOffersLhs = (ImageView) findViewById(R.id.btn_offers_lhs_couponmode);

        btnDelivision = (ImageView) findViewById(R.id.delivision);

        if (lhsBottomBar != null) {
            lhsBottomBar.setVisibility(View.GONE);
        }
        lhsBottomBar = findViewById(R.id.lhsParentCouponMode);

        if (rhsBottomBar != null) {
            rhsBottomBar.setVisibility(View.GONE);
        }
        rhsBottomBar = findViewById(R.id.rhsParentCouponMode);

        btnScanLhs = (LinearLayout) findViewById(R.id.scan_lin_lhs_couponmode);
        btnScanRhs = (LinearLayout) findViewById(R.id.scan_lin_rhs_couponmode);
    }

    /**
     * Every bar button, and the deli button, routes to this activity's onClick. The scan
     * containers get no listener here.
     */
    private void addEventListeners() {
        btnScanner.setOnClickListener(this);
        btnPriceChecker.setOnClickListener(this);
        btnShoppingCart.setOnClickListener(this);

        btnOffers.setOnClickListener(this);

        btnDelivision.setOnClickListener(this);

        btnScannerLhs.setOnClickListener(this);
        btnPriceCheckerLhs.setOnClickListener(this);
        btnShoppingCartLhs.setOnClickListener(this);

        btnOffersLhs.setOnClickListener(this);
    }

    /**
     * Builds the home tutorial overlay in its coupon or plain variant, chosen by the stored
     * coupon-mode setting, and hides it at once. The cast must match the type Utility returns for
     * that mode.
     */
    private void initHomeScreenTutorial() {
        if (AppSettings.getInstance().isCouponModeAvailable(this)) {
            homeScreenTutorial = (HomeScreenTutorialCoupon) Utility.showTutorialForHome(HomeScreen.this);
            showHomeTutorial(false);
        } else {
            homeScreenTutorial = (HomeScreenTutorialNormal) Utility.showTutorialForHome(HomeScreen.this);
            showHomeTutorial(false);
        }
    }

    /**
     * Same as the overload above, but passes a flag to Utility. switchUItoUserLHSMode supplies its
     * left-hand setting as that flag.
     */
    private void initHomeScreenTutorial(boolean animate) {
        if (AppSettings.getInstance().isCouponModeAvailable(this)) {
            homeScreenTutorial = (HomeScreenTutorialCoupon) Utility.showTutorialForHome(HomeScreen.this, animate);
            showHomeTutorial(false);
        } else {
            homeScreenTutorial = (HomeScreenTutorialNormal) Utility.showTutorialForHome(HomeScreen.this, animate);
            showHomeTutorial(false);
        }
    }

    /**
     * The home panel fragment is created in code rather than found in the layout. It has to be
     * added to the content view once, hidden, before switchToFragment can show it.
     */
    private void showHome() {
        fm.beginTransaction().add(R.id.home_screen_content_view, offersComingFragment).hide(offersComingFragment).commit();
        switchToFragment(offersComingFragment, false, false, false);

    }

    /**
     * Creates each tutorial overlay through Utility and hides it straight away, so the overlays
     * exist before any info-icon tap needs them.
     */
    private void initOverlays() {
        initHomeScreenTutorial();
        checkOutTutorialOverlay = (CheckOutTutorialOverlay) Utility.showTutorialForCheckOutPage(HomeScreen.this);
        showCheckoutTutorial(false);
        couponsOverlayTab1Tutorial = (CouponsOverlayTab1Tutorial) Utility.showTutorialForCouponsTab1(HomeScreen.this);
        showCouponsTab1Tutorial(false);
        couponsOverlayTab2Tutorial = (CouponsOverlayTab2Tutorial) Utility.showTutorialForCouponsTab2(HomeScreen.this);
        showCouponsTab2Tutorial(false);
        itemDetailsOverlay = (ItemDetailsOverlay) Utility.showTutorialForItemDetailsPage(HomeScreen.this);
        showItemDetailsOverlay(false, false, false, false);
        walletTutorialOverlay = (WalletTutorialOverlay) Utility.showTutorialForWallet(HomeScreen.this);
        showWalletTutorial(false);
    }

    /**
     * Resets every per-session flag and the library's terms switches, and creates the three
     * Handlers on this thread so their callbacks run on the main thread. It also sets both the app
     * and the library trip status to NONE, so startTrip's guard starts clean.
     */
    private void initVariables() {
        context = this;

        isInHomeScreen = true;

        isPriceCheckMode = false;

        isScannerTutorialMode = false;

        wasLowBatteryAlertAlreadyshown = false;

        isShowingCart = false;

        isShowingOffers = false;

        newTCUserAcceptanceInProgress = false;

        MobileCommerce.getInstance().setTCAcceptedForStartTrip(false);

        MobileCommerce.getInstance().setEmailRequiredForStartTrip(false);

        MobileCommerce.getInstance().setNewTCFlow(false);

        AppController.tripTimedOut = false;

        customerEmail = "";

        // Placeholder id until a start-trip reply arrives.
        tripId = String.valueOf(0);

        mHandler = new Handler();

        callbackHandler = new Handler(this);

        // Used only with postDelayed Runnables, which run directly, so its handleMessage routing
        // is not reached in practice.
        infoAnimTimeoutHandler = new Handler(this);

        infoAnimRunnable = new InfoAnimRunnable();

        progressDialog = new ProgressDialog(context, R.style.progressDialogStyle);

        // Preferences file named by the action_settings string. It holds the "lhsMode" flag read
        // by switchUItoUserLHSMode and isUserOnLHSMode.
        preferences = getSharedPreferences(getResources().getString(R.string.action_settings),
                Context.MODE_PRIVATE);

        databaseHelper = new DatabaseHelper(this);

        // Reset the trip state in the app and library settings
        AppSettings.getInstance().setTripStatus(TripStatus.NONE);
        AppSettings.getInstance().setCashierAssistScreenOn(false);
        AppSettings.getInstance().setFirstTimeCustomer(false);
        LibrarySettings.getInstance().setTripStatus(
                com.velvatra.mcommerce.internalvos.TripStatus.NONE);
    }

    /**
     * Starts the info icon animation and schedules InfoAnimRunnable to stop it after
     * Constants.INFO_ANIM_TIMEOUT milliseconds. Calling it twice without stopInfoAnimHandler
     * queues two stop callbacks, so showCart stops the timer before starting it again.
     */
    public void startInfoAnimTimeoutHandler() {
        if (infoAnimTimeoutHandler == null) {
            return;
        }

        // When Utility.isGHorMRorGC() is true, no animation and no timeout are set.
        if (Utility.isGHorMRorGC()) {
            return;
        }

        long delayInMilliSeconds = Constants.INFO_ANIM_TIMEOUT;
        infoAnimTimeoutHandler.postDelayed(infoAnimRunnable, delayInMilliSeconds);
        animateInfoButtonStart();
    }

    /**
     * Cancels the pending timeout and stops the animation now.
     */
    public void stopInfoAnimHandler() {
        if (infoAnimTimeoutHandler != null) {
            infoAnimTimeoutHandler.removeCallbacks(infoAnimRunnable);
            animateInfoButtonStop();
        }
    }

    /**
     * The base activity inflates a fresh custom action bar on every call, so listeners are
     * attached again each time. Home mode wires the info, menu and back-to-home buttons. The other
     * mode hides the menu icon and makes the back view cancel a price-check scan.
     */
    public void setUpActionBars(boolean isHome) {
        customActionbarView = setUpCustomActionBar(HomeScreen.this, isHome);
        if (customActionbarView != null) {
            if (isHome) {
                infoButtonAction(customActionbarView);
                menuButtonAction(customActionbarView);
                homeButtonActionForHome(customActionbarView);
            } else {
                (customActionbarView.findViewById(R.id.menu_icon)).setVisibility(View.INVISIBLE);
                setUpCancelBtn(customActionbarView);
                infoButtonAction(customActionbarView);
            }
        }
    }

    /**
     * In home mode, back returns to the home panel rather than leaving the activity.
     */
    public void homeButtonActionForHome(View view){
        ImageView backButton = (ImageView) view.findViewById(R.id.back);
        if (backButton != null) {
            backButton.setOnClickListener(v -> {
                if (offersComingFragment != null){
                    switchToFragment(offersComingFragment,false, false, false);
                }
            });
        }
    }

    /**
     * A null title shows as empty text.
     */
    public void setTitle(String title) {
        TextView titleView = (TextView) customActionbarView.findViewById(R.id.title);
        if (titleView != null) {
            titleView.setText(title == null ? "" : title);
        }
    }

    /**
     * Ignores taps closer than 1000 ms to the last one that opened the menu. Example: a tap at
     * 5000 ms opens it, one at 5600 ms (600 ms later) is ignored, one at 6100 ms opens it again.
     */
    void menuButtonAction(View view) {
        ImageView menuButton = (ImageView) view.findViewById(R.id.menu_icon);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
                    return;
                }
                showMenuDialog();
                lastClickTime = SystemClock.elapsedRealtime();
            }
        });
    }

    private void infoButtonAction(View view) {
        tutorialIcon = (ImageView) view.findViewById(R.id.tut_info_icon);
        if (tutorialIcon != null) {
            tutorialIcon.setOnClickListener(this);
        }
    }

    /**
     * On first use the icon's background is set to the information_icon drawable and its
     * foreground cleared, so the background's AnimationDrawable is what gets started. The cast
     * assumes that drawable is an animation list.
     */
    private void animateInfoButtonStart() {
        tutorialIcon = (ImageView) customActionbarView.findViewById(R.id.tut_info_icon);
        if (Utility.isGHorMRorGC() || Utility.isSS()) {
            return;
        }
        if (tutorialIcon != null && tutorialIcon.getBackground() == null) {
            tutorialIcon.setBackgroundResource(R.drawable.information_icon);
            tutorialIcon.setImageDrawable(null);
        }
        if (tutorialIcon != null) {
            infoButtonAnimation = (AnimationDrawable) tutorialIcon.getBackground();
        }
        infoButtonAnimation.start();

    }

    /**
     * Frame 0 is selected after stopping, so the icon rests on its first frame.
     */
    private void animateInfoButtonStop() {
        if (infoButtonAnimation != null) {
            infoButtonAnimation.stop();
            infoButtonAnimation.selectDrawable(0);
        }
    }

    /**
     * In non-home mode the back view is a TextView that cancels a price-check scan. It tears down
     * the scanner and shows the cart, refreshed if items were added, then logs the cancel.
     */
    void setUpCancelBtn(View view) {
        TextView cancelBtn = (TextView) view.findViewById(R.id.back);
        if (cancelBtn != null) {
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkAndUpdateCart();
                    // Analytics
                    final HashMap<String, String> map = new HashMap<String, String>();
                    map.put("message", "price_check_cancelled");
                    AXAAnalytics.logEvent("price_check", "price_check_scan", map);

                    Utility.tagEvent("price_check", "price_check_scan",
                            "scan_cancel");
                }
            });
        }
    }

    /**
     * Rebuilds the scan tutorial on every call. The old view is removed from the content root
     * first so overlays do not pile up, and the price-check or item-scan variant follows
     * isPriceCheckMode. While its info popup is open the scanner is paused and told a popup is
     * showing; closing the popup resumes scanning.
     */
    public void showScanPageTutorial(boolean show) {
        if (scanPageTutorial != null) {
            ((ViewGroup) (findViewById(android.R.id.content))).removeView(scanPageTutorial);
        }
        scanPageTutorial = (ScanPageTutorial) Utility.showTutorialForScanPage(this, isPriceCheckMode);
        scanPageTutorial.setObserver(new InformationPopupListener() {
            @Override
            public void onInfoPopupShow(int index) {
                scanFragment = getScannerFragment();
                if (scanFragment != null) {
                    scanFragment.stopScanning();
                    scanFragment.setInfoPopupShowing(true);
                    AXAAnalytics.uploadScreenshot(isPriceCheckMode
                            ? "Price Check Scan Tutorial Screen"
                            : "Item Scan Tutorial Screen");
                }
            }

            @Override
            public void onInfoPopupHide(int index) {
                scanFragment = getScannerFragment();
                if (scanFragment != null) {
                    scanFragment.setInfoPopupShowing(false);
                    scanFragment.startScanning();
                }
            }
        });
        scanPageTutorial.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Acts only when a scanner fragment is present. The scanner is cleaned up and the cart shown,
     * with the refresh flag true when the scan added items and false otherwise.
     */
    private void checkAndUpdateCart() {
        toggleScanBackground(false);
        scanFragment = getScannerFragment();
        if (scanFragment != null) {
            scanFragment.cleanUp();
            if (scanFragment.getAddedItemCount() > 0) {
                switchToFragment(cartContentFragment, true, false, false);
            } else {
                switchToFragment(cartContentFragment, false, false, false);
            }
        }
    }

    /**
     * Shows the store-network dialog and switches to the cart with the empty-screen flag. If the
     * dialog reports ASSOCIATED, the IP is validated again, price-check state cleared and a trip
     * started unless one is already IN_TRIP. Any other reply shows the wifi error alert.
     */
    public void showWifiErrorDialog() {
        GenericDialogs.getInstance().showScanItMobileDialog(context,
                new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        if (msg.obj != null && msg.obj instanceof WifiStatus) {
                            if ((WifiStatus) msg.obj == WifiStatus.ASSOCIATED) {
                                Utility.validateAndSetIp(context);
                                Utility.showLongToast(context,
                                        getResources().getString(R.string.toast_wifi_connected));
                                clearUpdateValues();
                                // This amounts to checking for IN_TRIP alone, because IN_TRIP is
                                // non-null and differs from NONE.
                                if ((AppSettings.getInstance().getTripStatus() != null
                                        && AppSettings.getInstance().getTripStatus() == TripStatus.IN_TRIP)
                                        && AppSettings.getInstance().getTripStatus() != TripStatus.NONE) {
                                    Logger.logError(TAG, "Trip Didn't Start");
                                } else {
                                    startTrip();
                                }
                            } else {
                                showDismissingAlertDialog(R.string.dialog_title_oops,
                                        R.string.dialog_store_wifi_error_message, false);
                                AXAAnalytics.logEvent(
                                        "connection_error",
                                        "instore_wifi_connection_alert", null);
                            }
                        } else {
                            showDismissingAlertDialog(R.string.dialog_title_oops,
                                    R.string.dialog_store_wifi_error_message, false);
                            AXAAnalytics.logEvent("connection_error",
                                    "instore_wifi_connection_alert", null);
                        }
                        return false;
                    }
                }));
        switchToFragment(cartContentFragment, false, true, false);
    }

    /**
     * Same flow as showWifiErrorDialog but with the offline-shopping message. onScanComplete shows
     * it after the first item is stored offline.
     */
    public void showOfflineInfoDialog() {
        GenericDialogs.getInstance().showOfflineDialog(context,
                new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        if (msg.obj != null && msg.obj instanceof WifiStatus) {
                            if ((WifiStatus) msg.obj == WifiStatus.ASSOCIATED) {
                                Utility.validateAndSetIp(context);
                                Utility.showLongToast(context,
                                        getResources().getString(R.string.toast_wifi_connected));
                                clearUpdateValues();
                                if ((AppSettings.getInstance().getTripStatus() != null
                                        && AppSettings.getInstance().getTripStatus() == TripStatus.IN_TRIP)
                                        && AppSettings.getInstance().getTripStatus() != TripStatus.NONE) {
                                    Logger.logError(TAG, "Trip Didn't Start");
                                } else {
                                    startTrip();
                                }
                            } else {
                                showDismissingAlertDialog(R.string.dialog_title_oops,
                                        getString(R.string.dialog_offline_shopping), false);
                            }
                        } else {
                            showDismissingAlertDialog(R.string.dialog_title_oops,
                                    getString(R.string.dialog_offline_shopping), false);
                        }
                        return false;
                    }
                }));
        switchToFragment(cartContentFragment, false, true, false);
    }

    /**
     * The toast names the in-store network taken from the in_store_ssid resource.
     */
    void showErrorToast() {
        Utility.showToast(this, this.getString(R.string.toast_connect_store_network,
                Utility.getWifiName(this.getString(R.string.in_store_ssid))));
    }

    /**
     * Routes results from checkout, wallet, PIN, proximity and other screens. The two wallet
     * result codes are matched on resultCode alone, whatever the request, and return early. The
     * request-code checks after them are not exclusive: a cancelled CheckOut (999) with error
     * extras also reaches the CHECKOUT_ERROR block.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == WalletConstantValues.PAY_AT_REGISTER) {
            if (Utility.isInternetConnected(this)) {
                callTraditionalCheckout();
            } else {
                GenericDialogs.showAlertDialog(this, getString(R.string.dialog_title_oops),
                        getString(R.string.dialog_store_wifi_error_message,
                                Utility.getWifiName(getString(R.string.in_store_ssid))), false, false);
                AXAAnalytics.logEvent("connection_error",
                        "instore_wifi_connection_alert", null);
            }
            return;
        } else if (resultCode == WalletConstantValues.PAYMENT_DONE_TRIP_COMPLETED) {
            Logger.logInfo(TAG, "Payment Completed");
            AppController.shutDownInactivityExecutor();
            resetAppState();
            switchToFragment(offersComingFragment, false, false, false);
            return;
        } else if (requestCode == 100 && resultCode == RESULT_OK) {
            enableButtonsForCoupons();
            if (couponsFragment != null) {
                couponsFragment.fetchCoupons(false);
            }
            return;
        } else if (requestCode == 100 && resultCode == RESULT_CANCELED) {
            switchToPreviousFragment();
            return;
        } else if (requestCode == 999 && resultCode == RESULT_OK) {
            resetAppState();
            switchToFragment(offersComingFragment, false, false, false);
        }
        // A cancel carrying CHECKOUT_ERROR becomes an alert after 500 ms.
        // DEVICE_TRIP_OUT_OF_CONTEXT gives the multiple-users alert that ends the session, and any
        // other status gives the connection error dialog.
        if (data != null && data.getExtras() != null && resultCode == RESULT_CANCELED) {
            final String eventVal = data.getStringExtra("CHECKOUT_ERROR_KEY");
            Log.e(TAG, "CHECKOUT_FAILED_WITH_MULTIPLE_DEVICE" + "val : " + eventVal);
            if (eventVal != null && eventVal.equalsIgnoreCase("CHECKOUT_ERROR")) {
                //checkout failed; the status tells whether the trip is held by another device
                final ResponseStatus status = (ResponseStatus) data.getSerializableExtra("CHECKOUT_ERROR_MSG");
                Log.e(TAG, "CHECKOUT_FAILED_WITH_MULTIPL E_DEVICE" + "response status : " + status);

                new Handler().postDelayed(() -> {
                    if (status != null && status == ResponseStatus.DEVICE_TRIP_OUT_OF_CONTEXT) {
                        Log.e(TAG, "CHECKOUT_FAILED_WITH_MULTIPLE_DEVICE" + "Homescreen");
                        HomeScreen.this.showFinishingAlertDialog(R.string.dialog_title_oops, R.string.dialog_multiple_users, R.string.dialog_ok, false);
                    } else {
                        //show connection error
                        Log.e(TAG, "CHECKOUT_FAILED_WITH_MULTIPLE_DEVICE" + "Connection error");
                        GenericDialogs.getInstance().showConnectionError(context, callbackHandler, true);
                    }
                }, 500);

                AXAAnalytics.logEvent("connection_error", "connection_error_start_trip", Utility.getAnalyticsHashMap(requestCode, eventVal));
            }
        }
        // After request 2000 the connection is checked again. Online validates the IP and shows a
        // toast; offline shows a toast naming the store network to join.
        if (requestCode == 2000) {
            if (Utility.isInternetConnected(this)) {
                Utility.validateAndSetIp(context);
                Utility.showLongToast(this, getResources().getString(R.string.toast_wifi_connected));
            } else {
                showErrorToast();
            }
        }
        // A PIN screen OK forwards the stored payment total, savings, trip id, wallet payment URI
        // and network type to ProximityFlow. A PIN cancel falls back to the register checkout when
        // online.
        if (requestCode == Constants.WALLET_PIN_CONNECT_REQ) {
            if (resultCode == RESULT_OK) {
                Intent proxy = new Intent(context, ProximityFlow.class);
                proxy.putExtra("netTotalValue", Utility.getPaymentTotal(this));
                proxy.putExtra("savingsValue", Utility.getSavings(this));
                proxy.putExtra("TRIP_ID", getTripId());
                proxy.putExtra("KEY_PAYMENT_URI", AppSettings.getInstance().getWalletPaymentUri());
                proxy.putExtra("KEY_PAYMENT_NETWORK_TYPE", AppSettings.getInstance().getWalletNetworkType());
                startActivityForResult(proxy, Constants.PROXIMITY_CONNECT_REQ);
            } else if (resultCode == RESULT_CANCELED) {
                if (Utility.isInternetConnected(this)) {
                    callTraditionalCheckout();
                } else {
                    GenericDialogs.showAlertDialog(this, getString(R.string.dialog_title_oops),
                            getString(R.string.dialog_store_wifi_error_message,
                                    Utility.getWifiName(getString(R.string.in_store_ssid))), false, false);
                    AXAAnalytics.logEvent("connection_error",
                            "instore_wifi_connection_alert", null);
                }
            }

        }
        // Proximity payment OK resets the trip and shows home. A cancel falls back to the register
        // checkout when online, or the wifi alert when not.
        if (requestCode == Constants.PROXIMITY_CONNECT_REQ) {
            if (resultCode == RESULT_OK) {
                resetAppState();
                switchToFragment(offersComingFragment, false, false, false);
            } else if (resultCode == RESULT_CANCELED) {
                if (Utility.isInternetConnected(this)) {
                    callTraditionalCheckout();
                } else {
                    GenericDialogs.showAlertDialog(this, getString(R.string.dialog_title_oops),
                            getString(R.string.dialog_store_wifi_error_message,
                                    Utility.getWifiName(getString(R.string.in_store_ssid))), false, false);
                    AXAAnalytics.logEvent("connection_error",
                            "instore_wifi_connection_alert", null);
                }
            }
        }

        // Request 1209 OK opens the transaction history; a cancel reopens the menu.
        if (requestCode == 1209) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(this, TransactionsActivity.class);
                startActivity(intent);
            } else if (resultCode == RESULT_CANCELED) {
                showMenuDialog();
            }
        }
    }

    /**
     * Sets every button of both bars, plus the deli button, to enabled and inactive, and gives the
     * scan containers their inactive colour, so no tab appears selected.
     */
    public void clearAllButtons() {
        btnPriceCheckerLhs.setEnabled(true);
        btnPriceCheckerLhs.setImageResource(R.drawable.pricecheck_inactive);
        btnScannerLhs.setEnabled(true);
        btnScannerLhs.setImageResource(R.drawable.scan_inactive);
        btnOffersLhs.setEnabled(true);
        btnOffersLhs.setImageResource(R.drawable.coupons_inactive);
        btnShoppingCartLhs.setEnabled(true);
        btnShoppingCartLhs.setImageResource(R.drawable.cart_inactive);
        btnPriceChecker.setEnabled(true);
        btnPriceChecker.setImageResource(R.drawable.pricecheck_inactive);
        btnScanner.setEnabled(true);
        btnScanner.setImageResource(R.drawable.scan_inactive);
        btnOffers.setEnabled(true);
        btnOffers.setImageResource(R.drawable.coupons_inactive);
        btnShoppingCart.setEnabled(true);
        btnShoppingCart.setImageResource(R.drawable.cart_inactive);
        btnDelivision.setEnabled(true);
        btnDelivision.setImageResource(R.drawable.delivision_inactive);
        toggleScanBackground(false);
    }

    /**
     * Changes scan button background color based on the boolean 'isActive'
     *
     * @param isActive - decides active or inactive state. True: Active, False: Inactive
     */
    private void toggleScanBackground(boolean isActive) {
        int colorId = (isActive) ? R.color.scan_active_bg_color : R.color.scan_inactive_bg_color;
        if (btnScanRhs != null) {
            btnScanRhs.setBackgroundColor(ContextCompat.getColor(this, colorId));
        }
        if (btnScanLhs != null) {
            btnScanLhs.setBackgroundColor(ContextCompat.getColor(this, colorId));
        }
    }

    /**
     * Shows the cart as the selected tab on both bars, disabled with its active icon, and every
     * other button enabled and inactive. onPause calls it when a scanner is open.
     */
    public void disableButtonsForShoppingCart() {
        btnShoppingCartLhs.setEnabled(false);
        btnShoppingCartLhs.setImageResource(R.drawable.cart_active);
        btnOffersLhs.setEnabled(true);
        btnOffersLhs.setImageResource(R.drawable.coupons_inactive);
        btnPriceCheckerLhs.setEnabled(true);
        btnPriceCheckerLhs.setImageResource(R.drawable.pricecheck_inactive);
        btnScannerLhs.setEnabled(true);
        btnScannerLhs.setImageResource(R.drawable.scan_inactive);
        btnShoppingCart.setEnabled(false);
        btnShoppingCart.setImageResource(R.drawable.cart_active);
        btnOffers.setEnabled(true);
        btnOffers.setImageResource(R.drawable.coupons_inactive);
        btnPriceChecker.setEnabled(true);
        btnPriceChecker.setImageResource(R.drawable.pricecheck_inactive);
        btnScanner.setEnabled(true);
        btnScanner.setImageResource(R.drawable.scan_inactive);
        btnDelivision.setEnabled(true);
        btnDelivision.setImageResource(R.drawable.delivision_inactive);

    }

    /**
     * Unlike enableButton, this touches only the bar in use, as chosen by isUserOnLHSMode. Only
     * the right-hand branch resets the deli button.
     */
    public void enableButtonsForCoupons() {
        if (isUserOnLHSMode()) {
            btnOffersLhs.setEnabled(false);
            btnOffersLhs.setImageResource(R.drawable.coupons_active);
            btnShoppingCartLhs.setEnabled(true);
            btnShoppingCartLhs.setImageResource(R.drawable.cart_inactive);
            btnPriceCheckerLhs.setEnabled(true);
            btnPriceCheckerLhs.setImageResource(R.drawable.pricecheck_inactive);
            btnScannerLhs.setEnabled(true);
            btnScannerLhs.setImageResource(R.drawable.scan_inactive);
        } else {
            btnOffers.setEnabled(false);
            btnOffers.setImageResource(R.drawable.coupons_active);
            btnShoppingCart.setEnabled(true);
            btnShoppingCart.setImageResource(R.drawable.cart_inactive);
            btnPriceChecker.setEnabled(true);
            btnPriceChecker.setImageResource(R.drawable.pricecheck_inactive);
            btnScanner.setEnabled(true);
            btnScanner.setImageResource(R.drawable.scan_inactive);
            btnDelivision.setEnabled(true);
            btnDelivision.setImageResource(R.drawable.delivision_inactive);
        }
    }

    /**
     * Single-selection logic for the bars. Everything is reset to inactive and enabled, then the
     * matching right/left pair is set active and disabled, so a second tap on the current tab does
     * nothing. Null or an unknown view leaves nothing selected. Example:
     * enableButton(btnScannerLhs) activates both scan icons and colours both scan containers.
     */
    private void enableButton(ImageView button) {
        //deactivate all buttons
        btnOffers.setImageResource(R.drawable.coupons_inactive);
        btnShoppingCart.setImageResource(R.drawable.cart_inactive);
        btnPriceChecker.setImageResource(R.drawable.pricecheck_inactive);
        btnScanner.setImageResource(R.drawable.scan_inactive);
        btnDelivision.setImageResource(R.drawable.delivision_inactive);

        btnOffersLhs.setImageResource(R.drawable.coupons_inactive);
        btnShoppingCartLhs.setImageResource(R.drawable.cart_inactive);
        // Only the left-hand cart button's background is reset here.
        btnShoppingCartLhs.setBackgroundResource(R.drawable.round_button);
        btnPriceCheckerLhs.setImageResource(R.drawable.pricecheck_inactive);
        btnScannerLhs.setImageResource(R.drawable.scan_inactive);

        btnOffers.setEnabled(true);
        btnShoppingCart.setEnabled(true);
        btnPriceChecker.setEnabled(true);
        btnScanner.setEnabled(true);

        btnOffersLhs.setEnabled(true);
        btnShoppingCartLhs.setEnabled(true);
        btnPriceCheckerLhs.setEnabled(true);
        btnScannerLhs.setEnabled(true);
        btnDelivision.setEnabled(true);
        if (button == btnOffers || button == btnOffersLhs) {
            btnOffers.setImageResource(R.drawable.coupons_active);
            btnOffersLhs.setImageResource(R.drawable.coupons_active);
            btnOffers.setEnabled(false);
            btnOffersLhs.setEnabled(false);
        } else if (button == btnShoppingCart || button == btnShoppingCartLhs) {
            btnShoppingCart.setImageResource(R.drawable.cart_active);
            btnShoppingCartLhs.setImageResource(R.drawable.cart_active);
            btnShoppingCart.setEnabled(false);
            btnShoppingCartLhs.setEnabled(false);
        } else if (button == btnPriceChecker || button == btnPriceCheckerLhs) {
            btnPriceChecker.setImageResource(R.drawable.pricecheck_active);
            btnPriceCheckerLhs.setImageResource(R.drawable.pricecheck_active);
            btnPriceChecker.setEnabled(false);
            btnPriceCheckerLhs.setEnabled(false);
        } else if (button == btnScanner || button == btnScannerLhs) {
            btnScanner.setImageResource(R.drawable.scan_active);
            btnScannerLhs.setImageResource(R.drawable.scan_active);
            toggleScanBackground(true);
            btnScanner.setEnabled(false);
            btnScannerLhs.setEnabled(false);
        } else if (button == btnDelivision) {
            // The deli has a single button, so only that one is toggled.
            btnDelivision.setImageResource(R.drawable.delivision_active);
            btnDelivision.setEnabled(false);
        }
    }

    /**
     * Returns to home when the last panel shown was home, otherwise to the cart.
     */
    public void switchToPreviousFragment() {
        if (isInHomeScreen) {
            switchToFragment(offersComingFragment, false, false, false);
        } else {
            switchToFragment(cartContentFragment, false, false, false);
        }
    }

    private synchronized void switchToFragment(final Fragment newFragment,
                                               final boolean isVisible, final boolean shouldDelay, final boolean toDoRemove) {
        runOnUiThread(() -> {
            toggleScanBackground(false);
            try {
                removeScanner();
                if (newFragment == offersComingFragment) {
                    showHomeFragment();
                    return;
                }
                if (newFragment == couponsFragment) {
                    showCoupons();
                    return;
                }
                if (newFragment == cartContentFragment) {

                    // A refresh left pending by an offline scan is applied on the first cart
                    // switch made while connected, then cleared; while offline it stays pending.
                    if (Utility.isInternetConnected(HomeScreen.this) && pendingRefreshCart) {

                        showCart(pendingRefreshCart, shouldDelay, toDoRemove);
                        pendingRefreshCart = false;

                    } else {
                        showCart(isVisible, shouldDelay, toDoRemove);
                    }
                }
            } catch (Exception exception) {
                Logger.logError(TAG, "<switchToFragment> Exception : " + exception);
            }
        });

    }

    /**
     * Turns off the torch and stops the camera before removing the fragment, then drops the
     * reference, so later calls see no scanner.
     */
    private void removeScanner() {
        if (scanFragment != null) {
            scanFragment.enableTorch(TorchState.OFF);
            scanFragment.cleanUp();
            scanFragment.stopScanning();
            fm.beginTransaction().remove(scanFragment).commit();
            scanFragment = null;
        }

    }

    /**
     * Displays HomePage
     *
     */
    private void showHomeFragment() {
        // Marks home as the return point for switchToPreviousFragment and clears tab selection.
        // The show transaction is skipped when the home panel is already visible.
        isInHomeScreen = true;
        setUpActionBars(true);
        isShowingOffers = false;
        isShowingCart = false;
        isScannerTutorialMode = false;
        enableButton(null);
        if (!offersComingFragment.isVisible()) {
            fm.beginTransaction().setTransition(FragmentTransaction.TRANSIT_NONE)
                    .show(offersComingFragment)
                    .hide(cartContentFragment)
                    .hide(delivisionFragment)
                    .hide(couponsFragment)
                    .commit();
        }
    }

    /**
     * Displays Coupon Page
     *
     */
    private void showCoupons() {
        // Every visit resets the coupons fragment, fetches coupons again and selects tab 0, so the
        // list always opens fresh on the first tab.
        isShowingOffers = true;
        isShowingCart = false;
        enableButton(btnOffers);
        setUpActionBars(true);
        showTutorialIcon(false);

        fm.beginTransaction().setTransition(FragmentTransaction.TRANSIT_NONE)
                .show(couponsFragment)
                .hide(cartContentFragment)
                .hide(delivisionFragment)
                .hide(offersComingFragment)
                .commit();
        couponsFragment.resetState();
        couponsFragment.fetchCoupons(false);
        AXAAnalytics.uploadScreenshot("Coupon List Screen");
        couponsFragment.switchToTab(0);
    }

    /**
     * Price check is gated by a server toggle. Offline shows the wifi dialog and the cart. Online
     * sends PCToggleService, and the PCToggleResponse branch of handleMessage then opens the
     * price-check scanner or shows the not-available alert. isPriceCheckMode is set first, so a
     * later wifi reconnect retries this toggle instead of starting a trip.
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

    /**
     * The reply goes to the given handler. onScanComplete passes callbackHandler, so the Item
     * branch of handleMessage opens the price dialog.
     */
    public void callPriceChecker(String barcode, Symbology symbology, boolean isUpdateCart, String tripId, Handler callbackHandler) {
        PriceCheckerService priceCheckerService = new PriceCheckerService(this, callbackHandler);
        priceCheckerService.setPriceCheckerParams(barcode, symbology, isUpdateCart, tripId);
        priceCheckerService.execute();
    }

    private void dismissLocationSettingsAlert() {
        // Dismisses and forgets the location settings alert, so a new one can be built later.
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
     * Below Android M there are no runtime permissions, so this returns true.
     */
    private boolean isLocationPermissionGranted() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Reports whether fine location is granted, which the code treats as needed before reading the
     * store network. When it is missing on M and later, every call raises a new request with code
     * 1001 and returns false, and callers such as startTrip stop there. When granted, it clears
     * the completely-denied preference and dismisses the settings alert.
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

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, which Android delivers when a request is interrupted, is only
        // logged.
        if (grantResults == null || grantResults.length == 0) {
            Logger.logInfo(TAG, "WIFI PERMISSION NOT GRANTED == " + requestCode);
            return;
        }
        // Only the first result is read. For the Bluetooth request, which asks for two
        // permissions, the first one, BLUETOOTH_CONNECT, decides the branch.
        int result = grantResults[0];
        if (result == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 10002) {
                // Camera Permission Granted
                Logger.logInfo(TAG, "Camera Permission Granted.");
                // Lets start a trip here
                if (!tripStart) {
                    // A camera grant resumes the automatic trip start unless a trip request
                    // already went out.
                    startTripOnInit();
                }
            } else if (requestCode == 1001) {
                // Location permission granted
                Utility.saveToPreferences(this, "location_permission_completely_denied", false);

                dismissLocationSettingsAlert();

                // After a location grant, the wallet check runs again only when Utility.isGL() is
                // true.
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
                // If Android will still show the prompt (rationale true), the camera request is
                // raised again. If it will not, as after "don't ask again", the settings alert is
                // shown instead. While that alert is up, further denials are only logged.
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
                // Same rule for location. On a permanent denial the completely-denied preference
                // is saved and the settings alert shown.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    checkWifiGranted();
                } else {
                    Utility.saveToPreferences(this, "location_permission_completely_denied", true);
                    showSettingsAlert();

                }
            }

            // A Bluetooth denial gives up on the wallet path and goes to the register checkout.
            if (requestCode == 1003) {
                Logger.logInfo(TAG, "Bluetooth Permission Not Granted.");
                callTraditionalCheckout();
            }
        }
    }

    /**
     * Receivers are registered before any early return, so onPause's unregister always has a
     * matching registration. While a permission settings alert or the terms popup is open, nothing
     * else runs. Otherwise the location settings check drives the automatic trip start from its
     * callback. The remaining steps validate the IP again, raise the inactivity alert, clear the
     * background flag and pick up a finished wallet setup.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Preferences.setIsWalletOpenForCheckout(false);
        registerReceivers();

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
                // Closes a generic dialog once connected, unless the library is waiting for a
                // resume-trip decision.
                if (Utility.isInternetConnected(HomeScreen.this) && !isInResumeTripStatus()) {
                    GenericDialogs.getInstance().dismissGenericDialog(HomeScreen.this);
                }

                // A null message is swallowed by returning true.
                if (msg == null) {
                    return true;
                }

                // Only arg1 == 1 from the location settings request leads on to a trip start; any
                // other value does nothing.
                if (msg.arg1 == 1) {
                    if (tripStart) {
                        Logger.logDebug(TAG, "Trip Already Started");
                        return true;
                    }

                    // Connected: the IP is validated and the start skipped when the library waits
                    // on a resume decision or the app status is already IN_TRIP.
                    if (Utility.isInternetConnected(HomeScreen.this)) {
                        Utility.validateAndSetIp(context);
                        // Lets start a trip here
                        clearUpdateValues();
                        if (isInResumeTripStatus()) {
                            Logger.logInfo(TAG, "Resume Trip in Background, Don't Start trip when this happens");
                            return true;
                        }
                        if (AppSettings.getInstance().getTripStatus() != null &&
                                AppSettings.getInstance().getTripStatus() == TripStatus.IN_TRIP
                                && AppSettings.getInstance().getTripStatus() != TripStatus.NONE) {
                            Logger.logError(TAG, "Trip Didn't Start");
                        } else {
                            startTripOnInit();
                        }

                    } else {
                        // Offline, the automatic start is tried once per activity lifetime. With
                        // tripAutoStartFailureCount at 0 and no running trip, it calls
                        // startTripOnInit and raises the count. After that it only logs. Example:
                        // the first offline resume moves the count from 0 to 1 and tries; the
                        // second moves it from 1 to 2 and only logs.
                        if (isInResumeTripStatus()) {
                            Logger.logInfo(TAG, "Resume Trip in Background, Don't Start trip when this happens");
                            return true;
                        }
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
        // A stored inactive-user state raises the alert whose OK ends the session.
        if (AppSettings.getInstance().isUserInactive()) {
            showFinishingAlertDialog(R.string.dialog_title_oops, R.string.dialog_inactive_user, R.string.dialog_ok, false);
        }
        if (AppSettings.getInstance().isAppInBG(this)) {
            AppSettings.getInstance().setAppInBg(this, false);
        }

        Utility.setStatusBarColor(this, R.color.action_bar_color);

        // Returning from the wallet setup started by showWalletSetupAlert: the marker is cleared
        // and the start-up chain continues with the shortcut alert.
        final int walletSetupType = AppSettings.getInstance().getWalletSetupType();

        if (walletSetupType == WalletConstantValues.TYPE_INITIALSETUP) {
            showShortCutAlert();
            AppSettings.getInstance().setWalletSetupType(0);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // These unregister the receivers created in the matching onResume.
        if (lowBatteryReceiver != null) {
            unregisterReceiver(lowBatteryReceiver);
        }
        if (inactiveUserBroadcastReceiver != null) {
            unregisterReceiver(inactiveUserBroadcastReceiver);
        }
        // This is tracked to be not in Background
        AppSettings.getInstance().setAppInBg(this, false);
        // With a scanner open, scanning stops and the bar is shown as if the cart were selected.
        scanFragment = getScannerFragment();

        if (scanFragment != null) {
            scanFragment.stopScanning();

            disableButtonsForShoppingCart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stopping also closes the scanner's camera.
        scanFragment = getScannerFragment();
        if (scanFragment != null) {
            scanFragment.stopScanning();
            scanFragment.closeScanner();
        }
    }

    /**
     * Sets the trip id back to "0", cancels the info animation timer, resets the offline start
     * counter and dismisses the dialogs the activity owns.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        setTripId(String.valueOf(0));
        AppSettings.getInstance().setAppInBg(this, !AppSettings.APP_IS_IN_BG);
        stopInfoAnimHandler();
        tripAutoStartFailureCount = 0;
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
        // Hides the scan tutorial first, whatever the outcome.
        hideScanPageTutorial(true);
        // In item mode without a connection, the offline-scanning setting decides what happens. If
        // allowed, the code is stored in the local database and the cart, and the offline info
        // dialog appears only when the stored count is exactly 1. If not allowed, the wifi dialog
        // shows and the caller's refresh request is kept for the next connected cart switch.
        if (!isPriceCheckMode) {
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
        // A scan that ended with neither barcode nor symbology just returns to the cart.
        if (symbology == null && barcode == null) {
            switchToFragment(cartContentFragment, pendingRefreshCart, false, false);
            return;
        }
        // The barcode and symbology are saved before the request, so onAddCartClick or a later
        // trip-start reply can add the same item. The request is posted to mHandler, so it runs
        // after this callback and after the cart switch below.
        if (isPriceCheckMode && resultCode == RESULT_OK) {
            final Symbology scannedSymbology = Symbology.valueOf(symbology);
            curBarCode = barcode;
            curSymbology = scannedSymbology;
            if (barcode != null && scannedSymbology != null) {
                showProgressDialog(getString(R.string.price_checker_dialog_message), false);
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
            // Item scan: a null symbology becomes UNKNOWN. The checkout-barcode test runs first,
            // and the scanned code is still passed to addItem afterwards.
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
        // Compares with the checkout_barcode string resource. A match with an empty cart shows an
        // alert; a match with items starts checkout(false). onScanComplete does not use the
        // returned value.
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

    @Override
    public void onBackPressed() {

        // Back closes the top visible layer in a fixed order: scan tutorial popup, checkout,
        // coupons tab 1, coupons tab 2, item details, home tutorial, then coupon details and
        // coupon login inside the coupons fragment. Only when none is open does it ask to quit.
        // super is never called, so back alone does not finish the activity.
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
     * Last step of the deli chain. It shows the deli fragment, hands it the collected
     * subcategories and items, hides the info icon and closes the progress dialog opened by
     * callDeliStoreTimeService.
     */
    private void showDelivision() {
        isShowingOffers = false;
        isShowingCart = false;
        enableButton(btnDelivision);
        setUpActionBars(true);
        showTutorialIcon(false);
        fm.beginTransaction().setTransition(FragmentTransaction.TRANSIT_NONE).
                show(delivisionFragment).
                hide(couponsFragment).
                hide(cartContentFragment).
                hide(offersComingFragment).
                commit();

        delivisionFragment.loadSubcategories(deliSubCategoryVOList, deliItemList);
        tutorialIcon.setVisibility(View.GONE);
        dismissDialog();
    }

    /**
     * refreshCartListFlag asks for a server refresh, emptyScreenFlag goes to showCartList, and
     * cacheFlag set to true suppresses the refresh even when one is asked. The refresh only
     * happens while the trip status is IN_TRIP. Stop-then-start restarts the info animation timer
     * with a single callback queued.
     */
    private void showCart(boolean refreshCartListFlag, boolean emptyScreenFlag, boolean cacheFlag) {
        isInHomeScreen = false;
        stopInfoAnimHandler();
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
        if (AppSettings.getInstance().getTripStatus() == TripStatus.IN_TRIP) {
            if (refreshCartListFlag && !cacheFlag) {
                cartContentFragment.updateCart();
            }
        }
    }

    /**
     * First deli request. Its DeliStoreMasterVO reply in handleMessage decides whether categories
     * are fetched; the progress dialog stays up until showDelivision or the unavailable alert.
     */
    private void callDeliStoreTimeService() {
        showProgressDialog(getString(R.string.dialog_please_wait), false);
        DeliStoreTimeService service = new DeliStoreTimeService(this, new Handler(this));
        service.execute();
    }

    private void findFragments() {
        // The coupons, cart and deli fragments come from the layout; the home panel is built here
        // and added later by showHome.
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
        // "Scanner_tag" is the tag both scanner start methods add the fragment under; null when no
        // scanner is attached.
        return (ScanFragment) fm.findFragmentByTag("Scanner_tag");
    }

    public void showCheckoutTutorial(boolean needToAnnounce) {
        // Showing this overlay also uploads a screenshot for analytics; hiding does not.
        if (checkOutTutorialOverlay != null) {
            checkOutTutorialOverlay.setVisibility((needToAnnounce) ? View.VISIBLE : View.GONE);
            if (needToAnnounce) {
                AXAAnalytics.uploadScreenshot("Home Checkout Tutorial Screen");
            }
        }
    }

    public void showCouponsTab1Tutorial(boolean needToAnnounce) {
        if (couponsOverlayTab1Tutorial != null) {
            couponsOverlayTab1Tutorial.setVisibility((needToAnnounce) ? View.VISIBLE : View.GONE);
        }
    }

    public void showCouponsTab2Tutorial(boolean flag) {
        if (couponsOverlayTab2Tutorial != null) {
            couponsOverlayTab2Tutorial.setVisibility((flag) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The three arrow flags set the overlay's layout before its visibility changes.
     */
    public void showItemDetailsOverlay(boolean needToTrigger, boolean verification, boolean age, boolean ageAndVerification) {
        if (itemDetailsOverlay != null) {
            itemDetailsOverlay.setLayout(verification, age, ageAndVerification);
            itemDetailsOverlay.setVisibility((needToTrigger) ? View.VISIBLE : View.GONE);
            if (needToTrigger) {
                AXAAnalytics.uploadScreenshot("Item Details Tutorial Screen");
            }
        }
    }

    public void showWalletTutorial(boolean needToAnnounce) {
        // Hiding always goes to the overlay. Showing uses the overlay only when Utility.isGL() is
        // true; otherwise a one-button alert appears and its button continues into
        // showShortCutAlert.
        if (Utility.isGL() || !needToAnnounce) {
            if (walletTutorialOverlay != null) {
                walletTutorialOverlay.setVisibility((needToAnnounce) ? View.VISIBLE : View.GONE);
            }
        } else {
            GenericDialogs.showOneButtonAlertDialog(HomeScreen.this, null, getString(R.string.wallet_alert_tutorial), R.string.dialog_ok, false, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // 0: the dialog's button was clicked
                    if (msg.what == 0) {
                        showShortCutAlert();
                        return true;
                    }
                    return false;
                }
            }));
        }
    }

    void hideTCPopup() {
        // Dismisses the terms popup and drops the reference, so later checks for an open popup see
        // null.
        if ((newTCPopUp != null)) {
            newTCPopUp.dismiss();
            newTCPopUp = null;
        }
    }

    /**
     * Chooses the terms popup state from the start-trip reply. An incomplete profile only gets an
     * alert. Both terms accepted with no email skips the popup and restarts through
     * resumeFromSettingsCall. Otherwise a NewTCPopUp opens with each side marked as the reply
     * says. The user's taps come back through onAgreeTap, onDeclineTap, onSendEmailTap and
     * onNotNowTap.
     */
    void processTCResponse(StartTripResponse startTripResponse) {
        Logger.logError(TAG, "Email registered : " + startTripResponse.getIsProfileCompleted());
        Logger.logError(TAG, "SCAN IT Terms & Conditions accepted : " + startTripResponse.isScanitTcAgreed());
        Logger.logError(TAG, "Banner Terms & Conditions accepted : " + startTripResponse.isBrandTcAccepted());
        dismissDialog();
        clearAllButtons();
        if (!startTripResponse.getIsProfileCompleted()) {
            GenericDialogs.showAlertDialog(context, "", getResources().getString(R.string.dialog_profile_incomplete_msg));
        } else {
            // user profile is complete
            customerEmail = startTripResponse.getEmail();
            Logger.logInfo(TAG, "User Email: " + customerEmail);
            if (startTripResponse.isScanitTcAgreed() && startTripResponse.isBrandTcAccepted()) {
                MobileCommerce.getInstance().setTCAcceptedForStartTrip(true);
                MobileCommerce.getInstance().setEmailRequiredForStartTrip(false);
                if ((customerEmail == null) || (customerEmail.trim().isEmpty())) {
                    startTripInProgress = false;
                    hideTCPopup();
                    resumeFromSettingsCall();
                    return;
                }
            }

            // Reached whenever the SCAN IT terms are agreed, so the popup marks that side
            // accepted and the banner side as the response reports it.
            if (startTripResponse.isScanitTcAgreed()) {
                newTCPopUp = new NewTCPopUp();
                newTCPopUp.setCallback(this);
                newTCPopUp.setBrandPopupAccepted(startTripResponse.isBrandTcAccepted());
                newTCPopUp.setScanITPopupAccepted(true);
                newTCPopUp.show(fm, "TCPopUp");
                if (startTripResponse.isBrandTcAccepted()) {
                    // Both are accepted and an email is on file, so the popup opens at the email step.
                    fm.executePendingTransactions();
                    newTCPopUp.showMainLayout(false);
                    newTCPopUp.showEmailLayout(true);
                    newTCPopUp.setMaskedEmail(customerEmail);
                    AXAAnalytics.logEvent("New_TC", "new_banner_tc_email_display", null);
                    return;
                }
                AXAAnalytics.logEvent("New_TC", "new_banner_tc_display", null);
                return;
            }

            // Only the banner terms are accepted, so the popup opens on the SCAN IT terms.
            if (startTripResponse.isBrandTcAccepted()) {
                newTCPopUp = new NewTCPopUp();
                newTCPopUp.setCallback(this);
                newTCPopUp.setBrandPopupAccepted(true);
                newTCPopUp.setScanITPopupAccepted(false);
                newTCPopUp.show(fm, "TCPopUp");
                AXAAnalytics.logEvent("New_TC", "new_scanit_tc_display", null);
                return;
            }

            // Neither side accepted: the popup starts with both pending.
            newTCPopUp = new NewTCPopUp();
            newTCPopUp.setCallback(this);
            newTCPopUp.setBrandPopupAccepted(false);
            newTCPopUp.setScanITPopupAccepted(false);
            newTCPopUp.show(fm, "TCPopUp");
            AXAAnalytics.logEvent("New_TC", "new_scanit_tc_display", null);
        }
    }

    /**
     * Shared reply sink for callbackHandler and every new Handler(this); the type of msg.obj picks
     * the branch. PCToggleResponse and Item take their error path when msg.what is 1. After the
     * start-trip branch, control falls through to later instanceof checks that cannot match the
     * same object, ending at return false. A null message or object counts as a failed call: cart
     * shown, server error dialog when what is 1, startTripInProgress cleared.
     */
    @Override
    public boolean handleMessage(Message msg) {

        if(msg != null && msg.obj != null) {
            if (msg.obj instanceof PCToggleResponse) {
                dismissDialog();
                // Check for network error
                if(msg.what == 1) {
                    Map<String, String> scanProducts = new HashMap<>();

                    if(!Utility.isInternetConnected(HomeScreen.this)){
                        showWifiErrorDialog();
                        scanProducts.put("service_status","failure");
                        AXAAnalytics.logEvent("price_check","pc_status_service_failure",scanProducts);
                    }else {
                        GenericDialogs.getInstance().showOneButtonAlertDialog(
                                HomeScreen.context, context.getString(R.string.connection_error), HomeScreen.context.getString(R.string.dialog_connection_error_message_trip_start), R.string.dialog_ok,false,callbackHandler);
                        AXAAnalytics.logEvent("connection_error","connection_error_price_check", Utility.getAnalyticsHashMap(-1,"Price Check Web Service Failure"));
                        scanProducts.put("service_status","failure");
                        AXAAnalytics.logEvent("price_check","pc_status_off",scanProducts);
                    }
                    switchToFragment(cartContentFragment, false, true,false);
                    return false;
                }
                PCToggleResponse response = (PCToggleResponse) msg.obj;
                // Enabled toggle opens the price-check scanner through startScanner(true);
                // disabled shows the not-available alert and the cart.
                if (response.getPriceCheckerEnabled()) {
                    startScanner(true);
                    AXAAnalytics.logEvent("price_check","pc_status_on",null);
                } else {
                    showDismissingAlertDialog(R.string.pc_not_available_title, this.getString(R.string.pc_not_available), false);
                    switchToFragment(cartContentFragment, false, true,false);
                    AXAAnalytics.logEvent("price_check","pc_status_off",null);
                }
                return true;
            }  else if (msg.obj instanceof Item) {
                dismissDialog();
                if(msg.what == 1) {
                    if(!Utility.isInternetConnected(HomeScreen.this)){
                        showWifiErrorDialog();
                    }else {
                        GenericDialogs.getInstance().showServerErrorDialog(this,callbackHandler);
                        AXAAnalytics.logEvent("connection_error", "connection_error_price_check", Utility.getAnalyticsHashMap(-1,"Webservice Failure"));
                    }
                    switchToFragment(cartContentFragment, false, true,false);
                    AXAAnalytics.logEvent("price_check","pc_service_failure",null);
                    return false;
                }
                item = (Item) msg.obj;
                if (item != null) {
                    // A non-zero arg1 marks the scanned code as a mobile barcode for the price
                    // dialog.
                    boolean isMobileBarcode = msg.arg1 != 0 ? true : false;
                    // The dialog is shown before its params and listener are set. Its Add and
                    // Cancel taps come back as onAddCartClick and onCancelCartClicked.
                    priceDialog = new PriceDialog();
                    priceDialog.setContext(context);
                    priceDialog.show(getFragmentManager(), "PriceDialog");
                    priceDialog.setParams(isMobileBarcode, item);
                    priceDialog.setListener(this);
                    return true;
                } else {
                    // Server connection issue.
                    clearUpdateValues();
                    if(!Utility.isInternetConnected(HomeScreen.context)) {
                        showWifiErrorDialog();
                    }else {
                        GenericDialogs.getInstance().showServerErrorDialog(context,callbackHandler);
                        AXAAnalytics.logEvent("connection_error", "connection_error_price_check", Utility.getAnalyticsHashMap(-1, "Webservice Failure"));

                    }
                    switchToFragment(cartContentFragment, false, true,false);
                    AXAAnalytics.logEvent("price_check","pc_item_fetch_failure",null);
                    return false;
                }
            } else if (msg.obj instanceof StartTripResponse) {
                StartTripResponse response = ((StartTripResponse) msg.obj);
                String credential;

                if(progressDialog!=null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }

                // Analytics is tagged for every reply before any state changes.
                tagStartTripResponse(response);
                // newTCUserAcceptanceInProgress keeps onResume from starting another trip while
                // the terms popup is up.
                if (response.getResponseStatus() == ResponseStatus.NEW_TC_STATUS) {
                    Logger.logInfo(TAG, "New TC in the UI.");
                    newTCUserAcceptanceInProgress = true;
                    processTCResponse(response);
                    return true;
                } else {
                    //primary credential can be null so need to check both the secondary and primary
                    credential = AppSettings.getInstance().getSecondaryCredential(HomeScreen.this) != null ?
                            AppSettings.getInstance().getSecondaryCredential(HomeScreen.this) :
                            AppSettings.getInstance().getCustomerCredential(HomeScreen.this);
                    // The chosen credential is written to both the secondary and the primary slot,
                    // whatever the outcome.
                    AppSettings.getInstance().setSecondaryCredential(HomeScreen.this, credential);
                    AppSettings.getInstance().setCustomerCredential(HomeScreen.this, credential);
                    setTripId(response.getTripId());
                    // A failed start resets all three library terms flags, so the next start asks
                    // again.
                    if (!response.isSuccess()) {
                        Logger.logInfo(TAG, "Start Trip/ Login success false, resetting new TC values");
                        MobileCommerce.getInstance().setTCAcceptedForStartTrip(false);
                        MobileCommerce.getInstance().setEmailRequiredForStartTrip(false);
                        MobileCommerce.getInstance().setNewTCFlow(false);
                    }
                    if (response.isSuccess()) {
                        startTripInProgress = false;
                        MobileCommerce.getInstance().setTCAcceptedForStartTrip(true);
                        MobileCommerce.getInstance().setEmailRequiredForStartTrip(true);
                        MobileCommerce.getInstance().setNewTCFlow(false);

                        Utility.setIsSetAside(false,HomeScreen.this);
                        Utility.setIsAgeRestricted(false,HomeScreen.this);

                        // An audit-resumed trip skips the scanner. The status becomes AUDIT, which
                        // startTrip then refuses to restart, and CheckOut opens in audit mode with
                        // the reply's net total and savings and a tax of "0". The
                        // first-time-customer flag is set when the audit reason id equals
                        // Constants.FIRST_TIME_CUST_AUDIT_REASON_ID.
                        if (response.getResponseStatus() == ResponseStatus.AUDIT_RESUMED) {
                            AppSettings.getInstance().setTripStatus(TripStatus.AUDIT);
                            AXAAnalytics.logEvent("trip", "start_trip_audit_resumed", null);
                            AppSettings.getInstance().setFirstTimeCustomer(response.getAuditReasonId() == Constants.FIRST_TIME_CUST_AUDIT_REASON_ID);
                            startCheckoutWithCartData(true,false,response.getNetTotal(),response.getPsaSavings(),"0");
                            return true;
                        } else if (response.getResponseStatus() == ResponseStatus.CHECKOUT_BARCODE_REQUIRED) {
                            // A trip that stopped at the checkout barcode asks whether to finish
                            // checkout.
                            AXAAnalytics.logEvent("trip", "start_trip_checkout_barcode_req", null);
                            showResumeCheckoutDialog();
                            return true;
                        }

                        AppSettings.getInstance().setTripStatus(TripStatus.IN_TRIP);
                        AXAAnalytics.logEvent("trip", "start_trip_success", null);

                        // A credential sent in the reply becomes the primary one and the secondary
                        // is cleared, so later starts use the server's value.
                        if (!TextUtils.isEmpty(response.getCustomerCredential())) {
                            AppSettings.getInstance().setCustomerCredential(HomeScreen.this, response.getCustomerCredential());
                            AppSettings.getInstance().setSecondaryCredential(HomeScreen.this, null);
                        }
                        AppController.startInactivityExecutor();
                        wasLowBatteryAlertAlreadyshown = false;
                        // A trip started from the price dialog adds the saved price-check item
                        // instead of opening the scanner.
                        if (isPriceCheckMode) {

                            addToCartAfterPriceCheck();
                            AXAAnalytics.logEvent("trip", "start_trip_add_to_cart_after_pc", null);
                        } else {
                            // Normal start: offline items left from before are cleared and the
                            // scan tab selected. The scanner opens at once, unless the reply is in
                            // the terms grace period. In that case the grace notice opens the
                            // scanner when dismissed.
                            OfflineDatabaseHelper.clearOfflineDatabase(databaseHelper);
                            enableButton(btnScanner);
                            isScannerTutorialMode = true;
                            isShowingOffers = false;
                            isShowingCart = false;
                            if(response.getResponseStatus() == ResponseStatus.SUCCESS && response.isTcCustomerGracePeriod()) {
                                showNewTCComingDialog();
                                AXAAnalytics.logEvent("trip", "grace_period_alert", null);
                                return true;
                            } else {
                                startScannerFragmentForTrip();
                                AXAAnalytics.logEvent("trip", "start_trip_scanner_open", null);
                            }

                        }
                    } else if (response.isResumeTrip()) {
                        // The open-resume preference set here is cleared again by each button of
                        // the dialog that follows. isTripResumeFromAnotherDevice decides which
                        // dialog that is.
                        Preferences.setIsResumeTripOpen(true);
                        if (isTripResumeFromAnotherDevice) {
                            showTripExistsDialog();
                            AXAAnalytics.logEvent("trip", "start_trip_resume", null);
                        } else {
                            showRetainShoppingCart();
                            AXAAnalytics.logEvent("trip", "start_trip_resume_cart", null);
                        }
                    } else if (response.getResponseStatus() == ResponseStatus.TRIP_ALREADY_GO) {
                        // Repeats the start with the library's true flag and sets
                        // isTripResumeFromAnotherDevice. If the reply to that call asks to resume,
                        // the trip-exists dialog is used instead of the retain-cart one.
                        switchToFragment(cartContentFragment, false, true,false);
                        showProgressDialog(getString(R.string.dialog_start_trip_progress_message), false);
                        MobileCommerce.getInstance().startTrip(true, callbackHandler);
                        tagTripExistsResponse(true);
                        isTripResumeFromAnotherDevice = true;
                        startTripInProgress = false;
                    } else if (response.getResponseStatus() == ResponseStatus.TRIP_SUSPENDED) {
                        // Each failure status below clears the price-check state, shows its alert,
                        // returns to the cart and clears startTripInProgress so shortcuts work
                        // again. The multiple-users, invalid-session and upgrade alerts end the
                        // session when their button is tapped.
                        clearUpdateValues();
                        showDismissingAlertDialog(R.string.dialog_trip_suspended_title, ResponseStatus.TRIP_SUSPENDED.msg(), true);
                        switchToFragment(cartContentFragment, false, true,false);
                        AXAAnalytics.logEvent("trip", "start_trip_suspended", null);
                        startTripInProgress = false;
                    } else if (response.getResponseStatus() == ResponseStatus.STORE_NOT_OPEN) {
                        clearUpdateValues();
                        showDismissingAlertDialog(R.string.dialog_store_not_open, response.getMessage(), false);
                        AXAAnalytics.logEvent("trip", "start_trip_store_hours_error", null);
                        switchToFragment(cartContentFragment, false, true,false);
                        startTripInProgress = false;

                    } else if (response.getResponseStatus() == ResponseStatus.CUSTOMER_BLOCKED) {
                        clearUpdateValues();
                        showDismissingAlertDialog(R.string.dialog_blocked_card, false);
                        switchToFragment(cartContentFragment, false, true,false);
                        AXAAnalytics.logEvent("trip", "start_trip_customer_blocked", null);
                        startTripInProgress = false;
                    } else if(response.getResponseStatus() == ResponseStatus.PBR_BLOCKED_CUSTOMER) {
                        clearUpdateValues();
                        showDismissingAlertDialog(R.string.dialog_pbr_tite, getString(R.string.dialog_pbr_message), false);
                        switchToFragment(cartContentFragment, false, true,false);
                        AXAAnalytics.logEvent("trip", "start_trip_pbr_blocked", null);
                        startTripInProgress = false;
                    } else if (response.getResponseStatus() == ResponseStatus.INVALID_CREDENTIAL) {
                        clearUpdateValues();
                        showDismissingAlertDialog(R.string.dialog_invalid_card_title, getString(R.string.dialog_invalid_credential_message), false);
                        switchToFragment(cartContentFragment, false, true,false);
                        AXAAnalytics.logEvent("trip", "start_trip_invalid_card_error", null);
                        startTripInProgress = false;
                    } else if (response.getResponseStatus() == ResponseStatus.DEVICE_TRIP_OUT_OF_CONTEXT) {
                        clearUpdateValues();
                        showFinishingAlertDialog(R.string.dialog_title_oops, R.string.dialog_multiple_users, R.string.dialog_ok, false);
                        switchToFragment(cartContentFragment, false, true,false);
                        AXAAnalytics.logEvent("trip", "start_trip_multiple_users_error", null);
                        startTripInProgress = false;
                    } else if (response.getResponseStatus() == ResponseStatus.INVALID_USER_SESSION) {
                        clearUpdateValues();
                        showFinishingAlertDialog(R.string.dialog_title_oops, R.string.dialog_invalid_user_session, R.string.dialog_ok, false);
                        switchToFragment(cartContentFragment, false, true,false);
                        AXAAnalytics.logEvent("trip", "start_trip_invalid_user_session_error", null);
                        startTripInProgress = false;
                    } else if (response.getResponseStatus() == ResponseStatus.MOBILE_CLIENT_UPGRADE_REQUIRED) {
                        clearUpdateValues();
                        // The upgrade alert's button text is Close when Utility.isGL() is true and
                        // OK otherwise.
                        if (Utility.isGL()) {
                            showFinishingAlertDialog(R.string.dialog_title_oops, R.string.dialog_required_upgrade_message, R.string.close, false);

                        } else {
                            showFinishingAlertDialog(R.string.dialog_title_oops, R.string.dialog_required_upgrade_message, R.string.dialog_ok, false);

                        }
                        switchToFragment(cartContentFragment, false, true,false);
                        AXAAnalytics.logEvent("trip", "start_trip_app_upgrade_req_error", null);
                        startTripInProgress = false;
                    } else if (response.getResponseStatus() == ResponseStatus.SERVER_ERROR || response.getResponseStatus() == ResponseStatus.SERVER_EXCEPTION || response.getResponseStatus() == ResponseStatus.SERVER_TIMEOUT) {
                        clearUpdateValues();
                        GenericDialogs.getInstance().showConnectionError(HomeScreen.context, callbackHandler, true);
                        AXAAnalytics.logEvent("connection_error", "connection_error_start_trip", Utility.getAnalyticsHashMap(response.getResponseStatus().code(), response.getResponseStatus().msg()));
                        switchToFragment(cartContentFragment, false, true,false);
                        AXAAnalytics.logEvent("trip", "start_trip_server_error", null);
                        startTripInProgress = false;
                    } else {
                        // Any unlisted status gets the generic error dialog and the connection
                        // error analytics event with its code and message.
                        switchToFragment(cartContentFragment, false, true,false);
                        clearUpdateValues();
                        GenericDialogs.getInstance().showGenericErrorDialog(HomeScreen.context, response.getResponseStatus());
                        AXAAnalytics.logEvent("connection_error", "connection_error_start_trip", Utility.getAnalyticsHashMap(response.getResponseStatus().code(), response.getResponseStatus().msg()));
                        AXAAnalytics.logEvent("trip", "start_trip_failure", null);
                        startTripInProgress = false;
                    }
                }
            }
            // Settings arriving through callbackHandler, as after resumeFromSettingsCall. Unlike
            // settingsHandler, this copy also stores print and email receipt availability in
            // Preferences, does not store the store id, and does not continue to the wallet or
            // shortcut alert.
            if (msg.obj instanceof SettingsResponse){
                SettingsResponse settingsResponse = (SettingsResponse) msg.obj;
                boolean isCouponModeAvailable = AppSettings.getInstance().isCouponModeAvailable(this);
                WalletSettings.getInstance().setSettingsValue((SettingsResponse)msg.obj,this);
                AppSettings.getInstance().setPrintReceiptAvailable(AppController.getAppContext(), ((SettingsResponse) msg.obj).isPrintReceiptAvailable());
                AppSettings.getInstance().setSurveyAvailable(AppController.getAppContext(), ((SettingsResponse) msg.obj).isSurveyAvailable());
                AppSettings.getInstance().setCashierAssistScreenOn(((SettingsResponse) msg.obj).isCashierAssistScreenOn());
                AppSettings.getInstance().setDelivisionAvailable(AppController.getAppContext(), ((SettingsResponse) msg.obj).isDelivisionAvailable());
                String backendVersion = ((SettingsResponse) msg.obj).getReleaseVersion();
                AppSettings.getInstance().setBackendReleaseVersion(backendVersion);
                //validate cart coupon mode preference
                if (settingsResponse.isCouponModeAvailable() != isCouponModeAvailable) {
                    reinitButtons();
                }

                Preferences.setPrintReceiptAvailable(getApplicationContext(),settingsResponse.isPrintReceiptAvailable());
                Preferences.setEmailReceiptAvailable(getApplicationContext(), settingsResponse.isEmailReceiptAvailable());
                return true;
            } else if (msg.obj instanceof RetainShoppingCartResponse) {

                // Reply to the keep or start-new choice in the resume dialogs. Success enters
                // IN_TRIP, starts the inactivity timer, then adds the pending price-check item or
                // shows the refreshed cart. Failure shows a connection error for server error,
                // exception or timeout, and the generic error otherwise.
                startTripInProgress = false;
                if(this.progressDialog.isShowing()) {
                    this.progressDialog.dismiss();
                }
                RetainShoppingCartResponse response = (RetainShoppingCartResponse) msg.obj;

                if (response != null) {

                    if (response.isSuccess()) {

                        AppSettings.getInstance().setTripStatus(TripStatus.IN_TRIP);
                        AppController.startInactivityExecutor();
                        if (isPriceCheckMode) {
                            addToCartAfterPriceCheck();
                        } else {
                            switchToFragment(cartContentFragment, true, true,false);
                        }
                        AXAAnalytics.logEvent("trip","get_shopping_cart_success",null);
                    } else {

                        if (response.getResponseStatus() == ResponseStatus.SERVER_ERROR || response.getResponseStatus() == ResponseStatus.SERVER_EXCEPTION || response.getResponseStatus() == ResponseStatus.SERVER_TIMEOUT) {

                            GenericDialogs.getInstance().showConnectionError(HomeScreen.context, callbackHandler, false);
                            AXAAnalytics.logEvent("connection_error", "connection_error_cart", Utility.getAnalyticsHashMap(response.getResponseStatus().code(), response.getResponseStatus().msg()));

                            switchToFragment(cartContentFragment, false, true,false);
                            AXAAnalytics.logEvent("trip","get_shopping_cart_failure",null);
                        } else {
                            GenericDialogs.getInstance().showGenericErrorDialog(HomeScreen.context, response.getResponseStatus());
                            AXAAnalytics.logEvent("connection_error", "connection_error_cart", Utility.getAnalyticsHashMap(response.getResponseStatus().code(), response.getResponseStatus().msg()));

                            switchToFragment(cartContentFragment, false, true,false);
                            AXAAnalytics.logEvent("trip","get_shopping_cart_failure",null);
                        }
                    }
                }
            }
            // ASSOCIATED retries whatever needed the network: the price-check toggle in
            // price-check mode, otherwise a trip start. clearUpdateValues runs only after that
            // call, so the mode is read before it is cleared.
            if (msg.obj instanceof WifiStatus) {
                WifiStatus wifiStatus = (WifiStatus) msg.obj;
                if (wifiStatus == WifiStatus.ASSOCIATED) {
                    // wifi is available
                    Utility.validateAndSetIp(context);
                    Utility.showLongToast(context, getResources().getString(R.string.toast_wifi_connected));
                    if (isPriceCheckMode)
                        checkForPriceCheckerToggle();
                    else{
                        startTrip();
                    }
                    clearUpdateValues();
                } else if (wifiStatus == WifiStatus.SSID_NOT_VISIBLE) {
                    // wifi is not available
                    isPriceCheckMode = false;
                    // With the store network not visible, the price check is dropped and the wifi
                    // alert and cart are shown.
                    showDismissingAlertDialog(R.string.dialog_title_oops, R.string.dialog_store_wifi_error_message, false);
                    AXAAnalytics.logEvent("connection_error", "instore_wifi_connection_alert", null);
                    switchToFragment(cartContentFragment, false, true,false);
                }
            }
            // Deli: today's hours, then the categories, their subcategories and their items, one
            // request per parent; the deli shows once every reply of a round is in.
            if (msg.obj instanceof DeliStoreMasterVO && ((DeliStoreMasterVO) msg.obj).isSuccess() && isCurrentTimeBetweenRange(
                    ((DeliStoreMasterVO) msg.obj).getDeliStoreStart(), ((DeliStoreMasterVO) msg.obj).getDeliStoreEnd())) {
                // A successful store-hours reply whose window contains the current time, as
                // isCurrentTimeBetweenRange decides, starts the category request.
                callDeliMainCategory();
                return true;
            } else if (msg.obj instanceof DeliStoreMasterVO || (msg.obj instanceof GetDeliCategoryResponse && !((GetDeliCategoryResponse) msg.obj).isSuccess())) {
                // Any other store-hours reply, or a failed category reply, shows the
                // deli-unavailable alert and closes the progress dialog.
                dismissDialog();
                showErrorAlertDialog(R.string.deli_unavailable, false);
                return true;
            } else if (msg.obj instanceof GetDeliCategoryResponse) {
                // A new category list empties both collected lists before the subcategory round.
                // With no categories no request is sent, so the deli shows at once with empty
                // lists.
                deliCategoryVOList = (List<DeliCategoryVO>) (List<?>) ((GetDeliCategoryResponse) msg.obj).getItemVos();
                deliSubCategoryVOList.clear();
                deliItemList.clear();
                callDeliSubCategory(deliCategoryVOList);
                if (deliCategoryVOList.isEmpty()) showDelivision();
                return true;
            } else if (msg.obj instanceof GetDeliSubCategoryResponse) {
                // Each reply appends its subcategories and raises the counter that
                // callDeliMainCategory reset to 0. When the count equals the number of categories,
                // the item round starts, and callDeliItemList resets the counter for it. Example:
                // 3 categories returning 2, 0 and 4 subcategories; the third reply brings the
                // count to 3 and sends 6 item requests.
                for (Object item : ((GetDeliSubCategoryResponse) msg.obj).getItemVos()) {
                    DeliSubCategoryVO vo = (DeliSubCategoryVO) item;
                    deliSubCategoryVOList.add(new SubCategoryModel(Integer.parseInt(vo.getParentId()), Integer.parseInt(vo.getCategoryId()), vo.getCategoryName()));
                }
                if (++deliSubcategoryCount == deliCategoryVOList.size()) {
                    callDeliItemList(deliSubCategoryVOList);
                    // If no category had subcategories, no item request goes out, so the deli
                    // shows here.
                    if (deliSubCategoryVOList.isEmpty()) showDelivision();
                }
                return true;
            } else if (msg.obj instanceof GetDeliItemResponse) {
                // Each item reply raises the same counter, and the deli shows when it reaches the
                // subcategory count. Continuing the example, the sixth reply brings it to 6 and
                // calls showDelivision. Replies are counted rather than matched to requests, so
                // each request has to answer once for the deli to appear.
                deliItemList.addAll(((GetDeliItemResponse) msg.obj).getDeliItemList());
                if (++deliSubcategoryCount == deliSubCategoryVOList.size()) showDelivision();
                return true;
            }
            if (msg.obj instanceof InternalBaseResponse) {
                InternalBaseResponse response = (InternalBaseResponse) msg.obj;
                // Reply to PbeRegistrationService from startTrip. On success the PBE-required flag
                // is stored as the negation of isSuccess, that is false. Either way the trip start
                // then goes to the library with callbackHandler.
                if (response.getResponse() instanceof PbeResponse) {
                    PbeResponse pbeResponse = (PbeResponse) response.getResponse();

                    if (pbeResponse.isSuccess()) {
                        Logger.logInfo(TAG, "PBE Registration is successful");

                        AppSettings.getInstance().setPbeRequired(this, !pbeResponse.isSuccess());
                        AXAAnalytics.logEvent("pbe_reg","pbe_reg_success",null);
                    }else{
                        AXAAnalytics.logEvent("pbe_reg","pbe_reg_fail",null);
                    }
                    //whether it is successful or not, we need to call start trip again
                    MobileCommerce.getInstance().startTrip(callbackHandler);
                }
            }
            return false;
        } else {
            // Null message or object: the cart is shown and the start is treated as failed.
            dismissDialog();
            switchToFragment(cartContentFragment, false,false,false);
            // Check for network error
            if(msg!=null && msg.what == 1) {
                GenericDialogs.getInstance().showServerErrorDialog(this, callbackHandler);
                AXAAnalytics.logEvent("connection_error","connection_error_start_trip", Utility.getAnalyticsHashMap(-1,"Webservice Failure"));
            }

            Map<String, String> scanProducts = new HashMap<>();
            scanProducts.put("service_status","failure");
            AXAAnalytics.logEvent("trip","trip_service_failure",scanProducts);
            startTripInProgress = false;
            return false;
        }
    }

    /**
     * Starts a trip if none is running, with the reply arriving in handleMessage. It stops and
     * clears the buttons when the trip timed out or a trip is already in progress. It also stops
     * on missing location permission, and on missing camera permission when Utility.ifM() is true,
     * requesting the permission in each case. Then it takes the secondary credential over the
     * primary, needs a connection, and sends the PBE registration or the library start request.
     */
    private void startTrip() {
        tripStart = false;

        if (AppController.tripTimedOut) {
            Logger.logError(TAG, "Trip Timed out, Don't Start the Trip");
            clearAllButtons();
            return;
        }

        TripStatus tripStatus = AppSettings.getInstance().getTripStatus();
        com.velvatra.mcommerce.internalvos.TripStatus instoreTrip = LibrarySettings.getInstance().getTripStatus();

        // The trip-state guard applies only when both the app and the library status are non-null.
        // Either side showing a trip, audit, checkout barcode or library checkout-initiated state
        // blocks the start.
        if (tripStatus != null && instoreTrip != null) {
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

        // The camera request's result arrives with code 10002, whose grant path calls
        // startTripOnInit while tripStart is still false.
        if (Utility.ifM() && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            clearAllButtons();
            checkForCameraPermission();
            return;
        }

        boolean isPbeRequired = AppSettings.getInstance().isPbeRequired(this);

        String customerCredential;
        if (AppSettings.getInstance().getSecondaryCredential(this) != null) {
            customerCredential = AppSettings.getInstance().getSecondaryCredential(this);
        } else {
            customerCredential = AppSettings.getInstance().getCustomerCredential(this);
        }

        // An empty credential only logs: nothing is sent, tripStart stays false and no alert
        // appears.
        if (customerCredential != null && !TextUtils.isEmpty(customerCredential)) {
            if (checkWifiGranted()) {
                if (!Utility.isInternetConnected(this)) {
                    showDismissingAlertDialog(R.string.dialog_title_oops, R.string.dialog_store_wifi_error_message, false);
                    AXAAnalytics.logEvent("connection_error", "instore_wifi_connection_alert", null);
                    showShoppingCart(false);
                    return;
                }
            }

            // Both flags go up before the request. startTripInProgress blocks the loyalty and
            // history shortcuts. tripStart stops startTripOnInit and the camera grant from sending
            // a second request.
            startTripInProgress = true;
            tripStart = true;
            showProgressDialog(getString(R.string.dialog_start_trip_progress_message), false);
            // PBE registration comes first when required; its reply triggers the actual start-trip
            // call in handleMessage.
            if (!isPbeRequired) {
                MobileCommerce.getInstance().startTrip(callbackHandler);
            } else if (isPbeRequired) {
                AXAAnalytics.logEvent("pbe_reg", "pbe_reg_started", null);
                new PbeRegistrationService(customerCredential, new Handler(this)).execute(null, new Handler(this));
            }
        } else {
            Logger.logError(TAG, "<< startTrip >> :: Cannot Start Trip , Customer Credential : " + customerCredential);
        }
    }

    @Override
    public void onAddCartClick(boolean isAddToCart, String barCode, Symbology symbology) {
        // Price dialog Add tap. Unavailable items only clear the price-check state. Available
        // items are added at once during a trip. Otherwise a trip is started while curBarCode and
        // curSymbology are kept, and the start or retain success path adds the item through
        // addToCartAfterPriceCheck.
        priceDialog.dismiss();
        if (!item.getItemAvailable()) {
            clearUpdateValues();
            switchToFragment(cartContentFragment, false, true, false);
            HashMap<String, String> hmp = new HashMap<>();
            hmp.put("message", "item_not_found");
            AXAAnalytics.logEvent("price_check", "price_check_scan", hmp);
            Utility.tagEvent("price_check", "add_to_cart", "item_not_found");
        } else {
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
        // Declining the add ends price-check mode and forgets the saved barcode.
        priceDialog.dismiss();
        clearUpdateValues();
        HashMap<String, String> hmp = new HashMap<>();
        hmp.put("message", "no");
        AXAAnalytics.logEvent("price_check", "add_to_cart", hmp);
        Utility.tagEvent("price_check", "add_to_cart", "no");
    }

    private void startScannerFragmentForTrip() {
        // Opens the item scanner (not price check) under the "Scanner_tag" tag after removing any
        // old one. Without camera permission it only requests it; the answer comes back with code
        // 10002. The add and the three hides are separate transactions, committed in order.
        if (Utility.ifM() && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            checkForCameraPermission();
        } else {
            try {
                removeScanner();

                scanFragment = new ScanFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("IsPriceCheck", false);
                bundle.putInt("scanMode", 1003);
                String title = getResources().getString(R.string.scan_view_action_bar_scanitem);
                bundle.putString("actionBarTitle", title);

                scanFragment.setArguments(bundle);

                fm.beginTransaction().setTransition(android.app.FragmentTransaction.TRANSIT_NONE).add(R.id.home_screen_content_view, scanFragment, "Scanner_tag").commit();
                fm.beginTransaction().hide(cartContentFragment).commit();
                fm.beginTransaction().hide(couponsFragment).commit();
                fm.beginTransaction().hide(delivisionFragment).commit();

            } catch (Exception e) {
                Logger.logError(TAG, "<startScannerFragmentForTrip> Exception : " + e);
            }
        }
    }

    /**
     * The boolean reaches onScanRequest as isPriceCheck. true opens the price-check scanner, as
     * after the toggle reply; false opens the item scanner, or starts a trip when none is running.
     * 8129 is the request code passed along.
     */
    private void startScanner(boolean isStartFragment) {
        isShowingOffers = false;
        isShowingCart = false;
        isScannerTutorialMode = true;
        onScanRequest(8129, -1, isStartFragment);
    }

    private void startScannerForPriceChecker() {
        // Same construction as the trip scanner, but price-check mode is set and passed in the
        // arguments, so onScanComplete receives it back and takes the price-check path.
        if (Utility.ifM() && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            checkForCameraPermission();
        } else {
            try {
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
     * Ends price-check mode and forgets the saved barcode; the symbology goes to UNKNOWN rather
     * than null.
     */
    public void clearUpdateValues() {
        isPriceCheckMode = false;
        curBarCode = null;
        curSymbology = Symbology.UNKNOWN;
    }

    private boolean addToCartAfterPriceCheck() {
        // Adds the saved price-check barcode to the cart if one is held and shows the cart, then
        // clears price-check state and logs the add. It always returns false.
        dismissDialog();
        if (curBarCode != null) {
            cartContentFragment.addItem(curBarCode, curSymbology);

            // Net effect: offers are marked as not showing.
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

        // Scan entry point for the bar and fragments. A non-price-check request clears any pending
        // price check, then opens the scanner only during a trip. Otherwise it tries to start a
        // trip, and a successful start opens the scanner. Request code 8128 also tags a
        // scan-button event.
        if (isPriceCheck) {
            startScannerForPriceChecker();
        } else {
            clearUpdateValues();
            TripStatus tripStatus = AppSettings.getInstance().getTripStatus();
            if (tripStatus == TripStatus.IN_TRIP) {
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

        // Audit checkouts go straight to CheckOut. Otherwise isTraditionalCheckout runs the wallet
        // checks; each failure shows an alert leading to the register checkout, or goes there at
        // once when payment mode is OFF. Only when every check passes does the wallet path begin:
        // the audit service when audits are on, the totals service otherwise.
        setAudit(isAudit);

        if (isAudit) {
            Utility.tagEvent("wallet_mobile_payment_check", "audit_resumed", "TRUE");
            callTraditionalCheckout();
            return;
        }

        if (!isTraditionalCheckout()) { //Wallet Flow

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

        // Stores the cart figures for callTraditionalCheckout, then checks out with
        // isAuditOnResume as the audit flag.
        setCartTotal(cartTotal);
        setCartSaving(cartSaving);
        setCartTax(cartTax);
        checkout(isAuditOnResume);
    }

    /**
     * Proximity Changes
     */

    void showAlertEnableBluetooth() {

        // Non-cancelable prompt: Cancel falls back to the register checkout, and Enable goes on to
        // the permission check.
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
        // Don't Allow falls back to the register checkout. Allow stores the app-allowed flag, so
        // later checkouts skip this prompt, then opens the PIN screen.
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
                Utility.setBluetoothAllowsApp(true, HomeScreen.this);
                callEnterPinScreen();
            }
        });

        dialog.show();
    }

    /**
     * On Android 12 (S) and later, BLUETOOTH_CONNECT and BLUETOOTH_SCAN must both be granted. If
     * either is denied, both are requested under code 1003 and the flow resumes in
     * onRequestPermissionsResult. With permissions in place, the first wallet checkout turns
     * Bluetooth on and asks the user to allow the app; after that it goes straight to the PIN
     * screen.
     */
    private void checkBluetoothPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            boolean isAllEnabled = false;
            // Android 12+ requires some new permission for bluetooth low energy
            int connectPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT);
            int scanPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN);

            if (connectPermission != PackageManager.PERMISSION_DENIED && scanPermission != PackageManager.PERMISSION_DENIED) {
                isAllEnabled = true;
            } else {
                isAllEnabled = false;
            }
            if (!isAllEnabled) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT,
                        Manifest.permission.BLUETOOTH_SCAN}, 1003);
            } else {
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
        // Opens the wallet PIN screen with the total and savings stored by getTotalsHandler. Its
        // result returns under WALLET_PIN_CONNECT_REQ.
        clearAllButtons();
        Intent intent = new Intent(this, WalletMainActivity.class);
        intent.putExtra("netTotalValue", Utility.getPaymentTotal(this));
        intent.putExtra("savingsValue", Utility.getSavings(this));
        intent.putExtra("type", WalletConstantValues.TYPE_CHECKOUTPIN);
        intent.putExtra("TRIP_ID", getTripId());
        startActivityForResult(intent, Constants.WALLET_PIN_CONNECT_REQ);
    }

    boolean isLowBattery() {

        boolean isBatteryLow = false;
        // Passing a null receiver just returns the sticky battery intent, giving the current level
        // without registering anything.
        Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Level is divided by scale as a float, so the percentage is level/scale×100 truncated.
        // Example: level 40 and scale 200 give 0.2, then 20, which is at or below 20 and counts as
        // low.
        float percentage = (level / (float) scale);
        int batteryPercentage = (int) (percentage * 100);
        if (batteryPercentage <= 20)
            isBatteryLow = true;
        return isBatteryLow;
    }

    @Override
    public void onCartMultipleUsers() {
        // Cart reports another device holds the trip; the alert ends the session.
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

        // The cart is refreshed from the server only when connected.
        if (!Utility.isInternetConnected(this))
            return;

        cartContentFragment.updateCart();
    }

    private void showMenuDialog() {
        // Menu callback: an ASSOCIATED wifi status validates the IP and opens account details; any
        // other reply shows the store wifi alert.
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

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

    private void resetAppState() {
        // Puts both trip statuses back to NONE and empties the cart view. Used after payment,
        // after checkout success and before a settings restart.
        LibrarySettings.getInstance().setTripStatus(com.velvatra.mcommerce.internalvos.TripStatus.NONE);
        AppSettings.getInstance().setTripStatus(TripStatus.NONE);
        cartContentFragment.clearCart();
        cartContentFragment.showEmptyCart();
    }

    private void cleanUpAndFinishActivity() {
        // Also shuts down the mobile library and app settings before finishing, so it is only
        // reached where the session ends: quit and finishing alerts.
        resetAppState();
        MobileLibrary.getInstance().shutdown();
        AppSettings.getInstance().shutDown();
        this.finish();
    }

    public void switchUItoUserLHSMode(boolean switchMode) {
        // commit writes the preference synchronously before the bars change, so isUserOnLHSMode
        // reads the new side at once. The home tutorial is then rebuilt for that side.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("lhsMode", switchMode);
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
        // Applies the saved side; false, the right-hand bar, when nothing is stored.
        switchUItoUserLHSMode(preferences.getBoolean("lhsMode", false));
    }

    public boolean isUserOnLHSMode() {
        return preferences.getBoolean("lhsMode", false);
    }

    private boolean isNetworkRequiredButtonsSelected(View v) {
        // True for the scan and price-check buttons of either bar.
        return v == btnPriceCheckerLhs ||
                v == btnPriceChecker ||
                v == btnScanner ||
                v == btnScannerLhs;
    }

    public void showProgressDialog(String message, boolean isCancelable) {
        // Reuses the single progressDialog, so a new message replaces the text of one already
        // showing; errors while showing are only logged.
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

            // Does nothing while the activity is finishing or destroyed.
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
        // When Utility.isGL() is true a plain AlertDialog with OK is built; otherwise
        // GenericDialogs shows the message.
        try {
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
        // The message resource is formatted with the store network name, so it must take one
        // format argument.
        GenericDialogs.getInstance().showDismissingAlertDialog(this, titleResourceID, getString(messageResourceID, Utility.getWifiName(getString(R.string.in_store_ssid))), isCancelable);
    }

    private void showLowBatteryAlert(int titleResourceId, int messageResourceId) {
        Logger.logInfo(TAG, "Showing Low Battery Alert");

        // The builder style follows Utility.isGL(); the alert is not cancelable on that path.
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

    void hidePCDialog() {
        if (priceDialog != null) {
            priceDialog.dismiss();
        }
    }

    /*
     * Shows the finishing alert dialog; its button cleans up and finishes the activity.
     * @param title to set the title.
     * @param message to set the message.
     * @param buttonText to set the button's text
     * @param cancelable to set if a dialog is cancelable.
     */
    private void showFinishingAlertDialog(final int title, final int message, final int buttonText, final boolean cancelable) {
        // With Utility.isGL() true, an inactivity alert already showing suppresses a second one.
        // On the other path any showing walletDialog is replaced. Either button ends the session.
        try {
            if (Utility.isGL()) {
                if (null != inactivityAlertDialog && inactivityAlertDialog.isShowing()) {
                    Logger.logError(TAG, "Inactivity is already showing.");
                    return;
                } else {
                    inactivityAlertDialog = new AlertDialog.Builder(this).setTitle(title)
                            .setMessage(message).setCancelable(cancelable)
                            .setNeutralButton(buttonText, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    cleanUpAndFinishActivity();
                                }
                            }).create();
                    inactivityAlertDialog.show();
                }
            } else {
                if(walletDialog != null && walletDialog.isShowing()){
                    walletDialog.dismiss();
                }
                walletDialog = new WalletDialog(this, getString(title), getString(message) ,getString(buttonText), null, new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        walletDialog.dismiss();
                        cleanUpAndFinishActivity();
                        return false;
                    }
                }));
                walletDialog.show();
            }
        } catch (Exception e) {
            Logger.logDebug(TAG, "ERROR : " + e);
        }
    }

    private void showRetainShoppingCart() {
        // Asked when the start reply says this device can resume its trip. Keep calls
        // retainShoppingCart(true) to restore the cart. Start new first clears offline items,
        // set-aside and age flags and proximity preferences, then calls retainShoppingCart(false).
        // Both replies reach the RetainShoppingCartResponse branch of handleMessage.
        try {
            if (Utility.isGL()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.dialog_trip_exists_title)
                        .setMessage(R.string.dialog_trip_exists_message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.dialog_trip_exists_positive, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                switchToFragment(cartContentFragment, false, true, false);
                                // Progress dialog here
                                showProgressDialog(getString(R.string.dialog_resume_trip_progress_message), false);
                                MobileCommerce.getInstance().retainShoppingCart(true, callbackHandler);
                                tagTripResumeResponse(true);
                                Preferences.setIsResumeTripOpen(false);
                            }
                        })
                        .setNegativeButton(R.string.dialog_resume_trip_negative, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                OfflineDatabaseHelper.clearOfflineDatabase(databaseHelper);
                                Utility.setIsSetAside(false, HomeScreen.this);
                                Utility.setIsAgeRestricted(false, HomeScreen.this);
                                dialog.dismiss();
                                Utility.clearProximityPref(context);
                                switchToFragment(cartContentFragment, false, true, false);
                                showProgressDialog(getString(R.string.dialog_start_resume_trip_progress_message), false);
                                MobileCommerce.getInstance().retainShoppingCart(false, callbackHandler);
                                tagTripResumeResponse(false);
                                AXAAnalytics.logEvent("trip", "start_trip_resume_click", null);
                                Preferences.setIsResumeTripOpen(false);
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                GenericDialogs.showTwoButtonAlertDialog(this, getString(R.string.dialog_trip_exists_title),
                        getString(R.string.dialog_trip_exists_message), getString(R.string.dialog_trip_exists_positive),
                        getString(R.string.dialog_resume_trip_negative), false, new Handler(new Handler.Callback() {

                    @Override
                    public boolean handleMessage(Message msg) {
                        // msg.what 0 is the positive button and 1 the negative.
                        if(msg.what == 0){
                            // POSITIVE BUTTON
                            switchToFragment(cartContentFragment, false, true, false);
                            // Progress dialog here
                            showProgressDialog(getString(R.string.dialog_resume_trip_progress_message), false);
                            MobileCommerce.getInstance().retainShoppingCart(true, callbackHandler);
                            tagTripResumeResponse(true);
                            Preferences.setIsResumeTripOpen(false);
                            return true;
                        }else if(1 == msg.what){
                            // NEGATIVE BUTTON
                            OfflineDatabaseHelper.clearOfflineDatabase(databaseHelper);
                            Utility.setIsSetAside(false, HomeScreen.this);
                            Utility.setIsAgeRestricted(false,HomeScreen.this);
                            Utility.clearProximityPref(context);
                            switchToFragment(cartContentFragment, false, true, false);
                            showProgressDialog(getString(R.string.dialog_start_resume_trip_progress_message), false);
                            MobileCommerce.getInstance().retainShoppingCart(false, callbackHandler);
                            tagTripResumeResponse(false);
                            Preferences.setIsResumeTripOpen(false);
                            AXAAnalytics.logEvent("trip", "start_trip_resume_click", null);
                        }
                        return false;
                    }
                }));
            }
        } catch (Exception e) {
            Logger.logDebug(TAG, "ERROR : " + e);
            // If the dialog cannot be shown, the open-resume preference is cleared so it does not
            // stay set.
            Preferences.setIsResumeTripOpen(false);
        }
    }

    private void showTripExistsDialog() {
        // Same choices as the retain-cart dialog, used after TRIP_ALREADY_GO when the trip came
        // from another device; analytics use the trip-exists tags.
        try {
            if (Utility.isGL()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.dialog_trip_exists_title)
                        .setMessage(R.string.dialog_trip_exists_message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.dialog_trip_exists_positive, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                switchToFragment(cartContentFragment, false, true, false);
                                // Progress dialog here
                                showProgressDialog(getString(R.string.dialog_resume_trip_progress_message), false);
                                MobileCommerce.getInstance().retainShoppingCart(true, callbackHandler);
                                tagTripExistsResponse(true);
                                Preferences.setIsResumeTripOpen(false);
                            }
                        })
                        .setNegativeButton(R.string.dialog_trip_exists_negative, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                OfflineDatabaseHelper.clearOfflineDatabase(databaseHelper);
                                Utility.setIsSetAside(false, HomeScreen.this);
                                Utility.setIsAgeRestricted(false, HomeScreen.this);
                                dialog.dismiss();
                                Utility.clearProximityPref(context);
                                switchToFragment(cartContentFragment, false, true, false);
                                showProgressDialog(getString(R.string.dialog_start_resume_trip_progress_message), false);
                                MobileCommerce.getInstance().retainShoppingCart(false, callbackHandler);
                                tagTripExistsResponse(false);
                                Preferences.setIsResumeTripOpen(false);
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                showTripExistsWalletDialog();
            }
        } catch (Exception e) {
            Logger.logDebug(TAG, "ERROR : " + e);
            Preferences.setIsResumeTripOpen(false);
        }
    }
    private void showTripExistsWalletDialog() {
        // Dialog-style variant used when Utility.isGL() is false; any showing walletDialog is
        // replaced first.
        try {
            if(walletDialog != null && walletDialog.isShowing()){
                walletDialog.dismiss();
            }
            walletDialog = new WalletDialog(context, getString(R.string.dialog_trip_exists_title),
                    getString(R.string.dialog_trip_exists_message), getString(R.string.dialog_trip_exists_positive),
                    getString(R.string.dialog_trip_exists_negative), new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if(msg.what == 0){
                        // POSITIVE BUTTON
                        walletDialog.dismiss();
                        switchToFragment(cartContentFragment, false, true, false);
                        // Progress dialog here
                        showProgressDialog(getString(R.string.dialog_resume_trip_progress_message), false);
                        MobileCommerce.getInstance().retainShoppingCart(true, callbackHandler);
                        tagTripExistsResponse(true);
                        Preferences.setIsResumeTripOpen(false);
                        return true;
                    }else if(1 == msg.what){
                        // NEGATIVE BUTTON
                        walletDialog.dismiss();
                        OfflineDatabaseHelper.clearOfflineDatabase(databaseHelper);
                        Utility.setIsSetAside(false, HomeScreen.this);
                        Utility.setIsAgeRestricted(false, HomeScreen.this);
                        walletDialog.dismiss();
                        Utility.clearProximityPref(context);
                        switchToFragment(cartContentFragment, false, true, false);
                        showProgressDialog(getString(R.string.dialog_start_resume_trip_progress_message), false);
                        MobileCommerce.getInstance().retainShoppingCart(false, callbackHandler);
                        tagTripExistsResponse(false);
                        Preferences.setIsResumeTripOpen(false);
                    }
                    return false;
                }
            }));
            walletDialog.show();
            }catch (Exception e){
                Logger.logDebug(TAG, "ERROR : " + e);
                Preferences.setIsResumeTripOpen(false);
        }
    }
    private void showQuitDialog() {

        // Any earlier quit dialog is closed first so only one shows; Yes ends the session through
        // cleanUpAndFinishActivity.
        try {
            hideQuitDialog();
            if (Utility.isGL()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.dialog_quit_message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                cleanUpAndFinishActivity();
                            }
                        })
                        .setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                quitDialog = builder.create();
                quitDialog.show();
            } else {
                wQuitDialog = new WalletDialog(context, null, getString(R.string.dialog_quit_message), getString(R.string.dialog_yes), getString(R.string.dialog_no), new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        if(msg.what == 0){
                            wQuitDialog.dismiss();
                            cleanUpAndFinishActivity();
                        }
                        if(1 == msg.what){
                            wQuitDialog.dismiss();
                        }
                        return false;
                    }
                }));
                wQuitDialog.show();
            }
        } catch (Exception e) {
            Logger.logDebug(TAG, "ERROR : " + e);
        }
    }

    /*
     * Hides the exit confirm dialog.
     */
    void hideQuitDialog() {
        // Both quit dialog styles are checked because either may be the one showing.
        if(wQuitDialog != null && wQuitDialog.isShowing()){
            wQuitDialog.dismiss();
        }
        if (quitDialog != null && quitDialog.isShowing()) {
            quitDialog.dismiss();
        }
    }

    private void showResumeCheckoutDialog() {
        // Shown for CHECKOUT_BARCODE_REQUIRED replies. Yes checks out at once. No records that
        // status locally, resets the terms flags and asks the library to start without resuming;
        // the reply returns to handleMessage.
        try {
            AlertDialog alert = null;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.dialog_resume_checkout_title)
                    .setMessage(R.string.dialog_resume_checkout_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            checkout(false);
                        }
                    })
                    .setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            AppSettings.getInstance().setTripStatus(TripStatus.CHECKOUT_BARCODE_REQUIRED);
                            MobileCommerce.getInstance().setTCAcceptedForStartTrip(false);
                            MobileCommerce.getInstance().setEmailRequiredForStartTrip(false);
                            MobileCommerce.getInstance().setNewTCFlow(false);
                            // Bypass resume trip
                            MobileCommerce.getInstance().startTripByPassResumeTrip(callbackHandler);
                        }
                    });
            alert = builder.create();
            alert.show();
        } catch (Exception e) {
            Logger.logDebug(TAG, "ERROR : " + e);
        }
    }

    public void tagStartTripResponse(StartTripResponse tripResponse) {
        // A success is tagged only as success=yes. A failure adds an error value from
        // tagStartTrip2.
        Map<String, String> data = new HashMap<String, String>();
        if (tripResponse.isSuccess()) {
            data.put("success", "yes");
            Utility.tagEvent("start_trip", data);
            return;
        } else {
            data.put("success", "no");
        }

        tagStartTrip2(tripResponse, data);

        Utility.tagEvent("start_trip", data);
    }

    private void tagStartTrip2(StartTripResponse tripResponse, Map<String, String> data) {
        // Known statuses map to fixed error names and the rest to their numeric code. SERVER_ERROR
        // and SERVER_TIMEOUT add no error key, so those events carry only success=no. Example:
        // STORE_NOT_OPEN gives {success=no, error=store_not_open}.
        if (tripResponse.getResponseStatus() == ResponseStatus.TRIP_SUSPENDED) {
            data.put("error", "trip_suspended");
        } else if (tripResponse.getResponseStatus() == ResponseStatus.STORE_NOT_OPEN) {
            data.put("error", "store_not_open");
        } else if (tripResponse.getResponseStatus() == ResponseStatus.CUSTOMER_BLOCKED) {
            data.put("error", "blocked_customer");
        } else if (tripResponse.getResponseStatus() == ResponseStatus.INVALID_CREDENTIAL) {
            data.put("error", "invalid_customer_credential");
        } else if (tripResponse.getResponseStatus() == ResponseStatus.DEVICE_TRIP_OUT_OF_CONTEXT) {
            data.put("error", "multiple_users");
        } else if (tripResponse.getResponseStatus() == ResponseStatus.INVALID_USER_SESSION) {
            data.put("error", "invalid_user_session");
        } else if (tripResponse.getResponseStatus() == ResponseStatus.MOBILE_CLIENT_UPGRADE_REQUIRED) {
            data.put("error", "required_upgrade");
        } else if (tripResponse.getResponseStatus() == ResponseStatus.AUDIT_RESUMED) {
            data.put("error", "audit_required");
        } else if (tripResponse.getResponseStatus() == ResponseStatus.UNKNOWN) {
            data.put("error", "unknown_status_code");
        } else if (tripResponse.getResponseStatus() != ResponseStatus.SERVER_ERROR
                && tripResponse.getResponseStatus() != ResponseStatus.SERVER_TIMEOUT) {
            data.put("error", "" + tripResponse.getResponseStatus().code());
        }
    }

    private void tagTripResumeResponse(boolean isProceed) {
        // Tags yes or no for the resume choice and logs the matching analytics click.
        Map<String, String> data = new HashMap<String, String>();
        if (isProceed) {
            data.put("resume_trip_response", "yes");
            AXAAnalytics.logEvent("trip", "start_trip_resume_click", null);
        } else {
            data.put("resume_trip_response", "no");
            AXAAnalytics.logEvent("trip", "start_trip_resume_start_new_click", null);
        }
        Utility.tagEvent("start_trip", data);
    }

    private void tagTripExistsResponse(boolean isContinue) {
        Map<String, String> data = new HashMap<>();
        if (isContinue) {
            data.put("trip_exists_response", "proceed");
        } else {
            data.put("trip_exists_response", "close");
        }
        Utility.tagEvent("start_trip", data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only logs; nothing is written to outState.
        Logger.logInfo(TAG, "onSaveInstanceState");
    }

    public String getCartTotal() {
        // Cart figures default to "0.0" until checkoutWithCartData replaces them.
        return cartTotal;
    }

    public void setCartTotal(String cartTotal) {
        this.cartTotal = cartTotal;
    }

    public String getCartSaving() {
        return cartSaving;
    }

    public void setCartSaving(String cartSaving) {
        this.cartSaving = cartSaving;
    }

    public String getCartTax() {
        return cartTax;
    }

    public void setCartTax(String cartTax) {
        this.cartTax = cartTax;
    }

    //Handling Traditional checkout START

    boolean isTraditionalCheckout() {
        // Returning a boolean is only part of it: true also means the register checkout was
        // started or an alert leading to it shown. Checks run in order: payment OFF, wallet not
        // registered, set-aside items, age-restricted items, battery at or below 20%, OS below
        // Lollipop. Only false, when all pass, lets checkout start the wallet path.
        if (WalletSettings.getInstance().getPaymentMode() == MobilePaymentMode.OFF) {
            Utility.tagEvent("wallet_mobile_payment_check", "psa_payment_on", "FAIL");
            callTraditionalCheckout();
            AXAAnalytics.logEvent("checkout", "payment_off", null);
        } else if (!Preferences.isWalletRegistered(this)) {
            // Non registered users
            Utility.tagEvent("wallet_mobile_payment_check", "wallet_registered", "FAIL");
            showValidationAlert(null, getResources().getString(R.string.check_scanit_wallet_msg, getString(R.string.scanit_mobile_pay)));
            AXAAnalytics.logEvent("checkout", "wallet_not_registered",null);
        } else if (Utility.getIsSetAside(this)) {
            // Set aside items are present in cart
            Utility.tagEvent("wallet_mobile_payment_check", "check_set_aside", "FAIL");
            showValidationAlert(getResources().getString(R.string.check_set_aside), getResources().getString(R.string.check_set_aside_msg));
            AXAAnalytics.logEvent("checkout", "cart_has_set_aside_items",null);
        } else if (Utility.getIsAgeRestricted(this)) {
            // Age restricted items are present in cart
            Utility.tagEvent("wallet_mobile_payment_check", "check_age_restricted", "FAIL");
            showValidationAlert(getResources().getString(R.string.check_age_restriced), getResources().getString(R.string.check_age_restriced_msg));
            AXAAnalytics.logEvent("checkout", "cart_has_age_restricted_items", null);
        } else if (isLowBattery()) {
            // Device battery is low
            Utility.tagEvent("wallet_mobile_payment_check", "check_low_battery", "FAIL");
            showValidationAlert(getResources().getString(R.string.check_low_battery), getResources().getString(R.string.check_low_battery_msg));
            AXAAnalytics.logEvent("checkout", "low_battery",null);
        } else if (!isOSversionLollipopOrAbove()) {
            Utility.tagEvent("wallet_mobile_payment_check", "check_os_version", "FAIL");
            showValidationAlert(null, getResources().getString(R.string.check_os_version_msg));
            AXAAnalytics.logEvent("checkout", "os_less_than_lollipop", null);
        } else {
            return false;
        }
        return true;
    }

    boolean isOSversionLollipopOrAbove() {
        // Uses >=, so Lollipop itself passes: SDK_INT 21 gives true and 20 gives false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            return true;
        return false;
    }

    public void callTraditionalCheckout() {
        // Register checkout with the stored cart figures and the isAudit flag; auditForced is
        // always false from here.
        clearAllButtons();
        startCheckoutWithCartData(isAudit(), false, getCartTotal(),
                getCartSaving(), getCartTax());
    }

    private void startCheckoutWithCartData(boolean isAudit,
                                           boolean auditForced, String cartTotal,
                                           String cartSaving, String cartTax) {
        // Opens CheckOut under request code 999, which onActivityResult handles.
        Intent intent = new Intent(HomeScreen.context, CheckOut.class);
        intent.putExtra("isAudit", isAudit);
        intent.putExtra("ForceAudit", auditForced);
        intent.putExtra("CheckoutTotal", cartTotal);
        intent.putExtra("CheckoutSavings", cartSaving);
        intent.putExtra("CheckoutTax", cartTax);
        startActivityForResult(intent, 999);
    }

    void showValidationAlert(String title, String message) {
        // Shown for each failed wallet check, and its OK always continues into the register
        // checkout. A second call while one is showing is ignored.
        try {
            if (configureAlertDialog != null && configureAlertDialog.isShowing()) {
                Logger.logError(TAG, "Wallet Configure Alert is already showing.");
                return;
            } else {
                configureAlertDialog = new WalletDialog(this, title, message, getString(R.string.wallet_alert_button_OK), null, new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        configureAlertDialog.dismiss();
                        callTraditionalCheckout();
                        return false;
                    }
                }));
                configureAlertDialog.show();
            }
        } catch (Exception e) {
            Logger.logError(TAG, "Configure Alert Exception " + e.getMessage());
        }
    }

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
			// Shown at most once. The shown flag is saved after the try on every path, and later
			// calls go to showShortCutAlert. No leads to the wallet tutorial and from there to the
			// shortcut alert. Yes marks initial setup and opens the wallet; onResume picks that
			// marker up on return. While walletSetupDialog is set, startTripOnInit's runnable does
			// nothing.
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
				// isPaydiantUser only swaps the wording; both buttons keep their behaviour.
				if (isPaydiantUser) {
					txt_message.setText(R.string.paydiant_wallet_alert_title_message);
					txt_NO.setText(R.string.paydiant_wallet_alert_button_update_later);
					txt_YES.setText(R.string.paydiant_wallet_alert_button_update_now);
				}

				txt_NO.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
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
						AppSettings.getInstance().setWalletSetupType(WalletConstantValues.TYPE_INITIALSETUP);
						Intent intent = new Intent(context, WalletMainActivity.class);
						intent.putExtra("type", WalletConstantValues.TYPE_INITIALSETUP);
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
		AppSettings.getInstance().setSetupWalletAlertShown(this,true);
	}

	void dismissWalletSetupAlert() {
		// Dropping the reference also lifts the block it places on startTripOnInit.
		if (walletSetupDialog != null && walletSetupDialog.isShowing()) {
			walletSetupDialog.dismiss();
			walletSetupDialog = null;
		}
	}

	public void checkWallet() {
		// With payment settings loaded: payment ON and either unregistered or with a saved
		// WALLET_PAYMENT_DEFAULT shows the setup alert. Registered without that default, or
		// payment not ON, goes to the shortcut alert. Without payment settings it defers to
		// checkWalletOtherWifiSetup.
		String savedPaymentDefault = getSharedPreferences("WALLET_PREF", Context.MODE_PRIVATE).getString("WALLET_PAYMENT_DEFAULT", "");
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

	public void getWalletSettings() {
		// The wallet-check flag is set before anything else, so init does not fetch settings
		// again. Connected: the fetch starts and settingsHandler continues. Some other network:
		// the wallet check runs on settings already held, or goes to the shortcut alert. No
		// network: shortcut alert.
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

	public void resumeHomeScreen() {
		// Target of the start-up chain; it starts a trip automatically unless a request already
		// went out.
		if (!tripStart) {
			startTripOnInit();
		}
	}

	private void checkWalletOtherWifiSetup() {
		// When the wallet is flagged as from home, this makes the same decision as checkWallet.
		// Otherwise only payment mode OFF continues to the shortcut alert; any other mode ends
		// here without a trip start.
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

	void checkForCameraPermission() {
		// Requests only while missing and only when Utility.ifM() is true; the answer comes back
		// with code 10002.
		if (ContextCompat.checkSelfPermission(HomeScreen.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				if (Utility.ifM()) {
					requestPermissions(new String[]{Manifest.permission.CAMERA}, 10002);
				}
		}
	}

	private void showCameraSettingsAlert() {
		// Raised after a permanent camera denial. cameraDeniedSettingsAlertShown stays true while
		// it is open, which makes onResume and the loyalty shortcut return early. Each button
		// clears it and deselects the bar.
		cameraDeniedSettingsAlertShown = true;
		if (Utility.isGL()) {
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
		// Has an effect only when Utility.isGL() is false.
		if (!Utility.isGL()) {
			if (tutorialIcon != null)
				tutorialIcon.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	public void hideScanPageTutorial(boolean hide){
		if(scanPageTutorial!=null){
			// true hides the tutorial and false shows it.
			scanPageTutorial.setVisibility(hide ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public void onAgreeTap(PopupType type) {
		// SCAN IT agree: when the banner side is already accepted, the popup moves to the email
		// step if an email is on file, or finishes the terms flow if not.
		if(type == PopupType.ScanITPopup){
			newTCPopUp.setScanITPopupAccepted(true);
			if(newTCPopUp.isBrandPopupAccepted()){
				newTCPopUp.showMainLayout(false);
				if(customerEmail == null || customerEmail.trim().isEmpty()) {
					MobileCommerce.getInstance().setEmailRequiredForStartTrip(false);
					setBothTCAccepted();
					startTripInProgress = false;
					hideTCPopup();
					resumeFromSettingsCall();
				} else {
					newTCPopUp.showEmailLayout(true);
					newTCPopUp.setMaskedEmail(customerEmail);
					AXAAnalytics.logEvent("New_TC", "new_banner_tc_email_display", null);
				}
			}else{
				// Banner side still pending: the checkbox is reset and the popup refreshed, which
				// moves the popup on to the banner terms.
				newTCPopUp.setAgreeCheckbox(false);
				newTCPopUp.refreshData();
				AXAAnalytics.logEvent("New_TC", "new_scanit_tc_agree_button_tap", null);
				AXAAnalytics.logEvent("New_TC","new_banner_tc_display",null);
			}
		} else if(type == PopupType.BannerPopup){
			// Banner agree: shows the email step when an email is on file; otherwise the terms
			// flow ends and the trip restarts through resumeFromSettingsCall.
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

	void setBothTCAccepted() {
		// The library's terms flag is set only when the popup reports both sides accepted.
		if(newTCPopUp.isBrandPopupAccepted() && newTCPopUp.isScanITPopupAccepted()){
			Logger.logInfo(TAG,"Both TC Accepted");
			MobileCommerce.getInstance().setTCAcceptedForStartTrip(true);
		}
	}

	@Override
	public void onDeclineTap(PopupType type) {
		// Declining either side closes the popup and resets all three library terms flags; the
		// user is told to accept the terms and no trip starts.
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
		// Both email choices end the terms flow as accepted and restart through
		// resumeFromSettingsCall; they differ only in the email-required flag.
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

	private void resumeFromSettingsCall() {
		// Marks a start as in progress, resets the trip state and lets onResume run normally
		// again. It then asks the library for settings with callbackHandler, so the
		// SettingsResponse reaches handleMessage.
		startTripInProgress = true;
		Logger.logInfo(TAG, "Proceeding to settings call after Accepting new TC...");
		resetAppState();
		newTCUserAcceptanceInProgress = false;
		MobileCommerce.getInstance().startSettings(callbackHandler);
		showProgressDialog(getString(R.string.dialog_start_trip_progress_message), false);
	}

	private void showNewTCComingDialog() {
		// Grace-period notice; its OK opens the scanner that a normal start would open directly.
		// The handler is bound to the main looper.
		Handler messageHandler = new Handler(Looper.getMainLooper(), msg -> {
			walletDialog.dismiss();
			startScannerFragmentForTrip();
			AXAAnalytics.logEvent("trip", "start_trip_scanner_open", null);
			return true;
		});
		walletDialog = new WalletDialog(this, null, getString(R.string.grace_period_alert_msg), getString(R.string.dialog_ok), null, messageHandler);
		walletDialog.show();
	}

	private boolean isInResumeTripStatus() {
		// True while the library waits for the user to decide on resuming a trip; onResume then
		// skips its own start.
		return LibrarySettings.getInstance().getTripStatus()
				== com.velvatra.mcommerce.internalvos.TripStatus.RESUME_TRIP_REQUIRED;
	}

	public void showShortCutAlert(){
			// When shortcuts are supported and the tutorial alert was never shown, it shows it
			// once, saving the flag before showing. is3DAlertShowing blocks startTripOnInit until
			// the alert replies, and the reply then resumes the home screen. In every other case
			// resumeHomeScreen runs at once.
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

	private void showErrorAlertDialog(int resId, boolean cancellable) {
		// In either style the OK button returns to the cart.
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

	private void showErrorAlertDialog(String errorMessage, boolean cancellable) {
		// Same as the resource overload, but with a ready message string.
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

	public static boolean isCurrentTimeBetweenRange(String currentTime, String endTime) {
		// Parses times in "hh:mmaa" form with the US locale, such as "09:00AM", and returns false
		// for null, empty or unparseable input. Only the time of day counts, so the start must
		// fall earlier in the day than the end for any time to match.
		if (currentTime != null && endTime!=null) {
			try {
				if(TextUtils.isEmpty(currentTime) || TextUtils.isEmpty(endTime)){
					return false;
				}
				SimpleDateFormat sdf = new SimpleDateFormat("hh:mmaa", Locale.US);
				Date nextOpen = sdf.parse(currentTime);
				Calendar dateCalendarNextOpen = Calendar.getInstance();
				dateCalendarNextOpen.setTime(nextOpen);
				dateCalendarNextOpen.add(Calendar.DATE, 1);

				Date nextClose = sdf.parse(endTime);
				Calendar dateCalendarNextClose = Calendar.getInstance();
				dateCalendarNextClose.setTime(nextClose);
				dateCalendarNextClose.add(Calendar.DATE, 1);

				// The current time is formatted and parsed back with the same pattern, so all
				// three values share one date and differ only in time of day. The day added to
				// each cancels out.
				Date systemCurrent = sdf.parse(sdf.format(Calendar.getInstance().getTime()));
				Calendar dateCalenderSystemCurrent = Calendar.getInstance();
				dateCalenderSystemCurrent.setTime(systemCurrent);
				dateCalenderSystemCurrent.add(Calendar.DATE, 1);

				Logger.logError(TAG, "Start time :"+dateCalendarNextOpen.getTime()+" End time : "+dateCalendarNextClose.getTime()+" Current time : "+dateCalenderSystemCurrent.getTime());

				// Both ends are inclusive. Example with "09:00AM" to "09:00PM": 03:15PM and
				// 09:00PM match, 09:01PM does not.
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

	public void callDeliMainCategory(){
		// Resets the reply counter before the category round starts.
		deliSubcategoryCount = 0;
		DeliCategoryService categoryService = new DeliCategoryService(this, new Handler(HomeScreen.this));
		categoryService.execute();
	}

	public void callDeliSubCategory(List<DeliCategoryVO> deliParentCategoryIds){
		// Sends one subcategory request per category. Each reply is counted in handleMessage and
		// the item round starts after the last one.
		for (int i = 0; i < deliParentCategoryIds.size(); i++) {

			Logger.logError(TAG,"index : "+i + "  Deli parent category size : "+deliParentCategoryIds.size() + " Deli Parent ID : "+deliParentCategoryIds.get(i).getCategoryId());

			DeliSubCategoryService deliSubCategoryService = new DeliSubCategoryService(this, new Handler(HomeScreen.this), deliParentCategoryIds.get(i).getCategoryId());
			deliSubCategoryService.execute();
		}
	}

	public void callDeliItemList(ArrayList<SubCategoryModel> deliParentSubCategoryIds){

		// Resets the shared counter before the item round, then sends one item request per
		// subcategory, keyed by both parent and subcategory ids.
		deliSubcategoryCount = 0;
		tempString = "";

		for (int i = 0; i < deliParentSubCategoryIds.size(); i++) {

			String deliParentCategoryId = deliParentSubCategoryIds.get(i).getMainCategoryId()+"";
			String deliSubCategoryId = deliParentSubCategoryIds.get(i).getSubCategoryId()+"";

			DeliItemListService deliItemListService = new DeliItemListService(this, new Handler(HomeScreen.this), deliParentCategoryId, deliSubCategoryId);
			deliItemListService.execute();
		}

	}
	@Override
	public void onItemAdded() {

	}

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    private void showSettingsAlert() {
        // Shown after a permanent location denial. A second call while it is open returns early.
        // locationDeniedSettingsAlertShown keeps onResume and the loyalty shortcut idle until a
        // button clears it, and Settings opens this app's details page.
        if (locationDeniedSettingsAlertShown) {
            Logger.logError(TAG, "Location permission denied permission showing up");
            return;
        }

        locationDeniedSettingsAlertShown = true;

        // Two dialog styles are used. Neither can be cancelled, so each can only be closed with
        // one of its buttons.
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
            walletDialog.setCancelable(false);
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

    void dismissWalletDialog() {
        // Dismisses and forgets the shared dialog so the next one starts clean.
        if (walletDialog != null && walletDialog.isShowing()) {
            walletDialog.dismiss();
            walletDialog = null;
        }
    }

    @Override
    public void onClick(final View v) {
        // The info icon skips all checks and picks the overlay from the current view state.
        if (v == tutorialIcon) {
            stopInfoAnimHandler();
            if (isShowingOffers) {
                // Coupon tab index 1 opens the first coupons tutorial; any other index opens the
                // second.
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
                // Scanner view: only the scan tutorial opens.
                showHomeTutorial(false);
                showCheckoutTutorial(false);
                showScanPageTutorial(true);
            } else if (cartContentFragment.isVisible()) {
                // With the cart visible, an open item detail gets the item-details overlay with
                // its arrow states. Otherwise the checkout tutorial opens when there are items and
                // the home tutorial when the cart is empty, unless delayed details are still
                // running.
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

        // Every other button needs location permission when Utility.ifM() is true. A missing
        // permission raises the request and nothing else happens.
        if (!isLocationPermissionGranted() && Utility.ifM()) {
            Logger.logError(TAG, "Location permission not granted.");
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

        // The tapped button acts only after the location settings request replies with arg1 equal
        // to 1.
        Utility.displayLocationSettingsRequest(this, new Handler(
                new Handler.Callback() {
                    public boolean handleMessage(Message msg) {
                        if (msg == null) {
                            return true;
                        }

                        if (Utility.isInternetConnected(HomeScreen.this)) {
                            GenericDialogs.getInstance().dismissGenericDialog(HomeScreen.this);
                        }

                        if (1 == msg.arg1) {
                            // Clearing price-check state and leaving any scanner first means each
                            // tap starts from the cart, whatever was open before.
                            clearUpdateValues();
                            checkAndUpdateCart();
                            if (v == btnScanner || v == btnScannerLhs) {
                                // Scanning is blocked only when there is no connection and offline
                                // scanning is not allowed.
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

                                if (cartContentFragment.isItemDetailScreenOpen()) {
                                    cartContentFragment.closeItemDetailScreen();
                                }

                            } else if (v == btnOffers || v == btnOffersLhs) {
                                // Coupons need some network and the coupon mode; without coupon
                                // mode an in-store message shows instead.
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
                                // Price check needs the store connection before the toggle
                                // request.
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
                                // The deli needs its availability setting; the chain then starts
                                // with the store hours request.
                                if (AppSettings.getInstance().isDelivisionAvailable(HomeScreen.this)) {
                                    callDeliStoreTimeService();
                                } else {
                                    showErrorAlertDialog(R.string.deli_unavailable, false);
                                }
                            }
                            return true;
                        }
                        return false;
                    }

                }));
    }

    /**
     * Fires on the "com.dravitro.inactiveuser" broadcast registered in onResume; the alert's OK
     * ends the session.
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
     * Scheduled by startInfoAnimTimeoutHandler to stop the info icon animation when the timeout
     * expires.
     */
    private class InfoAnimRunnable implements Runnable {
        @Override
        public void run() {
            animateInfoButtonStop();
        }
    }

	/**
	 * Fires on each battery change while registered. At or below 15%, and only during a trip, the
	 * alert shows once, since the flag is cleared only when a new trip starts. Example: 16% shows
	 * nothing, 15% shows it, and 14% later does not repeat it.
	 */
	private class LowBatteryReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent batteryStatus) {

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
}
