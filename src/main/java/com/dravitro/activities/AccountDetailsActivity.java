/*
 * Shows the user's card number, then fetches reward data and fills in year-to-date savings and
 * earned points. onCreate shows a progress dialog, hides the results area and starts
 * GetRewardsService with a Handler bound to this activity, so the reply arrives in handleMessage.
 * handleMessage dismisses the dialog and sorts the reply by its RewardPoints status code. Error
 * codes end in a dialog, and any other code fills both fields. Every outcome logs a
 * "my_account_rewards_callback" event with a map of status, code and message.
 */
package com.dravitro.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.objects.RewardPoints;
import com.dravitro.util.AppSettings;
import com.dravitro.util.GenericDialogs;
import com.dravitro.util.Logger;
import com.dravitro.util.Utility;
import com.dravitro.webservices.GetRewardsService;
import com.telrovan.mcscan.R;

import java.util.HashMap;
import java.util.Map;

public class AccountDetailsActivity extends BaseFragmentActivity implements Handler.Callback {
    /**
     * Bound in onCreate; savedDollars and earnedPoints are written only by handleMessage.
     */
    private TextView cardNumber, earnedPoints, savedDollars;
    private LinearLayout resultsLayout;
    /**
     * Tracks the open progress dialog so showPD, handleMessage and onDestroy can dismiss it.
     */
    private ProgressDialog progressDialog;
    private View customActionbarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account_details);
        setUpActionBars(false);

        // The dialog stays up until handleMessage runs or the activity is destroyed.
        showPD(getString(R.string.reward_points_prog_message));

        savedDollars = (TextView) findViewById(R.id.savedDollars);
        earnedPoints = (TextView) findViewById(R.id.earnedPoints);
        cardNumber = (TextView) findViewById(R.id.cardNumber);

        resultsLayout = (LinearLayout) findViewById(R.id.l2);
        // Stays hidden unless a reply reaches the step that fills both fields.
        resultsLayout.setVisibility(View.GONE);

        String newCardNumber = AppSettings.getInstance().getCustomerCredential(this);
        String oldCardNumber = AppSettings.getInstance().getSecondaryCredential(this);

        // The displayed number is picked before the check digit is removed, so it still shows the
        // full stored credential.
        String displayCardNumber = newCardNumber != null ? newCardNumber : oldCardNumber;
        cardNumber.setText(displayCardNumber);

        // Only the primary credential loses its check digit; the secondary one goes to the service
        // unchanged.
        newCardNumber = Utility.removeCheckDigit(this, newCardNumber);

        //invoke web service for rewards info...
        final GetRewardsService getRewardsService = new GetRewardsService(this,
                new Handler(this));
        getRewardsService.setParams(newCardNumber, oldCardNumber);
        getRewardsService.execute();

        //analytics
        AXAAnalytics.logEvent("my_account", "my_account_open", null);
    }

    private void showPD(String msg) {
        // Dismisses any earlier dialog first so two never stack.
        Utility.hidePD(progressDialog);
        progressDialog = Utility.showPD(AccountDetailsActivity.this, msg);
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog so it is not left attached to a destroyed window.
        Utility.hidePD(progressDialog);
        super.onDestroy();
    }

    private void setUpActionBars(Boolean isHomePage) {
        customActionbarView = setUpCustomActionBar(this, isHomePage);
        // Nothing else is set up when no custom bar exists (no action bar, or pre-Honeycomb), or
        // for the home layout.
        if (customActionbarView == null || isHomePage) {
            return;
        }

        TextView title = (TextView) customActionbarView.findViewById(R.id.title);
        title.setText("My Account");

        TextView backView = (TextView) customActionbarView.findViewById(R.id.back);
        backView.setText("Back");

        View menu = customActionbarView.findViewById(R.id.menu_icon);
        menu.setVisibility(View.GONE);

        View icon = customActionbarView.findViewById(R.id.tut_info_icon);
        icon.setVisibility(View.GONE);

        customActionbarView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Hides the progress dialog first, whatever the outcome.
        Utility.hidePD(progressDialog);
        Map<String, String> map = new HashMap<>();

        // A null message is treated as a server error.
        if (msg == null) {
            GenericDialogs.getInstance().showServerErrorDialog(AccountDetailsActivity.this, new Handler(this));
            //analytics
            map.put("service_status", "Failure");
            map.put("message", getString(R.string.unexpected_error));
            AXAAnalytics.logEvent("my_account", "my_account_rewards_callback", map);
            return false;
        }

        // With no payload, only the what code matters: 100 closes the screen, 1 shows the MDM
        // failure dialog, and other values do nothing.
        if (msg.obj == null) {
            if (msg.what == 100) {
                finish();
            } else if (msg.what == 1) {
                GenericDialogs.getInstance().showMDMFailureErrorDialog(AccountDetailsActivity.this, new Handler(this));
            }

            return false;
        } else if (msg.obj instanceof RewardPoints) {
            RewardPoints rewardPoints = (RewardPoints) msg.obj;
            // The status code decides the branch below; comparisons use contentEquals on its
            // string form, so "1" matches and "01" does not.
            String statusCode = rewardPoints.getStatusCode();
            Logger.logError("MDM status code", statusCode);

            if (statusCode == null) {
                GenericDialogs.getInstance().showServerErrorDialog(AccountDetailsActivity.this, new Handler(this));
                //analytics
                map.put("service_status", "Failure");
                map.put("message", getString(R.string.unexpected_error));
                AXAAnalytics.logEvent("my_account", "my_account_rewards_callback", map);
                return false;
            }
            //analytics
            map.put("service_status", "Success");
            // This map is reused for every event below, so a message put by the savings branch is
            // still present in the points event.
            map.put("code", statusCode);         //add error code for messages below

            // Codes "1" and "6" show a plain alert and stop before any field is filled.
            if (String.valueOf(1).contentEquals(statusCode) || String.valueOf(6).contentEquals(statusCode)) {
                //hide both rewards and saved dollars
                map.put("message", getString(R.string.cust_info_not_found));
                GenericDialogs.showAlertDialog(AccountDetailsActivity.this, null, getString(R.string.cust_info_not_found), false, true);
                AXAAnalytics.logEvent("my_account", "my_account_rewards_callback", map);
                return false;
            } else if ("PPL-01".contentEquals(statusCode)) {
                //MDM failure
                map.put("message", getString(R.string.cust_info_not_found));
                GenericDialogs.getInstance().showMDMFailureErrorDialog(AccountDetailsActivity.this, new Handler(this));
                AXAAnalytics.logEvent("my_account", "my_account_rewards_callback", map);
                return false;
            } else if ("PPL-02".contentEquals(statusCode) || String.valueOf(2).contentEquals(statusCode)
                    || String.valueOf(103).contentEquals(statusCode)) {
                //hide both rewards and saved dollars, show server error
                map.put("message", getString(R.string.cust_info_not_found));
                GenericDialogs.getInstance().showServerErrorDialog(AccountDetailsActivity.this, new Handler(this));
                AXAAnalytics.logEvent("my_account", "my_account_rewards_callback", map);
                return false;
            }

            String savings = rewardPoints.getYearToDateSavings();
            String ptsEarned = rewardPoints.getGasRewardPoints();

            String displaySavings = null, displayPtsEarned = null;

            // Savings show only when present and the code is neither "PPL-03" nor "7"; for example
            // "12.50" with code "0" becomes "$12.50".
            if (savings != null && !savings.isEmpty() && !"PPL-03".contentEquals(statusCode)
                    && !String.valueOf(7).contentEquals(statusCode)) {
                displaySavings = "$" + savings;
                AXAAnalytics.logEvent("my_account", "my_account_rewards_callback", map);
            } else {
                displaySavings = getString(R.string.savings_not_available);
                // The smaller size lets the longer fallback message fit where a number would go.
                savedDollars.setTextSize(16);
                map.put("message", getString(R.string.savings_not_available));
                AXAAnalytics.logEvent("my_account", "my_account_rewards_callback", map);
            }

            // Points show only when present and the code is neither "8" nor "PPL-04"; "340"
            // becomes "340 pts".
            if (ptsEarned != null && !ptsEarned.isEmpty() && !String.valueOf(8).contentEquals(statusCode)
                    && !"PPL-04".contentEquals(statusCode)) {
                displayPtsEarned = ptsEarned + " pts";
                AXAAnalytics.logEvent("my_account", "my_account_rewards_callback", map);
            } else {
                displayPtsEarned = getString(R.string.points_not_available);
                earnedPoints.setTextSize(16);
                map.put("message", getString(R.string.points_not_available));
                AXAAnalytics.logEvent("my_account", "my_account_rewards_callback", map);
            }

            savedDollars.setText(displaySavings);
            earnedPoints.setText(displayPtsEarned);
            // Reached after both branches above, so a reply here logs two events.
            resultsLayout.setVisibility(View.VISIBLE);
        }
        return false;
    }
}
