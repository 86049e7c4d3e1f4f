/*
 * Runs the traditional checkout flow: it starts a checkout request as soon as the activity is
 * created, shows a blocking progress dialog, and reacts to the status messages that come back
 * through handleMessage. Depending on the status, it shows an audit, almost-done or done fragment,
 * shows an error dialog, or finishes with a cancelled result. Fragments chosen while the activity
 * is paused are kept in fragmentToAdd and committed in onResume. Each server response is also
 * tagged for analytics, and the isStreamLine flag carries state from an audit or almost-done
 * response to the following complete response.
 */
package com.dravitro.checkout;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.dravitro.activities.BaseFragmentActivity;
import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.util.AppSettings;
import com.dravitro.util.Constants;
import com.dravitro.util.GenericDialogs;
import com.dravitro.util.Logger;
import com.dravitro.util.TripStatus;
import com.dravitro.util.Utility;
import com.velvatra.mcommerce.MobileCommerce;
import com.velvatra.mcommerce.dataitems.TripSummary;
import com.velvatra.mcommerce.enums.CheckOutStatus;
import com.velvatra.mcommerce.vo.CheckOutResponse;
import com.velvatra.mcommerce.webcallers.FinalCall;
import com.velvatra.mobile.enums.ResponseStatus;
import com.velvatra.mobile.enums.WifiStatus;
import com.velvatra.mobile.util.LibrarySettings;
import com.telrovan.mcscan.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Receives checkout, Wi-Fi and final-call messages as the Handler.Callback. The done fragment
 * calls back through checkOutOKClicked, which is the only path that ends with RESULT_OK.
 */
public class CheckOut extends BaseFragmentActivity implements Handler.Callback, CheckOutDoneFragment.CheckOutOKClickedListener {

    private static final String TAG = "CheckOut";

    /**
     * Built from the launch intent extras; it is only used by the new cashier-assist audit flow in
     * showScreen.
     */
    private TripSummary curTripSummary;

    private FragmentManager fragmentManager;
    /**
     * The screen waiting to be shown. It is set by showScreen and committed either right away or
     * by onResume if the activity was paused.
     */
    private Fragment fragmentToAdd;
    private ProgressDialog progressDialog;

    /**
     * True between onResume and onPause; fragment transactions are committed only while this is
     * set.
     */
    private boolean checkOutScreenVisible = false;
    /**
     * Set when an audit or almost-done response carries a barcode, then read and cleared by
     * complete() so the next complete tag gets the "_sl" suffix.
     */
    private boolean isStreamLine = false;

    /**
     * Fragment kinds that showScreen can build; each maps to one checkout status.
     */
    private enum CheckoutFragment {
        AUDIT, ALMOST_DONE, DONE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        fragmentToAdd = null;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checkout);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setupActionBar(R.string.checkout_action_bar_title, false, R.drawable.g_appicon);

        Bundle b = this.getIntent().getExtras();

        curTripSummary = new TripSummary();
        // The savings extra is written to both the non-targeted and the targeted coupon savings.
        curTripSummary.setNetTotalWithTaxFormatted(b.getString("CheckoutTotal"));
        curTripSummary.setNonTargetedCouponSavingsFormatted(b.getString("CheckoutSavings"));
        curTripSummary.setTargetedCouponSavingsFormatted(b.getString("CheckoutSavings"));
        curTripSummary.setTaxFormatted(b.getString("CheckoutTax"));

        fragmentManager = this.getFragmentManager();

        progressDialog = new ProgressDialog(this, R.style.progressDialogStyle);
        // The handler is created on the main thread, so results reach handleMessage on the UI
        // thread. The dialog below blocks the user until a status arrives.
        MobileCommerce.getInstance().checkOut(new Handler(this));

        showCheckOutdialog();
        AXAAnalytics.logEvent("checkout_traditional", "checkout_traditional_open", null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Commits a fragment that showScreen prepared while the activity was not visible, and
        // skips it if it is already added.
        if (!checkOutScreenVisible && fragmentToAdd != null && !fragmentToAdd.isAdded()) {
            fragmentManager.beginTransaction().replace(R.id.checkout_fragment_container, fragmentToAdd).commit();
        }
        checkOutScreenVisible = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        checkOutScreenVisible = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.fragmentToAdd = null;
    }

