/*
 * Builds and runs the home screen's pop-up options menu as a titleless dialog. onCreateView
 * inflates the list and creates an empty item list wrapped in an adapter. onActivityCreated, which
 * runs after it, appends the entries, some only when wallet, registration or survey settings
 * allow, and then binds the adapter. A tap is routed by the item's id, which is the same string
 * resource used as its title, to start another activity, open the wallet through ScreenUtils, or
 * show a dialog. The host activity must be a HomeScreen, and setListener should be called first
 * because some dialogs pass their result on to that handler.
 */
package com.dravitro.menu;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dravitro.activities.AccountDetailsActivity;
import com.dravitro.activities.ServerOverrides;
import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.homescreen.HomeScreen;
import com.dravitro.listadapters.MenuListAdapter;
import com.dravitro.menu.settings.AboutSetting;
import com.dravitro.menu.settings.ContactSetting;
import com.dravitro.menu.settings.SurveySetting;
import com.dravitro.objects.MenuItem;
import com.dravitro.registration.RegistrationActivity;
import com.dravitro.util.AppSettings;
import com.dravitro.util.GenericDialogs;
import com.dravitro.util.Logger;
import com.dravitro.util.Utility;
import com.dravitro.wallet.WalletSettings;
import com.dravitro.wallet.utils.Preferences;
import com.dravitro.wallet.utils.ScreenUtils;
import com.velvatra.mcommerce.enums.MobilePaymentMode;
import com.telrovan.mcscan.R;

import java.util.ArrayList;

/**
 * Fragment handling homeescreen options menu
 * 
 * 
 */
public class MenuFragment extends DialogFragment {

    public static final String TAG = MenuFragment.class.getSimpleName();
    private ListView menuListView;
    private ImageView menuClose;
    private MenuListAdapter menuListAdapter;
    /**
     * Null until onCreateView runs, so addMenuItem can only be used after the view has been
     * created.
     */
    ArrayList<MenuItem> mData;
    private HomeScreen homeScreen;
    /**
     * Receives messages relayed from the dialogs shown for the offline account entry and for the
     * wallet entry when payment is not ready. It is used without a null check, so setListener must
     * have been called before either path runs.
     */
    private Handler handler;
    /**
     * Reused by the brand, terms and privacy entries to build their launch intents.
     */
    private Intent intent;

    public void setListener(Handler handler) {
        this.handler = handler;
    }

    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept for building intents and dialogs from the click listener; it is the host activity,
        // which is also cast to HomeScreen below.
        context = getActivity();
        View view = inflater.inflate(R.layout.menu_list, container, false);
        menuListView = (ListView) view.findViewById(R.id.menuListView);
        menuClose = (ImageView) view.findViewById(R.id.menu_close);
        menuClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
        // The adapter is created over this list while it is still empty; onActivityCreated fills
        // the list and only then attaches the adapter to the ListView.
        mData = new ArrayList<MenuItem>();
        menuListAdapter = new MenuListAdapter(context, mData);

