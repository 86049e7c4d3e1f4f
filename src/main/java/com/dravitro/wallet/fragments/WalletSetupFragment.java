/*
 * Shows the first wallet setup choice: skip setup, create a new wallet, or use an existing one.
 * onCreateView sets the action bar, wires the three buttons, fills the locations message and asks
 * the activity to fetch its configurations. Each tap sets startedLoading, runs its branch in a
 * posted runnable and then calls resetLoading, which clears the flag a second later; onDestroyView
 * drops any runnable still pending.
 */
package com.dravitro.wallet.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.util.Logger;
import com.dravitro.util.Utility;
import com.dravitro.wallet.activities.WalletMainActivity;
import com.dravitro.wallet.utils.Preferences;
import com.telrovan.mcscan.R;

public class WalletSetupFragment extends Fragment implements View.OnClickListener
{

    public static final String TAG = WalletSetupFragment.class.getSimpleName();
    TextView txtSetupWallet;
    private TextView tvLocations;
    Button btnSkipStep, btnCreateNewWallet, btnHaveWallet;
    private WalletMainActivity activity;
    Handler handler;
    /**
     * Tap guard that is true from a tap until the delayed reset in resetLoading runs.
     */
    boolean startedLoading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        activity = (WalletMainActivity) getActivity();
        activity.setUpWalletActionBar(false, getString(R.string.wallet_title_setup), false);
        handler = new Handler();
        View v = inflater.inflate(R.layout.fragment_wallet_setup, null);
        initViews(v);
        // Cleared here as well, since a fragment whose view is recreated keeps its field values.
        startedLoading = false;
        setAvailableLocationsMessage();
        activity.getConfigurations();
        setFonts();


        AXAAnalytics.logEvent("wallet_setup", "wallet_setup_open", null);

        AXAAnalytics.uploadScreenshot(getActivity(), "Wallet Setup Screen");

        return v;
    }

    public void setFonts()
    {
        handler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    private void initViews(final View v)
    {
        txtSetupWallet = (TextView) v.findViewById(R.id.text_setup_wallet);
        tvLocations = (TextView)v.findViewById(R.id.tvLocations);
        btnSkipStep = (Button) v.findViewById(R.id.button_skip_step);
        btnHaveWallet = (Button) v.findViewById(R.id.button_have_wallet);
        btnCreateNewWallet = (Button) v.findViewById(R.id.button_create_new_wallet);

        btnSkipStep.setOnClickListener(this);
        btnCreateNewWallet.setOnClickListener(this);
        btnHaveWallet.setOnClickListener(this);
    }

    /**
     * Leaves the text alone when the view has not been found yet.
     */
    public void setAvailableLocationsMessage(){
        if(tvLocations==null){
            return;
        }
        tvLocations.setText(R.string.wallet_available_loc_message);
    }

    /**
     * Clears the guard after 1000 ms rather than at once, so taps during that second are ignored;
     * does nothing before onCreateView sets the handler.
     */
    public void resetLoading() {
        if (handler == null) {
            return;
        }
        handler.postDelayed( new Runnable() {
            @Override
            public void run() {
                startedLoading = false;
            }
        }, 1000);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(handler!=null){
            // Removes every pending runnable, including a queued click branch and the delayed
            // reset, so none runs against a destroyed view.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onClick(final View view)
    {
        if(startedLoading){
            Logger.logInfo(TAG,"Already Started Loading Set up... ");
            return;
        }

        startedLoading = true;

        // The branch runs on a later pass of the UI queue; the guard is already set, so a second
        // tap before then returns at once.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (view == btnSkipStep) {
                    activity.skipSetup();
                    resetLoading();
                } else if (view == btnCreateNewWallet) {
                    // Creating a wallet needs a network; without one the alert shows and the guard
                    // is released.
                    if (!Utility.isAnyNetworkConnected(activity))
                    {
                        activity.showAlert(getString(R.string.dialog_title_oops), getString(R.string.dialog_no_internet_message));
                        AXAAnalytics.logEvent("connection_error", "internet_connection_alert", null);
                        resetLoading();
                        return;
                    }
                    AXAAnalytics.logEvent("wallet_setup", "wallet_setup_create_new", null);
                    activity.loadFragment(1, true, null);
                    resetLoading();
                } else if (view == btnHaveWallet) {
                    String customerID = Preferences.getCustomerID(getActivity());
                    // A stored customer ID goes straight to the wallet; only when none is stored
                    // does the flow log the have-wallet event and load fragment 5.
                    if (customerID != null)
                    {
                        activity.goToWallet(customerID);
                        resetLoading();
                        return;
                    }
                    AXAAnalytics.logEvent("wallet_setup", "wallet_setup_have_wallet", null);
                    activity.loadFragment(5, true, null);
                    resetLoading();
                }
            }
        });
    }
}
