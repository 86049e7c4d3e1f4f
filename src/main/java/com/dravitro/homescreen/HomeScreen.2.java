package com.dravitro.homescreen;

import android.Manifest;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.dravitro.activities.BaseFragmentActivity;
import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.database.DatabaseHelper;
import com.dravitro.dialogs.NewTCPopUp;
import com.dravitro.dialogs.PriceDialog;
import com.dravitro.interfaces.CartDrawerEventListener;
import com.dravitro.interfaces.NewTCPopUpCallback;
import com.dravitro.interfaces.ScanEventListener;
import com.dravitro.interfaces.ScannerCallBackListener;
import com.dravitro.registration.RegistrationActivity;
import com.dravitro.slidingdrawer.CartContentFragment;
import com.dravitro.tutorials.overlays.CheckOutTutorialOverlay;
import com.dravitro.tutorials.overlays.CouponsOverlayTab1Tutorial;
import com.dravitro.tutorials.overlays.CouponsOverlayTab2Tutorial;
import com.dravitro.tutorials.overlays.HomeScreenTutorialCoupon;
import com.dravitro.tutorials.overlays.HomeScreenTutorialNormal;
import com.dravitro.tutorials.overlays.ItemDetailsOverlay;
import com.dravitro.tutorials.overlays.WalletTutorialOverlay;
import com.dravitro.util.AppController;
import com.dravitro.util.AppSettings;
import com.dravitro.util.GenericDialogs;
import com.dravitro.util.Logger;
import com.dravitro.util.ShortcutUtils;
import com.dravitro.util.TripStatus;
import com.dravitro.util.Utility;
import com.dravitro.wallet.utils.Preferences;
import com.dravitro.wallet.utils.ScreenUtils;
import com.velvatra.mcommerce.MobileCommerce;
import com.velvatra.mobile.MobileLibrary;
import com.velvatra.mobile.util.LibrarySettings;
import com.telrovan.mcscan.R;
import java.util.HashMap;

public class HomeScreen extends BaseFragmentActivity implements CartDrawerEventListener, Handler.Callback, ScanEventListener, ScannerCallBackListener, View.OnClickListener, PriceDialog.PriceDialogClick, NewTCPopUpCallback {
    public static final String TAG;
    private DatabaseHelper databaseHelper;
    private static Context context;
    private InfoAnimRunnable infoAnimRunnable;
    private Handler infoAnimTimeoutHandler;

    private CheckOutTutorialOverlay checkOutTutorialOverlay;
    private CouponsOverlayTab1Tutorial couponsOverlayTab1Tutorial;
    private CouponsOverlayTab2Tutorial couponsOverlayTab2Tutorial;
    private ItemDetailsOverlay itemDetailsOverlay;
    private WalletTutorialOverlay walletTutorialOverlay;
    private Dialog walletSetupDialog;
    private LinearLayout homeScreenTutorial;
    private Handler mHandler;
    private Handler callbackHandler;
    private boolean isScannerTutorialMode;
    private AnimationDrawable infoButtonAnimation;

    private ProgressDialog progressDialog;

    private CartContentFragment cartContentFragment;
    private BenefitsFragment offersComingFragment;
    private CouponsFragment couponsFragment;
    private FragmentManager fm;
    private NewTCPopUp newTCPopUp;

    private SharedPreferences preferences;


    private LowBatteryReceiver lowBatteryReceiver;
    private InactiveUserBroadcastReceiver inactiveUserBroadcastReceiver;

    long lastClickTime = 0;
    private boolean wasLowBatteryAlertAlreadyshown;

    private boolean isInHomeScreen;

    private boolean isShowingCart;

    private boolean isShowingOffers;
    private boolean newTCUserAcceptanceInProgress;
    private boolean isPriceCheckMode;
    private String customerEmail;
    private String tripId;

    private boolean isFetchingSettings = false;