        // Throws ClassCastException if any other activity hosts the fragment. The wallet and
        // transaction-history entries rely on this reference for the progress dialog.
        homeScreen = (HomeScreen) getActivity();
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // requestFeature must run before the dialog receives its content, which is why the title
        // is removed here rather than after onCreateView has supplied the view.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    /**
     * Appends one entry to mData, so the call order is the display order. itemId is later matched
     * in the click switch, and an id with no case there falls to default and does nothing when
     * tapped.
     */
    public void addMenuItem(String itemName, int itemId, int itemImageId,
                            int type) {
        MenuItem item = new MenuItem();
        item.setTitle(itemName);
        item.setItemId(itemId);
        item.setImageId(itemImageId);
        item.setType(type);
        mData.add(item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Each call passes the same string resource as both title and id, which is what lets the
        // click switch compare against R.string constants. The last argument is stored as the
        // item's type unchanged.
        addMenuItem(getString(R.string.menu_brand), R.string.menu_brand,
                R.drawable.m_card_icon, 6);
        addMenuItem(getString(R.string.menu_my_account), R.string.menu_my_account,
                R.drawable.m_card_icon, 7);

        // Read once and used for both the wallet decision and the transaction-history decision
        // below.
        MobilePaymentMode mobilePayementMode = WalletSettings.getInstance().getPaymentMode();

        // The wallet entry appears when wallet-from-home is set, or otherwise only when payment
        // mode is ON. Both branches add the identical item.
        if (AppSettings.getInstance().isWalletFromHome()) {
            addMenuItem(getString(R.string.menu_wallet),
                    R.string.menu_wallet,
                    R.drawable.m_wallet_icon, 22);
        } else {
            if (mobilePayementMode == MobilePaymentMode.ON) {
                addMenuItem(getString(R.string.menu_wallet),
                        R.string.menu_wallet,
                        R.drawable.m_wallet_icon, 22);
            }

        }

        addMenuItem(getString(R.string.menu_terms_nd_cond),
                R.string.menu_terms_nd_cond,
                R.drawable.m_terms_icon, 8);
        addMenuItem(getString(R.string.menu_privacy),
                R.string.menu_privacy,
                R.drawable.m_terms_icon, 13);
        if (AppSettings.getInstance().isMenuSurveyShowable(context)) {
            addMenuItem(getString(R.string.menu_survey),
                    R.string.menu_survey,
                    R.drawable.m_survey, 18);
        }
        addMenuItem(getString(R.string.menu_contacts),
                R.string.menu_contacts,
                R.drawable.m_contact_icon, 9);

        addMenuItem(getString(R.string.menu_about),
                R.string.menu_about, R.drawable.m_about_icon,
                11);
        addMenuItem(getString(R.string.menu_overrides),
                R.string.menu_overrides, R.drawable.m_about_icon, 12);

        /*********************Transaction History Option**************************/

        boolean isRegistered = Preferences.isWalletRegistered(getActivity());

        // Transaction history needs a registered wallet in both branches. With wallet-from-home
        // false, mode ON and registered true, the first test fails and the else branch adds it;
        // with registered false, neither branch adds it.
        if (AppSettings.getInstance().isWalletFromHome() && isRegistered) {

            addMenuItem(getString(R.string.transaction_history),
                    R.string.transaction_history,
                    R.drawable.m_transaction_icon, 15);

        } else {
            if (mobilePayementMode == MobilePaymentMode.ON && isRegistered) {
                addMenuItem(getString(R.string.transaction_history),
                        R.string.transaction_history,
                        R.drawable.m_transaction_icon, 15);
            }

        }
        menuListView.setAdapter(menuListAdapter);
        menuListView.setOnItemClickListener(onItemClickListener);

        // Check if no network connected.
        if (!Utility.isInternetConnected(context)
                && !AppSettings.getInstance().isWalletFromHome()) {
            // The in-store Wi-Fi warning is skipped when the wallet opens from home, even while
            // offline. The message includes the name Utility.getWifiName returns for the in-store
            // SSID string.
            Utility.showToastInCenter(context,
                    context.getString(R.string.dialog_store_wifi_error_message,
                            Utility.getWifiName(getString(R.string.in_store_ssid))));

            AXAAnalytics.logEvent("connection_error",
                    "instore_wifi_connection_alert", null);
        }
    }

    /**
     * Most branches dismiss the menu before launching the next screen. The overrides entry never
     * dismisses it. The wallet and transaction-history entries dismiss it only on an early error
     * or when the wallet call reports back.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapter, View v, int position,
                                long id) {
            switch (((MenuItem) menuListAdapter.getItem(position))
                    .getItemId()) {
                case R.string.menu_brand:
                    dismiss();
                    intent = new Intent(context,
                            RegistrationActivity.class);
                    intent.putExtra("intentfrom", 1);
                    intent.putExtra("fragmentToShow", 1);
                    // Launched for a result under request code 997, unlike the other entries,
                    // which use plain startActivity.
                    startActivityForResult(intent, 997);
                    AXAAnalytics.logEvent("menu_open", "menu_my_account", null);
                    break;
                case R.string.menu_my_account:
                    dismiss();
                    // When offline, the account screen is not opened; a dialog is shown instead,
                    // and its messages are forwarded to the listener handler.
                    if (Utility.isInternetConnected(context)) {
                        startActivity(new Intent(
                                context,
                                AccountDetailsActivity.class));
                        AXAAnalytics.logEvent("menu_open", "menu_card", null);
                    } else {
                        GenericDialogs
                                .getInstance()
                                .showScanItMobileDialog(
                                        context,
                                        new Handler(new Handler.Callback() {

                                            @Override
                                            public boolean handleMessage(
                                                    Message arg) {
                                                // Only obj is copied into a fresh Message, so what,
                                                // arg1 and arg2 from the dialog's message are not
                                                // passed on. Returning true marks the message as
                                                // handled.
                                                Message argMessage = new Message();
                                                argMessage.obj = arg.obj;
                                                handler.sendMessage(argMessage);
                                                return true;
                                            }
                                        }));
                    }
                    break;
                case R.string.menu_contacts:
                    dismiss();
                    startActivity(new Intent(context, ContactSetting.class));
                    break;
                case R.string.menu_terms_nd_cond:
                    dismiss();
                    intent = new Intent(context,
                            RegistrationActivity.class);
                    intent.putExtra("intentfrom", 1);
                    intent.putExtra("fragmentToShow", 4);
                    startActivity(intent);

                    break;
                case R.string.menu_privacy:
                    dismiss();
                    intent = new Intent(context,
                            RegistrationActivity.class);
                    intent.putExtra("intentfrom", 1);
                    intent.putExtra("fragmentToShow", 12);
                    startActivity(intent);
                    break;
                case R.string.menu_about:
                    dismiss();
                    startActivity(new Intent(context,
                            AboutSetting.class));
                    break;
                case R.string.menu_overrides:
                    // No dismiss here, so the menu dialog stays open behind the overrides screen.
                    startActivity(new Intent(context, ServerOverrides.class));
                    break;

                case R.string.menu_wallet:

                    // scanit on scanit off check.
                    if (!(Utility.isReadyForPayment())) {
                        dismiss();
                        GenericDialogs.getInstance().showScanItPaymentNotSupported(context, new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message arg) {
                                Message argMessage = new Message();
                                argMessage.obj = arg.obj;
                                handler.sendMessage(argMessage);
                                return true;
                            }
                        }));

                    } else {

                        // Checked only after payment readiness. When offline, an alert is shown
                        // and break leaves the switch before any progress dialog or wallet call.
                        boolean isnetworkConncted = Utility.isAnyNetworkConnected(getActivity());
                        if (!isnetworkConncted) {
                            dismiss();
                            GenericDialogs.showAlertDialog(getActivity(), getString(R.string.dialog_title_oops),
                                    getString(R.string.dialog_no_internet_message), false, false);

                            AXAAnalytics.logEvent("connection_error",
                                    "internet_connection_alert",
                                    null);
                            break;
                        }

                        // The progress dialog is shown before openWallet and hidden in its
                        // callback along with the menu, so it stays up until the wallet call
                        // reports back. The value 30000 is passed to ScreenUtils as given.
                        homeScreen.showProgressDialog(getString(R.string.please_wait_message), false);

                        ScreenUtils.openWallet(getActivity(), 30000, new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message arg0) {
                                homeScreen.dismissDialog();
                                dismiss();
                                return false;
                            }
                        }));

                        AXAAnalytics.logEvent("menu_open", "menu_wallet", null);
                    }
                    break;
                /**************************Transaction History Option***************************/
                case R.string.transaction_history:
                    // A locked click returns from onItemClick at once, leaving the menu open and
                    // showing no progress dialog.
                    if (Utility.isButtonClickLocked()) {
                        Logger.logDebug(TAG, "Button Double Tapped");
                        return;
                    }

                    homeScreen.showProgressDialog(getString(R.string.please_wait_message), false);

                    // Follows the same flow as the wallet entry but passes 30001 and skips the
                    // payment-readiness and network checks.
                    ScreenUtils.openWallet(getActivity(), 30001, new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message arg0) {
                            homeScreen.dismissDialog();
                            dismiss();
                            return false;
                        }
                    }));

                    AXAAnalytics.logEvent("menu_open", "menu_transaction_history", null);

                    break;
                case R.string.menu_survey:
                    dismiss();
                    startActivity(new Intent(context, SurveySetting.class));
                    break;
                default:
                    break;
            }
        }
    };

}
