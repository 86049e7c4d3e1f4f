/*
 * Shows the contact settings screen: onCreate inflates the layout, configures a custom action bar
 * with a back control, makes the mobile-number text touchable, tags a "contact" analytics event
 * with the trip state and reports the screen to AXAAnalytics. When a touch on the number view
 * ends, onTouch reads the view's current text and passes it to the dialer through an ACTION_DIAL
 * intent.
 */
package com.dravitro.menu.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dravitro.activities.BaseFragmentActivity;
import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.util.AppSettings;
import com.dravitro.util.TripStatus;
import com.dravitro.util.Utility;
import com.telrovan.mcscan.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings screen listing contact details; tapping the mobile number opens the phone dialer.
 */
public class ContactSetting extends BaseFragmentActivity implements View.OnTouchListener {

    /**
     * This view is both the one onTouch checks for and the source of the dialed number, so
     * whatever text the layout gives it is what gets dialed.
     */
    private TextView contactMobileNumber;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_contacts);

        setUpActionBars(false, getString(R.string.action_settings));

        contactMobileNumber = (TextView) findViewById(R.id.contact_mobile_number);
        // This activity is the touch listener, so onTouch must tell this view apart from any
        // other. Clickable, so the view takes the whole touch and its ACTION_UP reaches onTouch.
        contactMobileNumber.setOnTouchListener(this);
        contactMobileNumber.setClickable(true);

        tagContactSetting();

        AXAAnalytics.uploadScreenshot("Menu Contact Screen");
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void tagContactSetting() {
        Map<String, String> params = new HashMap<String, String>();
        // in_trip is "yes" only for TripStatus.IN_TRIP, otherwise "no".
        if (AppSettings.getInstance().getTripStatus() == TripStatus.IN_TRIP)
            params.put("in_trip", "yes");
        else
            params.put("in_trip", "no");

        Utility.tagEvent("contact", params);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // An empty string means no dial. It stays empty for other views and for every action
        // except ACTION_UP, so one tap opens the dialer once rather than on both press and
        // release.
        String number = "";
        if (v == contactMobileNumber && event.getActionMasked() == MotionEvent.ACTION_UP)
            number = contactMobileNumber.getText().toString();

        if (!number.equals("")) {
            // ACTION_DIAL only opens the dialer with the number filled in; for example, text "555
            // 0100" gives the Uri "tel:555 0100". The user still has to place the call.
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse("tel:" + number));
            startActivity(callIntent);
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still runs
        // after this listener.
        return false;
    }


    private void setUpActionBars(Boolean is_home_screen, String title) {
        View customActionBar = setUpCustomActionBar(this, is_home_screen);
        if (customActionBar != null) {
            if (!is_home_screen) {
                TextView txtTitle = (TextView) customActionBar.findViewById(R.id.title);
                txtTitle.setText(title);
                ((TextView) customActionBar.findViewById(R.id.back)).setText(getString(R.string.back));
                customActionBar.findViewById(R.id.menu_icon).setVisibility(View.GONE);
                customActionBar.findViewById(R.id.tut_info_icon).setVisibility(View.GONE);
                customActionBar.findViewById(R.id.done_button).setVisibility(View.GONE);
                // In a lambda, super refers to this activity's superclass, so the back control
                // runs BaseFragmentActivity's onBackPressed.
                customActionBar.findViewById(R.id.back).setOnClickListener(v -> {
                    super.onBackPressed();
                });
            }
        }
    }
}
