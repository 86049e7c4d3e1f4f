package com.dravitro.homescreen;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import com.dravitro.activities.BaseFragmentActivity;
import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.database.DatabaseHelper;
import com.dravitro.database.OfflineDatabaseHelper;
import com.dravitro.dialogs.PriceDialog;
import com.dravitro.interfaces.CartDrawerEventListener;
import com.dravitro.interfaces.NewTCPopUpCallback;
import com.dravitro.interfaces.ScanEventListener;
import com.dravitro.interfaces.ScannerCallBackListener;
import com.dravitro.objects.Item;
import com.dravitro.objects.PCToggleResponse;
import com.dravitro.objects.PbeResponse;
import com.dravitro.slidingdrawer.CartContentFragment;
import com.dravitro.util.AppController;
import com.dravitro.util.AppSettings;
import com.dravitro.util.GenericDialogs;
import com.dravitro.util.Logger;
import com.dravitro.util.TripStatus;
import com.dravitro.util.Utility;
import com.dravitro.wallet.WalletSettings;
import com.dravitro.wallet.utils.Preferences;
import com.velvatra.mcommerce.MobileCommerce;
import com.velvatra.mcommerce.vo.RetainShoppingCartResponse;
import com.velvatra.mcommerce.vo.SettingsResponse;
import com.velvatra.mcommerce.vo.StartTripResponse;
import com.velvatra.mobile.enums.ResponseStatus;
import com.velvatra.mobile.enums.WifiStatus;
import com.velvatra.mobile.internalvos.InternalBaseResponse;
import com.telrovan.mcscan.R;
import java.util.HashMap;
import java.util.Map;

