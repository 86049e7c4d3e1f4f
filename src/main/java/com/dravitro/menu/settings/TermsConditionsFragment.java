/*
 * Shows the terms and conditions as a web page inside a scroll view, with an agree button that
 * starts disabled and is enabled once the page finishes loading or the user scrolls to the bottom.
 * The launch source, stored by newInstance under "intentfrom" and read back in onCreate, decides
 * three things: whether the agree button is shown, which action bar is built, and which analytics
 * labels are sent. Tapping agree saves acceptance in AppSettings, then asks the host activity,
 * used as a RegistrationFragmentListener, for the next fragment and shows it. When Utility.isSS()
 * is true, terms text is also requested and arrives through onDataRead.
 */
package com.dravitro.menu.settings;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dravitro.activities.BaseFragmentActivity;
import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.interfaces.NewTCPopUpCallback;
import com.dravitro.interfaces.StringCallbackInterface;
import com.dravitro.registration.RegistrationFragmentListener;
import com.dravitro.util.AppSettings;
import com.dravitro.util.Logger;
import com.dravitro.util.ScrollViewExt;
import com.dravitro.util.ScrollViewListener;
import com.dravitro.util.TripStatus;
import com.dravitro.util.Utility;
import com.telrovan.mcscan.R;

import java.util.HashMap;
import java.util.Map;

public class TermsConditionsFragment extends Fragment implements StringCallbackInterface {

    private static final String TAG = TermsConditionsFragment.class.getSimpleName();

    private TextView termsHeader;
    private TextView termsText;
    private WebView webView;
    private Button agreeButton;
    private RegistrationFragmentListener registrationFragmentListener;
    /**
     * Launch source from the arguments. 1 hides the agree button, uses the settings action bar and
     * lets the home item finish the activity. 0 labels analytics as the app flow. Any other value
     * is treated like 0 for the action bar and like 1 for analytics.
     */
    private int intentSource;
    private Context context;


    public TermsConditionsFragment() {
        // Required empty public constructor
    }

