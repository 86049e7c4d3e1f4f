/*
 * Shows modal alert dialogs through static helpers. The three short showAlertDialog overloads fill
 * in defaults and delegate to the full one, which uses either the app's WalletDialog or a platform
 * AlertDialog depending on Utility.isGL(). The one- and two-button variants always use
 * WalletDialog, resolve their text from string resource ids and pass button presses on to a
 * caller's Handler. Every method that builds a dialog catches any exception and logs a fixed
 * message instead of throwing.
 */
package com.dravitro.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.dravitro.wallet.dialogs.WalletDialog;
import com.telrovan.mcscan.R;

public class AlertUtils {

    /**
     * Tag given to Logger.logError in every catch block; only a fixed message is logged, not the
     * exception itself.
     */
    private static String TAG = "AlertUtils";
    /**
     * Only the latest WalletDialog is kept. Every show method below dismisses the one held here
     * before reassigning it, so a button callback that dismisses it closes its own dialog.
     */
    private static WalletDialog walletDialog;

    /**
     * Uses the dialog_ok string as the only button, is not cancelable and leaves the page open.
     */
    public static void showAlertDialog(Context context, String title, String message) {
        showAlertDialog(context, title, message, R.string.dialog_ok, false, false);
    }

    public static void showAlertDialog(Context context, String title, String message, boolean cancelable) {
        showAlertDialog(context, title, message, R.string.dialog_ok, cancelable, false);
    }

    public static void showAlertDialog(Context context, String title, String message, boolean cancelable, boolean closePage) {
        showAlertDialog(context, title, message, R.string.dialog_ok, cancelable, closePage);
    }

    /**
     * leftButton is a string resource id. When closePage is true the context must be an Activity,
     * because both click handlers cast it in order to call finish().
     */
    public static void showAlertDialog(final Context context, String title, String message, int leftButton, boolean cancelable, final Boolean closePage) {
        try {
            // The GL branch builds a stock AlertDialog that honours cancelable and finishes the
            // page on confirm when closePage is true.
            if (!Utility.isGL()) {
                if (walletDialog != null)
                    walletDialog.dismiss();
                // The null right label gives a single-button WalletDialog. A Handler built with
                // only a Callback binds to the calling thread's Looper, so this has to run on a
                // thread that has one, normally the main thread.
                walletDialog = new WalletDialog(context, title, message, context.getString(leftButton),
                        null,
                        new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                walletDialog.dismiss();
                                if (closePage)
                                    ((Activity)context).finish();
                                // Returning false lets the Handler go on to its own handleMessage,
                                // which this plain Handler leaves empty.
                                return false;
                            }
                        }));
                walletDialog.setCancelable(cancelable);
                walletDialog.show();
            } else {
                // This branch neither reads nor replaces walletDialog, so a WalletDialog that is
                // already showing stays open alongside the platform dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setCancelable(cancelable);
                builder.setNeutralButton(leftButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (closePage)
                            ((Activity)context).finish();
                    }
                });
                builder.setCancelable(cancelable);
                builder.create();
                builder.show();
            }
        } catch (Exception e) {
            Logger.logError(TAG, "Info Alert Exception");
        }
    }

    /**
     * title, message and leftButton are string resource ids, resolved through context.getString
     * before the dialog is built.
     */
    public static void showOneButtonAlertDialog(Context context, int title, int message, int leftButton, boolean cancelable, final Handler handler) {
        try {
            if (walletDialog != null)
                walletDialog.dismiss();
            walletDialog = new WalletDialog(context, context.getString(title), context.getString(message),
                    context.getString(leftButton),
                    null,
                    new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message message) {
                            walletDialog.dismiss();
                            // The dialog is dismissed first, then the Message the dialog sent is
                            // passed on to the caller's handler.
                            handler.sendMessage(message);
                            return false;
                        }
                    }));
            walletDialog.setCancelable(cancelable);
            walletDialog.show();
        } catch (Exception e) {
            Logger.logError(TAG, "One Button Alert Exception");
        }
    }

    public static void showTwoButtonAlertDialog(Context context, int title, int message, int leftButton, int rightButton, boolean cancelable, final Handler handler) {

        try {
            if (walletDialog != null)
                walletDialog.dismiss();
            walletDialog = new WalletDialog(context, context.getString(title), context.getString(message),
                    context.getString(leftButton),
                    context.getString(rightButton),
                    new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message message) {
                            // Only message.what is forwarded, as a new empty message, so the
                            // caller tells the two buttons apart by that code. Unlike the
                            // one-button version, this callback does not dismiss walletDialog.
                            handler.sendEmptyMessage(message.what);
                            return false;
                        }
                    }));
            walletDialog.setCancelable(cancelable);
            walletDialog.show();
        } catch (Exception e) {
            Logger.logError(TAG, "Two Button Alert Exception");
        }
    }
}