    /**
     * The dialog is not cancelable, so it stays up until handleMessage dismisses it for a terminal
     * status.
     */
    public void showCheckOutdialog() {
        progressDialog.setMessage(getResources().getString(R.string.dialog_checkout_process_message));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // A message with no object carries an error code in what: 100 is logged as a server error
        // and 101 as a Wi-Fi error, and both finish with RESULT_CANCELED. Any other code returns
        // false. After finishing, the instanceof checks below fail on the null object, so nothing
        // else runs.
        if (msg.obj == null) {
            if (msg.what == 100) {
                setResult(RESULT_CANCELED);
                AXAAnalytics.logEvent("checkout_traditional", "checkout_traditional_server_error", null);
                progressDialog.dismiss();
                finish();
            } else if (msg.what == 101) {
                setResult(RESULT_CANCELED);
                AXAAnalytics.logEvent("checkout_traditional", "checkout_traditional_wifi_error", null);
                progressDialog.dismiss();
                finish();
            } else
                return false;
        }

        if(msg.obj instanceof CheckOutResponse) {
            CheckOutResponse checkOutResponse = (CheckOutResponse)msg.obj;
            CheckOutStatus status = checkOutResponse.getCheckOutStatus();
            // Tagging runs before the null status is replaced, because tagCheckoutServerResponse
            // does its own null-to-ERROR mapping.
            tagCheckoutServerResponse(checkOutResponse);
            // A response with no status is handled as a plain ERROR.
            if (status == null)  status = CheckOutStatus.ERROR;
            switch (status) {
                // INITIATED and TEMPORARY_DELAY are not terminal: the progress dialog stays up,
                // and for a delay only its message changes.
                case INITIATED:
                    AXAAnalytics.logEvent("checkout_traditional", "checkout_traditional_status_initiated", null);
                    break;

                case TEMPORARY_DELAY:
                    progressDialog.setMessage(getResources().getString(R.string.dialog_checkout_delay));
                    AXAAnalytics.logEvent("checkout_traditional", "checkout_traditional_status_taking_long_time", null);
                    break;

                case AUDIT:
                    progressDialog.dismiss();
                    // Only the app-level trip status is set to AUDIT here; the library trip status
                    // is left unchanged.
                    AppSettings.getInstance().setTripStatus(TripStatus.AUDIT);
                    showScreen(CheckoutFragment.AUDIT, checkOutResponse);
                    break;

                case ALMOST_DONE:
                    progressDialog.dismiss();
                    showScreen(CheckoutFragment.ALMOST_DONE, checkOutResponse);
                    AXAAnalytics.logEvent("checkout_traditional", "checkout_traditional_status_almost_done", null);
                    break;

                case COMPLETE:
                    progressDialog.dismiss();
                    // A completed checkout clears the trip status in both the app settings and the
                    // library settings.
                    AppSettings.getInstance().setTripStatus(TripStatus.NONE);
                    LibrarySettings.getInstance().setTripStatus(com.velvatra.mcommerce.internalvos.TripStatus.NONE);

                    showScreen(CheckoutFragment.DONE, checkOutResponse);
                    AXAAnalytics.logEvent("checkout_traditional", "checkout_traditional_status_complete", null);
                    break;

                case ERROR:
                    progressDialog.dismiss();
                    showErrorDialog();
                    AXAAnalytics.logEvent("checkout_traditional", "checkout_traditional_status_error", null);
                    break;

                case CHECKOUT_TIMED_OUT:
                    // A timeout puts the library trip back to IN_TRIP, then shows the error
                    // dialog. The activity finishes only when that dialog is dismissed.
                    LibrarySettings.getInstance().setTripStatus(com.velvatra.mcommerce.internalvos.TripStatus.IN_TRIP);
                    progressDialog.dismiss();
                    showErrorDialog();
                    AXAAnalytics.logEvent("checkout_traditional", "checkout_traditional_status_timed_out", null);
                    break;

                case CHECKOUT_ERROR:
                    // Reverting the trip Status
                    LibrarySettings.getInstance().setTripStatus(com.velvatra.mcommerce.internalvos.TripStatus.IN_TRIP);
                    progressDialog.dismiss();
                    sendResultBack();
                    AXAAnalytics.logEvent("checkout_traditional", "checkout_traditional_status_checkout_error", null);
                    break;

                case CHECKOUT_FAILED_WITH_MULTIPLE_DEVICE:
                    // Reverting the trip Status
                    LibrarySettings.getInstance().setTripStatus(com.velvatra.mcommerce.internalvos.TripStatus.IN_TRIP);
                    progressDialog.dismiss();
                    // Unlike CHECKOUT_ERROR, this also passes DEVICE_TRIP_OUT_OF_CONTEXT back to
                    // the caller as the error message extra.
                    sendResultBack(ResponseStatus.DEVICE_TRIP_OUT_OF_CONTEXT);
                    AXAAnalytics.logEvent("checkout_traditional", "checkout_traditional_status_checkout_error", null);
                    break;

                default:
                    break;
            }
        }
        // A Wi-Fi status message either restarts checkout with a new handler and the progress
        // dialog once associated, or shows the error dialog when the network is not visible. Other
        // Wi-Fi states are ignored.
        if (msg.obj instanceof WifiStatus) {
            WifiStatus status = (WifiStatus)msg.obj;
            if (status == WifiStatus.ASSOCIATED) {
                MobileCommerce.getInstance().checkOut(new Handler(this));
                showCheckOutdialog();
            } else if (status == WifiStatus.SSID_NOT_VISIBLE) {
                showErrorDialog();
            }
        }
        return false;
    }