    /**
     * Keeps the source in the argument bundle rather than a field, so it is restored when the
     * fragment is recreated.
     */
    public static final TermsConditionsFragment newInstance(int intentSource) {
        Bundle args = new Bundle();
        args.putInt("intentfrom", intentSource);
        TermsConditionsFragment fragment = new TermsConditionsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
        try {
            // Stays null if the host activity does not implement the listener, because the cast
            // failure is only logged.
            registrationFragmentListener = (RegistrationFragmentListener) getActivity();
        } catch (Exception e) {
            Logger.logError(TAG, "ERROR : " + e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 0 when the key is absent.
        intentSource = getArguments().getInt("intentfrom", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_terms_conditions, container, false);
        termsHeader = (TextView) view.findViewById(R.id.tc_banner);
        termsText = (TextView) view.findViewById(R.id.tc_textview);
        webView = (WebView) view.findViewById(R.id.webView);
        agreeButton = (Button) view.findViewById(R.id.tc_agree);

        // Greyed out until onPageFinished or the scroll listener enables it, so agreeing needs the
        // page loaded or the text scrolled through.
        agreeButton.setEnabled(false);
        agreeButton.setTextColor(getResources().getColor(R.color.btn_disabled_text));

        webView.setEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {

                // Runs on each finished page load and enables both the page and the agree button.
                webView.setEnabled(true);
                agreeButton.setEnabled(true);
                agreeButton.setTextColor(ContextCompat.getColor(context, android.R.color.white));
            }
        });
        webView.loadUrl(getString(R.string.terms_condition_url));


        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AXAAnalytics.logEvent("terms_and_conditions_agree", "yes", null);
                AppSettings.getInstance().setTermsAndConditions(context, true);
                // Delegates navigation to the host: it picks the fragment that follows this step,
                // and that fragment is then shown.
                int availableFragment = registrationFragmentListener.chooseFragmentAfter(4);
                registrationFragmentListener.showFragment(availableFragment);
            }
        });

        ScrollViewExt scrollView = (ScrollViewExt) view.findViewById(R.id.tc_scrollview);
        scrollView.setScrollViewListener(new ScrollViewListener() {
            @Override
            public void onScrollChanged(ScrollViewExt scrollView, int x, int y,
                                        int oldx, int oldy) {
                // We take the last child in the scrollview
                View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
                // Distance from the visible bottom to the last child's bottom. For example, a
                // child bottom of 2000, a height of 800 and a scrollY of 1200 gives 0, which
                // enables the button. A scrollY of 1000 gives 200, which does not.
                int distanceToEnd = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));

                // if diff is zero or less, then the bottom has been reached
                if (distanceToEnd <= 0) {
                    agreeButton.setEnabled(true);
                    agreeButton.setTextColor(ContextCompat.getColor(context, android.R.color.white));
                }
            }
        });

        // Settings path: the hidden agree button means acceptance cannot be changed from here.
        if (intentSource == 1) {
            setUpActionBars(false, getString(R.string.action_settings));
            agreeButton.setVisibility(View.GONE);
        }

        if (Utility.isSS()) {
            Utility.getNewScanItTC(context, "gl", this, NewTCPopUpCallback.PopupType.ScanITPopup);
        }

        if (getActivity().getActionBar() != null) {
            getActivity().getActionBar().show();
        }

        // Registration path: the title bar gets a visible back label that calls the activity's
        // back handling.
        if (intentSource != 1) {
            setUpActionBar();
        }

        if (intentSource == 0) {
            AXAAnalytics.uploadScreenshot("App Terms Screen");
        } else {
            AXAAnalytics.uploadScreenshot("Menu Terms Screen");
        }

        // Makes links in the terms text clickable instead of plain styled text.
        termsText.setMovementMethod(LinkMovementMethod.getInstance());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Placed in onResume, so the event is tagged again on each return to this screen.
        tagTermsConditions();
    }

    private void setUpActionBar() {
        final BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
        View view = activity.setUpCustomActionBar(getActivity(), false);
        ((TextView) view.findViewById(R.id.title)).setText(getString(R.string.registration_action_bar_title));
        ((TextView) view.findViewById(R.id.back)).setText(getString(R.string.back));
        view.findViewById(R.id.menu_icon).setVisibility(View.GONE);
        view.findViewById(R.id.tut_info_icon).setVisibility(View.GONE);


        view.findViewById(R.id.back).setVisibility(View.VISIBLE);

        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }

    /**
     * Returns early, without setting any title, when no bar view is returned or a back button was
     * requested; this fragment only passes false.
     */
    private void setUpActionBars(Boolean hasBackButton, String title) {
        final BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
        View view = activity.setUpCustomActionBar(getActivity(), hasBackButton);
        if (view == null || hasBackButton == true) {
            return;
        }

        ((TextView) view.findViewById(R.id.title)).setText(title);
        ((TextView) view.findViewById(R.id.back)).setText(getString(R.string.back));
        view.findViewById(R.id.menu_icon).setVisibility(View.GONE);
        view.findViewById(R.id.tut_info_icon).setVisibility(View.GONE);
        view.findViewById(R.id.done_button).setVisibility(View.GONE);


        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home item is always consumed. Only source 1 closes the activity, so for the other
        // sources it does nothing.
        if (id == android.R.id.home) {
            if (intentSource == 1) {
                registrationFragmentListener.finishActivity();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void tagTermsConditions() {
        Map<String, String> data = new HashMap<>();

        if (intentSource == 0) {
            data.put("from_more", "no");
        } else {
            data.put("from_more", "yes");
        }

        // Reported as "yes" only for the IN_TRIP status; every other status reports "no".
        if (AppSettings.getInstance().getTripStatus() == TripStatus.IN_TRIP) {
            data.put("in_trip", "yes");
        } else {
            data.put("in_trip", "no");
        }

        Utility.tagEvent("terms_and_conditions", data);
    }

    @Override
    public void onDataRead(String terms) {
        // Posts the update to the text view's message queue, so the HTML is applied on the UI
        // thread whichever thread delivers the callback.
        termsText.post(() -> Utility.setHtmlInTextView(termsText, terms));
    }
}
