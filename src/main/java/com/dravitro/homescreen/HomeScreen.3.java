package com.dravitro.homescreen;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.core.content.ContextCompat;
import com.dravitro.activities.BaseFragmentActivity;
import com.dravitro.activities.ScanFragment;
import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.deliorder.fragments.DelivisionFragment;
import com.dravitro.dialogs.PriceDialog;
import com.dravitro.interfaces.CartDrawerEventListener;
import com.dravitro.interfaces.InformationPopupListener;
import com.dravitro.interfaces.NewTCPopUpCallback;
import com.dravitro.interfaces.ScanEventListener;
import com.dravitro.interfaces.ScannerCallBackListener;
import com.dravitro.proximity.ProximityFlow;
import com.dravitro.slidingdrawer.CartContentFragment;
import com.dravitro.transactions.TransactionsActivity;
import com.dravitro.tutorials.overlays.ScanPageTutorial;
import com.dravitro.util.AppController;
import com.dravitro.util.AppSettings;
import com.dravitro.util.GenericDialogs;
import com.dravitro.util.Logger;
import com.dravitro.util.TripStatus;
import com.dravitro.util.Utility;
import com.velvatra.mobile.enums.ResponseStatus;
import com.velvatra.mobile.enums.WifiStatus;
import com.telrovan.mcscan.R;
import com.scandit.datacapture.core.source.TorchState;

/**
 * This is home screen of this app which displays the navigation menu and screens to show cart, coupon and scanner page
 */