    private void sendResultBack() {
        sendResultBack(null);
    }

    /**
     * Finishes with RESULT_CANCELED plus an intent that always holds CHECKOUT_ERROR_KEY, so the
     * caller can tell a checkout error from a plain cancel. CHECKOUT_ERROR_MSG is added only when
     * a status is given.
     */
    private void sendResultBack(ResponseStatus status) {
        Intent intent = new Intent();
        intent.putExtra("CHECKOUT_ERROR_KEY", "CHECKOUT_ERROR");
        if (status != null) {
            Log.e(TAG, "CHECKOUT_FAILED_WITH_MULTIPLE_DEVICE" + "sendResultBack : "+status);
            intent.putExtra("CHECKOUT_ERROR_MSG", status);
        }

        setResult(RESULT_CANCELED, intent);
        finish();
    }

    private void showScreen(CheckoutFragment type, CheckOutResponse response) {
        // Cleared first, so an earlier pending fragment is never committed in place of the new
        // one.
        fragmentToAdd = null;
        switch (type) {
            case AUDIT:

                // With cashier assist off, the original audit fragment is always used. With it on,
                // the original is still used when the audit reason is the first-time-customer id
                // or the settings mark a first-time customer.
                if (!AppSettings.getInstance().isCashierAssistScreenOn()) {
                    Logger.logInfo(TAG, "Cashier Assist is not enabled from Settings. Old Flow: " + response.getAuditBarcodeNumber());
                    AXAAnalytics.logEvent("checkout_traditional", "checkout_traditional_status_audit", null);
                    fragmentToAdd = CheckOutAuditFragment.newInstance(response);
                }
                else {

                    if (response.getAuditReasonId() == Constants.FIRST_TIME_CUST_AUDIT_REASON_ID || AppSettings.getInstance().isFirstTimeCustomer()) {
                        Logger.logInfo(TAG, "Cashier Assist enabled from Settings, Is First Time Customer. Old Flow: " + response.getAuditBarcodeNumber());
                        AXAAnalytics.logEvent("checkout_traditional", "checkout_traditional_status_audit", null);
                        fragmentToAdd = CheckOutAuditFragment.newInstance(response);
                    } else {
                        Logger.logInfo(TAG, "Setting Trip Summary From Login Audit.");
                        // Use the trip summary passed in with the launch intent
                        response.setTripSummary(curTripSummary);

                        Logger.logInfo(TAG, "Cashier Assist Enabled, Not First Time Customer, New UI Flow for Audit: " + response.getAuditBarcodeNumber());
                        AXAAnalytics.logEvent("checkout_traditional", "checkout_traditional_status_new_audit", null);

                        fragmentToAdd = CheckoutNewAuditFragment.newInstance(response);
                    }
                }

                break;

            case ALMOST_DONE:
                fragmentToAdd = CheckOutAlmostDoneFragment.newInstance(response);
                break;

            case DONE:
                // On completion, a final call is started with a timeout of 60000. Its replies come
                // back to this activity's handleMessage through the new handlers.
                FinalCall finalCall = new FinalCall(this.getApplicationContext(), new Handler(this));
                finalCall.setTimeout(60000);
                finalCall.execute(null, new Handler(this));
                fragmentToAdd = CheckOutDoneFragment.newInstance(response);
                AXAAnalytics.logEvent("checkout_traditional", "checkout_traditional_mobile_payment_timed_out", null);
                break;

            default:
                break;
        }
        // When the activity is paused, the commit is left to onResume, which avoids committing a
        // transaction after the state has been saved.
        if(checkOutScreenVisible) {
            fragmentManager.beginTransaction().replace(R.id.checkout_fragment_container, fragmentToAdd).commit();
        }
    }

