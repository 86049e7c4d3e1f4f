/*
 * Shows the app's error, offline and Wi-Fi prompts through one shared instance. When
 * Utility.isGL() is true it builds a platform AlertDialog, and otherwise a WalletDialog. The
 * current AlertDialog is kept on the instance, while the WalletDialog, the progress dialog and the
 * caller's Handler are kept in static fields, so each new prompt replaces the previous one or is
 * blocked by it. Pressing OK on a Wi-Fi prompt calls connectToWifi, which passes this object to
 * WiFiConnectionManager as a Handler.Callback and shows a progress dialog. handleMessage later
 * closes that progress dialog and forwards the result object to the last stored activity handler.
 */
package com.dravitro.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.wallet.dialogs.WalletDialog;
import com.velvatra.mobile.enums.ResponseStatus;
import com.velvatra.mobile.wifi.WiFiConnectionManager;
import com.telrovan.mcscan.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton class to handle generic diaglog
 */
public class GenericDialogs implements Handler.Callback {

    private static String TAG = GenericDialogs.class.getSimpleName();
    /**
     * Sent to the stored activity handler when OK is pressed on the AlertDialog server-error
     * prompt or on the offline message, and also sent when the offline message fails to show.
     */
    public static final int GENERIC_DIALOG_SERVER_ERROR = 100;
    public static final int GENERIC_DIALOG_WIFI_ERROR = 101;

    /**
     * Holds msg.obj from handleMessage until the posted runnable forwards it. Because it is
     * static, a second result that arrives before the runnable runs overwrites the first.
     */
    private static Object handlerObject = null;
    /**
     * Created eagerly when the class loads; the constructor is private, so getInstance is the only
     * way to reach it.
     */
    private static GenericDialogs instance = new GenericDialogs();
    /**
     * Shared by the instance methods and the static helpers. Each helper dismisses the earlier
     * WalletDialog before it creates a new one and stores it here.
     */
    private static WalletDialog walletDialog;
    /**
     * Set by showWifiConnectProgressDialog and dismissed in handleMessage once the Wi-Fi
     * connection attempt reports back.
     */
    private static ProgressDialog progressDialog;
    /**
     * The most recent AlertDialog. showScanItMobileDialog returns early while it is showing, and
     * dismissGenericDialog clears it.
     */
    private AlertDialog alertDialog;

    /**
     * The last Handler passed to a show method that stores it; each such call overwrites it. It
     * receives the server-error codes and the forwarded Wi-Fi results.
     */
    private static Handler activityHandler;

    private GenericDialogs() {

    }

    public static GenericDialogs getInstance() {
        return instance;
    }

    /**
     * Generic connectivity dialog for network error for all calls
     */
    public void showConnectionError(final Context context, Handler handler, boolean isCallFromStartTrip) {
        try {

            // A context that is not an Activity throws ClassCastException here, which the catch
            // below logs. No dialog is shown on a finishing or destroyed activity.
            if (((Activity) context).isFinishing() || ((Activity)context).isDestroyed()) {
                Logger.logError("Generic Dialogs", "showConnectionError activity is finishing");
                return;
            }

            // With the in-store Wi-Fi check on, a device without internet gets the Wi-Fi prompt
            // instead of an error. With internet, or with the check off, the start-trip flag and
            // Utility.isGL() choose the dialog.
            if (context.getResources().getBoolean(R.bool.check_instore_wifi)) {
                if (Utility.isInternetConnected(context)) {
                    // The start_trip analytics event is tagged only on this path. The identical
                    // start-trip dialog in the check-off branch below is shown without tagging it.
                    if (isCallFromStartTrip) {
                        Map<String, String> payload = new HashMap<>();
                        payload.put("error", "connection_error");
                        Utility.tagEvent("start_trip", payload);
                        showOneButtonAlertDialog(context, context.getString(R.string.connection_error),
                                context.getString(R.string.dialog_connection_error_message_trip_start),
                                R.string.dialog_ok, false, handler);
                    } else {
                        // The server-error dialog sends GENERIC_DIALOG_SERVER_ERROR on OK, whereas
                        // the one-button dialog relays the WalletDialog's own message code to the
                        // handler.
                        if(Utility.isGL()) {
                            showServerErrorDialog(context, handler);
                        } else {
                            showOneButtonAlertDialog(context, context.getString(R.string.connection_error),
                                    context.getString(R.string.dialog_connection_error_message),
                                    R.string.dialog_ok, false, handler);
                        }
                    }
                } else {
                    showScanItMobileDialog(context, handler);
                }
            } else {
                if (isCallFromStartTrip) {
                    showOneButtonAlertDialog(context, context.getString(R.string.connection_error),
                            context.getString(R.string.dialog_connection_error_message_trip_start),
                            R.string.dialog_ok, false, handler);
                } else {
                    if(Utility.isGL()) {
                        showServerErrorDialog(context, handler);
                    } else {
                        showOneButtonAlertDialog(context, context.getString(R.string.connection_error),
                                context.getString(R.string.dialog_connection_error_message),
                                R.string.dialog_ok, false, handler);
                    }
                }
            }
        } catch (Exception ex) {
            Logger.logError(" Generic Dialog Exception : ", ex.toString());
        }
    }

