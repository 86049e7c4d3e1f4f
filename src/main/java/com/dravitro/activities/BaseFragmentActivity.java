/*
 * Base activity that configures a custom action bar view and records foreground state.
 * setUpCustomActionBar and setUpActionBarForOnlineReg switch the activity's action bar to show
 * only an inflated custom view and return it for the caller to wire up. They return null below
 * Honeycomb or when there is no action bar, so callers must check. onResume marks the app as in
 * the foreground and stamps the time in AppController; onPause clears the flag.
 */
package com.dravitro.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.dravitro.util.AppController;
import com.dravitro.util.AppSettings;
import com.dravitro.util.Logger;
import com.telrovan.mcscan.R;

public class BaseFragmentActivity extends Activity {
    private static final String TAG = BaseFragmentActivity.class.getSimpleName();

    public BaseFragmentActivity() {
        super();
    }

    public View setUpCustomActionBar(final Activity activity, Boolean isHomePage) {
        // The ActionBar API needs Honeycomb, so older devices get null and keep their window
        // without a title.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return null;
        }

        final ActionBar actionBar = activity.getActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);

            // Setting the options replaces the whole flag set with DISPLAY_SHOW_CUSTOM alone,
            // hiding title, logo and home-as-up.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(LAYOUT_INFLATER_SERVICE);
            // isHomePage picks between two layouts; it is unboxed here, so a null Boolean throws.
            View v = inflater.inflate(isHomePage ? R.layout.custom_actionbar_home : R.layout.custom_actionbar, null);
            // The caller gets the same inflated view back to find its children, such as the title
            // and back views.
            actionBar.setCustomView(v);
            return v;
        } else {
            return null;
        }
    }

    /**
     * Same steps as setUpCustomActionBar but always inflates the online registration layout.
     */
    public View setUpActionBarForOnlineReg(final Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return null;
        }

        final ActionBar actionBar = activity.getActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);

            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.custom_actionbar_online_reg, null);
            actionBar.setCustomView(v);
            return v;
        } else {
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is set, so subclasses must call
        // super.onCreate before setContentView.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
    }

    protected void onResume() {
        super.onResume();
        AppSettings.getInstance().setAppInForeground(true);
        // The timestamp is refreshed on each resume of any subclass.
        AppController.setLastTimeStamp(System.currentTimeMillis());

    }

    protected void onPause() {
        super.onPause();
        // Cleared on pause so the flag is false whenever no subclass screen is resumed.
        AppSettings.getInstance().setAppInForeground(false);
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Triggered on pressing back button of the device
     * */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Logger.logInfo(TAG, "onBackPressed");
    }


    /**
     * sets up the action bar for activity
     * 
     * @param title
     *            int The string resource id of the title of the action bar
     * @param displayBack
     *            boolean If true then the up button in action bar is displayed,
     *            else not displayed
     * @param iconResId
     *            int The resource id of icon of the activity to be displayed
     * */
    protected void setupActionBar(int title, boolean displayBack, int iconResId) {
        // Below Honeycomb, or with no action bar, this returns without changing anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return;
        }
        ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setTitle(title);
        actionBar.setDisplayHomeAsUpEnabled(displayBack);
        actionBar.setIcon(iconResId);

    }
}
