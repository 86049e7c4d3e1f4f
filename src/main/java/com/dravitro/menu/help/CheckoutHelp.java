/*
 * Shows the checkout help page in the shared help template, with the description followed by a
 * terms-and-conditions link. onCreate joins the two strings as HTML. setTextViewHTML then replaces
 * every URL span in the result with a clickable span, so each link opens the terms screen through
 * showTermsConditions instead of its own target. Opening the page also sends a checkout_help
 * analytics event tagged with whether a trip is in progress.
 */
package com.dravitro.menu.help;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dravitro.activities.BaseActivity;
import com.dravitro.registration.RegistrationActivity;
import com.dravitro.util.AppSettings;
import com.dravitro.util.Logger;
import com.dravitro.util.TripStatus;
import com.dravitro.util.Utility;
import com.telrovan.mcscan.R;

import java.util.HashMap;
import java.util.Map;

public class CheckoutHelp extends BaseActivity {

    private static final String TAG = CheckoutHelp.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.help_template);

        setupActionBar(R.string.action_how_do_i, true, R.drawable.g_appicon);

        TextView banner = (TextView) findViewById(R.id.help_banner);
        TextView tip = (TextView) findViewById(R.id.help_tip);
        TextView description = (TextView) findViewById(R.id.help_description);

        description.setMovementMethod(LinkMovementMethod.getInstance());

        Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/roboto_regular.ttf");

        banner.setTypeface(myTypeface);
        tip.setTypeface(myTypeface);
        description.setTypeface(myTypeface);

        banner.setText(getString(R.string.checkout_help_title));
        tip.setText(getString(R.string.checkout_help_message_one));

        // The two line breaks put the link in its own paragraph. The combined string is parsed by
        // Html.fromHtml and turned back into HTML by Html.toHtml before setTextViewHTML parses it
        // again.
        String text = getString(R.string.checkout_help_description) + "<br /><br />" +
                getString(R.string.checkout_help_terms_conditions_link);

        Spanned spanned = Html.fromHtml(text);

        setTextViewHTML(description, Html.toHtml(spanned));

        tagCheckoutHelp();

    }

    /**
     * Replaces one URLSpan with a ClickableSpan over the same start, end and flags. These values
     * are read before removal because a removed span no longer reports its position. The URL
     * itself is never used.
     */
    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);

        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (view != null) Logger.logInfo(TAG, "Just for Sonar : " + view.getAlpha());
                showTermsConditions();
            }
        };

        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    protected void setTextViewHTML(TextView text, String html) {
        Spanned spannedHTML = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(spannedHTML);
        // Collects the URL spans across the whole text; with no links, the loop does nothing and
        // the text shows as plain styled text.
        URLSpan[] urls = strBuilder.getSpans(0, spannedHTML.length(), URLSpan.class);
        for (URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }
        text.setText(strBuilder);
        text.setLinksClickable(true);
        // LinkMovementMethod is what passes taps to the ClickableSpans; without it, the link would
        // be drawn but would not respond.
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The action bar's home button closes this page.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void showTermsConditions() {
        // Uses the same extras, intentfrom 1 and fragmentToShow 4, as the menu's
        // terms-and-conditions entry.
        Intent intent = new Intent(CheckoutHelp.this, RegistrationActivity.class);
        intent.putExtra("intentfrom", 1);
        intent.putExtra("fragmentToShow", 4);
        startActivity(intent);
    }

    /**
     * To tag the tagCheckoutHelp event
     */

    private void tagCheckoutHelp() {
        final Map<String, String> eventData = new HashMap<>();

        // Every status other than IN_TRIP is reported as no.
        if (AppSettings.getInstance().getTripStatus() == TripStatus.IN_TRIP) {
            eventData.put("in_trip", "yes");
        } else {
            eventData.put("in_trip", "no");
        }

        Utility.tagEvent("checkout_help", eventData);
    }
}
