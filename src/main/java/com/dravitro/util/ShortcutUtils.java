/*
 * Publishes the app's home-screen launcher shortcuts through Android's ShortcutManager and shows a
 * tutorial alert about them. createShortcut replaces the dynamic set with loyalty-card and
 * start-trip shortcuts, then adds transaction history if a wallet is registered.
 * addTransactionHistoryShortcut can add that last shortcut later, and removeShortCut drops any
 * shortcut by id. Every shortcut opens ShortCutHandleActivity with a view action and stores its
 * own id under the extra named by R.string.shortcut_action, so the activity tells them apart by
 * that extra. Each shortcut method checks the API level first and catches exceptions plus
 * NoSuchMethodError, so a failure is logged rather than thrown.
 */
package com.dravitro.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Handler;

import androidx.core.content.res.ResourcesCompat;

import com.dravitro.activities.ShortCutHandleActivity;
import com.dravitro.dialogs.IconDialog;
import com.dravitro.wallet.utils.Preferences;
import com.telrovan.mcscan.R;

import java.util.Arrays;

public class ShortcutUtils {

    public static final String TAG = ShortcutUtils.class.getSimpleName();

    /**
     * Logged when the API level is too low, and also used as the prefix of every logged exception
     * message.
     */
    public static final String NOT_SUPPORTED = "Shortcuts not supported in this device";

    /**
     * Holds the tutorial alert currently shown; it is static so a later call can dismiss the
     * earlier dialog before creating a new one.
     */
    public static IconDialog iconDialog;

    /**
     * @param context Caller Context
     */
    public static void createShortcut(Context context) {
        // The catch covers NoSuchMethodError as well as Exception, so platform methods absent on
        // an older system are logged instead of crashing the caller.
        try {
            if (shortcutsNotSupported()) {
                Logger.logError(TAG, NOT_SUPPORTED);
                return;
            }

            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);

            // Targets ShortCutHandleActivity explicitly through the application context; this one
            // Intent object is reused for every shortcut below, with only its action extra
            // rewritten.
            Intent intent = new Intent(context.getApplicationContext(), ShortCutHandleActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.putExtra(context.getString(R.string.shortcut_action), context.getString(R.string.shortcut_loyalty_card_id));

            ShortcutInfo checkoutShort = new ShortcutInfo.Builder(context, context.getString(R.string.shortcut_loyalty_card_id))
                    .setIntent(intent)
                    .setShortLabel(context.getString(R.string.shortcut_loyalty_card))
                    .setLongLabel(context.getString(R.string.shortcut_loyalty_card))
                    .setDisabledMessage("Loyalty Card not available")
                    .setIcon(Icon.createWithResource(context, R.drawable.shortcut_loyaltycard))
                    .build();

            // Writes the same extra key again, replacing the loyalty-card id with the start-trip
            // id before the second shortcut is built.
            intent.putExtra(context.getString(R.string.shortcut_action), context.getString(R.string.shortcut_start_trip_id));

            ShortcutInfo startTripShort = new ShortcutInfo.Builder(context, context.getString(R.string.shortcut_start_trip_id))
                    .setIntent(intent)
                    .setShortLabel(context.getString(R.string.shortcut_start_trip))
                    .setLongLabel(context.getString(R.string.shortcut_start_trip))
                    .setDisabledMessage("Start trip failed")
                    .setIcon(Icon.createWithResource(context, R.drawable.shortcut_starttrip))
                    .build();

            // setDynamicShortcuts replaces any dynamic shortcuts already published, so it must run
            // before the conditional add below; in the reverse order the transaction history
            // shortcut would be wiped.
            shortcutManager.setDynamicShortcuts(Arrays.asList(checkoutShort, startTripShort));

            // Transaction history is published only for a registered wallet; otherwise the set
            // ends with the two shortcuts above.
            if (Preferences.isWalletRegistered(context)) {

                intent.putExtra(context.getString(R.string.shortcut_action), context.getString(R.string.shortcut_transaction_history_id));

                ShortcutInfo transactionHistShort = new ShortcutInfo.Builder(context, context.getString(R.string.shortcut_transaction_history_id))
                        .setIntent(intent)
                        .setShortLabel(context.getString(R.string.shortcut_transaction_history))
                        .setLongLabel(context.getString(R.string.shortcut_transaction_history))
                        .setDisabledMessage("Transaction History Unavailable")
                        .setIcon(Icon.createWithResource(context, R.drawable.shortcut_receipt))
                        .build();

                shortcutManager.addDynamicShortcuts(Arrays.asList(transactionHistShort));

            }


        } catch (NoSuchMethodError | Exception ex) {
            Logger.logError(TAG, NOT_SUPPORTED + ex.getMessage());
        }
    }

