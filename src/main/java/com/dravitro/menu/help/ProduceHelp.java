/*
 * Shows the produce help page in the shared help template: a title, a tip and an HTML-formatted
 * description, all set in the Roboto font loaded from assets. Each time the page is created it
 * sends a produce_help analytics event. The action bar's home button finishes the activity.
 */
package com.dravitro.menu.help;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import com.dravitro.activities.BaseActivity;
import com.dravitro.util.AppSettings;
import com.dravitro.util.TripStatus;
import com.dravitro.util.Utility;
import com.telrovan.mcscan.R;

import java.util.HashMap;
import java.util.Map;

public class ProduceHelp extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.help_template);

        setupActionBar(R.string.action_how_do_i, true, R.drawable.g_appicon);

        TextView banner = (TextView) findViewById(R.id.help_banner);

        TextView tip = (TextView) findViewById(R.id.help_tip);
        TextView description = (TextView) findViewById(R.id.help_description);

        Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/roboto_regular.ttf");

        banner.setTypeface(myTypeface);
        tip.setTypeface(myTypeface);
        description.setTypeface(myTypeface);

        banner.setText(getString(R.string.produce_title));
        tip.setText(getString(R.string.produce_message));
        // The description string is parsed as HTML, so its markup shows as styling rather than as
        // literal tags.
        description.setText(Html.fromHtml(getString(R.string.produce_description)));

        tagProduceHelp();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * To tag the tagProduceHelp event
     */

    private void tagProduceHelp() {
        final Map<String, String> eventData = new HashMap<>();

        // in_trip is yes only for IN_TRIP; every other status sends no.
        if (AppSettings.getInstance().getTripStatus() == TripStatus.IN_TRIP) {
            eventData.put("in_trip", "yes");
        } else {
            eventData.put("in_trip", "no");
        }

        Utility.tagEvent("produce_help", eventData);
    }
}
