/*
 * Shows the privacy page in a WebView inside a fragment whose behaviour is set by an integer
 * source passed through newInstance. onCreate reads the source from the arguments. In onCreateView
 * it picks which custom action bar is built and which screen name goes to AXAAnalytics; in
 * onResume it sets an analytics parameter; in onOptionsItemSelected it decides whether Up finishes
 * the hosting activity. The host is cast to RegistrationFragmentListener in onAttach and to
 * BaseFragmentActivity when the bar is built.
 */
package com.dravitro.menu.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dravitro.activities.BaseFragmentActivity;
import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.registration.RegistrationFragmentListener;
import com.dravitro.util.AppSettings;
import com.dravitro.util.Logger;
import com.dravitro.util.TripStatus;
import com.dravitro.util.Utility;
import com.telrovan.mcscan.R;

import java.util.HashMap;
import java.util.Map;

public class PrivacyFragment extends Fragment {
    private static final String TAG = "PrivacyFragment";
    /**
     * Set in onAttach from the host. If the host does not implement the interface, the failed cast
     * is only logged and this stays null.
     */
    private RegistrationFragmentListener registrationFragmentListener;
    /**
     * Comes from the "intentfrom" argument. 1 selects the settings-titled bar and lets Up finish
     * the host. 0 marks the non-menu entry for analytics. Any other value gets the
     * registration-titled bar with the menu analytics values.
     */
    private int intentSource;

    private WebView webView;

    /**
     * Stores the source under "intentfrom" in the arguments, which onCreate reads back; for
     * example, newInstance(1) yields intentSource 1.
     */
    public static final PrivacyFragment newInstance(int from) {
        Bundle bundle = new Bundle();
        bundle.putInt("intentfrom", from);
        PrivacyFragment fragment = new PrivacyFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            registrationFragmentListener = (RegistrationFragmentListener) getActivity();
        } catch (Exception e) {
            Logger.logError(TAG, "ERROR : " + e);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        // A missing key yields 0, the same as newInstance(0).
        intentSource = bundle.getInt("intentfrom", 0);
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.settings_privacy, container, false);
        webView = (WebView) rootView.findViewById(R.id.webView);
        webView.setEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Enables the view once any page load in it finishes, including later navigations.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                webView.setEnabled(true);
            }
        });

        // The page address comes from the privacy_url string resource.
        webView.loadUrl(getString(R.string.privacy_url));


        // Source 1 gets the settings-titled bar here. Every other source gets the
        // registration-titled bar below, after the platform action bar is shown.
        if (intentSource == 1) {
            setUpActionBars(false, getString(R.string.action_settings));
        }

        if (getActivity().getActionBar() != null) {
            getActivity().getActionBar().show();//enable action bar
        }

        if (intentSource != 1)
            setUpActionBar();

        // Only source 0 reports as the app terms screen; every other value, 1 included, reports as
        // the menu terms screen.
        if (intentSource == 0)
            AXAAnalytics.uploadScreenshot("App Terms Screen");
        else
            AXAAnalytics.uploadScreenshot("Menu Terms Screen");

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tagged in onResume rather than onCreate, so the event fires again each time the fragment
        // comes back to the foreground.
        tagPrivacy();
    }

    /**
     * Builds the bar for sources other than 1, with the registration title and a back control that
     * calls the host's onBackPressed. Unlike setUpActionBars, it forces the back control visible
     * and leaves done_button as it is.
     */
    private void setUpActionBar() {
        final BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity) getActivity();

        View customActionBar = baseFragmentActivity.setUpCustomActionBar(getActivity(), false);
        TextView txtTitle = (TextView) customActionBar.findViewById(R.id.title);
        txtTitle.setText(getString(R.string.registration_action_bar_title));
        ((TextView) customActionBar.findViewById(R.id.back)).setText(getString(R.string.back));
        customActionBar.findViewById(R.id.menu_icon).setVisibility(View.GONE);
        customActionBar.findViewById(R.id.tut_info_icon).setVisibility(View.GONE);
        customActionBar.findViewById(R.id.back).setVisibility(View.VISIBLE);
        customActionBar.findViewById(R.id.back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        baseFragmentActivity.onBackPressed();
                    }
                }
        );
    }

    private void setUpActionBars(Boolean is_home_screen, String title) {
        // The listener below captures this host reference, so back always goes to the activity the
        // bar was built for.
        final BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity) getActivity();
        View customActionBar = baseFragmentActivity.setUpCustomActionBar(getActivity(), is_home_screen);
        if (customActionBar != null) {
            if (!is_home_screen) {
                TextView txtTitle = (TextView) customActionBar.findViewById(R.id.title);
                txtTitle.setText(title);
                ((TextView) customActionBar.findViewById(R.id.back)).setText(getString(R.string.back));
                customActionBar.findViewById(R.id.menu_icon).setVisibility(View.GONE);
                customActionBar.findViewById(R.id.tut_info_icon).setVisibility(View.GONE);
                customActionBar.findViewById(R.id.done_button).setVisibility(View.GONE);
                customActionBar.findViewById(R.id.back).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                baseFragmentActivity.onBackPressed();
                            }
                        }
                );
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up is always consumed here, but only source 1 finishes the host through the
            // listener; for other sources it does nothing.
            if (intentSource == 1) {
                registrationFragmentListener.finishActivity();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    private void tagPrivacy() {

        Map<String, String> params = new HashMap<String, String>();
        // from_more is "no" only for source 0, so source 1 sends "yes". in_trip is "yes" only for
        // TripStatus.IN_TRIP.
        if (intentSource == 0)
            params.put("from_more", "no");
        else
            params.put("from_more", "yes");


        if (AppSettings.getInstance().getTripStatus() == TripStatus.IN_TRIP)
            params.put("in_trip", "yes");
        else
            params.put("in_trip", "no");

        Utility.tagEvent("privacy", params);
    }
}
