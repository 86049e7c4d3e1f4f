package com.dravitro.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dravitro.util.AppController;
import com.dravitro.util.AppSettings;
import com.dravitro.util.Logger;
import com.telrovan.mcscan.R;

/**
 * Base activity that records foreground state and the last-resume timestamp in onResume and
 * onPause.
 */
public class BaseActivity extends Activity {
    private static final String TAG = BaseActivity.class.getSimpleName();
	TextView titleTV;

    public BaseActivity() {
        super();
    }

    /**
     * Does nothing until setUpCustomActionBar has set titleTV.
     */
    public void setCustomTitle(String title) {
        if(titleTV!=null)
        	titleTV.setText(title);
    }
    
    /**
     * Returns null below Honeycomb or when there is no action bar; in that case titleTV stays
     * unset and setCustomTitle has no effect.
     */
    public View setUpCustomActionBar(final Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return null;
        }

        final ActionBar actionBar = activity.getActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);

            // setDisplayOptions replaces every display flag with DISPLAY_SHOW_CUSTOM alone,
            // overriding the individual setters above.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.custom_actionbar, null);
            actionBar.setCustomView(v);
            titleTV = (TextView) v.findViewById(R.id.title);
            return v;
        } else {
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logInfo(TAG, "BaseActivity OnCreate");
    }

    protected void onResume() {
        super.onResume();
        AppSettings.getInstance().setAppInForeground(true);
        // Stored on every resume, so it reflects the most recent time any screen returned to the
        // foreground.
        AppController.setLastTimeStamp(System.currentTimeMillis());

    }

    @Override
    protected void onPause() {
        super.onPause();
        AppSettings.getInstance().setAppInForeground(false);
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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Make sure we're running on Honeycomb or higher to use ActionBar APIs
            ActionBar actionBar = getActionBar();
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(displayBack);
            actionBar.setIcon(iconResId);

        }
    }
}
