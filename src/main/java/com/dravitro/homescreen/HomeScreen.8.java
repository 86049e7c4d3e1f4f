package com.dravitro.homescreen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import com.dravitro.activities.BaseFragmentActivity;
import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.checkout.CheckOut;
import com.dravitro.database.DatabaseHelper;
import com.dravitro.database.OfflineDatabaseHelper;
import com.dravitro.dialogs.PriceDialog;
import com.dravitro.interfaces.CartDrawerEventListener;
import com.dravitro.interfaces.NewTCPopUpCallback;
import com.dravitro.interfaces.ScanEventListener;
import com.dravitro.interfaces.ScannerCallBackListener;
import com.dravitro.slidingdrawer.CartContentFragment;
import com.dravitro.util.AppSettings;
import com.dravitro.util.GenericDialogs;
import com.dravitro.util.Logger;
import com.dravitro.util.TripStatus;
import com.dravitro.util.Utility;
import com.dravitro.wallet.WalletSettings;
import com.dravitro.wallet.dialogs.WalletDialog;
import com.dravitro.wallet.utils.Preferences;
import com.velvatra.mcommerce.MobileCommerce;
import com.velvatra.mcommerce.enums.MobilePaymentMode;
import com.velvatra.mcommerce.vo.StartTripResponse;
import com.velvatra.mobile.enums.ResponseStatus;
import com.telrovan.mcscan.R;
import java.util.HashMap;
import java.util.Map;

public class HomeScreen extends BaseFragmentActivity implements CartDrawerEventListener, Handler.Callback, ScanEventListener, ScannerCallBackListener, View.OnClickListener, PriceDialog.PriceDialogClick, NewTCPopUpCallback {

    public static final String TAG;
    private static Context context;
    private Handler callbackHandler;
    private CartContentFragment cartContentFragment;
    private AlertDialog inactivityAlertDialog;
    /**
     * Cart figures are held as strings, default to "0.0" until set, and are passed to CheckOut
     * unchanged.
     */
    private String cartTotal = "0.0";
    private String cartSaving = "0.0";
    private String cartTax = "0.0";
    private DatabaseHelper databaseHelper;
    private boolean isAudit;
    private PriceDialog priceDialog;

    private WalletDialog configureAlertDialog;

    void hidePCDialog() {
        // priceDialog may never have been created, hence the null check.
        if (priceDialog != null) {
            priceDialog.dismiss();
        }
    }

    private AlertDialog quitDialog;

    /*
     * Shows the finishing alert dialog; its button cleans up and finishes the activity.
     * @param title to set the title.
     * @param message to set the message.
     * @param buttonText to set the button's text
     * @param cancelable to set if a dialog is cancelable.
     */
    private void showFinishingAlertDialog(final int title, final int message, final int buttonText, final boolean cancelable) {
        try {
            if (Utility.isGL()) {
                // In GL mode a finishing dialog already on screen is kept rather than stacked, so
                // a repeated trigger cannot open a second copy.
                if (null != inactivityAlertDialog && inactivityAlertDialog.isShowing()) {
                    Logger.logError(TAG, "Inactivity is already showing.");
                    return;
                } else {
                    inactivityAlertDialog = new AlertDialog.Builder(this).setTitle(title)
                            .setMessage(message).setCancelable(cancelable)
                            .setNeutralButton(buttonText, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The only button dismisses the dialog and then cleans up and
                                    // finishes the activity.
                                    dialog.dismiss();
                                    cleanUpAndFinishActivity();
                                }
                            }).create();
                    inactivityAlertDialog.show();
                }
            } else {
                // walletDialog is shared with the trip-exists dialog, so the finishing dialog
                // replaces whichever of the two is open.
                if(walletDialog != null && walletDialog.isShowing()){
                    walletDialog.dismiss();
                }
                walletDialog = new WalletDialog(this, getString(title), getString(message) ,getString(buttonText), null, new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        // Any message closes the dialog and finishes the activity; this dialog
                        // offers no way to stay.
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
        try {
            if (Utility.isGL()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.dialog_trip_exists_title)
                        .setMessage(R.string.dialog_trip_exists_message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.dialog_trip_exists_positive, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                // Both buttons follow the same order: switch to the cart fragment,
                                // show the progress dialog, then ask MobileCommerce to keep (true)
                                // or discard (false) the cart. The outcome arrives through
                                // callbackHandler.
                                switchToFragment(cartContentFragment, false, true, false);
                                // Progress dialog here
                                showProgressDialog(getString(R.string.dialog_resume_trip_progress_message), false);
                                MobileCommerce.getInstance().retainShoppingCart(true, callbackHandler);
                                tagTripResumeResponse(true);
                                // The resume-trip-open preference is cleared on each button and in
                                // the catch below, so no path leaves it set once this dialog has
                                // been answered or has failed.
                                Preferences.setIsResumeTripOpen(false);
                            }
                        })
                        .setNegativeButton(R.string.dialog_resume_trip_negative, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Discarding the old trip clears the offline data and the
                                // set-aside, age-restricted and proximity flags before a new cart
                                // is requested. isTraditionalCheckout reads the set-aside and
                                // age-restricted flags, so leaving them set would keep blocking
                                // mobile payment after the old cart is gone.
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
                        // The handler treats what 0 as the positive button and what 1 as the
                        // negative one; any other value does nothing.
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
            Preferences.setIsResumeTripOpen(false);
        }
    }