    /**
     * Every path that the user confirms finishes with RESULT_CANCELED. Any exception while
     * building or showing the dialog is logged and swallowed, and the activity is then left open.
     */
    private void showErrorDialog() {
        try {
            // Showing a dialog on a finishing or destroyed activity would fail, so it is skipped
            // and only logged.
            if(CheckOut.this.isFinishing() || CheckOut.this.isDestroyed()) {
                Logger.logError(TAG, "showErrorDialog's activity is finishing");
                return;
            }

            Utility.tagEvent("error", null);

            // Utility.isGL picks between a platform AlertDialog and the shared GenericDialogs
            // one-button dialog. Both use the same title, message and OK text.
            if (Utility.isGL()) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.dialog_title_checkout_error)
                        .setMessage(R.string.dialog_checkout_error_message)
                        .setCancelable(false)
                        .setNeutralButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                setResult(RESULT_CANCELED);
                                finish();
                            }
                        })
                        .create().show();
            } else {
                GenericDialogs.showOneButtonAlertDialog(this,
                        getString(R.string.dialog_title_checkout_error),
                        getString(R.string.dialog_checkout_error_message),
                        R.string.dialog_ok,
                        false,
                        new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                // A message with what equal to 0 is handled as the OK press; any
                                // other message is not consumed.
                                if (msg.what == 0) {
                                    setResult(RESULT_CANCELED);
                                    finish();
                                    return true;
                                }
                                return false;
                            }
                        })
                );
            }
        } catch (Exception e) {
            Logger.logError(TAG, "Exception " + e.toString());
        }
    }

    @Override
    public void onBackPressed() {
        //
        // Ignoring the back button click
        //
        Logger.logInfo(TAG, "Checkout onBackPressed");
    }

    /**
     * Maps the response status to a "server_response" value and sends a "checkout" event. A null
     * response or status is tagged as ERROR. INITIATED falls through to TEMPORARY_DELAY and
     * returns without tagging. Statuses with no case, such as CHECKOUT_ERROR, are tagged with an
     * empty map. Exceptions are logged so tagging never breaks the flow.
     */
    public void tagCheckoutServerResponse(CheckOutResponse checkOutResponse) {
        try {
            Map<String, String> map = new HashMap<>();
            CheckOutStatus status = checkOutResponse != null && checkOutResponse.getCheckOutStatus() != null? checkOutResponse.getCheckOutStatus(): CheckOutStatus.ERROR;
            switch (status) {
                case INITIATED:

                case TEMPORARY_DELAY:
                    return;

                case AUDIT:
                    // The audit, almostDone and complete helpers dereference the response; it is
                    // non-null here because a null response maps to ERROR.
                    audit(checkOutResponse, map);
                    break;

                case ALMOST_DONE:
                    almostDone(checkOutResponse, map);
                    break;

                case COMPLETE:
                    complete(checkOutResponse, map);
                    break;

                case ERROR:
                    map.put("server_response", "error");
                    break;

                case CHECKOUT_TIMED_OUT:
                    map.put("server_response", "timeout");
                    break;
            }
            Utility.tagEvent("checkout", map);
        } catch (Exception e) {
            Logger.logError(TAG, "Erro Tagging Checkout...");
        }
    }

    /**
     * Tags "complete_sl" if an earlier audit or almost-done response set isStreamLine, otherwise
     * "complete". The flag is then reset so a later trip starts unmarked.
     */
    private void complete(CheckOutResponse checkOutResponse, Map<String, String> map) {
        if(!isStreamLine) {
            map.put("server_response", "complete");
        } else {
            map.put("server_response", "complete_sl");
        }
        isStreamLine = false;
        if (checkOutResponse.getTripSummary() != null)
            getCustomerValueTotalNumber(checkOutResponse.getTripSummary().getNetTotalWithTaxFormatted());
    }

    /**
     * An empty or null checkout barcode gives "almost_done"; a present barcode gives
     * "almost_done_sl" and sets isStreamLine.
     */
    private void almostDone(CheckOutResponse checkOutResponse, Map<String, String> map) {
        if (TextUtils.isEmpty(checkOutResponse.getCheckoutBarcodeNumber())) {
            map.put("server_response", "almost_done");
        } else {
            map.put("server_response", "almost_done_sl");
            isStreamLine = true;
        }
    }

    /**
     * Same rule as almostDone, but it checks the audit barcode and uses the "audit" and "audit_sl"
     * values.
     */
    private void audit(CheckOutResponse checkOutResponse, Map<String, String> map) {
        if (TextUtils.isEmpty(checkOutResponse.getAuditBarcodeNumber())) {
            map.put("server_response", "audit");
        } else {
            map.put("server_response", "audit_sl");
            isStreamLine = true;
        }
    }

    /**
     * Removes every "." and "$" and parses the rest as a whole number. For example, "$12.34"
     * becomes "1234" and returns 1234. Any other character, such as a comma in "$1,234.50", makes
     * the parse fail, and null is returned after logging.
     */
    private Long getCustomerValueTotalNumber(String trimmedAmount) {
        trimmedAmount = trimmedAmount.replace(".", "");
        trimmedAmount = trimmedAmount.replace("$", "");
        Long value = null;
        try {
            value = Long.parseLong(trimmedAmount);
        } catch (NumberFormatException e) {
            Logger.logError(TAG, "Error : "+e);
        }
        return value;
    }

    @Override
    public void checkOutOKClicked() {
        AXAAnalytics.logEvent("checkout_traditional", "checkout_traditional_done_clicked", null);
        setResult(RESULT_OK);
        finish();
    }
}