public class HomeScreen extends BaseFragmentActivity implements CartDrawerEventListener, Handler.Callback,
        ScanEventListener, ScannerCallBackListener, View.OnClickListener, PriceDialog.PriceDialogClick,
        NewTCPopUpCallback {
    /**
     * Consumed by switchToFragment only when the cart is shown while online.
     */
    private boolean pendingRefreshCart = false;

    public static final String TAG;
    private FragmentManager fm;
    private BenefitsFragment offersComingFragment;
    private CouponsFragment couponsFragment;
    private CartContentFragment cartContentFragment;
    private DelivisionFragment delivisionFragment;
    private ScanFragment scanFragment;
    private ImageView btnScanner, btnOffers, btnShoppingCart, btnPriceChecker, btnDelivision;
    private ImageView btnScannerLhs, btnOffersLhs, btnShoppingCartLhs, btnPriceCheckerLhs;
    /**
     * isInHomeScreen decides whether switchToPreviousFragment returns to the home page or to the
     * cart.
     */
    private boolean isInHomeScreen, isScannerTutorialMode, isPriceCheckMode, isShowingOffers, isShowingCart;
    private LinearLayout btnScanRhs, btnScanLhs;
    private static Context context;
    private ScanPageTutorial scanPageTutorial;
    private Handler callbackHandler;

    public void showScanPageTutorial(boolean show) {
        // Removes the previous overlay so repeated calls do not stack tutorials.
        if (scanPageTutorial != null) {
            ((ViewGroup) (findViewById(android.R.id.content))).removeView(scanPageTutorial);
        }
        // The overlay is built even when show is false, then hidden below.
        scanPageTutorial = (ScanPageTutorial) Utility.showTutorialForScanPage(this, isPriceCheckMode);
        scanPageTutorial.setObserver(new InformationPopupListener() {
            @Override
            public void onInfoPopupShow(int index) {
                // Looked up again on each callback because the scanner fragment may have been
                // removed or replaced in the meantime.
                scanFragment = getScannerFragment();
                if (scanFragment != null) {
                    // Scanning stops while an info popup is shown and restarts when it hides.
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

    private void checkAndUpdateCart() {
        toggleScanBackground(false);
        scanFragment = getScannerFragment();
        if (scanFragment != null) {
            scanFragment.cleanUp();
            // With items added, the cart is opened with isVisible true. Nothing switches when no
            // scanner fragment exists.
            if (scanFragment.getAddedItemCount() > 0) {
                switchToFragment(cartContentFragment, true, false, false);
            } else {
                switchToFragment(cartContentFragment, false, false, false);
            }
        }
    }

    public void showWifiErrorDialog() {
        GenericDialogs.getInstance().showScanItMobileDialog(context,
                new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        // instanceof already fails for null. Any reply that is not a WifiStatus
                        // shows the store Wi-Fi error.
                        if (msg.obj != null && msg.obj instanceof WifiStatus) {
                            if ((WifiStatus) msg.obj == WifiStatus.ASSOCIATED) {
                                Utility.validateAndSetIp(context);
                                Utility.showLongToast(context,
                                        getResources().getString(R.string.toast_wifi_connected));
                                clearUpdateValues();
                                // The null and NONE checks add nothing beyond the IN_TRIP test, so
                                // a trip is started unless one is already in progress.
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
                        // Returning false reports the message as unhandled.
                        return false;
                    }
                }));
        // The cart is shown right away with shouldDelay set, without waiting for the dialog's
        // result.
        switchToFragment(cartContentFragment, false, true, false);
    }

    public void showOfflineInfoDialog() {
        GenericDialogs.getInstance().showOfflineDialog(context,
                new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        // Same flow as showWifiErrorDialog, but with the offline message and no
                        // analytics event on failure.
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

    void showErrorToast() {
        // The toast names the in-store network taken from R.string.in_store_ssid.
        Utility.showToast(this, this.getString(R.string.toast_connect_store_network,
                Utility.getWifiName(this.getString(R.string.in_store_ssid))));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checked before any request code, so a 10001 result from any launched activity leads to
        // traditional checkout when online. It returns before the request-specific handling below.
        if (resultCode == 10001) {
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
        } else if (resultCode == 9999) {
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
        // Runs for any request code whose result is RESULT_CANCELED with extras. A cancelled 1522
        // or 555 result can therefore show this error and also reach the traditional checkout path
        // further down.
        if (data != null && data.getExtras() != null && resultCode == RESULT_CANCELED) {
            final String eventVal = data.getStringExtra("CHECKOUT_ERROR_KEY");
            Log.e(TAG, "CHECKOUT_FAILED_WITH_MULTIPLE_DEVICE" + "val : " + eventVal);
            if (eventVal != null && eventVal.equalsIgnoreCase("CHECKOUT_ERROR")) {
                //checkout failed; the status tells whether the trip is held by another device
                final ResponseStatus status = (ResponseStatus) data.getSerializableExtra("CHECKOUT_ERROR_MSG");
                Log.e(TAG, "CHECKOUT_FAILED_WITH_MULTIPL E_DEVICE" + "response status : " + status);

                // Posted 500 ms later on this thread's looper, so the dialog appears after this
                // callback has returned. The lambda uses the status captured above.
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
        // Only rechecks the network. When connected, the in-store IP is set again; otherwise the
        // user is told which network to join.
        if (requestCode == 2000) {
            if (Utility.isInternetConnected(this)) {
                Utility.validateAndSetIp(context);
                Utility.showLongToast(this, getResources().getString(R.string.toast_wifi_connected));
            } else {
                showErrorToast();
            }
        }
        if (requestCode == 1522) {
            if (resultCode == RESULT_OK) {
                // A 1522 OK result chains into ProximityFlow under request 555, whose result is
                // handled in the next block.
                Intent proxy = new Intent(context, ProximityFlow.class);
                proxy.putExtra("netTotalValue", Utility.getPaymentTotal(this));
                proxy.putExtra("savingsValue", Utility.getSavings(this));
                proxy.putExtra("TRIP_ID", getTripId());
                startActivityForResult(proxy, 555);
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
        // A 555 OK result ends the trip locally the same way as 9999. A cancel falls back to
        // traditional checkout when online.
        if (requestCode == 555) {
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

        if (requestCode == 1209) {
            // A 1209 OK result opens the transactions list, and a cancel reopens the menu.
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(this, TransactionsActivity.class);
                startActivity(intent);
            } else if (resultCode == RESULT_CANCELED) {
                showMenuDialog();
            }
        }
    }

    /**
     * Enables every button in both sets with its inactive icon, and resets the scan background.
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
        // Either scan container may be null; each one is colored only when present.
        if (btnScanRhs != null) {
            btnScanRhs.setBackgroundColor(ContextCompat.getColor(this, colorId));
        }
        if (btnScanLhs != null) {
            btnScanLhs.setBackgroundColor(ContextCompat.getColor(this, colorId));
        }
    }

    /**
     * Updates both button sets, unlike enableButtonsForCoupons. The scan background is left
     * unchanged.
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

    public void enableButtonsForCoupons() {
        // Only the button set for the current mode is updated. Delivision exists only in the RHS
        // set.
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
     * All buttons are first reset to inactive and enabled. Then the chosen button and its LHS twin
     * are highlighted and disabled, so the current page cannot be selected again. Delivision has
     * no LHS twin.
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
            btnDelivision.setImageResource(R.drawable.delivision_active);
            btnDelivision.setEnabled(false);
        }
    }

    /**
     * Falls back to the cart whenever the home page was not the last page shown.
     */
    public void switchToPreviousFragment() {
        if (isInHomeScreen) {
            switchToFragment(offersComingFragment, false, false, false);
        } else {
            switchToFragment(cartContentFragment, false, false, false);
        }
    }

    /**
     * synchronized only covers posting to the UI thread; the body runs on the UI thread, possibly
     * after this method returns. Fragments are matched by reference, so any other fragment passed
     * here only removes the scanner.
     */
    private synchronized void switchToFragment(final Fragment newFragment,
                                               final boolean isVisible, final boolean shouldDelay, final boolean toDoRemove) {
        runOnUiThread(() -> {
            toggleScanBackground(false);
            try {
                // Every switch removes the scanner first, so no page is shown with the camera or
                // torch still running.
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

                    // A pending refresh is consumed only while online. Offline it stays set and
                    // the caller's isVisible is used instead. When it is consumed, true is passed
                    // as the visibility flag.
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

    private void removeScanner() {
        if (scanFragment != null) {
            // The torch is switched off before cleanup. The field is nulled afterwards, so
            // repeated calls do nothing.
            scanFragment.enableTorch(TorchState.OFF);
            scanFragment.cleanUp();
            scanFragment.stopScanning();
            // commit() is asynchronous, so the fragment is removed on a later pass of the main
            // loop.
            fm.beginTransaction().remove(scanFragment).commit();
            scanFragment = null;
        }

    }

    /**
     * Displays HomePage
     *
     */
    private void showHomeFragment() {
        isInHomeScreen = true;
        setUpActionBars(true);
        isShowingOffers = false;
        isShowingCart = false;
        isScannerTutorialMode = false;
        // null matches no button, so this leaves every button enabled and inactive.
        enableButton(null);
        // Skips the transaction when the home page is already visible.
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
        // commit() is asynchronous, so the reset, fetch and tab switch run before the page is
        // actually shown. Every entry to coupons refetches and starts on the first tab.
        couponsFragment.resetState();
        couponsFragment.fetchCoupons(false);
        AXAAnalytics.uploadScreenshot("Coupon List Screen");
        couponsFragment.switchToTab(0);
    }

}
