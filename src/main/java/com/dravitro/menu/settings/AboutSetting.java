/*
 * Shows the app's About screen: onCreate inflates the layout, builds a custom action bar whose
 * back control returns to the previous screen, tags an "about" analytics event with the current
 * trip state, and fills the version label from the installed package's version name and code.
 * Which prefix and layout the version text uses depends on two Utility checks. If the package
 * lookup fails, a fixed message is shown instead. The screen is also reported to AXAAnalytics by
 * name.
 */
package com.dravitro.menu.settings;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dravitro.activities.BaseFragmentActivity;
import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.util.AppSettings;
import com.dravitro.util.Logger;
import com.dravitro.util.TripStatus;
import com.dravitro.util.Utility;
import com.telrovan.mcscan.R;

import java.util.HashMap;
import java.util.Map;

public class AboutSetting extends BaseFragmentActivity {
    private static final String TAG = "AboutSetting";

    private TextView aboutBanner;
    private TextView aboutLabel;
    private TextView aboutCopyrightLabel;
    private TextView version;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_about);
        // Passing false sends setUpActionBars into its non-home branch, which titles the bar with
        // the settings label.
        setUpActionBars(false, getString(R.string.action_settings));

        aboutBanner = (TextView) findViewById(R.id.about_banner);
        aboutLabel = (TextView) findViewById(R.id.about_label);
        aboutCopyrightLabel = (TextView) findViewById(R.id.about_copyright_label);
        tagAboutSetting();

        version = (TextView) findViewById(R.id.about_version);
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionVal;
            // A package name containing "debug" adds a "-debug" suffix, so versionName 2.3 becomes
            // "2.3-debug"; any other package shows versionName unchanged.
            if (pInfo.packageName.contains("debug"))
                versionVal = pInfo.versionName + "-debug";
            else
                versionVal = pInfo.versionName;

            // Take versionCode 45. With either Utility check true, the text is the
            // about_version_GIANT string, a space, "2.3-debug", then a new line with "Build: 45".
            // Otherwise it is the about_version string, a new line, then "2.3-debug (45)".
            if (Utility.isGHorMRorGC() || Utility.isSS()) {
                version.setText(getResources().getString(R.string.about_version_GIANT)
                        + " " + versionVal
                        + "\nBuild: " + pInfo.versionCode);
            } else
                version.setText(getResources().getString(R.string.about_version)
                        + "\n" + versionVal
                        + " (" + pInfo.versionCode + ")");
        } catch (PackageManager.NameNotFoundException e) {
            // On a failed lookup the error is logged and the label still gets text, so it is not
            // left blank.
            Logger.logError(TAG, "ERROR : " + e);
            version.setText("Unable to get app data");
        }

        AXAAnalytics.uploadScreenshot("Menu About Screen");

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        // The platform home/Up item closes this activity; any other item goes to the superclass.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void tagAboutSetting() {
        Map<String, String> params = new HashMap<String, String>();
        // in_trip is "yes" only when AppSettings reports TripStatus.IN_TRIP, otherwise "no". The
        // event is tagged once per onCreate.
        if (AppSettings.getInstance().getTripStatus() == TripStatus.IN_TRIP)
            params.put("in_trip", "yes");
        else
            params.put("in_trip", "no");

        Utility.tagEvent("about", params);
    }

    private void setUpActionBars(Boolean is_home_screen, String title) {
        View customActionBar = setUpCustomActionBar(this, is_home_screen);
        // setUpCustomActionBar may return null, and then nothing is configured. With
        // is_home_screen true, nothing beyond that call is done either.
        if (customActionBar != null) {
            if (!is_home_screen) {
                TextView txtTitle = (TextView) customActionBar.findViewById(R.id.title);
                txtTitle.setText(title);
                ((TextView) customActionBar.findViewById(R.id.back)).setText(getString(R.string.back));
                customActionBar.findViewById(R.id.menu_icon).setVisibility(View.GONE);
                customActionBar.findViewById(R.id.tut_info_icon).setVisibility(View.GONE);
                customActionBar.findViewById(R.id.done_button).setVisibility(View.GONE);
                // Inside this anonymous listener, plain super would refer to Object. The qualified
                // AboutSetting.super reaches BaseFragmentActivity's onBackPressed.
                customActionBar.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AboutSetting.super.onBackPressed();
                    }
                });
            }
        }
    }

}
