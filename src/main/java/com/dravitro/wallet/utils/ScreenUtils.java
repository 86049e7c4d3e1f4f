/*
 * Navigation and UI helpers for the wallet screens: they start wallet, home, transaction and
 * external activities, push fragments into the wallet_view_holder container, and build
 * WalletDialog alerts. The fragment helpers share one convention: the fragment's class name is
 * both its tag and its back-stack entry name, which lets fragmentAlreadyAdded block duplicates and
 * lets getCurrentFragment find the top fragment. openWallet reads the saved login tokens on a
 * worker thread and asks LoginRadius whether the access token is valid. On the main thread it then
 * picks which wallet screen to open and reports 0 or 1 to the caller's Handler. Several exit paths
 * compare AppSettings' wallet setup type with TYPE_INITIALSETUP to choose between going back to
 * HomeScreen and simply finishing.
 */
package com.dravitro.wallet.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dravitro.homescreen.HomeScreen;
import com.dravitro.transactions.TransactionsActivity;
import com.dravitro.util.AppSettings;
import com.dravitro.util.Logger;
import com.dravitro.wallet.WalletConstantValues;
import com.dravitro.wallet.activities.WalletMainActivity;
import com.dravitro.wallet.activities.WalletPaymentCardsActivity;
import com.dravitro.wallet.dialogs.WalletDialog;
import com.dravitro.wallet.fragments.WalletSecurityQuestionFragment;
import com.dravitro.wallet.loginradius.LoginRadius;
import com.dravitro.wallet.objects.LRLoginVO;
import com.loginradius.androidsdk.helper.ErrorResponse;
import com.telrovan.mcscan.R;

public class ScreenUtils {

    /**
     * Each dialog builder overwrites this field. The dialog callbacks act on the dialog they were
     * built with, not on this field.
     */
    private static WalletDialog walletDialog;
    public static final int SESSION_EXPIRED_OR_NULL_CALLBACK_IDENTIFIER = 20000;
    /**
     * Boolean extra on the WalletMainActivity intents started by openWallet. It is true when no
     * session token was found, and false only on the path where a session token exists but the
     * wallet is not open.
     */
    public static final String SESSION_KEY_EXPIRED_INTENT_KEY = "SESSION_TOKEN_EXPIRED";
    private static final String TAG  = "ScreenUtils";  // NOPMD
    /**
     * Values for openWallet's screenType. Only WALLET_SCREEN_TRANSACTIONS is ever compared, so any
     * other int, including WALLET_SCREEN_INITIAL, takes the non-transactions routing.
     */
    public static final int WALLET_SCREEN_INITIAL = 30000;
    public static final int WALLET_SCREEN_TRANSACTIONS = 30001;

    /**
     * Written on the worker thread in openWallet. The token callback reads that call's own copies,
     * not these fields. Reset to null at the start of each openWallet call.
     */
    private static String sessionToken;

    private static String accessToken;

    /**
     * Pushes a new WalletSecurityQuestionFragment onto the wallet container with isFromLogin
     * stored under the "IsFromLogin" argument. It returns null when the manager is null or a
     * fragment with this class-name tag already exists, so a second call while the first fragment
     * is present adds nothing.
     */
    public static WalletSecurityQuestionFragment openSecurityQuestionsFragment(FragmentManager fragmentManager,
                                                         boolean isFromLogin) {
        WalletSecurityQuestionFragment fragment = null;
        if (fragmentManager == null ){
            Logger.logError(TAG, "Fragment Manger or Fragment is NULL");
            return null;
        }

        String tag = WalletSecurityQuestionFragment.class.getName();
        if (tag == null || tag.isEmpty()) {
            Logger.logError(TAG, "Fragment Tag is Empty or Null, this should not happen.");
            return null;
        }

        if (ScreenUtils.fragmentAlreadyAdded(fragmentManager, tag)) {
            Logger.logError(TAG, "WalletSecurityQuestionFragment Already Added");
            return null;
        }

        fragment = new WalletSecurityQuestionFragment();
        Bundle args = new Bundle();
        args.putBoolean("IsFromLogin", isFromLogin);
        FragmentTransaction fragmentTransaction =
                fragmentManager.beginTransaction();
        fragment.setArguments(args);
        // The tag and the back-stack name are the same string; getCurrentFragment relies on this
        // to look the fragment up from the top back-stack entry.
        fragmentTransaction.add(R.id.wallet_view_holder, fragment, tag);
        fragmentTransaction.addToBackStack(tag);
        // commitAllowingStateLoss does not throw if the activity has already saved its state. The
        // transaction runs asynchronously, so the returned fragment may not be attached yet.
        fragmentTransaction.commitAllowingStateLoss();
        return fragment;
    }