    /**
     * Shows the offline message, tagging the start trip error when online
     */
    public void showOfflineInfo(final Context context, Handler handler, boolean isCallFromStartTrip) {
        // Every path ends in showOfflineMessage. The flag and connectivity only decide whether the
        // start_trip connection_error event is tagged first, which needs the check on, the device
        // online and a start-trip call.
        if (context.getResources().getBoolean(R.bool.check_instore_wifi)) {
            final Map<String, String> payload;
            if (Utility.isInternetConnected(context)) {
                if (isCallFromStartTrip) {
                    payload = new HashMap<>();
                    payload.put("error", "connection_error");
                    Utility.tagEvent("start_trip", payload);
                }
                showOfflineMessage(context, handler);
            } else {
                showOfflineMessage(context, handler);
            }

        } else {
            showOfflineMessage(context, handler);
        }
    }

    /**
     * Generic popup shown when there is no internet connection, asking to use the in-store Wi-Fi
     */
    public void showScanItMobileDialog(final Context context, Handler handler) {
        try {

            // Nothing is shown while the device has internet, so this prompt appears only when it
            // is offline.
            if (Utility.isInternetConnected(context)) {
                return;
            }

            if (((Activity) context).isFinishing() || ((Activity)context).isDestroyed()) {
                Logger.logError("Generic Dialogs", "dismissGenericDialog activity is finishing");
                return;
            }

            // An AlertDialog already on screen blocks a new prompt. This check looks only at
            // alertDialog, not at walletDialog.
            if (alertDialog != null && alertDialog.isShowing()) {
                return;
            }
            // Stored before the dialog is built so that handleMessage can forward the Wi-Fi
            // connection result to this caller.
            activityHandler = handler;
            if(Utility.isGL()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.dialog_title_oops);
                // The message is formatted with the network name that Utility.getWifiName returns
                // for the in_store_ssid string resource.
                builder.setMessage(context.getString(R.string.dialog_store_wifi_error_message, Utility.getWifiName(context.getString(R.string.in_store_ssid))));
                builder.setIcon(R.drawable.device_access_network_wifi);
                builder.setCancelable(false);
                // OK closes the dialog, tags wifi_connect with response yes, then calls
                // connectToWifi, which starts the connection and shows the progress dialog.
                builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Map<String, String> payload = new HashMap<>();
                        payload.put("response", "yes");
                        Utility.tagEvent("wifi_connect", payload);
                        connectToWifi(context);
                    }
                });
                alertDialog = builder.create();
                alertDialog.show();
            } else {
                // Closes any earlier WalletDialog so that only the new one is held by the static
                // field.
                if (walletDialog != null) {
                    walletDialog.dismiss();
                }

                walletDialog = new WalletDialog(context, context.getString(R.string.dialog_title_oops), context.getString(R.string.dialog_store_wifi_error_message, Utility.getWifiName(context.getString(R.string.in_store_ssid))), context.getString(R.string.dialog_ok), null,
                        new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                walletDialog.dismiss();
                                Map<String, String> payload = new HashMap<>();
                                payload.put("response", "yes");
                                Utility.tagEvent("wifi_connect", payload);
                                connectToWifi(context);
                                return false;
                            }
                        }));
                walletDialog.setCancelable(false);
                walletDialog.show();
            }
            // Logged for both dialog styles, after the dialog has been shown.
            AXAAnalytics.logEvent("connection_error", "instore_wifi_connection_alert", null);
        } catch (Exception e) {
            Logger.logDebug("GenericDialogs", "ERROR : " + e);
        }
    }

    public void showScanItPaymentNotSupported(final Context context, Handler handler) {
        try {
            // On the AlertDialog path, OK only closes the dialog and nothing is sent to the
            // handler. The WalletDialog path has no title and relays its button code through
            // showOneButtonAlertDialog.
            activityHandler = handler;
            if(Utility.isGL()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(context.getString(R.string.dialog_payment_error));
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog = builder.create();
                alertDialog.show();
            } else {
                showOneButtonAlertDialog(context,null, context.getString(R.string.dialog_payment_error),R.string.dialog_ok, false, handler);
            }
        } catch (Exception e) {
            Logger.logDebug("GenericDialogs", "ERROR : " + e);
        }
    }

    /**
     * Generic Diaglog for generic error message, dismissed on OK button click.
     */
    public void showDismissingAlertDialog(final Context context, int title, String message,
                                          boolean isCancelable) {
        try {
            if(Utility.isGL()) {
                // Replaces an AlertDialog that is showing rather than stacking a second one on
                // top.
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                alertDialog = new AlertDialog.Builder(context)
                        .setTitle(title)
                        .setMessage(message)
                        .setCancelable(isCancelable)
                        .setNeutralButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
                alertDialog.show();
            } else {
                // title is a string resource id, so it is turned into text here because the
                // WalletDialog helper takes a String.
                showAlertDialog(context, context.getString(title), message, isCancelable);
            }
        } catch (Exception e) {
            Logger.logDebug("Generic Dialog", "ERROR : " + e);
        }
    }

    /**
     * Connects to the in-store Wi-Fi network
     */
    private void connectToWifi(Context context) {
        // A new WiFiConnectionManager is created for each call. Its Handler wraps this object, so
        // the result reaches handleMessage on the current thread's looper.
        WiFiConnectionManager wiFiConnectionManager = new WiFiConnectionManager();
        String overridedESSID = AppSettings.getInstance().getOverridedESSID(context);
        // A non-null ESSID override from AppSettings is passed together with
        // Constants.WIFI_CONNECT_TIMEOUT; without one, the two-argument overload is used.
        if (overridedESSID != null) {
            wiFiConnectionManager.connectToTargetNetwork(context, overridedESSID, Constants.WIFI_CONNECT_TIMEOUT, new Handler(this));
        } else {
            wiFiConnectionManager.connectToTargetNetwork(context, new Handler(this));
        }
        // The progress dialog is shown after the connection has started and is closed only in
        // handleMessage.
        showWifiConnectProgressDialog(context);
    }

    /**
     * Generic Diaglog to handle server errors
     */
    public void showServerErrorDialog(final Context context, Handler handler) {
        try {

            // A null context fails the null check and is logged as a finished activity. A context
            // that is not an Activity throws ClassCastException, which the empty catch ignores.
            final Activity activity = (Activity) context;
            if(activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                activityHandler = handler;
                if(Utility.isGL()) {
                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.dialog_connection_error_title);
                    builder.setMessage(R.string.dialog_connection_error_message);
                    builder.setCancelable(false);
                    builder.setNeutralButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Reads the static activityHandler when OK is pressed, not the handler
                            // passed in, so a later call that replaced the field gets this
                            // message.
                            activityHandler.sendEmptyMessage(GENERIC_DIALOG_SERVER_ERROR);
                        }
                    });
                    alertDialog = builder.create();
                    alertDialog.show();
                } else {
                    showOneButtonAlertDialog(context, context.getString(R.string.dialog_connection_error_title),
                            context.getString(R.string.dialog_connection_error_message),
                            R.string.dialog_ok, false, handler);
                }
            } else {
                Logger.logError("Generic Dialog", "Activity is finished");
            }
        } catch (Exception e)  {}
    }

    /**
     * Generic Diaglog to handle MDM failure errors; finishes the activity on OK
     */
    public void showMDMFailureErrorDialog(final Context context, Handler handler) {
        try {

            final Activity activity = (Activity) context;
            if(activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                activityHandler = handler;
                // Built the same way whatever Utility.isGL() returns. OK finishes the activity and
                // does not message the stored handler.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(R.string.dialog_mdm_failure_message);
                builder.setCancelable(false);
                builder.setNeutralButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ((Activity) context).finish();
                    }
                });
                alertDialog = builder.create();
                alertDialog.show();
            } else {
                Logger.logError("Generic Dialog", "Activity is finished");
            }
        } catch (Exception e)  {}
    }

    /**
     * Show offline message.
     */
    public void showOfflineMessage(final Context context, Handler handler) {
        try {
            activityHandler = handler;
            // Always uses an AlertDialog, whatever Utility.isGL() returns, and performs no
            // activity-state or showing-dialog check first.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.dialog_title_oops);
            builder.setMessage(R.string.dialog_offline_shopping);
            builder.setCancelable(false);
            builder.setNeutralButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    activityHandler.sendEmptyMessage(GENERIC_DIALOG_SERVER_ERROR);
                }
            });
            alertDialog = builder.create();
            alertDialog.show();
        } catch (Exception e) {
            Logger.logError(TAG, "Offline Message Exception : " + e);
            // If building or showing the dialog fails, the caller still receives
            // GENERIC_DIALOG_SERVER_ERROR, so its flow continues as though OK had been pressed.
            if (handler != null) {
                handler.sendEmptyMessage(GENERIC_DIALOG_SERVER_ERROR);
            }
        }
    }

    /**
     * Generic Diaglog to show error codes and messages of a response status.
     */
    public void showGenericErrorDialog(final Context context, ResponseStatus responseStatus) {
        try {
            if(Utility.isGL()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.dialog_title_oops);
                // The text is the status message, a blank line, then the code. For example, msg
                // "Item not found" with code 404 gives "Item not found\n\nError code: 404".
                builder.setMessage(responseStatus.msg() + "\n\nError code: " + responseStatus.code());
                builder.setCancelable(false);
                builder.setNeutralButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
                alertDialog = builder.create();
                alertDialog.show();
            } else {
                // The same text goes through the static WalletDialog helper, not cancelable, and
                // its OK only closes the dialog.
                showAlertDialog(context, context.getString(R.string.dialog_title_oops), responseStatus.msg() + "\n\nError code: " + responseStatus.code(), false);
            }
        } catch (Exception e)  {}
    }

    /**
     * Show the progress bar dialog for connecting to Wifi
     */
    private void showWifiConnectProgressDialog(Context context) {
        // Not cancelable, so it stays on screen until handleMessage dismisses it after the Wi-Fi
        // manager reports back.
        progressDialog = new ProgressDialog(context, R.style.progressDialogStyle);
        progressDialog.setMessage("Connecting to in store Wi-Fi ...");
        progressDialog.setTitle(context.getResources().getString(R.string.dialog_please_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Dismisses the currently showing generic dialog
     */
    public void dismissGenericDialog(Context context) {
        try {
            // Skips finishing or destroyed activities; a context that is not an Activity throws
            // here and is ignored by the empty catch.
            if (((Activity) context).isFinishing() || ((Activity)context).isDestroyed()) {
                Logger.logError("Generic Dialogs", "dismissGenericDialog activity is finishing");
                return;
            }
            // Only one kind of dialog is closed, chosen by Utility.isGL(). The field is set to
            // null only when that dialog was showing, so a hidden one stays referenced.
            if(Utility.isGL()) {
                if (alertDialog != null) {
                    if (alertDialog.isShowing()) {
                        alertDialog.dismiss();
                        alertDialog = null;
                    }
                }
            } else {
                if (walletDialog != null) {
                    if (walletDialog.isShowing()) {
                        walletDialog.dismiss();
                        walletDialog = null;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Receives the WiFiConnectionManager result through the Handler that connectToWifi created
     * around this object.
     */
    @Override
    public boolean handleMessage(Message msg) {

        // Parked in the static field so that the runnable posted below can read it.
        handlerObject = msg.obj;
        // Dismissed here, so a prompt shown without a handler does not leave it up.
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
            Logger.logError(TAG, "Progress Dialog Dismiss Exception : " + e);
        }
        if (activityHandler == null) {
            return true;
        }
        // Posting with zero delay runs the forwarding on activityHandler's looper.
        // The new Message carries only obj, so its what stays 0.
        activityHandler.postDelayed((new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                message.obj = handlerObject;
                activityHandler.sendMessage(message);
                // Cleared after sending so that the next result starts empty.
                handlerObject = null;
            }
        }), 0);
        return true;
    }

    /**
     * Generic offline dialog
     */
    public void showOfflineDialog(final Context context, Handler handler) {
        try {
            // Unlike showScanItMobileDialog, this runs no connectivity, activity-state or
            // showing-dialog checks and logs no analytics event. Its OK still tags wifi_connect
            // and calls connectToWifi.
            activityHandler = handler;
            if(Utility.isGL()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.dialog_title_oops);
                builder.setMessage(R.string.dialog_offline_shopping);
                builder.setIcon(R.drawable.device_access_network_wifi);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Map<String, String> payload = new HashMap<>();
                        payload.put("response", "yes");
                        Utility.tagEvent("wifi_connect", payload);
                        connectToWifi(context);
                    }
                });
                alertDialog = builder.create();
                alertDialog.show();
            } else {
                if (walletDialog != null) {
                    walletDialog.dismiss();
                }
                // Callback run by WalletDialog's button press; it repeats the AlertDialog path's
                // tagging and Wi-Fi connection.
                walletDialog = new WalletDialog(context, context.getString(R.string.dialog_title_oops), context.getString(R.string.dialog_offline_shopping),  context.getString(R.string.dialog_ok), null, new Handler((message) -> {
                    walletDialog.dismiss();
                    Map<String, String> payload = new HashMap<>();
                    payload.put("response", "yes");
                    Utility.tagEvent("wifi_connect", payload);
                    connectToWifi(context);
                    return false;
                }));
                walletDialog.setCancelable(false);
                walletDialog.show();
            }
        } catch (Exception e) {
            Logger.logDebug("GenericDialogs", "ERROR : " + e);
        }
    }

    /**
     * Generic dialog for alert
     */
    public static void showAlertDialog(final Context context, String title, String message) {
        // Each overload funnels into the six-argument form, using the dialog_ok label and isFinish
        // false unless given.
        showAlertDialog(context, title, message, R.string.dialog_ok, false, false);
    }

    /**
     * Generic dialog for alert
     */
    public static void showAlertDialog(final Context context, String title, String message, boolean isCancelable) {
        showAlertDialog(context, title, message, R.string.dialog_ok, isCancelable, false);
    }

    /**
     * Generic dialog for alert
     */
    public static void showAlertDialog(final Context context, String title, String message,
                                       boolean isCancelable, boolean isFinish) {
        showAlertDialog(context, title, message, R.string.dialog_ok, isCancelable, isFinish);
    }

    /**
     * Generic dialog for alert
     */
    public static void showAlertDialog(final Context context, String title, String message,
                                       int okButton, boolean isCancelable, Boolean isFinish) {
        try {
            if (walletDialog != null) {
                walletDialog.dismiss();
            }
            // The button press dismisses the dialog and finishes the Activity when isFinish is
            // true. isFinish is a boxed Boolean, so it must not be null when the callback unboxes
            // it.
            walletDialog = new WalletDialog(context, title, message, context.getString(okButton),
                    null,
                    new Handler((Message msg) -> {
                        walletDialog.dismiss();
                        if (isFinish) {
                            ((Activity) context).finish();
                        }
                        return false;
                    }));
            walletDialog.setCancelable(isCancelable);
            walletDialog.show();
        } catch (Exception e) {
            Logger.logError(TAG, "Info Alert Exception");
        }

    }

    /**
     * One button alert dialog presentation
     */
    public static void showOneButtonAlertDialog(final Context context, String title,
                                                String message, int okButton, boolean isCancelable, Handler dialogHandler) {
        try {
            if (walletDialog != null) {
                walletDialog.dismiss();
            }

            walletDialog = new WalletDialog(context, title, message, context.getString(okButton),
                    null,
                    new Handler((Message msg) -> {
                        walletDialog.dismiss();
                        // Relays the WalletDialog's what value unchanged; dialogHandler must be
                        // non-null because it is used inside the callback.
                        dialogHandler.sendEmptyMessage(msg.what);
                        return false;
                    }));
            walletDialog.setCancelable(isCancelable);
            walletDialog.show();
        } catch (Exception e) {
            Logger.logError(TAG, "One Button Alert Exception");
        }

    }

    /**
     * Two button alert dialog presentation
     */
    public static void showTwoButtonAlertDialog(final Context context, String title, String message, String okButton, String cancelButton, boolean isCancelable, Handler dialogHandler) {
        try {
            if (walletDialog != null) {
                walletDialog.dismiss();
            }

            // Both labels are passed as plain strings. Whatever what value WalletDialog sends is
            // relayed unchanged, so the caller tells the buttons apart by those values.
            walletDialog = new WalletDialog(context, title, message, okButton, cancelButton,
                    new Handler((Message msg) -> {
                        walletDialog.dismiss();
                        dialogHandler.sendEmptyMessage(msg.what);
                        return false;
                    }));
            walletDialog.setCancelable(isCancelable);
            walletDialog.show();
        } catch (Exception e) {
            Logger.logError(TAG, "Two Button Alert Exception");
        }

    }

}