    private void showTripExistsDialog() {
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

    WalletDialog walletDialog;
    private void showTripExistsWalletDialog() {
        try {
            // Replaces any open wallet dialog, including a finishing dialog shown through the same
            // field.
            if(walletDialog != null && walletDialog.isShowing()){
                walletDialog.dismiss();
            }
            walletDialog = new WalletDialog(context, getString(R.string.dialog_trip_exists_title),
                    getString(R.string.dialog_trip_exists_message), getString(R.string.dialog_trip_exists_positive),
                    getString(R.string.dialog_trip_exists_negative), new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // what 0 continues the existing trip and what 1 discards it and starts a new
                    // one. Both clear the resume-trip-open preference.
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

    /*
     * Shows the exit confirm dialog.
     */
    private WalletDialog wQuitDialog;
    private void showQuitDialog() {

        try {
            // Any quit dialog already showing is dismissed first, so only one is on screen at a
            // time.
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
                        // what 0 is Yes and finishes the activity; what 1 is No and only closes
                        // the dialog.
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
        // Both the wallet variant and the AlertDialog variant are checked, since either may have
        // been shown depending on Utility.isGL().
        if(wQuitDialog != null && wQuitDialog.isShowing()){
            wQuitDialog.dismiss();
        }
        if (quitDialog != null && quitDialog.isShowing()) {
            quitDialog.dismiss();
        }
    }


    private void showResumeCheckoutDialog() {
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
                            // On No, the trip status becomes CHECKOUT_BARCODE_REQUIRED, and the
                            // T&C, email and new-T&C start-trip flags are reset before starting a
                            // trip that skips the resume step.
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
        Map<String, String> data = new HashMap<String, String>();
        // A successful start is tagged with only "success" and returns early; error details are
        // added only for failures.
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
        // Adds an analytics error label for a failed start-trip status. SERVER_ERROR and
        // SERVER_TIMEOUT get no "error" entry at all, so those failures carry only success "no".
        // Any status not listed is tagged with its numeric code as a string.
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
        Map<String, String> data = new HashMap<String, String>();
        if (isProceed) {
            data.put("resume_trip_response", "yes");
            AXAAnalytics.logEvent("trip", "start_trip_resume_click", null);
        } else {
            data.put("resume_trip_response", "no");
            // Declining the resume is logged as a separate analytics event from accepting it, and
            // both outcomes are also tagged under "start_trip".
            AXAAnalytics.logEvent("trip", "start_trip_resume_start_new_click", null);
        }
        Utility.tagEvent("start_trip", data);
    }

    private void tagTripExistsResponse(boolean isContinue) {
        Map<String, String> data = new HashMap<>();
        if (isContinue) {
            // Tagged under the same "start_trip" event as the start result, with its own key, so
            // the two can be told apart.
            data.put("trip_exists_response", "proceed");
        } else {
            data.put("trip_exists_response", "close");
        }
        Utility.tagEvent("start_trip", data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // super is not called, so nothing is written into outState.
        Logger.logInfo(TAG, "onSaveInstanceState");
    }

    public String getCartTotal() {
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
        // Returns true whenever this method has taken over the checkout. It does so either by
        // starting traditional checkout at once (payment mode OFF) or by showing a validation
        // alert whose OK button starts it. It returns false only when every mobile payment check
        // passes. The checks run in this order, and only the first failing one is tagged and
        // shown, so reordering them changes which reason the user sees.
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
        } else if (!isOSversionAboveLollipop()) {
            Utility.tagEvent("wallet_mobile_payment_check", "check_os_version", "FAIL");
            showValidationAlert(null, getResources().getString(R.string.check_os_version_msg));
            AXAAnalytics.logEvent("checkout", "os_less_than_lollipop", null);
        } else {
            return false;
        }
        return true;
    }

    boolean isOSversionAboveLollipop() {
        // Uses >=, so despite the name Lollipop itself passes: SDK_INT 21 gives true and 20 gives
        // false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            return true;
        return false;
    }

    public void callTraditionalCheckout() {
        clearAllButtons();
        // This path never forces an audit; the audit flag and the current cart figures are passed
        // as they stand.
        startCheckoutWithCartData(isAudit(), false, getCartTotal(),
                getCartSaving(), getCartTax());
    }

    private void startCheckoutWithCartData(boolean isAudit,
                                           boolean auditForced, String cartTotal,
                                           String cartSaving, String cartTax) {
        // These extra keys are how CheckOut receives the cart figures; a key renamed here but not
        // where it is read delivers no value. Request code 999 identifies the result of this
        // launch.
        Intent intent = new Intent(HomeScreen.context, CheckOut.class);
        intent.putExtra("isAudit", isAudit);
        intent.putExtra("ForceAudit", auditForced);
        intent.putExtra("CheckoutTotal", cartTotal);
        intent.putExtra("CheckoutSavings", cartSaving);
        intent.putExtra("CheckoutTax", cartTax);
        startActivityForResult(intent, 999);
    }

    void showValidationAlert(String title, String message) {
        try {
            // Only one validation alert is shown at a time. A later failing check while one is
            // open is logged and dropped, and the open alert's button still leads to traditional
            // checkout.
            if (configureAlertDialog != null && configureAlertDialog.isShowing()) {
                Logger.logError(TAG, "Wallet Configure Alert is already showing.");
                return;
            } else {
                configureAlertDialog = new WalletDialog(this, title, message, getString(R.string.wallet_alert_button_OK), null, new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        // Any message from the dialog, not only one particular button, dismisses
                        // it and falls back to traditional checkout. Every validation failure
                        // therefore ends in the traditional flow.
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

}