    public static void openWalletCards(Context context) {
        Intent cards = new Intent(context, WalletPaymentCardsActivity.class);
        context.startActivity(cards);
    }

    /**
     * Decides which wallet screen to open for screenType. Reading the login data and starting the
     * token check happen on a new thread. The isValidToken callback Handler is bound to the main
     * looper, so all routing, startActivity calls and messages to the caller's handler happen on
     * the main thread. The caller's handler gets what 0 after a token error and what 1 otherwise.
     */
    public static void openWallet(final Activity activity, final int screenType,
                                  final Handler handler) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ScreenUtils.sessionToken = null;
                ScreenUtils.accessToken = null;
                // With no saved login object both tokens stay null, so isLoggedIn is false and the
                // null-session branches below are taken.
                LRLoginVO lrLoginVO = Preferences.getLRLoginData(activity);
                final String sessionToken = (lrLoginVO != null) ? lrLoginVO.getSessionToken() : null;
                final String accessToken = (lrLoginVO != null) ? lrLoginVO.getAccessToken() : null;
                if (lrLoginVO != null) {
                    ScreenUtils.sessionToken = sessionToken;
                    ScreenUtils.accessToken = accessToken;
                }
                // isLoggedIn needs both tokens. The branches below also test sessionToken alone,
                // so a session token without an access token is handled differently from having
                // neither.
                final boolean isLoggedIn = (sessionToken != null) &&
                        (accessToken != null);
                LoginRadius.instance().isValidToken(activity,accessToken,new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        // An ErrorResponse result opens WalletMainActivity directly: the
                        // transactions screen asks for TYPE_HISTORYPIN, and any other screen type
                        // asks for fragmentToShow 6.
                        if ((msg.obj instanceof ErrorResponse)) {
                            if (WALLET_SCREEN_TRANSACTIONS == screenType) {
                                Intent intent = new Intent(activity, WalletMainActivity.class);
                                intent.putExtra("type", WalletConstantValues.TYPE_HISTORYPIN);
                                activity.startActivity(intent);
                                handler.sendEmptyMessage(0);
                            } else {
                                Intent intent = new Intent(activity, WalletMainActivity.class);
                                intent.putExtra("fragmentToShow", 6);
                                activity.startActivity(intent);
                                handler.sendEmptyMessage(0);
                            }
                        } else {
                            // This 1 is queued before any routing starts, whereas the error branch
                            // sends its 0 only after startActivity.
                            handler.sendEmptyMessage(1);
                            if (WALLET_SCREEN_TRANSACTIONS == screenType) {
                                // For the transactions screen with the wallet open, a session
                                // token leads straight to TransactionsActivity. Without one,
                                // WalletMainActivity opens with TYPE_HISTORYPIN and the expired
                                // flag set.
                                if (Preferences.isWalletOpen()) {
                                    if (sessionToken == null) {
                                        Intent intent = new Intent(activity, WalletMainActivity.class);
                                        intent.putExtra("type", WalletConstantValues.TYPE_HISTORYPIN);
                                        intent.putExtra(SESSION_KEY_EXPIRED_INTENT_KEY, true);
                                        activity.startActivity(intent);
                                    } else {
                                        Intent transactions = new Intent(activity, TransactionsActivity.class);
                                        activity.startActivity(transactions);
                                    }
                                } else {
                                    // isWalletOpen is read again here rather than reusing the
                                    // result of the outer test.
                                    if (!Preferences.isWalletOpen()) {
                                        if (sessionToken == null) {
                                            // Inside the transactions branch screenType equals
                                            // WALLET_SCREEN_TRANSACTIONS, so msgType ends as
                                            // TYPE_HISTORYPIN.
                                            int msgType = 0;
                                            if(WALLET_SCREEN_TRANSACTIONS != screenType) {
                                                msgType = WalletConstantValues.TYPE_LOGINPASS;

                                            } else {

                                                msgType = WalletConstantValues.TYPE_HISTORYPIN;
                                            }
                                            Intent intent = new Intent(activity, WalletMainActivity.class);
                                            intent.putExtra("type",msgType);
                                            intent.putExtra(SESSION_KEY_EXPIRED_INTENT_KEY, true);
                                            activity.startActivity(intent);
                                        } else {
                                            // With a session token but the wallet closed, the PIN
                                            // screen opens with the expired flag false.
                                            Intent intent = new Intent(activity, WalletMainActivity.class);
                                            intent.putExtra("type", WalletConstantValues.TYPE_HISTORYPIN);
                                            intent.putExtra(SESSION_KEY_EXPIRED_INTENT_KEY, false);
                                            activity.startActivity(intent);
                                        }
                                    }
                                }
                            } else {
                                // For other screen types, when there is neither a full token pair
                                // nor a session token, the user is sent to TYPE_LOGINPASS with the
                                // expired flag true.
                                if ((!isLoggedIn)
                                        && sessionToken == null) {
                                    Intent intent = new Intent(activity, WalletMainActivity.class);
                                    intent.putExtra("type", WalletConstantValues.TYPE_LOGINPASS);
                                    intent.putExtra(SESSION_KEY_EXPIRED_INTENT_KEY, true);
                                    activity.startActivity(intent);
                                } else {
                                    // Reached when a session token exists but the access token is
                                    // null; WalletMainActivity then opens with fragmentToShow 0.
                                    if (!isLoggedIn) {
                                        Intent intent = new Intent(activity, WalletMainActivity.class);
                                        intent.putExtra("fragmentToShow", 0);
                                        activity.startActivity(intent);
                                    } else if ((isLoggedIn)
                                            && sessionToken == null) {
                                        Intent intent = new Intent(activity, WalletMainActivity.class);
                                        intent.putExtra("type", WalletConstantValues.TYPE_LOGINPASS);
                                        intent.putExtra(SESSION_KEY_EXPIRED_INTENT_KEY, true);
                                        activity.startActivity(intent);
                                    } else {
                                        // Both tokens are present from here on. An open wallet
                                        // goes to the payment cards activity; otherwise
                                        // WalletMainActivity opens with fragmentToShow 6.
                                        if ((isLoggedIn) && Preferences.isWalletOpen()) {
                                            ScreenUtils.openWalletCards(activity);
                                        } else if (isLoggedIn) {
                                            if (sessionToken == null) {
                                                int msgType = 0;
                                                if(WALLET_SCREEN_TRANSACTIONS != screenType) {
                                                    msgType = WalletConstantValues.TYPE_LOGINPASS;

                                                } else {

                                                    msgType = WalletConstantValues.TYPE_HISTORYPIN;
                                                }
                                                Intent intent = new Intent(activity, WalletMainActivity.class);
                                                intent.putExtra("type",msgType);
                                                intent.putExtra(SESSION_KEY_EXPIRED_INTENT_KEY, true);
                                                activity.startActivity(intent);
                                            } else {
                                                Intent intent = new Intent(activity, WalletMainActivity.class);
                                                intent.putExtra("fragmentToShow", 6);
                                                activity.startActivity(intent);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            }
        });
        // The thread is neither kept nor joined. openWallet returns at once, and its results
        // arrive only through the handler.
        thread.start();
    }

    /**
     * Leaves a wallet activity. Context must be an Activity because it is cast in order to finish
     * it. When the setup type is TYPE_INITIALSETUP, HomeScreen is started with CLEAR_TOP whatever
     * stackHomeActivity says.
     */
    public static void goBackHomeFromWallet(Context context, boolean stackHomeActivity) {
        boolean isBeaconDevice = AppSettings.getInstance().getWalletSetupType() == WalletConstantValues.TYPE_INITIALSETUP;
        if(isBeaconDevice) {
            Intent intent = new Intent(context, HomeScreen.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
            context.startActivity(intent);
            ((Activity)context).finish();
        } else {
            // CLEAR_TOP with SINGLE_TOP removes the activities above an existing HomeScreen and
            // hands the intent to that instance instead of recreating it. Without
            // stackHomeActivity the activity only finishes, and the previous activity in the stack
            // shows.
            if (stackHomeActivity) {
                Intent intent = new Intent(context, HomeScreen.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
                ((Activity) context).finish();
            } else {
                ((Activity) context).finish();
            }
        }
    }

    /**
     * Brings HomeScreen forward without finishing the caller. With the TYPE_INITIALSETUP setup
     * type, CLEAR_TOP removes the activities above an existing HomeScreen. Otherwise
     * REORDER_TO_FRONT moves an existing instance to the top and leaves the rest of the stack in
     * place.
     */
    public static void popToHomeScreen(Context context) {
        if(context == null) {
            return;
        }
        boolean isBeaconDevice = AppSettings.getInstance().getWalletSetupType() == WalletConstantValues.TYPE_INITIALSETUP;
        if(isBeaconDevice) {
            Intent intent = new Intent(context, HomeScreen.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, HomeScreen.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(intent);
        }
    }

    /**
     * Returns the fragment whose tag equals the name of the top back-stack entry, which matches
     * the tag-equals-name convention of this class. A null manager, an empty back stack, or a
     * fragment shown by replace without a back-stack entry gives null.
     */
    public static Fragment getCurrentFragment(FragmentManager fragmentManager) {
        if( fragmentManager == null || fragmentManager.getBackStackEntryCount() == 0) {
            return null;
        }
        return fragmentManager.findFragmentByTag(
                fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName());
    }

    /**
     * Shows fragmentToOpen in the wallet container with its class name as tag, so only one
     * instance of each fragment class can be present; a repeat request is logged and ignored.
     */
    public static void showFragment(FragmentManager fragmentManager, Fragment fragmentToOpen,
                                    boolean addToBackStack, Bundle args) {
        if( fragmentManager == null || fragmentToOpen == null) {
            Logger.logError(TAG, "Fragment Manger or Fragment is NULL");
            return;
        }

        String tag = fragmentToOpen.getClass().getName();
        if(tag == null) {
            Logger.logError(TAG, "Error Screen TAG, This should not happen");
            return;
        }

        if(fragmentAlreadyAdded(fragmentManager, tag)) {
            Logger.logError(TAG, "Fragment Already Added to Stack");
            return;
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Null args keep whatever arguments the fragment already has.
        if(args != null){
            fragmentToOpen.setArguments(args);
        }
        // Adding keeps the fragments underneath and records a back-stack entry that Back pops.
        // Replace removes the current fragments in the container and records no entry, so
        // getCurrentFragment will not see the new fragment.
        if(addToBackStack) {
            transaction.add(R.id.wallet_view_holder, fragmentToOpen, tag);
            transaction.addToBackStack(tag);
        } else {
            transaction.replace(R.id.wallet_view_holder, fragmentToOpen, tag);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * True when the manager holds a fragment under this tag. A null manager or a null tag is
     * logged and gives false.
     */
    public static boolean fragmentAlreadyAdded(FragmentManager fragmentManager, String tag) {
        boolean isAlreadyAdded = false;
        if (fragmentManager != null && tag != null) {
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if (fragment != null) {
                isAlreadyAdded = true;
            }
        } else {
            Logger.logError(TAG, "Some Input is NULL");
        }
        return isAlreadyAdded;
    }

    /**
     * Finishes the activity with RESULT_CANCELED and an empty data Intent, so the launcher's
     * onActivityResult sees a cancel with non-null data.
     */
    public static void sendCancelCallback(Activity activity) {
        activity.setResult(Activity.RESULT_CANCELED, new Intent());
        activity.finish();
    }

    /**
     * Two-button alert. The one-element array lets the callback reach the dialog, which is still
     * being constructed when the Handler is created. What 0 cancels and finishes the activity
     * behind context, so context must be an Activity; what 1 only dismisses the dialog.
     */
    public static WalletDialog neverMindAlert( final Context context) {
        final WalletDialog[] dialog = new WalletDialog[1];
        walletDialog = dialog[0] = new WalletDialog(
                context, null,
                context.getString(R.string.wallet_alert_pay_at_register, context.getString(R.string.scanit_express)),
                context.getString(R.string.dialog_ok),
                context.getString(R.string.wallet_alert_button_cancel),
                new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        if(msg.what == 0) {
                            ScreenUtils.sendCancelCallback((Activity)context);
                            return true;
                        } else if( (1 == msg.what)){
                            dialog[0].dismiss();
                            return false;
                        }
                        return false;
                    }
                }));
        return walletDialog;
    }

    /**
     * One-button alert. Any message dismisses it and then, depending on the wallet setup type,
     * either starts HomeScreen with CLEAR_TOP without finishing this activity, or finishes the
     * activity.
     */
    public static WalletDialog showConfigurationFailedAlert( final Activity activity) {
        final WalletDialog[] dialog = new WalletDialog[1];
        walletDialog = dialog[0] = new WalletDialog(
                activity, null,
                activity.getString(R.string.wallet_alert_conf_failed2),
                activity.getString(R.string.wallet_alert_button_OK),
                null,
                new Handler((new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        dialog[0].dismiss();
                        boolean isBeaconDevice = AppSettings.getInstance().getWalletSetupType() == WalletConstantValues.TYPE_INITIALSETUP;
                        if(isBeaconDevice) {
                            Intent intent = new Intent(activity, HomeScreen.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
                            activity.startActivity(intent);
                            return true;
                        } else {
                            activity.finish();
                            return true;
                        }
                    }
                })));
        return walletDialog;
    }

    public static void openWalletTransactionScreen(Activity activity) {
        Intent transactions = new Intent(activity, TransactionsActivity.class);
        activity.startActivity(transactions);
    }

    /**
     * Sets or clears FLAG_NOT_TOUCHABLE, which stops the window from receiving touch events. Each
     * disable needs a matching enable call, or the screen stays unresponsive.
     */
    public static void enableUserInteraction(final Activity ctx, boolean isInteractable) {
        if( ctx == null ) {
            Logger.logError(TAG, "No Activity to disable UI.");
            return;
        }
        if(ctx.getWindow() == null) {
            Logger.logError(TAG, "No Activity Window to enable/disable UI.");
            return;
        }
        if(isInteractable) {
            ctx.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            Logger.logInfo(TAG, "User Interaction Enabled.");
        } else {
            ctx.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            Logger.logInfo(TAG, "User Interaction Disabled.");
        }
    }

    public static void openWifiSettings(Context context) {
        if(context == null){
            Logger.logError(TAG, "Cannot open settings. Context is Null.");
            return;
        }
        Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
        context.startActivity(intent);
    }

    public static void openLinkInOutsideBrowser(Context context, String url) {
        if(url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            Logger.logError(TAG, " Invalid Url " + url);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }

}