// Manages switching of Fragments and the menu integration. Also Manages different hardware inputs
public class HomeScreen extends BaseFragmentActivity implements CartDrawerEventListener, Handler.Callback,
        ScanEventListener, ScannerCallBackListener, View.OnClickListener,
        PriceDialog.PriceDialogClick, NewTCPopUpCallback {

    public static final String TAG;
    private Handler callbackHandler;



    private ProgressDialog progressDialog;

    private boolean wasLowBatteryAlertAlreadyshown;

    private static Context context;
    /**
     * Set on TRIP_ALREADY_GO. Decides which dialog a later resume response shows.
     */
    private boolean isTripResumeFromAnotherDevice = false;
    /**
     * Cleared by retain-cart responses, by null messages and by every start-trip outcome except
     * new-TC and resume.
     */
    private boolean startTripInProgress = false;
    private Item item;

    private DatabaseHelper databaseHelper;

    private ImageView btnScanner;

    private CartContentFragment cartContentFragment;
    private PriceDialog priceDialog;
    /**
     * Set when the server answers with NEW_TC_STATUS.
     */
    private boolean newTCUserAcceptanceInProgress = false;
    private boolean isPriceCheckMode;
    private boolean isScannerTutorialMode;
    private boolean isShowingCart;
    private boolean isShowingOffers;

    /**
     * Dispatches on the runtime type of msg.obj. Returning true marks the message as handled. When
     * false is returned, Handler also passes the message to its own handleMessage. Every failure
     * path returns false, and so do the start-trip and retain-cart outcomes that do not return
     * early, because they fall through to the final return.
     */
    @Override
    public boolean handleMessage(Message msg) {

        if(msg != null && msg.obj != null) {
            if (msg.obj instanceof PCToggleResponse) {
                dismissDialog();
                // Check for network error
                if(msg.what == 1) {
                    // what == 1 is tested before the payload is read, so on that path the
                    // PCToggleResponse fields are ignored.
                    Map<String, String> scanProducts = new HashMap<>();

                    // Without connectivity, the Wi-Fi dialog is shown and a service failure is
                    // logged. With connectivity, the connection-error dialog is shown and the
                    // toggle is logged as off. Both paths show the cart and return false.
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
                    // The cart is shown on every failure path so the user is not left on the
                    // scanner screen.
                    switchToFragment(cartContentFragment, false, true,false);
                    return false;
                }
                PCToggleResponse response = (PCToggleResponse) msg.obj;
                // Only an enabled toggle opens the scanner. A disabled one shows the unavailable
                // alert and returns to the cart.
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
                // Same rule as for the toggle response: what == 1 takes the failure path and the
                // item is never read.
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
                // Kept in a field, so the item outlives this message.
                item = (Item) msg.obj;
                if (item != null) {
                    // Any non-zero arg1 marks the scan as a mobile barcode; zero marks it as not
                    // one.
                    boolean isMobileBarcode = msg.arg1 != 0 ? true : false;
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

                // Null-checked because this handler can run before any progress dialog has been
                // created.
                if(progressDialog!=null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }

                // Tagged before any status check, so every outcome is recorded, the new-TC one
                // included.
                tagStartTripResponse(response);
                // NEW_TC_STATUS returns before the credential merge and setTripId. Neither runs
                // until a later response arrives with another status.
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
                    // Both slots end up holding the same value: the secondary one if set,
                    // otherwise the primary. For example, with the secondary null and the primary
                    // set, both slots hold the primary.
                    AppSettings.getInstance().setSecondaryCredential(HomeScreen.this, credential);
                    AppSettings.getInstance().setCustomerCredential(HomeScreen.this, credential);
                    // The trip id is stored for every response that is not new-TC, including
                    // unsuccessful ones.
                    setTripId(response.getTripId());
                    // These two checks are mutually exclusive. Failure clears all three new-TC
                    // flags. Success sets TC-accepted and email-required to true but still sets
                    // the new-TC flow flag to false.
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

                        // The audit and checkout-barcode outcomes both return before several later
                        // steps run. The trip status never becomes IN_TRIP, the inactivity
                        // executor is not started, and the response credential is not stored.
                        if (response.getResponseStatus() == ResponseStatus.AUDIT_RESUMED) {
                            AppSettings.getInstance().setTripStatus(TripStatus.AUDIT);
                            AXAAnalytics.logEvent("trip", "start_trip_audit_resumed", null);
                            // This is true only when the audit reason id equals 190; any other id
                            // stores false.
                            AppSettings.getInstance().setFirstTimeCustomer(response.getAuditReasonId() == 190);
                            startCheckoutWithCartData(true,false,response.getNetTotal(),response.getPsaSavings(),"0");
                            return true;
                        } else if (response.getResponseStatus() == ResponseStatus.CHECKOUT_BARCODE_REQUIRED) {
                            AXAAnalytics.logEvent("trip", "start_trip_checkout_barcode_req", null);
                            showResumeCheckoutDialog();
                            return true;
                        }

                        AppSettings.getInstance().setTripStatus(TripStatus.IN_TRIP);
                        AXAAnalytics.logEvent("trip", "start_trip_success", null);


                        // If the response credential is null or empty, the merged value stays in
                        // both slots. A non-empty one replaces the primary and clears the
                        // secondary.
                        if (!TextUtils.isEmpty(response.getCustomerCredential())) {
                            AppSettings.getInstance().setCustomerCredential(HomeScreen.this, response.getCustomerCredential());
                            AppSettings.getInstance().setSecondaryCredential(HomeScreen.this, null);
                        }
                        AppController.startInactivityExecutor();
                        // Reset on each successful trip start so the low-battery alert can be
                        // shown again.
                        wasLowBatteryAlertAlreadyshown = false;
                        // In price-check mode, the offline database is kept and the scanner setup
                        // below is skipped.
                        if (isPriceCheckMode) {

                            addToCartAfterPriceCheck();
                            AXAAnalytics.logEvent("trip", "start_trip_add_to_cart_after_pc", null);
                        } else {
                            // Offline data is cleared only on this fresh-trip path. The
                            // retain-cart success path does not clear it.
                            OfflineDatabaseHelper.clearOfflineDatabase(databaseHelper);
                            enableButton(btnScanner);
                            isScannerTutorialMode = true;
                            isShowingOffers = false;
                            isShowingCart = false;
                            // The grace-period dialog returns without opening the scanner
                            // fragment. The scanner opens here only when the status is not SUCCESS
                            // or the grace flag is off.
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
                        // Unlike the other non-success outcomes, the resume path neither calls
                        // clearUpdateValues nor resets startTripInProgress.
                        Preferences.setIsResumeTripOpen(true);
                        if (isTripResumeFromAnotherDevice) {
                            showTripExistsDialog();
                            AXAAnalytics.logEvent("trip", "start_trip_resume", null);
                        } else {
                            showRetainShoppingCart();
                            AXAAnalytics.logEvent("trip", "start_trip_resume_cart", null);
                        }
                    } else if (response.getResponseStatus() == ResponseStatus.TRIP_ALREADY_GO) {
                        // The trip is started again with the boolean set to true. The progress
                        // dialog shown here is dismissed when the next StartTripResponse reaches
                        // this handler.
                        switchToFragment(cartContentFragment, false, true,false);
                        showProgressDialog(getString(R.string.dialog_start_trip_progress_message), false);
                        MobileCommerce.getInstance().startTrip(true, callbackHandler);
                        tagTripExistsResponse(true);
                        // This steers the follow-up response. When it reports isResumeTrip, the
                        // trip-exists dialog is shown instead of the retain-cart prompt.
                        isTripResumeFromAnotherDevice = true;
                        startTripInProgress = false;
                    } else if (response.getResponseStatus() == ResponseStatus.TRIP_SUSPENDED) {
                        clearUpdateValues();
                        showDismissingAlertDialog(R.string.dialog_trip_suspended_title, ResponseStatus.TRIP_SUSPENDED.msg(), true);
                        switchToFragment(cartContentFragment, false, true,false);
                        AXAAnalytics.logEvent("trip", "start_trip_suspended", null);
                        startTripInProgress = false;
                    } else if (response.getResponseStatus() == ResponseStatus.STORE_NOT_OPEN) {
                        clearUpdateValues();
                        // The alert text comes from the server message here rather than from a
                        // string resource.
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
                        // Only the button label differs between the two upgrade dialogs.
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
                        switchToFragment(cartContentFragment, false, true,false);
                        clearUpdateValues();
                        GenericDialogs.getInstance().showGenericErrorDialog(HomeScreen.context, response.getResponseStatus());
                        AXAAnalytics.logEvent("connection_error", "connection_error_start_trip", Utility.getAnalyticsHashMap(response.getResponseStatus().code(), response.getResponseStatus().msg()));
                        AXAAnalytics.logEvent("trip", "start_trip_failure", null);
                        startTripInProgress = false;
                    }
                }
            }
            if (msg.obj instanceof SettingsResponse){
                SettingsResponse settingsResponse = (SettingsResponse) msg.obj;
                // This is read before any of the new settings are applied, so it holds the coupon
                // mode stored before this response. A mismatch with the server's value rebuilds
                // the buttons.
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

                startTripInProgress = false;
                // The retain-cart response clears startTripInProgress before anything else,
                // whatever its result.
                if(this.progressDialog.isShowing()) {
                    this.progressDialog.dismiss();
                }
                RetainShoppingCartResponse response = (RetainShoppingCartResponse) msg.obj;

                if (response != null) {

                    // Success opens the cart with the second switchToFragment argument true; every
                    // failure path passes false.
                    if (response.isSuccess()) {


                        AppSettings.getInstance().setTripStatus(TripStatus.IN_TRIP);
                        AppController.startInactivityExecutor();
                        // Same split as on start-trip success: price-check mode adds the checked
                        // item instead of opening the cart.
                        if (isPriceCheckMode) {
                            addToCartAfterPriceCheck();
                        } else {
                            switchToFragment(cartContentFragment, true, true,false);
                        }
                        AXAAnalytics.logEvent("trip","get_shopping_cart_success",null);
                    } else {

                        // Server error, exception and timeout share the connection-error dialog.
                        // Any other failure status gets the generic error dialog for that status.
                        if (response.getResponseStatus() == ResponseStatus.SERVER_ERROR || response.getResponseStatus() == ResponseStatus.SERVER_EXCEPTION || response.getResponseStatus() == ResponseStatus.SERVER_TIMEOUT) {

                            GenericDialogs.getInstance().showConnectionError(HomeScreen.context, callbackHandler, false);
                            AXAAnalytics.logEvent("connection_error", "connection_error_cart", Utility.getAnalyticsHashMap(response.getResponseStatus().code(), response.getResponseStatus().msg()));

                            switchToFragment(cartContentFragment, false, true,false);
                            AXAAnalytics.logEvent("trip","get_shopping_cart_success",null);
                        } else {
                            GenericDialogs.getInstance().showGenericErrorDialog(HomeScreen.context, response.getResponseStatus());
                            AXAAnalytics.logEvent("connection_error", "connection_error_cart", Utility.getAnalyticsHashMap(response.getResponseStatus().code(), response.getResponseStatus().msg()));

                            switchToFragment(cartContentFragment, false, true,false);
                            AXAAnalytics.logEvent("trip","get_shopping_cart_success",null);
                        }
                    }
                }
            }
            if (msg.obj instanceof WifiStatus) {
                WifiStatus wifiStatus = (WifiStatus) msg.obj;
                // Only ASSOCIATED and SSID_NOT_VISIBLE are acted on; any other WifiStatus reaches
                // the final return false. ASSOCIATED resumes whichever flow is pending: the
                // price-check toggle check or a trip start.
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
                    // Price-check mode is cleared just above. As a result, the next ASSOCIATED
                    // status starts a trip rather than re-checking the toggle.
                    showDismissingAlertDialog(R.string.dialog_title_oops, R.string.dialog_store_wifi_error_message, false);
                    AXAAnalytics.logEvent("connection_error", "instore_wifi_connection_alert", null);
                    switchToFragment(cartContentFragment, false, true,false);
                }
            }
            if (msg.obj instanceof InternalBaseResponse) {
                InternalBaseResponse response = (InternalBaseResponse) msg.obj;
                if (response.getResponse() instanceof PbeResponse) {
                    PbeResponse pbeResponse = (PbeResponse) response.getResponse();

                    if (pbeResponse.isSuccess()) {
                        Logger.logInfo(TAG, "PBE Registration is successful");

                        // Inside the success branch, !isSuccess() is always false, so this clears
                        // the PBE-required flag. A failed registration leaves the flag unchanged.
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
            // Reached when msg or its payload is null. Here the cart is shown with its third
            // switchToFragment flag false, unlike the typed branches. The server-error dialog
            // appears only for what == 1. The failure event and the startTripInProgress reset
            // happen every time.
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

}