    private View lhsBottomBar;
    private View rhsBottomBar;
    private LinearLayout btnScanLhs;
    private LinearLayout btnScanRhs;
    private ImageView btnScannerLhs;
    private ImageView btnPriceCheckerLhs;
    private ImageView btnShoppingCartLhs;
    private ImageView btnOffersLhs;
    private ImageView btnScanner;
    private ImageView btnPriceChecker;
    private ImageView btnShoppingCart;
    private ImageView btnOffers;


    private ImageView btnDelivision;

    private View customActionbarView;
    private ImageView tutorialIcon;
    private boolean isOtherWifiAlertShown = false;
    private boolean tripStart = false;
    private boolean is3DAlertShowing = false;

    private boolean cameraDeniedSettingsAlertShown = false;
    private boolean locationDeniedSettingsAlertShown = false;

    // Set while a trip start is in progress
    private boolean startTripInProgress = false;

    private class LowBatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Levels above 15 are ignored, so the alert can fire only at 15 or below.
            if (Utility.getBatteryLevelFromIntent(intent) > 15) {
                return;
            }
            // Show the low battery alert once per trip
            if (AppSettings.getInstance().getTripStatus() == TripStatus.IN_TRIP
                    && !wasLowBatteryAlertAlreadyshown) {
                showLowBatteryAlert(R.string.dialog_low_battery_title, R.string.dialog_low_battery_message);
                // The flag is cleared only in initVariables, so one activity instance shows the
                // alert at most once.
                wasLowBatteryAlertAlreadyshown = true;
                AXAAnalytics.logEvent("trip", "low_battery_alert", null);
            }
        }
    }

    private class InactiveUserBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            showFinishingAlertDialog(R.string.dialog_title_inactivity, R.string.dialog_inactive_user,
                    R.string.dialog_ok, false);
            AXAAnalytics.logEvent("trip", "trip_timed_out_alert", null);
        }
    }

    private class InfoAnimRunnable implements Runnable {
        @Override
        public void run() {
            animateInfoButtonStop();
        }
    }

    private void showShoppingCart(boolean animate) {
        // Cart and offers flags are exclusive. Showing the cart also leaves the scanner tutorial
        // mode.
        toggleScanBackground(false);
        isShowingOffers = false;
        isShowingCart = true;
        isScannerTutorialMode = false;
        switchToFragment(cartContentFragment, animate, true, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_screen);
        // Keeps the screen on while this activity is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        init();
        ShortcutUtils.createShortcut(this);
    }

    boolean isCameraPermissionGranted() {
        return (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Returns true when an action was consumed, including one that was deliberately ignored.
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
            // The flag is cleared only when a terms popup exists, and before it is hidden. A start
            // left unfinished behind that popup must not block the loyalty and history shortcuts
            // checked below.
            if (newTCPopUp != null) {
                startTripInProgress = false;
            }
            hideTCPopup();
            // Every dialog, tutorial and overlay above is already dismissed and the cart shown,
            // even when no shortcut action is present and false is returned.
            String stringExtra = intent.getExtras().getString(getString(R.string.shortcut_action));
            if (stringExtra == null) {
                return false;
            }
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
                // During a trip the start shortcut only opens the cart.
                if (AppSettings.getInstance().getTripStatus() == TripStatus.IN_TRIP) {
                    Logger.logInfo(TAG, "Showing Shopping Cart");
                    showShoppingCart(true);
                    return true;
                }
                // Trip start needs the location permission and an internet connection.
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

                // Reached when location is not granted or there is no internet, so the event is
                // logged in both cases. True is still returned.
                AXAAnalytics.logEvent("connection_error", "instore_wifi_connection_alert", null);
                return true;
            } else if (stringExtra.contentEquals(this.getString(R.string.shortcut_transaction_history_id))) {
                // Do nothing if start trip in progress.
                if (startTripInProgress) {
                    return true;
                } else {
                    showProgressDialog(getString(R.string.please_wait_message), false);
                    // The handler callback only dismisses the progress dialog shown just above.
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
        Intent intent = new Intent(HomeScreen.this, RegistrationActivity.class);
        // RegistrationActivity reads both extras, and the result returns with request code 997.
        intent.putExtra("intentfrom", 1);

        intent.putExtra("fragmentToShow", 1);
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivityForResult(intent, 997);

        AXAAnalytics.logEvent("quick_action", "qa_loyalty_card", null);
    }

    private void init() {
        // Order matters here. initVariables sets the static context and the handlers used by
        // validateAndSetIp and startInfoAnimTimeoutHandler. setUpActionBars must run before
        // startInfoAnimTimeoutHandler, which reads customActionbarView. findFragments must run
        // before the intent is handled, because that path calls into cartContentFragment and
        // couponsFragment.
        initVariables();

        checkWifiGranted();

        Utility.validateAndSetIp(context);

        setUpActionBars(true);

        initViews();

        loadLibrary();

        findFragments();

        initOverlays();

        Preferences.setPinAvailable(false);

        startInfoAnimTimeoutHandler();

        // False means no shortcut was handled, so the wallet settings are fetched or the shortcut
        // alert shown. A handled shortcut skips both.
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

    private void setAXACustomerID() {
        // Credentials are read on a background thread, off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                    /* Set customer Id for analytics. Used Secondary Credential as CustomerId
                    if present else use primary customer credential */

                String id = null;
                // The secondary credential is preferred when present, otherwise the customer
                // credential is used.
                if (AppSettings.getInstance().getSecondaryCredential(HomeScreen.this) != null) {
                    id = AppSettings.getInstance().getSecondaryCredential(HomeScreen.this);
                } else {
                    id = AppSettings.getInstance().getCustomerCredential(HomeScreen.this);
                }
                AXAAnalytics.setCustomerID(id);
            }
        }).start();
    }

    private void hideAllTutorials(){
        showCouponsTab1Tutorial(false);
        showHomeTutorial(false);
        showCheckoutTutorial(false);
        showScanPageTutorial(false);
    }

    private void loadLibrary() {
        if (!MobileLibrary.getInstance().isLibraryLoaded()) {
            AppController.loadCatalinaMobileLibrary();
        }
    }

    private void registerReceivers() {
        inactiveUserBroadcastReceiver = new InactiveUserBroadcastReceiver();
        lowBatteryReceiver = new LowBatteryReceiver();
        this.registerReceiver(lowBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        this.registerReceiver(inactiveUserBroadcastReceiver, new IntentFilter("com.dravitro.inactiveuser"));

    }

    private void startTripOnInit() {
        // Cleared before the permission and GPS checks, so a failed check still leaves it false.
        tripStart = false;
        if (checkWifiGranted()) {
            // Without GPS enabled nothing is posted and no trip is started.
            if (Utility.isGPSEnabled(this)) {
                mHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                // The runnable runs after this method returns, so tripStart is
                                // checked again at run time. A trip started in between is then not
                                // started twice.
                                if (tripStart) {
                                    return;
                                }
                                // Without internet no trip is started.
                                if (Utility.isInternetConnected(HomeScreen.this)) {
                                    // Trip start is skipped while the wallet setup dialog is open,
                                    // settings are still being fetched or the shortcut alert is
                                    // up.
                                    if (walletSetupDialog != null || isFetchingSettings || is3DAlertShowing) {
                                        return;
                                    }

                                    AXAAnalytics.uploadScreenshot("Home Banner Screen", 100);

                                    // The setup type is reset to 0 after the alert is shown. A
                                    // later run then starts the trip instead of showing the alert
                                    // again.
                                    if (AppSettings.getInstance().getWalletSetupType() == 1005) {
                                        showShortCutAlert();
                                        AppSettings.getInstance().setWalletSetupType(0);
                                        return;
                                    } else {
                                        startTrip();
                                    }
                                } else {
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
     * Buttons are looked up again and their listeners reattached before the left-hand mode is
     * applied to the new views.
     */
    private void reinitButtons() {
        initButtonLayout();
        addEventListeners();
        switchUItoUserLHSMode();
    }

    private void initButtonLayout() {
        btnScanner = (ImageView) findViewById(R.id.btn_scan_couponmode);
        btnPriceChecker = (ImageView) findViewById(R.id.btn_price_checker_couponmode);
        btnShoppingCart = (ImageView) findViewById(R.id.btn_shopping_cart_couponmode);
        // The cart buttons always start in the inactive image.
        btnShoppingCart.setImageResource(R.drawable.cart_inactive);

        btnOffers = (ImageView) findViewById(R.id.btn_offers_couponmode);

        btnScannerLhs = (ImageView) findViewById(R.id.btn_scan_lhs_couponmode);
        btnPriceCheckerLhs = (ImageView) findViewById(R.id.btn_price_checker_lhs_couponmode);
        btnShoppingCartLhs = (ImageView) findViewById(R.id.btn_shopping_cart_lhs_couponmode);
        // Same inactive start for the left-hand cart button.
        btnShoppingCartLhs.setImageResource(R.drawable.cart_inactive);

        btnOffersLhs = (ImageView) findViewById(R.id.btn_offers_lhs_couponmode);

        btnDelivision = (ImageView) findViewById(R.id.delivision);

        // On a repeated call the bars found earlier are hidden before the fields are replaced. On
        // the first call both fields are still null.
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

    private void initHomeScreenTutorial() {
        if (AppSettings.getInstance().isCouponModeAvailable(this)) {
            // The coupon or normal tutorial type follows whether coupon mode is available. Either
            // one starts hidden.
            homeScreenTutorial = (HomeScreenTutorialCoupon) Utility.showTutorialForHome(HomeScreen.this);
            showHomeTutorial(false);
        } else {
            homeScreenTutorial = (HomeScreenTutorialNormal) Utility.showTutorialForHome(HomeScreen.this);
            showHomeTutorial(false);
        }
    }

    private void initHomeScreenTutorial(boolean animate) {
        if (AppSettings.getInstance().isCouponModeAvailable(this)) {
            // Same as the no-argument version, with animate passed through to the tutorial.
            homeScreenTutorial = (HomeScreenTutorialCoupon) Utility.showTutorialForHome(HomeScreen.this, animate);
            showHomeTutorial(false);
        } else {
            homeScreenTutorial = (HomeScreenTutorialNormal) Utility.showTutorialForHome(HomeScreen.this, animate);
            showHomeTutorial(false);
        }
    }

    private void showHome() {
        // The benefits fragment is added hidden so that switchToFragment has an attached fragment
        // to show.
        fm.beginTransaction().add(R.id.home_screen_content_view, offersComingFragment).hide(offersComingFragment).commit();
        switchToFragment(offersComingFragment, false, false, false);

    }

    private void initOverlays() {
        initHomeScreenTutorial();
        checkOutTutorialOverlay = (CheckOutTutorialOverlay) Utility.showTutorialForCheckOutPage(HomeScreen.this);
        showCheckoutTutorial(false);
        couponsOverlayTab1Tutorial = (CouponsOverlayTab1Tutorial) Utility.showTutorialForCouponsTab1(HomeScreen.this);
        showCouponsTab1Tutorial(false);
        couponsOverlayTab2Tutorial = (CouponsOverlayTab2Tutorial) Utility.showTutorialForCouponsTab2(HomeScreen.this);
        showCouponsTab2Tutorial(false);
        itemDetailsOverlay = (ItemDetailsOverlay) Utility.showTutorialForItemDetailsPage(HomeScreen.this);
        // Each overlay is created once and hidden right away, so later calls only toggle
        // visibility.
        showItemDetailsOverlay(false, false, false, false);
        walletTutorialOverlay = (WalletTutorialOverlay) Utility.showTutorialForWallet(HomeScreen.this);
        showWalletTutorial(false);
    }

    private void initVariables() {
        // The static field keeps a reference to this activity for later static use.
        context = this;

        isInHomeScreen = true;

        isPriceCheckMode = false;

        isScannerTutorialMode = false;

        wasLowBatteryAlertAlreadyshown = false;

        isShowingCart = false;

        isShowingOffers = false;

        newTCUserAcceptanceInProgress = false;

        // New-terms, email and terms-accepted states are cleared so each home screen starts a trip
        // from a fresh state.
        MobileCommerce.getInstance().setTCAcceptedForStartTrip(false);

        MobileCommerce.getInstance().setEmailRequiredForStartTrip(false);

        MobileCommerce.getInstance().setNewTCFlow(false);

        AppController.tripTimedOut = false;

        customerEmail = "";

        // The trip id starts as the string "0", not null.
        tripId = String.valueOf(0);

        mHandler = new Handler();

        callbackHandler = new Handler(this);

        infoAnimTimeoutHandler = new Handler(this);

        infoAnimRunnable = new InfoAnimRunnable();

        // Built once here and reused by the progress dialog calls.
        progressDialog = new ProgressDialog(context, R.style.progressDialogStyle);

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

    public void startInfoAnimTimeoutHandler() {
        // Null before initVariables has run, so an early call does nothing.
        if (infoAnimTimeoutHandler == null) {
            return;
        }

        // Returns without scheduling or animating when Utility.isGHorMRorGC() is true.
        if (Utility.isGHorMRorGC()) {
            return;
        }

        // After 3000 ms infoAnimRunnable stops the info button animation started below.
        long delayInMilliSeconds = 3000;
        infoAnimTimeoutHandler.postDelayed(infoAnimRunnable, delayInMilliSeconds);
        animateInfoButtonStart();
    }

    public void stopInfoAnimHandler() {
        if (infoAnimTimeoutHandler != null) {
            infoAnimTimeoutHandler.removeCallbacks(infoAnimRunnable);
            animateInfoButtonStop();
        }
    }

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

    public void homeButtonActionForHome(View view){
        ImageView backButton = (ImageView) view.findViewById(R.id.back);
        // With no back view in the bar, no listener is set.
        if (backButton != null) {
            backButton.setOnClickListener(v -> {
                if (offersComingFragment != null){
                    switchToFragment(offersComingFragment,false, false, false);
                }
            });
        }
    }

    public void setTitle(String title) {
        // A null title is shown as an empty string.
        TextView titleView = (TextView) customActionbarView.findViewById(androidx.room.R.id.title);
        if (titleView != null) {
            titleView.setText(title == null ? "" : title);
        }
    }

    void menuButtonAction(View view) {
        ImageView menuButton = (ImageView) view.findViewById(R.id.menu_icon);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within 1000 ms of the last opened menu are ignored. lastClickTime is
                // updated only once the menu has been shown.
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
        // Without an info icon in the bar, no listener is set.
        if (tutorialIcon != null) {
            tutorialIcon.setOnClickListener(this);
        }
    }

    private void animateInfoButtonStart() {
        tutorialIcon = (ImageView) customActionbarView.findViewById(R.id.tut_info_icon);
        if (Utility.isGHorMRorGC() || Utility.isSS()) {
            return;
        }
        // The animated background is set only while none is present. The icon image is cleared so
        // the background frames are what the user sees.
        if (tutorialIcon != null && tutorialIcon.getBackground() == null) {
            tutorialIcon.setBackgroundResource(R.drawable.information_icon);
            tutorialIcon.setImageDrawable(null);
        }
        if (tutorialIcon != null) {
            // The cast requires the icon background to be an AnimationDrawable.
            infoButtonAnimation = (AnimationDrawable) tutorialIcon.getBackground();
        }
        infoButtonAnimation.start();

    }

    private void animateInfoButtonStop() {
        if (infoButtonAnimation != null) {
            infoButtonAnimation.stop();
            // Rewinds to the first frame, so a stopped animation shows its initial image.
            infoButtonAnimation.selectDrawable(0);
        }
    }

    void setUpCancelBtn(View view) {
        // In this bar the back view is a TextView, unlike the ImageView used on the home bar.
        TextView cancelBtn = (TextView) view.findViewById(R.id.back);
        if (cancelBtn != null) {
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cart is checked and updated before the cancel is logged to both
                    // analytics channels.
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

}