    public static boolean shortcutsNotSupported() {
        // Shortcut APIs exist from API level 25 (N_MR1). For example, a device on level 24 gets
        // true here, and every shortcut method then returns early.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1;
    }

    public static void addTransactionHistoryShortcut(Context context) {
        try {
            if (shortcutsNotSupported()) {
                Logger.logError(TAG, NOT_SUPPORTED);
                return;
            }

            // When Utility.isGL() is true, nothing is added and nothing is logged.
            if (!Utility.isGL()) {

                ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);

                Intent intent = new Intent(context.getApplicationContext(), ShortCutHandleActivity.class);
                intent.setAction(Intent.ACTION_VIEW);
                intent.putExtra(context.getString(R.string.shortcut_action), context.getString(R.string.shortcut_transaction_history_id));

                ShortcutInfo transactionHistShort = new ShortcutInfo.Builder(context, context.getString(R.string.shortcut_transaction_history_id))
                        .setIntent(intent)
                        .setShortLabel(context.getString(R.string.shortcut_transaction_history))
                        .setLongLabel(context.getString(R.string.shortcut_transaction_history))
                        .setDisabledMessage("Transaction History Unavailable")
                        .setIcon(Icon.createWithResource(context, R.drawable.shortcut_receipt))
                        .build();

                // addDynamicShortcuts keeps the existing dynamic shortcuts, so calling this after
                // createShortcut leaves the loyalty-card and start-trip entries in place.
                shortcutManager.addDynamicShortcuts(Arrays.asList(transactionHistShort));
            }

        } catch (NoSuchMethodError | Exception ex) {
            Logger.logError(TAG, NOT_SUPPORTED + ex.getMessage());
        }
    }

    /**
     * Returns true once the removal call runs without throwing, and false when shortcuts are
     * unsupported or the call fails. It does not report whether the id existed.
     */
    public static boolean removeShortCut(Context context, String id) {
        try {
            if (shortcutsNotSupported()) {
                Logger.logError(TAG, NOT_SUPPORTED);
                return false;
            }

            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);

            shortcutManager.removeDynamicShortcuts(Arrays.asList(id));

            return true;
        } catch (NoSuchMethodError | Exception ex) {
            Logger.logError(TAG, NOT_SUPPORTED + ex.getMessage());
            return false;
        }
    }

    /**
     * Dismisses any alert still held in iconDialog before creating a new one, so repeated calls
     * leave one dialog on screen. setCancelable(false) blocks dismissal by back press or outside
     * touch, and mHandler is passed straight to IconDialog.
     */
    public static void showShortcutTutorialAlert(Context context, Handler mHandler) {
        if (iconDialog != null) {
            iconDialog.dismiss();
        }
        iconDialog = new IconDialog(context, context.getString(R.string.shortcut_dialog_title), context.getString(R.string.shortcut_dialog_message), ResourcesCompat.getDrawable(context.getResources(), R.drawable.icon, null),
                context.getString(R.string.dialog_ok), null, true, false, mHandler);
        iconDialog.setCancelable(false);
        iconDialog.show();
    }

    /**
     * Private constructor, so only the static methods are used.
     */
    private ShortcutUtils() {

    }
}
