/*
 * Runs a two-tab coupon screen, with an exclusive-savings list and a loaded-coupons list, and the
 * network flow that fills it. fetchCoupons picks an anonymous fetch or a per-user fetch from the
 * stored coupon login, and each service posts its result to its own Handler, whose callback checks
 * the payload type and updates the tabs, dialogs and the shared busy flags. A login runs login,
 * then profile, then coupons; the profile's card is checked against the scanned loyalty card
 * before the user id and service location are saved. A per-user fetch gets exclusive coupons
 * first, and that response starts the loaded-coupons fetch. Clipping an offer moves it from the
 * exclusive list to the loaded list, and an expired session falls back to an auto-login that
 * re-enters the profile step.
 */
package com.dravitro.homescreen;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.coupons.CouponDetails;
import com.dravitro.coupons.CouponsListScrollEvents;
import com.dravitro.coupons.LoginScreen;
import com.dravitro.coupons.ppd_ws.AnonymousCouponsService;
import com.dravitro.coupons.ppd_ws.CouponClipService;
import com.dravitro.coupons.ppd_ws.CouponsAutoLoginService;
import com.dravitro.coupons.ppd_ws.CouponsForUserService;
import com.dravitro.coupons.ppd_ws.CouponsLoginService;
import com.dravitro.coupons.ppd_ws.CouponsUserProfileService;
import com.dravitro.coupons.ppd_ws.GetCouponSessionIDService;
import com.dravitro.coupons.ppd_ws.models.AnonymousCouponsResponse;
import com.dravitro.coupons.ppd_ws.models.CouponUserInvalid;
import com.dravitro.coupons.ppd_ws.models.CouponUserSessionExpired;
import com.dravitro.coupons.ppd_ws.models.CouponUserUnAuthorizedResponse;
import com.dravitro.coupons.ppd_ws.models.CouponsCallFailedResponse;
import com.dravitro.coupons.ppd_ws.models.CouponsFailureNotFound;
import com.dravitro.coupons.ppd_ws.models.CouponsLoginResponse;
import com.dravitro.coupons.ppd_ws.models.CouponsSessionIDResponse;
import com.dravitro.coupons.ppd_ws.models.clip_coupon.ClipCouponResponse;
import com.dravitro.coupons.ppd_ws.models.profile.CouponUserProfileResponse;
import com.dravitro.coupons.ppd_ws.models.user_coupons.Coupon;
import com.dravitro.coupons.ppd_ws.models.user_coupons.UserCouponsResponse;
import com.dravitro.interfaces.CouponClickListener;
import com.dravitro.interfaces.UserRegistrationListener;
import com.dravitro.models.Offer;
import com.dravitro.util.GenericDialogs;
import com.dravitro.util.Logger;
import com.dravitro.util.Utility;
import com.dravitro.wallet.utils.Preferences;
import com.telrovan.mcscan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment is its own listener for several roles: the tab-button clicks, the Handler.Callback
 * for the server error dialog, coupon clicks from the tabs and the details view, LoginScreen
 * callbacks, and scroll-end events from both tabs.
 */
public class CouponsFragment extends Fragment implements View.OnClickListener, Handler.Callback, CouponClickListener, UserRegistrationListener, CouponsListScrollEvents {
    private static final String TAG = CouponsFragment.class.getSimpleName();

    private LoadedCouponsTab loadedCouponsTab;
    private ExclusiveSavingsTab exclusiveSavingsTab;
    private View view;
    private Button btnTabSavings;
    private Button btnTabLoadedCoupons;
    /**
     * Holds 1 for the exclusive savings tab and 2 for the loaded tab, as set by
     * switchToTab(Object). The anonymous failure path reads it to decide which tab gets the error.
     * The int overload of switchToTab uses a different scheme, 0 for exclusive and anything else
     * for loaded.
     */
    private int currentSelectedTab = 1;
    private TextView cartCount;
    private ImageView tab1Slider;
    private ImageView tab2Slider;
    private View dummyView1;
    private View dummyView2;

    /**
     * The list instances are kept and passed to the tabs' setList. They are refilled in place by
     * addLoadedCoupons and addExclusiveCoupons, or by the anonymous response, and are never
     * replaced by new lists.
     */
    private List<Offer> loadedOffers;
    private CouponDetails couponDetails;
    private Handler handler;
    /**
     * The offer the user last asked to clip. The clip response moves this offer between tabs, and
     * the profile handler clips it again after an auto-login when isGetCoupons is 2. It is only
     * overwritten when no clip is in flight.
     */
    private Offer lastLoadedOffer;
    /**
     * Set by loadToCard to allow a single clip request at a time. handleCouponClipResponse clears
     * it before anything else, so every clip outcome releases it.
     */
    private boolean loadingToCard;
    /**
     * Marks a login or coupon fetch as running. onResume checks it, together with the other two
     * flags, before it will clear stored coupon data on a card mismatch.
     */
    private boolean couponsLoading;
    /**
     * True while a fetch was started by a list reaching its end. Several error paths check it so
     * they keep the list already showing instead of clearing it.
     */
    private boolean loadingForScrollEvent;
    private ProgressDialog progressDialog;
    private AlertDialog alertDialog;
    /**
     * Set on every path that drops the user back to logged-out coupons. While it is true,
     * onListScrollEnded does no paging.
     */
    private boolean anonymousMode;
    private String couponLoginUserEmail;
    private String couponLoginUserPassword;
    /**
     * The raw Coupon lists from the latest per-user responses. When the loaded-coupons response
     * arrives, it is compared against the exclusive list kept from the response before it.
     */
    private List<Coupon> exclusiveCouponsFromSource;
    private List<Coupon> loadedCouponsFromSource;
    private List<Offer> exclusiveOffers;
    private LoginScreen loginScreen;
    /**
     * Filled from Preferences by the background read in onResume. The profile handler reads it
     * again if it is still null or blank when the comparison runs.
     */
    private String loyaltyCardNumber = null;
    /**
     * Tells the profile handler what to do after a successful login: 2 means retry clipping
     * lastLoadedOffer, any other value means refresh the coupons. It is set to 1 when a coupon
     * fetch hits an expired session and to 2 when a clip does. It goes back to 0 after the profile
     * step or a failed auto-login.
     */
    private int isGetCoupons = 0;

    public CouponsFragment() {
        Logger.logInfo(TAG, "CouponsFragment Initializer");
    }

    public CouponDetails getCouponDetails() {
        return couponDetails;
    }

    public int getCurrentSelectedTab() {
        return currentSelectedTab;
    }

    public void setCurrentSelectedTab(int currentSelectedTab) {
        this.currentSelectedTab = currentSelectedTab;
    }

    public Handler getHandler() {
        return handler;
    }

    public LoginScreen getLoginScreen() {
        return loginScreen;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.coupons_main_layout, container, false);
        initTabUI();
        return view;
    }

    /**
     * Setup order matters here. The shared handler and the lists must exist before the tabs are
     * built, and couponDetails must be built before LoadedCouponsTab, which takes it as an
     * argument. Both tabs must exist before switchToTab, which calls show and hide on each of
     * them.
     */
    private void initTabUI() {
        // Handler() with no arguments binds to the Looper of the thread running onCreateView.
        // Delayed fetches, login display and the onResume result are all posted to this handler.
        handler = new Handler();
        loadingToCard = false;
        couponsLoading = false;
        loadingForScrollEvent = false;
        exclusiveCouponsFromSource = new ArrayList<>();
        loadedCouponsFromSource = new ArrayList<>();

        btnTabSavings = (Button) view.findViewById(R.id.btn_tab_savings);
        btnTabLoadedCoupons = (Button) view.findViewById(R.id.btn_tab_loaded);
        btnTabSavings.setTypeface(regularfontText());
        btnTabLoadedCoupons.setTypeface(regularfontText());

        tab1Slider = (ImageView) view.findViewById(R.id.tab1_slider);
        tab2Slider = (ImageView) view.findViewById(R.id.tab2_slider);
        dummyView1 = view.findViewById(R.id.v1);
        dummyView2 = view.findViewById(R.id.v2);

        exclusiveOffers = new ArrayList<>();
        loadedOffers = new ArrayList<>();
        // The details view is created hidden and given a fixed id. onCouponListClick later shows
        // it through Utility and fills it with the tapped offer.
        couponDetails = new CouponDetails(getActivity(), this);
        couponDetails.setId(R.id.coupon_details_id);
        couponDetails.initializeLayout();
        couponDetails.setVisibility(View.GONE);

        // Tab Instances
        exclusiveSavingsTab = new ExclusiveSavingsTab(getActivity(), view, this, handler, this);
        // The fragment is passed twice, as owner and as listener, along with the same handler that
        // ExclusiveSavingsTab receives.
        loadedCouponsTab = new LoadedCouponsTab(getActivity(), view, this, couponDetails, handler, this);

        btnTabSavings.setOnClickListener(this);
        btnTabLoadedCoupons.setOnClickListener(this);

        cartCount = (TextView) view.findViewById(R.id.cart_count);

        // Starts on the exclusive savings tab. This also applies the selected font, colours and
        // slider to that tab.
        switchToTab(exclusiveSavingsTab);
        // The login screen is attached to the activity window and then hidden straight away. It
        // stays out of sight until openLogin shows it.
        initLoginScreen();
        AXAAnalytics.logEvent("coupons_reg", "coupon_screen_open", null);
    }

    /**
     * Builds the LoginScreen with this fragment as its listener, so startUserLogin and
     * closeBtnCallback come back here.
     */
    void initLoginScreen() {
        loginScreen = new LoginScreen(getActivity(), this);
        loginScreen.setId(R.id.coupons_login_screen_id);

        Utility.addLoginScreenWindow(loginScreen, getActivity());
        hideLogin();
    }

    /**
     * The card number and the match check are read on a worker thread. The result is applied
     * through handler.post so the field and Preferences are touched on the main thread.
     */
    @Override
    public void onResume() {
        super.onResume();
        new Thread(() -> {
            //check card number
            String cardNumber = Preferences.getScanItCredentials(getActivity());
            Logger.logDebug(TAG, "Card Number Initialized: " + cardNumber);
            boolean cardMatching = Preferences.isCredentialFromCouponsMatchingWithScanIt(getActivity(), cardNumber);
            handler.post(() -> {
                // The posted block can run after the activity has gone. In that case it returns
                // before touching the activity.
                if (Utility.isActivityClosedOrNotPresent(getActivity())) return;
                // The field is assigned whether or not the card matches. This lets the profile
                // check and the scroll check use the latest scanned card.
                loyaltyCardNumber = cardNumber;
                if (!cardMatching) {
                    // Stored coupon data is only cleared when no login, clip or page fetch is
                    // running. This keeps an in-flight flow from losing its user id halfway
                    // through.
                    if (!couponsLoading && !loadingToCard && !loadingForScrollEvent) {
                        Logger.logInfo(TAG, "Card Number Mismatch with Coupons, Clearing, switching to anonymous mode");
                        Preferences.clearCouponsData(getActivity());
                    }
                }
            });
        }).start();
    }

    /**
     * Any dialog already showing is hidden before the new one is created, so the field only ever
     * refers to one progress dialog.
     */
    public void showPD(String message) {
        Utility.hidePD(progressDialog);
        progressDialog = Utility.showPD(getActivity(), message);
    }

    /**
     * Resets both tabs to start index 0 and a count of 0, clears their lists, and drops the three
     * busy flags. anonymousMode and the offer lists are left as they are.
     */
    public void resetState() {
        if (null != exclusiveSavingsTab) {
            exclusiveSavingsTab.setNextStartIndexToFetch(0);
            exclusiveSavingsTab.setTotalCouponsLoaded(0);
            exclusiveSavingsTab.updateCouponNumberInUI();
            exclusiveSavingsTab.clearList();
        }

        if (null != loadedCouponsTab) {
            loadedCouponsTab.setNextStartIndexToFetch(0);
            loadedCouponsTab.setTotalCouponsLoaded(0);
            loadedCouponsTab.updateCouponNumberInUI();
            loadedCouponsTab.clearList();
        }

        this.loadingToCard = false;
        this.couponsLoading = false;
        this.loadingForScrollEvent = false;

        Logger.logInfo(TAG, "Resetting Old Coupons Tab State.");
    }

    /**
     * When a progress dialog is already up, its text is updated instead of opening a new one. This
     * lets the chained exclusive-then-loaded fetch run under a single dialog.
     */
    public void fetchCoupons(boolean isLoadedCoupons) {

        try {

            Logger.logInfo(TAG, "LoyaltyCardNumber/Phone Number: " + loyaltyCardNumber);
            // Show loading Operation
            if ((progressDialog != null) && (progressDialog.isShowing())) {
                Utility.updateProgress(progressDialog, getString(R.string.loading_coupons_message));
            } else {
                showPD(getString(R.string.loading_coupons_message));
            }

            // With no stored coupon login, leftover coupon data is wiped and the anonymous service
            // is used. Otherwise the per-user service runs for the requested tab.
            if (!Preferences.isUserLoggedInForCoupons(getActivity())) {

                Preferences.clearCouponsData(getActivity());
                anonymousMode = true;

                // Fetch Anonymous Coupons
                fetchAnonymousCoupons();
            } else {

                // Proceed to call coupons
                anonymousMode = false;
                getCouponsForUser(isLoadedCoupons);
            }


        } catch (Exception e) {
            // Any exception in this setup falls back to anonymous mode, clears coupon data and
            // hides the dialog. No retry is made.
            anonymousMode = true;
            Preferences.clearCouponsData(getActivity());
            Utility.hidePD(progressDialog);
        }

    }

    /**
     * Two dialog styles are chosen by Utility.isGL(). Only the first branch checks for an alert
     * that is already showing, so repeated failures cannot stack AlertDialogs in that branch.
     */
    private void showSignInAlert(String title, String msg, boolean cancellable) {
        if (Utility.isGL()) {

            if (alertDialog != null && alertDialog.isShowing()) {
                return;
            }

            // The negative button only dismisses the dialog and logs the event. The positive
            // button dismisses it and opens the login screen.
            alertDialog = new AlertDialog.Builder(getActivity())
                    .setTitle(title)
                    .setMessage(msg)
                    .setCancelable(cancellable)
                    .setNegativeButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            AXAAnalytics.logEvent("coupons", "coupons_sign_in_cancel_button_click", null);
                        }
                    })
                    .setPositiveButton(getString(R.string.sign_in), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            openLogin();
                            AXAAnalytics.logEvent("coupons", "coupons_sign_in_button_click", null);
                        }
                    }).create();
            alertDialog.show();
        } else {
            // The shared dialog helper reports the button through msg.what: 0 is the sign-in
            // button, which opens the login screen, and 1 is cancel, which is only logged.
            GenericDialogs.showTwoButtonAlertDialog(getActivity(), title, msg, getString(R.string.sign_in), getString(R.string.dialog_cancel), cancellable, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.what == 0) {
                        openLogin();
                        AXAAnalytics.logEvent("coupons", "coupons_sign_in_button_click", null);
                        return true;
                    } else if (1 == msg.what) {
                        AXAAnalytics.logEvent("coupons", "coupons_sign_in_cancel_button_click", null);
                    }
                    return false;
                }
            }));
        }
    }

    /**
     * Views are matched by identity. Any view that is neither cartCount nor btnTabSavings falls
     * through to the loaded-coupons tab.
     */
    @Override
    public void onClick(View view) {
        if (view == cartCount) {
            Utility.saveStringToPreferences(getActivity(), getString(R.string.accesstoken), getString(R.string.accesstoken));
            Utility.saveStringToPreferences(getActivity(), getString(R.string.refreshtoken), getString(R.string.refreshtoken));
            Utility.saveToPreferences(getActivity(), getString(R.string.isregistered), false);
        } else if (view == btnTabSavings) {
            AXAAnalytics.uploadScreenshot("Coupon List Screen");
            switchToTab(exclusiveSavingsTab);
        } else {
            switchToTab(loadedCouponsTab);
        }
    }

    /**
     * 0 selects exclusive savings; any other number selects the loaded tab.
     */
    void switchToTab(int tabNo) {
        switchToTab(((tabNo == 0) ? exclusiveSavingsTab : loadedCouponsTab));
    }

    /**
     * Dispatches on the runtime type of the tab object, and an object of any other type changes
     * nothing. Each branch sets the tab number, swaps the fonts, colours and spacer views, shows
     * one tab and hides the other, and moves the slider image to the selected tab.
     */
    void switchToTab(Object tabInstance) {
        if (tabInstance instanceof ExclusiveSavingsTab) {

            setCurrentSelectedTab(1);
            btnTabSavings.setTextColor(ContextCompat.getColor(getActivity(), R.color.offers_btnTabSavings_selected_text));
            btnTabSavings.setTypeface(boldfontText());
            btnTabLoadedCoupons.setTypeface(regularfontText());
            dummyView1.setVisibility(View.INVISIBLE);
            dummyView2.setVisibility(View.VISIBLE);
            btnTabSavings.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.offers_btnTabSavings_selected_background));

            exclusiveSavingsTab.show();
            loadedCouponsTab.hide();

            btnTabLoadedCoupons.setTextColor(fontColor());
            btnTabLoadedCoupons.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.grey_white));
            // The slider is set to GONE and then back to VISIBLE around the image change.
            tab1Slider.setVisibility(View.GONE);
            tab1Slider.setImageResource(R.drawable.coupons_tab_slider);
            tab1Slider.setBackgroundColor(Color.WHITE);
            tab1Slider.setVisibility(View.VISIBLE);
            tab2Slider.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.lit_grey0));
            // Both the resource and the drawable are cleared so the unselected slider shows only
            // its grey background.
            tab2Slider.setImageResource(0);
            tab2Slider.setImageDrawable(null);

            Utility.tagEvent("coupons", "coupon_views", "exclusive_savings_view");
        } else if (tabInstance instanceof LoadedCouponsTab) {

            setCurrentSelectedTab(2);

            dummyView1.setVisibility(View.VISIBLE);
            dummyView2.setVisibility(View.INVISIBLE);

            btnTabLoadedCoupons.setTextColor(ContextCompat.getColor(getActivity(), R.color.offers_btnTabSavings_selected_text));
            btnTabLoadedCoupons.setTypeface(boldfontText());
            btnTabSavings.setTypeface(regularfontText());
            btnTabLoadedCoupons.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.offers_btnTabSavings_selected_background));
            btnTabSavings.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.grey_white));
            btnTabSavings.setTextColor(fontColor());
            loadedCouponsTab.show();
            exclusiveSavingsTab.hide();

            // The exclusive slider is hidden and emptied before the loaded slider gets the white
            // background and slider image.
            tab1Slider.setVisibility(View.GONE);
            tab1Slider.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.lit_grey0));
            tab1Slider.setImageResource(0);
            tab1Slider.setImageDrawable(null);

            tab2Slider.setVisibility(View.VISIBLE);
            tab2Slider.setBackgroundColor(Color.WHITE);
            tab2Slider.setImageResource(R.drawable.coupons_tab_slider);

            Utility.tagEvent("coupons", "coupon_views", "loaded_coupons_view");
            AXAAnalytics.uploadScreenshot("Loaded Coupon List Screen");
        }

    }

    /**
     * Passed as the callback for the server error dialog in the anonymous failure path. It only
     * hides the progress dialog and returns false.
     */
    @Override
    public boolean handleMessage(Message msg) {
        Utility.hidePD(progressDialog);
        return false;
    }

    /**
     * Posted to the shared handler, so it runs on the main thread after the current work, such as
     * a dialog dismiss, has finished.
     */
    void openLogin() {
        handler.post(() -> {
            if (loginScreen == null) return;

            // The login screen is only reset and shown when it is hidden. clearFields runs first
            // so stale input does not reappear, and bringToFront keeps it above the coupon lists.
            if (loginScreen.amIHidden()) {
                loginScreen.clearFields();
                loginScreen.showMe();
                loginScreen.bringToFront();
                AXAAnalytics.uploadScreenshot("Coupons Login Screen");
            }
        });
    }

    /**
     * The null check covers calls made before initLoginScreen has created the screen.
     */
    void hideLogin() {
        if (loginScreen == null) return;
        loginScreen.hideMe();
    }

    /**
     * A null offer is ignored. The details window is attached before its load button is enabled
     * and its data is set.
     */
    @Override
    public void onCouponListClick(Offer offer) {
        if (null != offer) {
            Utility.showCouponDetailsWindow(couponDetails, getActivity());
            couponDetails.enableLoadButton();
            couponDetails.setData(offer);
            AXAAnalytics.uploadScreenshot("Coupon Detail Screen");
        }
    }

    /**
     * The network check comes first, so an offline tap never reaches the login or clip logic. A
     * logged-out user gets a sign-in alert that cannot be cancelled.
     */
    @Override
    public void onLoadToCardClick(Offer offer) {
        if (!Utility.isAnyNetworkConnected(getActivity())) {
            GenericDialogs.showAlertDialog(getActivity(), getActivity().getResources().getString(R.string.dialog_title_oops),
                    getActivity().getResources().getString(R.string.dialog_no_internet_message), false, false);
            AXAAnalytics.logEvent("connection_error", "internet_connection_alert", null);
            return;
        }

        if (!Preferences.isUserLoggedInForCoupons(getActivity())) {

            Logger.logInfo(TAG, "onLoadToCardClick, User Not Logged In");
            showSignInAlert(getString(R.string.sign_in_title), getString(R.string.sign_in_msg), false);
            AXAAnalytics.logEvent("coupons", "coupons_not_signed_in", null);

        } else {

            Logger.logInfo(TAG, "onLoadToCardClick, User Logged In");

            // lastLoadedOffer is only replaced when no clip is in flight. A second tap therefore
            // cannot redirect the pending clip result, and loadToCard then rejects that tap.
            if (!loadingToCard) {
                lastLoadedOffer = offer;
            }
            loadToCard(offer);
        }
    }

    /**
     * Only one clip request runs at a time. It sends the stored coupon user id and the offer id to
     * CouponClipService, which reports back to couponClipHandler.
     */
    private void loadToCard(Offer offer) {
        if (loadingToCard) {
            Logger.logError(TAG, "Loading to card running.");
            return;
        } else {
            loadingToCard = true;
        }

        Logger.logInfo(TAG, "Clipping Coupon: " + offer.getId());
        showPD(getString(R.string.Loading_coupon_to_card));
        long userID = Preferences.getUserIDForCoupons(getActivity());
        new CouponClipService(getActivity(), userID, offer.getId(), couponClipHandler).execute();
        Utility.tagEvent("coupons", "coupon_actions", "load_to_card");
    }

    /**
     * Keeps the entered email and password in fields for proceedByLoggingIn and starts the login
     * call directly. The session-id step is not used on this path.
     */
    @Override
    public void startUserLogin(String email, String password) {
        couponsLoading = true;
        showPD(getString(R.string.logging_in));
        this.couponLoginUserEmail = email;
        this.couponLoginUserPassword = password;
        Log.d(TAG, "startUserLogin: getCouponSessionID()");
        couponsLoading = true;

        // Proceed by logging in
        proceedByLoggingIn();
    }

    /**
     * Closing the login screen always clears stored coupon data and returns to anonymous mode,
     * whatever obj holds.
     */
    @Override
    public void closeBtnCallback(Object obj) {
        if (obj == null) {
            Logger.logInfo(TAG, "No Info back from Login Close Btn");
        }
        Preferences.clearCouponsData(getActivity());
        anonymousMode = true;
    }

    //============= Network Interactions =================
    void fetchAnonymousCoupons() {
        AXAAnalytics.logEvent("coupons", "coupon_fetch_anonymous", null);
        Logger.logInfo(TAG, "Loading Anonymous Coupons...");
        new AnonymousCouponsService(getActivity(), anonymousCouponsHandler).execute();
    }

    /**
     * Chains session id, then login, then coupons: couponsSessionIDHandler calls
     * proceedByLoggingIn when a non-blank session id comes back.
     */
    void getCouponSessionID() {
        // Coupons Session Service, whose return will trigger the login, which then will trigger the coupons call
        new GetCouponSessionIDService(getActivity(), couponsSessionIDHandler).execute();
    }

    /**
     * Uses the email and password stored by startUserLogin. The result goes to
     * couponUserLoginHandler, which moves on to the profile call.
     */
    void proceedByLoggingIn() {
        CouponsLoginService couponsLoginService = new CouponsLoginService(getActivity(),
                couponLoginUserEmail, couponLoginUserPassword, true, couponUserLoginHandler);
        couponsLoginService.execute();
    }

    /**
     * The profile result goes to couponsUserProfileCallbackHandler. That handler validates the
     * profile, saves the credentials and starts the coupon fetch or a clip retry.
     */
    void proceedToGetUserProfile(String userID) {
        new CouponsUserProfileService(getActivity(), couponsUserProfileCallbackHandler, userID).execute();
    }

    /**
     * Every page request starts at offset 0 and asks for the tab's next start index plus one
     * threshold, so the whole list is fetched again each time, one threshold larger. For example,
     * with a next index of 20 and a threshold of 20, the call asks for 40 coupons from 0.
     */
    void getCouponsForUser(boolean isLoadedCoupons) {
        int totalCouponsToLoad = 0;
        if (isLoadedCoupons) {
            totalCouponsToLoad += loadedCouponsTab.getNextStartIndexToFetch() + LoadedCouponsTab.LIST_THRESHOLD;
        } else {
            totalCouponsToLoad += exclusiveSavingsTab.getNextStartIndexToFetch() + ExclusiveSavingsTab.LIST_THRESHOLD;
        }

        Logger.logInfo(TAG, "Loaded Coupons: " + isLoadedCoupons + "totalCouponsToLoad: " + totalCouponsToLoad + ", Current Tab: " + currentSelectedTab);
        couponsLoading = true;
        long userID = Preferences.getUserIDForCoupons(getActivity());
        long serviceLocation = Preferences.getServiceLocationIDFromCouponsLogin(getActivity());
        Logger.logInfo(TAG, "Getting Coupons for LoggedIn user: " + userID + ", serviceLoc: " + serviceLocation + ", Loaded: " + isLoadedCoupons);

        // The isLoadedCoupons flag travels with the request and comes back as msg.arg1, where 1
        // marks a loaded-coupons response in handleUserCouponsResponse.
        CouponsForUserService couponsForUserService = new CouponsForUserService(getActivity(),
                userID, serviceLocation, 0, totalCouponsToLoad, true, isLoadedCoupons, couponsForUserHandler);
        couponsForUserService.execute();
    }

    /**
     * Returning true marks the message as handled; the plain Handler has no handleMessage override
     * of its own to skip.
     */
    Handler anonymousCouponsHandler = new Handler(msg -> {
        handleAnonymousCouponsResponse(msg);
        return true;
    });

    /**
     * Checks run in a fixed order: lifecycle, then network, then null, then payload type. If the
     * activity is gone, or the fragment is hidden or being removed, clearAllHandlers drops queued
     * results and resets the flags before anything touches the UI.
     */
    void handleAnonymousCouponsResponse(Message msg) {

        if (Utility.isActivityClosedOrNotPresent(getActivity())) {
            clearAllHandlers();
            return;
        } else if (!isVisible() || isRemoving()) {
            clearAllHandlers();
            return;
        }


        if (!Utility.isAnyNetworkConnected(getActivity())) {
            GenericDialogs.showAlertDialog(getActivity(), getString(R.string.dialog_title_oops),
                    getActivity().getResources().getString(R.string.dialog_no_internet_message), false, false);
            AXAAnalytics.logEvent("connection_error", "internet_connection_alert", null);
            Utility.hidePD(progressDialog);
            // error out
            errorCouponsStateUI();
            return;
        }

        // A null message or a null payload counts as an unknown failure. Both tabs are switched to
        // their error state.
        if ((msg == null) || (msg.obj == null)) {
            GenericDialogs.showAlertDialog(getActivity(), null,
                    getActivity().getResources().getString(R.string.wallet_error_unknown), false, false);
            Utility.hidePD(progressDialog);
            // error out
            errorCouponsStateUI();
            AXAAnalytics.logEvent("coupons", "coupon_fetch_anonymous_fail", null);
            return;
        }

        if (msg.obj instanceof AnonymousCouponsResponse) {

            // what == 1 marks a failed anonymous call even though the payload has the response
            // type.
            if (msg.what == 1) {
                AXAAnalytics.logEvent("coupons", "coupon_fetch_anonymous_fail", null);
                AXAAnalytics.logEvent("coupons", "coupon_fetch_anonymous_fail_response", Utility.getAnalyticsHashMap(msg.what, Utility.objectToString(msg.obj)));

                // While the login screen is up, only a server error dialog is shown. Its callback
                // is this fragment's handleMessage, which hides the progress dialog, and the tabs
                // are left untouched.
                if (loginScreen != null && loginScreen.getVisibility() == View.VISIBLE) {

                    // Do Not follow through if Login screen is open.
                    GenericDialogs.getInstance().showServerErrorDialog(getActivity(), new Handler(this));
                    Utility.hidePD(progressDialog);
                    return;
                }

                // Only the tab currently selected gets the error. The exclusive tab also has its
                // count reset to 0, while the loaded tab keeps its count.
                if (getCurrentSelectedTab() == 1) {
                    exclusiveSavingsTab.clearList();
                    exclusiveSavingsTab.setTotalCouponsLoaded(0);
                    exclusiveSavingsTab.updateCouponNumberInUI();
                    exclusiveSavingsTab.showErrorMessage(getString(R.string.coupons_error_message));
                } else {
                    loadedCouponsTab.clearList();
                    loadedCouponsTab.showErrorMessage(getString(R.string.no_coupons_loaded_message));
                }

                GenericDialogs.showAlertDialog(getActivity(), getActivity().getString(R.string.coupon_unavailable_title),
                        getActivity().getString(R.string.coupon_unavailable_msg), false, false);
                Utility.hidePD(progressDialog);

            } else {


                Logger.logInfo(TAG, "response for AnonymousCouponsResponse is received");
                // On success the login screen is hidden and HomeScreen's info animation timers
                // restart. The casts require the host activity to be HomeScreen.
                AnonymousCouponsResponse response = (AnonymousCouponsResponse) msg.obj;
                AXAAnalytics.logEvent("coupons", "coupon_fetch_anonymous_success", null);
                hideLogin();
                ((HomeScreen) getActivity()).stopInfoAnimHandler();
                ((HomeScreen) getActivity()).startInfoAnimTimeoutHandler();

                // A null or empty offer list keeps whatever the tabs already show. Only the
                // progress dialog is hidden further down.
                if ((response.getOffers() == null) || (response.getOffers().isEmpty())) {
                    //don't clear anything of previous list
                }else{
                    Logger.logInfo("TAG", "Coupons fragment resolving coupons from anonymous coupons call");
                    // Every anonymous offer goes to the exclusive list. The loaded list stays
                    // empty, because nothing is clipped without a login.
                    exclusiveOffers.clear();
                    loadedOffers.clear();
                    List<Offer> offers = response.getOffers();
                    if (offers == null) {
                        exclusiveSavingsTab.showErrorMessage(getString(R.string.coupons_error_message));
                        loadedCouponsTab.showErrorMessage(getString(R.string.no_coupons_loaded_message));
                        GenericDialogs.showAlertDialog(getActivity(), getActivity().getString(R.string.coupon_unavailable_title),
                                getActivity().getString(R.string.coupon_unavailable_msg), false, false);
                        Utility.hidePD(progressDialog);
                        return;
                    }

                    if (offers.isEmpty()) {
                        exclusiveSavingsTab.showErrorMessage(getString(R.string.coupons_error_message));
                        loadedCouponsTab.showErrorMessage(getString(R.string.no_coupons_loaded_message));
                        GenericDialogs.showAlertDialog(getActivity(), getActivity().getString(R.string.coupon_unavailable_title),
                                getActivity().getString(R.string.coupon_unavailable_msg), false, false);
                        Utility.hidePD(progressDialog);
                        return;
                    }

                    // Process Coupons
                    exclusiveOffers.addAll(offers);

                    if (exclusiveOffers.isEmpty()) {
                        exclusiveSavingsTab.showErrorMessage(getString(R.string.coupons_error_message));
                    }

                    // loadedOffers was cleared above and nothing is added to it on this path, so
                    // the loaded tab always shows its no-coupons message here.
                    if (loadedOffers.isEmpty()) {
                        loadedCouponsTab.showErrorMessage(getString(R.string.no_coupons_loaded_message));
                    }

                    Logger.logInfo(TAG, "Exclusive Offers Coupons : " + exclusiveOffers.size());

                    // Updated List to Show
                    exclusiveSavingsTab.setList(exclusiveOffers);
                    loadedCouponsTab.setList(loadedOffers);
                    // The anonymous response has no paging total, so the count shown is the number
                    // of offers received.
                    exclusiveSavingsTab.setTotalCouponsLoaded(exclusiveOffers.size());

                    // Count need not to match as this is anonymous
                    exclusiveSavingsTab.updateCouponNumberInUI();

                    AXAAnalytics.uploadScreenshot("Coupon List Screen");
                    // Start with Exclusive Savings Tab by default
                    switchToTab(exclusiveSavingsTab);

                }


                Utility.hidePD(progressDialog);

            }
        } else {
            // Unknown Response
            Utility.hidePD(progressDialog);
        }
    }

    /**
     * Puts both tabs into their error state. The exclusive count drops to 0 while the loaded count
     * is left as it is, and neither list is cleared here.
     */
    private void errorCouponsStateUI() {

        exclusiveSavingsTab.setTotalCouponsLoaded(0);
        exclusiveSavingsTab.updateCouponNumberInUI();
        exclusiveSavingsTab.showErrorMessage(getString(R.string.coupons_error_message));

        loadedCouponsTab.updateCouponNumberInUI();
        loadedCouponsTab.showErrorMessage(getString(R.string.no_coupons_loaded_message));
    }

    /**
     * couponsLoading is cleared first and set again only when the session step succeeds, so the
     * flag then covers the login call that follows.
     */
    private Handler couponsSessionIDHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            couponsLoading = false;
            if (handleCouponSessionIDResponse(msg)) {

                // Proceed by logging in
                couponsLoading = true;
                proceedByLoggingIn();
                return true;
            } else {

                Utility.hidePD(progressDialog);

            }
            return false;
        }
    });

    /**
     * Returns true only for a CouponsSessionIDResponse with a non-blank session id, and the id
     * itself is not stored here. Each failure shows an error, clears the password field and resets
     * the three flags. Any other payload type returns false without a dialog.
     */
    boolean handleCouponSessionIDResponse(Message msg) {
        if (Utility.isActivityClosedOrNotPresent(getActivity())) {
            clearAllHandlers();
            return false;
        } else if (!isVisible() || isRemoving()) {
            clearAllHandlers();
            return false;
        }

        if (!Utility.isAnyNetworkConnected(getActivity())) {
            GenericDialogs.showAlertDialog(getActivity(), getString(R.string.dialog_title_oops),
                    getActivity().getResources().getString(R.string.dialog_no_internet_message), false, false);
            AXAAnalytics.logEvent("connection_error", "internet_connection_alert", null);
            Utility.hidePD(progressDialog);

            // reset login state
            clearLoginPassword();
            couponsLoading = false;
            loadingToCard = false;
            loadingForScrollEvent = false;
            return false;
        }

        if (msg == null) {
            GenericDialogs.showAlertDialog(getActivity(), null,
                    getActivity().getResources().getString(R.string.wallet_error_unknown), false, false);
            Utility.hidePD(progressDialog);

            // reset login state
            clearLoginPassword();
            couponsLoading = false;
            loadingToCard = false;
            loadingForScrollEvent = false;
            AXAAnalytics.logEvent("coupons", "coupon_session_id_call_fail", null);
            return false;
        }

        if (msg.obj == null) {

            GenericDialogs.showAlertDialog(getActivity(), null,
                    getActivity().getResources().getString(R.string.wallet_error_unknown), false, false);
            Utility.hidePD(progressDialog);
            // reset login state
            clearLoginPassword();
            couponsLoading = false;
            loadingToCard = false;
            loadingForScrollEvent = false;
            AXAAnalytics.logEvent("coupons", "coupon_session_id_call_fail", null);
            return false;
        }

        if (msg.obj instanceof CouponsSessionIDResponse) {

            Logger.logInfo(TAG, "Coupon Session Received. Proceeding to Login.");
            CouponsSessionIDResponse couponsSessionIDResponse = (CouponsSessionIDResponse) msg.obj;
            if ((couponsSessionIDResponse.getSessionID() == null) || (couponsSessionIDResponse.getSessionID().trim().isEmpty())) {

                Logger.logError(TAG, "Coupon Session Call failed.");
                GenericDialogs.showAlertDialog(getActivity(), null,
                        getActivity().getResources().getString(R.string.wallet_error_unknown), false, false);
                Utility.hidePD(progressDialog);

                // reset login state
                clearLoginPassword();
                couponsLoading = false;
                loadingToCard = false;
                loadingForScrollEvent = false;
                AXAAnalytics.logEvent("coupons", "coupon_session_id_call_fail", null);
                AXAAnalytics.logEvent("coupons", "coupon_session_id_call_fail_response", Utility.getAnalyticsHashMap(msg.what, Utility.objectToString(msg.obj)));
            } else {
                AXAAnalytics.logEvent("coupons", "coupon_session_id_call_success", null);
                return true;
            }
        } else if (msg.obj instanceof CouponsCallFailedResponse) {

            Logger.logError(TAG, "Coupon Session Call failed.");
            AXAAnalytics.logEvent("coupons", "coupon_session_id_call_fail", null);
            AXAAnalytics.logEvent("coupons", "coupon_session_id_call_fail_response", Utility.getAnalyticsHashMap(msg.what, Utility.objectToString(msg.obj)));
            GenericDialogs.showAlertDialog(getActivity(), null,
                    getActivity().getResources().getString(R.string.wallet_error_unknown), false, false);
            Utility.hidePD(progressDialog);

            // reset login state
            clearLoginPassword();
            couponsLoading = false;
            loadingToCard = false;
            loadingForScrollEvent = false;
        }
        return false;
    }

    /**
     * handleCouponLogin only returns true for a CouponsLoginResponse with a non-null
     * getResponse(), so the cast and getUserId() below run only on that payload.
     */
    private Handler couponUserLoginHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if (handleCouponLogin(msg)) {
                // Authorized, Start Getting Profile
                Logger.logInfo(TAG, "Coupon Login Success. Getting User Profile...");
                couponsLoading = true;

                CouponsLoginResponse loginResponse = (CouponsLoginResponse) msg.obj;
                proceedToGetUserProfile(loginResponse.getResponse().getUserId());
                AXAAnalytics.logEvent("coupons", "coupon_login_call_success", null);
                return true;
            } else {

                Utility.hidePD(progressDialog);
            }
            return false;
        }
    });


    /**
     * Shared by manual login and auto-login. The same lifecycle, network and null checks run
     * first, and each failure resets the flags and clears the password field.
     */
    public boolean handleCouponLogin(Message msg) {
        if (Utility.isActivityClosedOrNotPresent(getActivity())) {
            Logger.logError(TAG, "Error, Activity not present.");

            clearAllHandlers();
            return false;
        } else if (!isVisible() || isRemoving()) {
            Logger.logError(TAG, "Error, CouponsFragment not present.");

            clearAllHandlers();
            return false;
        }

        if (!Utility.isAnyNetworkConnected(getActivity())) {
            Logger.logError(TAG, " No Internet.");
            GenericDialogs.showAlertDialog(getActivity(), getActivity().getResources().getString(R.string.dialog_title_oops),
                    getActivity().getResources().getString(R.string.dialog_no_internet_message), false, false);
            AXAAnalytics.logEvent("connection_error", "internet_connection_alert", null);

            Utility.hidePD(progressDialog);
            clearLoginPassword();
            couponsLoading = false;
            loadingToCard = false;
            loadingForScrollEvent = false;
            return false;
        }

        if (msg == null) {
            GenericDialogs.showAlertDialog(getActivity(), null,
                    getActivity().getResources().getString(R.string.wallet_error_unknown), false, false);
            Utility.hidePD(progressDialog);
            clearLoginPassword();
            couponsLoading = false;
            loadingToCard = false;
            loadingForScrollEvent = false;
            return false;
        }

        if (msg.obj == null) {
            GenericDialogs.showAlertDialog(getActivity(), null,
                    getActivity().getResources().getString(R.string.wallet_error_unknown), false, false);
            Utility.hidePD(progressDialog);
            clearLoginPassword();
            couponsLoading = false;
            loadingToCard = false;
            loadingForScrollEvent = false;
            return false;
        }

        // The flags are reset even on success. The manual-login caller then sets couponsLoading
        // again for the profile call, while the auto-login caller leaves it false.
        if (msg.obj instanceof CouponsLoginResponse) {
            Logger.logInfo(TAG, "Coupon Login Success. Proceeding to get Profile for this user...");
            AXAAnalytics.logEvent("coupons", "coupon_login_call_success", null);


            // reset login screen state
            clearLoginPassword();
            couponsLoading = false;
            loadingToCard = false;
            loadingForScrollEvent = false;

            if (((CouponsLoginResponse) msg.obj).getResponse() == null) {
                GenericDialogs.showAlertDialog(getActivity(), null,
                        getActivity().getResources().getString(R.string.wallet_error_unknown), false, false);
                Utility.hidePD(progressDialog);

                AXAAnalytics.logEvent("coupons", "coupon_login_call_fail", null);
                AXAAnalytics.logEvent("coupons", "coupon_login_call_fail_response", null);
            } else {
                return true;
            }
        } else if (msg.obj instanceof CouponUserUnAuthorizedResponse) {
            clearLoginPassword();
            couponsLoading = false;
            loadingToCard = false;
            loadingForScrollEvent = false;
            GenericDialogs.showAlertDialog(getActivity(), null,
                    getActivity().getResources().getString(R.string.coupon_login_invalid_credentials_error), false, false);
            Utility.hidePD(progressDialog);
        } else if (msg.obj instanceof CouponsCallFailedResponse) {
            clearLoginPassword();
            couponsLoading = false;
            loadingToCard = false;
            loadingForScrollEvent = false;
            GenericDialogs.showAlertDialog(getActivity(), null,
                    getActivity().getResources().getString(R.string.wallet_error_unknown), false, false);
            Utility.hidePD(progressDialog);
        }
        return false;
    }

    Handler couponsUserProfileCallbackHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Same lifecycle and network checks as the other handlers. Every rejection type below
            // switches to anonymous mode, clears the password field and stored coupon data, and
            // shows the generic error.
            if (Utility.isActivityClosedOrNotPresent(getActivity())) {
                Logger.logError(TAG, "Error, Activity not present.");
                clearAllHandlers();
                return false;
            } else if (!isVisible() || isRemoving()) {
                Logger.logError(TAG, "Error, CouponsFragment not present.");

                clearAllHandlers();
                return false;
            }

            if (!Utility.isAnyNetworkConnected(getActivity())) {
                GenericDialogs.showAlertDialog(getActivity(), getActivity().getResources().getString(R.string.dialog_title_oops),
                        getActivity().getResources().getString(R.string.dialog_no_internet_message), false, false);
                AXAAnalytics.logEvent("connection_error", "internet_connection_alert", null);
                Utility.hidePD(progressDialog);
                clearLoginPassword();
                couponsLoading = false;
                loadingToCard = false;
                loadingForScrollEvent = false;
                return false;
            }

            if (msg.obj instanceof CouponUserUnAuthorizedResponse) {

                Logger.logInfo(TAG, "<CouponUserUnAuthorizedResponse> UnAuthorized, Login to Continue");
                couponsLoading = false;
                loadingToCard = false;
                loadingForScrollEvent = false;
                anonymousMode = true;

                // reset login screen state
                clearLoginPassword();

                // clear all coupons data
                Preferences.clearCouponsData(getActivity());
                GenericDialogs.showAlertDialog(getActivity(), null,
                        getActivity().getResources().getString(R.string.wallet_error_unknown), false, false);
                Utility.hidePD(progressDialog);
            } else if (msg.obj instanceof CouponUserInvalid) {

                Logger.logInfo(TAG, "<CouponUserInvalid> UnAuthorized, Login to Continue");
                couponsLoading = false;
                loadingToCard = false;
                loadingForScrollEvent = false;
                anonymousMode = true;

                // reset login screen state
                clearLoginPassword();

                // clear all coupons data
                Preferences.clearCouponsData(getActivity());
                GenericDialogs.showAlertDialog(getActivity(), null,
                        getActivity().getResources().getString(R.string.wallet_error_unknown), false, false);
                Utility.hidePD(progressDialog);
            } else if (msg.obj instanceof CouponUserSessionExpired) {

                Logger.logInfo(TAG, "<CouponUserSessionExpired> UnAuthorized, Login to Continue");
                couponsLoading = false;
                loadingToCard = false;
                loadingForScrollEvent = false;
                anonymousMode = true;

                // reset login screen state
                clearLoginPassword();
                Utility.hidePD(progressDialog);

                // clear all coupons data
                Preferences.clearCouponsData(getActivity());
                GenericDialogs.showAlertDialog(getActivity(), null,
                        getActivity().getResources().getString(R.string.wallet_error_unknown), false, false);
            } else if (msg.obj instanceof CouponsCallFailedResponse) {

                Logger.logInfo(TAG, "Call Failed for some reason");
                couponsLoading = false;
                loadingToCard = false;
                loadingForScrollEvent = false;
                anonymousMode = true;

                // reset login screen state
                clearLoginPassword();
                Utility.hidePD(progressDialog);

                // clear all coupons data
                Preferences.clearCouponsData(getActivity());
                GenericDialogs.showAlertDialog(getActivity(), null,
                        getActivity().getResources().getString(R.string.wallet_error_unknown), false, false);
            } else if (msg.obj instanceof CouponUserProfileResponse) {

                CouponUserProfileResponse profileResponse = (CouponUserProfileResponse) msg.obj;
                // A missing profile body resets the flags and sets anonymous mode. Unlike the
                // branches around it, it leaves the stored coupon data and the password field
                // alone.
                if (profileResponse.getResponse() == null) {
                    Logger.logError(TAG, "Response is Null.");

                    // reset login screen state
                    couponsLoading = false;
                    loadingToCard = false;
                    loadingForScrollEvent = false;
                    anonymousMode = true;

                    Utility.hidePD(progressDialog);
                    GenericDialogs.showAlertDialog(getActivity(), null,
                            getActivity().getResources().getString(R.string.wallet_error_unknown), false, false);
                    AXAAnalytics.logEvent("coupons", "coupon_customer_profile_call_fail", null);
                    AXAAnalytics.logEvent("coupons", "coupon_customer_profile_call_fail_response", Utility.getAnalyticsHashMap(msg.what, Utility.objectToString(profileResponse)));

                } else if (profileResponse.getResponse().getRetailerCard() == null) {
                    Logger.logError(TAG, "Retailer Card is Null.");
                    // reset login screen state
                    couponsLoading = false;
                    loadingToCard = false;
                    loadingForScrollEvent = false;
                    anonymousMode = true;

                    // reset login state
                    clearLoginPassword();
                    Utility.hidePD(progressDialog);

                    Preferences.clearCouponsData(getActivity());
                    GenericDialogs.showAlertDialog(getActivity(), null,
                            getActivity().getResources().getString(R.string.wallet_error_unknown), false, false);
                    AXAAnalytics.logEvent("coupons", "coupon_customer_profile_call_fail", null);
                    AXAAnalytics.logEvent("coupons", "coupon_customer_profile_call_fail_response", Utility.getAnalyticsHashMap(msg.what, Utility.objectToString(profileResponse)));
                } else {

                    // The user id, delivery service location and retailer card number are pulled
                    // from the profile.
                    long userID = profileResponse.getResponse().getInformation().getUserID();
                    long serviceLocationID = profileResponse.getResponse().getRefData().getDeliveryServiceLocation().getServiceLocationID();
                    String couponCardNumberFromCouponsProfile = profileResponse.getResponse().getRetailerCard().getCardNumber();

                    // Validation then runs in order. A user id of 0 rejects the profile, a blank
                    // card number shows the card-empty message, and otherwise the scanned loyalty
                    // card must contain the profile card.
                    Logger.logInfo(TAG, "Card From Coupons Profile: " + couponCardNumberFromCouponsProfile);
                    Logger.logInfo(TAG, "Logged in Card Number : " + loyaltyCardNumber);

                    // Check UserID for Validity
                    if (0 == userID) {

                        // reset login state
                        couponsLoading = false;
                        loadingToCard = false;
                        loadingForScrollEvent = false;
                        anonymousMode = true;

                        // Reset login screen
                        clearLoginPassword();
                        Utility.hidePD(progressDialog);

                        // Invalid Coupons deets

                        Preferences.clearCouponsData(getActivity());
                        GenericDialogs.showAlertDialog(getActivity(), null,
                                getActivity().getResources().getString(R.string.wallet_error_unknown), false, false);
                        AXAAnalytics.logEvent("coupons", "coupon_customer_profile_call_fail", null);
                        AXAAnalytics.logEvent("coupons", "coupon_customer_profile_call_fail_response", Utility.getAnalyticsHashMap(msg.what, Utility.objectToString(profileResponse)));

                    } else if (couponCardNumberFromCouponsProfile.trim().isEmpty()) {

                        // Show No Card Registered with Coupons Alert
                        couponsLoading = false;
                        loadingToCard = false;
                        loadingForScrollEvent = false;
                        anonymousMode = true;
                        GenericDialogs.showAlertDialog(getActivity(), null, getActivity().getString(R.string.card_empty_error), false, false);
                        Utility.hidePD(progressDialog);

                        // reset login screen and coupons data
                        clearLoginPassword();
                        Preferences.clearCouponsData(getActivity());

                        AXAAnalytics.logEvent("coupons", "coupon_customer_profile_call_fail", null);
                        AXAAnalytics.logEvent("coupons", "coupon_customer_profile_call_fail_response", Utility.getAnalyticsHashMap(msg.what, Utility.objectToString(profileResponse)));
                    } else {

                        // loyaltyCardNumber is normally set in onResume after a background read.
                        // If it has not been set yet, it is read again here before the comparison.
                        if ((loyaltyCardNumber == null) || (loyaltyCardNumber.trim().isEmpty())) {
                            // Attempt a Recovery
                            loyaltyCardNumber = Preferences.getScanItCredentials(getActivity());
                        }


                        // Check CardNumber against Coupons Card and ScanIT Card
                        if ((loyaltyCardNumber != null) && (!loyaltyCardNumber.contains(couponCardNumberFromCouponsProfile))) {

                            // reset login state
                            couponsLoading = false;
                            // Reached when the scanned card text does not contain the profile
                            // card. The match is a substring test, so a stored "X1234Y" accepts a
                            // profile card of "1234". If loyaltyCardNumber is still null after the
                            // re-read, this test is skipped and the login goes ahead.
                            loadingToCard = false;
                            loadingForScrollEvent = false;
                            anonymousMode = true;
                            clearLoginPassword();
                            GenericDialogs.showAlertDialog(getActivity(), getActivity().getString(R.string.coupon_unavailable_title),
                                    getActivity().getString(R.string.coupon_cardmismatch_msg), false, false);
                            Utility.hidePD(progressDialog);

                            // clear coupons
                            Preferences.clearCouponsData(getActivity());
                            // With Handler(Callback), returning true only skips
                            // Handler.handleMessage, which this plain Handler does not override,
                            // so this value changes nothing.
                            return true;

                        } else {

                            // Save credentials: UserId, card, serviceLocationID
                            Preferences.setUserIDForCoupons(getActivity(), userID);
                            // These saved values are what getCouponsForUser and callAutoLoginAPI
                            // read later for the user id and service location.
                            Preferences.saveCardNumberOrPhoneNumberFromCouponsLogin(getActivity(), couponCardNumberFromCouponsProfile);
                            Preferences.saveServiceLocationIDFromCouponsLogin(getActivity(), serviceLocationID);


                            // Start getting coupons now
                            if (isGetCoupons == 2) {
                                // After a clip failed on an expired session, the clip is retried
                                // with the same offer. handleCouponLogin has already cleared
                                // loadingToCard, so loadToCard does not reject it. Any other value
                                // refreshes coupons two seconds later through the shared handler.
                                loadToCard(lastLoadedOffer);
                            } else {
                                // start loading coupons for this user
                                handler.postDelayed(() -> fetchCoupons(false), 2000);
                            }

                            // Reset after either branch, so a later login through the form
                            // refreshes coupons instead of clipping again.
                            isGetCoupons = 0;


                            AXAAnalytics.logEvent("coupons", "coupon_customer_profile_call_success", null);
                        }
                    }

                }
            }

            return false;
        }
    });

    /**
     * Returning false here has no effect, because the plain Handler has no handleMessage override.
     */
    private Handler couponsForUserHandler = new Handler(msg -> {

        handleUserCouponsResponse(msg);
        return false;
    });

    /**
     * Checks run in the same order as in the other handlers. If the fragment is hidden or being
     * removed, the progress dialog is also hidden, while the activity-gone branch relies on
     * clearAllHandlers for that.
     */
    void handleUserCouponsResponse(Message msg) {
        if (Utility.isActivityClosedOrNotPresent(getActivity())) {
            clearAllHandlers();
            return;
        } else if (!isVisible() || isRemoving()) {
            clearAllHandlers();
            Utility.hidePD(progressDialog);
            return;
        }

        if (!Utility.isAnyNetworkConnected(getActivity())) {
            couponsLoading = false;
            loadingToCard = false;
            loadingForScrollEvent = false;
            Utility.hidePD(progressDialog);
            GenericDialogs.showAlertDialog(getActivity(), getActivity().getString(R.string.dialog_title_oops),
                    getActivity().getResources().getString(R.string.dialog_no_internet_message), false, false);
            AXAAnalytics.logEvent("connection_error", "internet_connection_alert", null);
            return;
        }

        if (msg == null) {
            couponsLoading = false;
            loadingToCard = false;
            loadingForScrollEvent = false;
            Utility.hidePD(progressDialog);
            GenericDialogs.showAlertDialog(getActivity(), null,
                    getActivity().getResources().getString(R.string.wallet_error_unknown), false, false);
            AXAAnalytics.logEvent("coupons", "coupon_fetch_call_fail", null);
            return;
        }

        if (msg.obj == null) {
            couponsLoading = false;
            loadingToCard = false;
            loadingForScrollEvent = false;
            Utility.hidePD(progressDialog);
            GenericDialogs.showAlertDialog(getActivity(), null,
                    getActivity().getResources().getString(R.string.wallet_error_unknown), false, false);
            AXAAnalytics.logEvent("coupons", "coupon_fetch_call_fail", null);
            return;
        }


        // Stored coupon data is cleared first. A page fetch then asks the user to sign in, while a
        // full fetch re-runs fetchCoupons, which picks its path from the login preference that was
        // just cleared.
        if (msg.obj instanceof CouponUserUnAuthorizedResponse) {

            Logger.logInfo(TAG, "<CouponUserUnAuthorizedResponse> UnAuthorized, Login to Continue");
            AXAAnalytics.logEvent("coupons", "coupon_fetch_call_fail", null);
            AXAAnalytics.logEvent("coupons", "coupon_fetch_call_fail_response", Utility.getAnalyticsHashMap(msg.what, Utility.objectToString(msg.obj)));
            couponsLoading = false;
            loadingToCard = false;
            anonymousMode = false;
            Utility.hidePD(progressDialog);

            // Fall Through to Login Page and Coupons Tab should now switch to be reset
            Preferences.clearCouponsData(getActivity());

            if (loadingForScrollEvent) {
                showSignInAlert(getString(R.string.sign_in_title), getString(R.string.sign_in_msg), false);
                loadingForScrollEvent = false;
            } else {

                anonymousMode = true;
                loadingForScrollEvent = false;
                fetchCoupons(false);
            }

        } else if (msg.obj instanceof CouponUserInvalid) {

            Logger.logInfo(TAG, "<CouponUserInvalid> UnAuthorized, Login to Continue");
            AXAAnalytics.logEvent("coupons", "coupon_fetch_call_fail", null);
            AXAAnalytics.logEvent("coupons", "coupon_fetch_call_fail_response", Utility.getAnalyticsHashMap(msg.what, Utility.objectToString(msg.obj)));
            couponsLoading = false;
            loadingToCard = false;
            anonymousMode = false;
            Utility.hidePD(progressDialog);

            // Fall Through to Login Page and Coupons Tab should now switch to be reset
            Preferences.clearCouponsData(getActivity());


            if (loadingForScrollEvent) {
                showSignInAlert(getString(R.string.sign_in_title), getString(R.string.sign_in_msg), false);
                loadingForScrollEvent = false;
            } else {

                anonymousMode = true;
                loadingForScrollEvent = false;
                fetchCoupons(false);
            }
        } else if (msg.obj instanceof CouponUserSessionExpired) {
            Logger.logInfo(TAG, "<CouponUserSessionExpired> UnAuthorized, Login to Continue");
            AXAAnalytics.logEvent("coupons", "coupon_fetch_call_fail", null);
            AXAAnalytics.logEvent("coupons", "coupon_fetch_call_fail_response", Utility.getAnalyticsHashMap(msg.what, Utility.objectToString(msg.obj)));
            couponsLoading = false;
            loadingToCard = false;
            anonymousMode = false;
            Utility.hidePD(progressDialog);

            if (loadingForScrollEvent) {
                loadingForScrollEvent = false;
            } else {
                anonymousMode = true;
                loadingForScrollEvent = false;
                isGetCoupons = 1;
                callAutoLoginAPI();
            }

        } else if (msg.obj instanceof CouponsCallFailedResponse) {

            CouponsCallFailedResponse response = (CouponsCallFailedResponse) msg.obj;
            AXAAnalytics.logEvent("coupons", "coupon_fetch_call_fail", null);
            AXAAnalytics.logEvent("coupons", "coupon_fetch_call_fail_response", Utility.getAnalyticsHashMap(msg.what, Utility.objectToString(msg.obj)));
            Logger.logError(TAG, "User Coupons call Failed.");
            couponsLoading = false;
            loadingToCard = false;


            // Do not disturb the current display of this tab.
            if ((loadingForScrollEvent) && (exclusiveOffers != null) && (!exclusiveOffers.isEmpty())) {

                loadingForScrollEvent = false;
            } else {

                exclusiveSavingsTab.clearList();
                exclusiveSavingsTab.setTotalCouponsLoaded(0);
                exclusiveSavingsTab.updateCouponNumberInUI();

                loadedCouponsTab.clearList();
                loadedCouponsTab.updateCouponNumberInUI();

                exclusiveSavingsTab.showErrorMessage(getString(R.string.coupons_error_message));
                loadedCouponsTab.showErrorMessage(getString(R.string.no_coupons_loaded_message));
            }
            GenericDialogs.showAlertDialog(getActivity(), null, getActivity().getResources().getString(R.string.wallet_error_unknown), false, false);
            tagUserCouponsFailureEvent(response);
            Utility.hidePD(progressDialog);

        } else if (msg.obj instanceof UserCouponsResponse) {

            UserCouponsResponse userCouponsResponse = (UserCouponsResponse) msg.obj;

            // A successful response closes the details window and the login screen whichever tab
            // it belongs to.
            Utility.hideCouponDetailsWindow(couponDetails);
            hideLogin();

            AXAAnalytics.logEvent("coupons", "coupon_fetch_call_success", null);
            // arg1 carries the isLoadedCoupons flag passed to CouponsForUserService, where 1 marks
            // the loaded-coupons fetch.
            boolean loadedCoupons = (1 == msg.arg1) ? true : false;

            Logger.logInfo(TAG, "Received Loaded Coupons: " + loadedCoupons);
            ((HomeScreen) getActivity()).stopInfoAnimHandler();
            ((HomeScreen) getActivity()).startInfoAnimTimeoutHandler();

            // With no response body, a page fetch keeps the current list. A full fetch shows the
            // error only on the tab the response was for.
            if ((userCouponsResponse.getResponse() == null)) {

                GenericDialogs.showAlertDialog(getActivity(), null, getActivity().getResources().getString(R.string.wallet_error_unknown), false, false);
                // Do not disturb the current display of this tab.
                if (loadingForScrollEvent) {
                    loadingForScrollEvent = false;
                    couponsLoading = false;
                    loadingToCard = false;
                    Utility.hidePD(progressDialog);
                } else {
                    if (loadedCoupons) {
                        loadedCouponsTab.showErrorMessage(getString(R.string.coupons_error_message));
                    } else {
                        exclusiveSavingsTab.showErrorMessage(getString(R.string.coupons_error_message));
                    }
                    couponsLoading = false;
                    loadingToCard = false;

                    Utility.hidePD(progressDialog);
                }
            } else if ((userCouponsResponse.getResponse().getCoupons() == null)) {

                // Do not disturb the current display of this tab.
                if (loadingForScrollEvent) {
                    loadingForScrollEvent = false;
                    couponsLoading = false;
                    loadingToCard = false;
                    Utility.hidePD(progressDialog);
                } else {

                    GenericDialogs.showAlertDialog(getActivity(), null, getActivity().getResources().getString(R.string.wallet_error_unknown), false, false);
                    if (loadedCoupons) {
                        loadedCouponsTab.showErrorMessage(getString(R.string.coupons_error_message));
                    } else {
                        exclusiveSavingsTab.showErrorMessage(getString(R.string.coupons_error_message));
                    }
                    couponsLoading = false;

                    Utility.hidePD(progressDialog);
                }
            } else {
                // We have coupons.

                if (loadedCoupons) {

                    loadedCouponsFromSource.clear();
                    // The list is taken straight from the response, and the tab count comes from
                    // the server's paging total, not from the list size.
                    loadedCouponsFromSource = userCouponsResponse.getResponse().getCoupons();
                    loadedCouponsTab.setTotalCouponsLoaded(userCouponsResponse.getResponse().getPaging().getTotal());
                    loadedCouponsTab.updateCouponNumberInUI();

                    // The exclusive list kept from the previous response decides the layout. If it
                    // is empty while loaded coupons exist, the exclusive tab shows the all-loaded
                    // message with a count of 0 and only loaded offers are built.
                    if (exclusiveCouponsFromSource.isEmpty() && !loadedCouponsFromSource.isEmpty()) {

                        // Weird Case, exclusive came empty but loaded is not. should move everything with loaded.
                        exclusiveSavingsTab.showErrorMessage(getString(R.string.all_coupons_loaded_message));
                        exclusiveSavingsTab.setTotalCouponsLoaded(exclusiveCouponsFromSource.size());
                        exclusiveSavingsTab.updateCouponNumberInUI();
                        addLoadedCoupons(loadedCouponsFromSource);
                        loadedCouponsTab.updateCouponNumberInUI();
                        loadedCouponsTab.setList(loadedOffers);
                        loadingForScrollEvent = false;
                        couponsLoading = false;
                        loadingToCard = false;
                        hideLogin();
                        Utility.hidePD(progressDialog);
                    } else if (exclusiveCouponsFromSource.isEmpty() && loadedCouponsFromSource.isEmpty()) {

                        // Both lists are empty, so both counts become 0 and each tab shows its own
                        // empty message.
                        exclusiveSavingsTab.setTotalCouponsLoaded(exclusiveCouponsFromSource.size());
                        loadedCouponsTab.setTotalCouponsLoaded(loadedCouponsFromSource.size());
                        exclusiveSavingsTab.showErrorMessage(getString(R.string.exclusive_coupons_empty));
                        loadedCouponsTab.showErrorMessage(getString(R.string.no_coupons_loaded_message));
                        exclusiveSavingsTab.updateCouponNumberInUI();
                        loadedCouponsTab.clearList();
                        loadedCouponsTab.updateCouponNumberInUI();
                        loadingForScrollEvent = false;
                        couponsLoading = false;
                        loadingToCard = false;
                        hideLogin();
                        Utility.hidePD(progressDialog);
                    } else {

                        Logger.logInfo(TAG, "loadedCouponsFromSource: " + loadedCouponsFromSource.size());
                        // Exclusive coupons exist; with no loaded coupons, only exclusive offers
                        // are built and the loaded tab gets an empty list.
                        if (loadedCouponsFromSource.isEmpty()) {

                            addExclusiveCoupons(exclusiveCouponsFromSource);
                            exclusiveSavingsTab.setList(exclusiveOffers);
                            exclusiveSavingsTab.updateCouponNumberInUI();
                            loadedOffers.clear();
                            loadedCouponsTab.setList(loadedOffers);
                        } else {
                            // All Good. Show Both Tabs parsed

                            addExclusiveCoupons(exclusiveCouponsFromSource);
                            exclusiveSavingsTab.updateCouponNumberInUI();
                            exclusiveSavingsTab.setList(exclusiveOffers);

                            addLoadedCoupons(loadedCouponsFromSource);
                            loadedCouponsTab.updateCouponNumberInUI();
                            loadedCouponsTab.setList(loadedOffers);

                            Logger.logInfo(TAG, "Exclusive Coupons : " + exclusiveOffers.size());
                            Logger.logInfo(TAG, "Loaded Coupons : " + loadedOffers.size());
                        }

                        hideLogin();
                        loadingForScrollEvent = false;
                        couponsLoading = false;
                        loadingToCard = false;
                        Utility.hidePD(progressDialog);
                    }
                } else {
                    // Exclusive Tab
                    exclusiveCouponsFromSource.clear();
                    // The exclusive response is stored for the comparison the loaded response
                    // makes. Its paging total becomes the exclusive tab count.
                    exclusiveCouponsFromSource = userCouponsResponse.getResponse().getCoupons();
                    exclusiveSavingsTab.setTotalCouponsLoaded(userCouponsResponse.getResponse().getPaging().getTotal());
                    Logger.logInfo(TAG, "Total Exclusive Coupons: " + userCouponsResponse.getResponse().getPaging().getTotal());

                    // An empty exclusive result clears the tab at once and sets its count to 0.
                    // Flow then continues below.
                    if (exclusiveCouponsFromSource.isEmpty()) {
                        couponsLoading = false;
                        loadingForScrollEvent = false;
                        loadingToCard = false;
                        exclusiveOffers.clear();
                        exclusiveSavingsTab.setList(exclusiveOffers);
                        exclusiveSavingsTab.showErrorMessage(getString(R.string.coupons_error_message));
                        exclusiveSavingsTab.setTotalCouponsLoaded(exclusiveOffers.size());
                        exclusiveSavingsTab.updateCouponNumberInUI();
                    }

                    // Fetch loaded coupons after exclusive Coupons have been gotten.
                    if (loadingForScrollEvent) {
                        // A page fetch on the exclusive tab ends here with the offers rebuilt.
                        addExclusiveCoupons(exclusiveCouponsFromSource);
                        exclusiveSavingsTab.setList(exclusiveOffers);
                        exclusiveSavingsTab.setTotalCouponsLoaded(userCouponsResponse.getResponse().getPaging().getTotal());
                        exclusiveSavingsTab.updateCouponNumberInUI();
                        couponsLoading = false;
                        loadingForScrollEvent = false;
                        loadingToCard = false;
                        Utility.hidePD(progressDialog);
                    } else {
                        if (!loadingForScrollEvent) {
                            // On a full fetch, the exclusive offers are not built yet:
                            // fetchCoupons(true) requests loaded coupons under the same progress
                            // dialog, and the loaded branch builds both tabs together.
                            fetchCoupons(true);
                        } else {
                            loadingForScrollEvent = false;
                            loadingToCard = false;
                            Utility.hidePD(progressDialog);
                            Logger.logInfo(TAG, "Loaded After Scroll Event from Tab: " + currentSelectedTab);
                        }

                    }
                }
            }
        } else {

            // An unknown payload type puts both tabs into the generic coupons error.
            loadingForScrollEvent = false;
            loadingToCard = false;
            loadedCouponsTab.showErrorMessage(getString(R.string.coupons_error_message));
            exclusiveSavingsTab.showErrorMessage(getString(R.string.coupons_error_message));
            Utility.hidePD(progressDialog);
            Logger.logInfo(TAG, "Unknown Response");
        }
    }

    /**
     * Rebuilds exclusiveOffers from scratch, because every fetch returns the list from index 0. It
     * maps the coupon's ID, description, legal text, name, title, end date and image URL onto a
     * new Offer. It is called from both the exclusive page path and the loaded-response path, and
     * each call advances the exclusive start index by one threshold, for example from 0 to the
     * threshold value.
     */
    void addExclusiveCoupons(List<Coupon> couponList) {
        exclusiveOffers.clear();
        for (Coupon coupon : couponList) {

            Offer offer = new Offer();
            offer.setId(coupon.getID());
            offer.setDescription(coupon.getDescription());
            offer.setLegalText(coupon.getLegalText());
            offer.setName(coupon.getName());
            offer.setTitle(coupon.getTitle());
            offer.setExpirationDate(coupon.getEndDate());
            offer.setUrl(coupon.getImageURL());

            exclusiveOffers.add(offer);
        }

        // Increase for Next Fetch
        exclusiveSavingsTab.setNextStartIndexToFetch(exclusiveSavingsTab.getNextStartIndexToFetch() + ExclusiveSavingsTab.LIST_THRESHOLD);
        Logger.logInfo(TAG, "exclusiveSavingsTab Next Fetch: " + exclusiveSavingsTab.getNextStartIndexToFetch());
    }

    /**
     * Same mapping as addExclusiveCoupons, but into loadedOffers, and it advances the loaded tab's
     * start index.
     */
    void addLoadedCoupons(List<Coupon> couponList) {
        loadedOffers.clear();
        for (Coupon coupon : couponList) {

            Offer offer = new Offer();
            offer.setId(coupon.getID());
            offer.setDescription(coupon.getDescription());
            offer.setLegalText(coupon.getLegalText());
            offer.setName(coupon.getName());
            offer.setTitle(coupon.getTitle());
            offer.setExpirationDate(coupon.getEndDate());
            offer.setUrl(coupon.getImageURL());

            loadedOffers.add(offer);
        }

        // Increase for Next Fetch
        loadedCouponsTab.setNextStartIndexToFetch(loadedCouponsTab.getNextStartIndexToFetch() + LoadedCouponsTab.LIST_THRESHOLD);
        Logger.logInfo(TAG, "loadedCouponsTab Next Fetch: " + loadedCouponsTab.getNextStartIndexToFetch());
    }

    /**
     * Sends the server's failure message with a fixed failure status as analytics parameters.
     */
    private void tagUserCouponsFailureEvent(CouponsCallFailedResponse couponsCallFailedResponse) {

        Map<String, String> params = new HashMap<>();
        params.put("message", couponsCallFailedResponse.getMessage());
        params.put("service_status", "failure");
        AXAAnalytics.logEvent("coupons", "coupon_fetch_anonymous_fail_response", params);
    }

    private Handler couponClipHandler = new Handler(msg -> {
        handleCouponClipResponse(msg);
        return false;
    });

    /**
     * All three flags are cleared before any check, so every outcome, including an early return,
     * frees loadToCard for the next tap.
     */
    void handleCouponClipResponse(Message msg) {
        couponsLoading = false;
        loadingToCard = false;
        loadingForScrollEvent = false;

        if (Utility.isActivityClosedOrNotPresent(getActivity())) {
            clearAllHandlers();
            return;
        } else if (!isVisible() || isRemoving()) {
            clearAllHandlers();
            return;
        }


        if (!Utility.isAnyNetworkConnected(getActivity())) {
            Utility.hidePD(progressDialog);
            GenericDialogs.showAlertDialog(getActivity(), getActivity().getString(R.string.dialog_title_oops),
                    getActivity().getResources().getString(R.string.dialog_no_internet_message), false, false);
            AXAAnalytics.logEvent("connection_error", "internet_connection_alert", null);
            return;
        }

        if (msg == null) {
            Utility.hidePD(progressDialog);
            GenericDialogs.showAlertDialog(getActivity(), null,
                    getActivity().getResources().getString(R.string.wallet_error_unknown), false, false);
            AXAAnalytics.logEvent("coupons", "coupon_loaded_coupons_call_fail", null);
            AXAAnalytics.logEvent("coupons", "coupon_loaded_coupons_call_fail_response", Utility.getAnalyticsHashMap(msg.what, Utility.objectToString(msg.obj)));
            return;
        }

        if (msg.obj == null) {
            Utility.hidePD(progressDialog);
            GenericDialogs.showAlertDialog(getActivity(), null,
                    getActivity().getResources().getString(R.string.wallet_error_unknown), false, false);
            AXAAnalytics.logEvent("coupons", "coupon_loaded_coupons_call_fail", null);
            AXAAnalytics.logEvent("coupons", "coupon_loaded_coupons_call_fail_response", Utility.getAnalyticsHashMap(msg.what, Utility.objectToString(msg.obj)));
            return;
        }

        // A rejected or invalid user drops back to anonymous mode, clears stored coupon data and
        // is asked to sign in again.
        if (msg.obj instanceof CouponUserUnAuthorizedResponse) {

            Logger.logInfo(TAG, "UnAuthorized, Login to Continue" + msg.what);
            anonymousMode = true;
            Preferences.clearCouponsData(getActivity());
            showSignInAlert(getString(R.string.sign_in_title), getString(R.string.sign_in_msg), false);
            Utility.hidePD(progressDialog);

        } else if (msg.obj instanceof CouponUserInvalid) {

            Logger.logInfo(TAG, "<CouponUserInvalid> UnAuthorized, Login to Continue" + msg.what);
            anonymousMode = true;
            Preferences.clearCouponsData(getActivity());
            showSignInAlert(getString(R.string.sign_in_title), getString(R.string.sign_in_msg), false);
            Utility.hidePD(progressDialog);
        } else if (msg.obj instanceof CouponUserSessionExpired) {

            // An expired session sets isGetCoupons to 2 and starts auto-login. The profile handler
            // then clips lastLoadedOffer again instead of refreshing the lists.
            Logger.logInfo(TAG, "<CouponUserSessionExpired> UnAuthorized, Login to Continue" + msg.what);
            anonymousMode = true;
            Utility.hidePD(progressDialog);

            isGetCoupons = 2;
            callAutoLoginAPI();
        } else if (msg.obj instanceof CouponsCallFailedResponse) {
            Logger.logError(TAG, "<CouponsCallFailedResponse> User Coupons call Failed. " + msg.what);
            Utility.hidePD(progressDialog);
            GenericDialogs.showAlertDialog(getActivity(), null,
                    getActivity().getResources().getString(R.string.wallet_error_unknown), false, false);
            AXAAnalytics.logEvent("coupons", "coupon_loaded_coupons_call_fail", null);
            AXAAnalytics.logEvent("coupons", "coupon_loaded_coupons_call_fail_response", Utility.getAnalyticsHashMap(msg.what, Utility.objectToString(msg.obj)));
        } else if (msg.obj instanceof CouponsFailureNotFound) {

            Logger.logError(TAG, "User Coupons call Failed. " + msg.what);
            Utility.hidePD(progressDialog);
            GenericDialogs.showAlertDialog(getActivity(), null,
                    getActivity().getResources().getString(R.string.wallet_error_unknown), false, false);
            AXAAnalytics.logEvent("coupons", "coupon_loaded_coupons_call_fail", null);
            AXAAnalytics.logEvent("coupons", "coupon_loaded_coupons_call_fail_response", Utility.getAnalyticsHashMap(msg.what, Utility.objectToString(msg.obj)));
        } else if (msg.obj instanceof ClipCouponResponse) {
            // The clipped offer moves from the exclusive tab to the loaded tab.
            ClipCouponResponse clipCouponResponse = (ClipCouponResponse) msg.obj;
            hideCouponDetails();

            // Shift loadedOfferToCard CouponDetails Deets
            exclusiveSavingsTab.removeLoadedCouponFromExclusiveCoupons(lastLoadedOffer);
            // The exclusive total is lowered by one but never below 0, for example 5 to 4. At 0
            // the tab shows the all-loaded message.
            if (exclusiveSavingsTab.getTotalCouponsLoaded() > 0) {
                exclusiveSavingsTab.setTotalCouponsLoaded(exclusiveSavingsTab.getTotalCouponsLoaded() - 1);
            }
            exclusiveSavingsTab.updateCouponNumberInUI();

            loadedCouponsTab.addCouponToLoadedCouponsList(lastLoadedOffer);
            // The loaded total is derived from the number of coupons the loaded tab shows in its
            // UI, plus one.
            loadedCouponsTab.setTotalCouponsLoaded(loadedCouponsTab.getCouponsShowingInUICount() + 1);
            loadedCouponsTab.updateCouponNumberInUI();

            if (0 == exclusiveSavingsTab.getTotalCouponsLoaded()) {
                exclusiveSavingsTab.showErrorMessage(getString(R.string.all_coupons_loaded_message));
                exclusiveSavingsTab.updateCouponNumberInUI();
            }
            // The view switches to the loaded tab so the user sees the coupon that was just
            // clipped.
            switchToTab(loadedCouponsTab);
            Utility.hidePD(progressDialog);
            AXAAnalytics.logEvent("coupons", "coupon_loaded_coupons_call_success", null);
        } else {
            Utility.hidePD(progressDialog);
            Logger.logError(TAG, "Unknown Response in Clip Coupon");
        }

    }

    /**
     * Reads the stored coupon user id and service location and sends both as strings. The result
     * goes to autoLoginCallbackHandler.
     */
    private void callAutoLoginAPI() {
        String userId = String.valueOf(Preferences.getUserIDForCoupons(getActivity()));
        long serviceLocationID = Preferences.getServiceLocationIDFromCouponsLogin(getActivity());
        //if serviceLocationID is 0 then we are hard coding the value to 1
        if (serviceLocationID == 0) {
            serviceLocationID = 1;
        }
        String serviceLocId = String.valueOf(serviceLocationID);

        CouponsAutoLoginService couponsAutoLoginService = new CouponsAutoLoginService(getActivity(),
                userId, serviceLocId, autoLoginCallbackHandler);
        couponsAutoLoginService.execute();

    }

    /**
     * Uses the same validation as the manual login. On success it goes on to the profile call,
     * where isGetCoupons decides between retrying a clip and refreshing coupons. On failure
     * isGetCoupons goes back to 0, so a later manual login refreshes coupons.
     */
    private Handler autoLoginCallbackHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Unlike the manual-login handler, couponsLoading is not set again for the profile
            // call that follows.
            couponsLoading = false;
            if (handleCouponLogin(msg)) {

                // Proceed by getting the user profile, which then triggers the coupons call
                Logger.logInfo(TAG, "Auto Login Success. Fetching coupons...");

                CouponsLoginResponse loginResponse = (CouponsLoginResponse) msg.obj;
                proceedToGetUserProfile(loginResponse.getResponse().getUserId());


                return true;
            } else {

                Utility.hidePD(progressDialog);
                isGetCoupons = 0;

            }
            return false;
        }
    });

    /**
     * Hides the details view in place; it stays attached.
     */
    void hideCouponDetails() {
        if (null == couponDetails)
            return;

        couponDetails.setVisibility(View.GONE);
    }

    /**
     * removeCallbacksAndMessages(null) drops only the messages already queued on each service
     * handler. A response that arrives later is still delivered. The shared handler is not
     * cleared, so a posted delayed fetch or openLogin still runs.
     */
    void clearAllHandlers() {
        couponsLoading = false;
        loadingToCard = false;
        loadingForScrollEvent = false;

        if (progressDialog != null) Utility.hidePD(progressDialog);

        if (anonymousCouponsHandler != null) anonymousCouponsHandler.removeCallbacksAndMessages(null);

        if (couponsSessionIDHandler != null) couponsSessionIDHandler.removeCallbacksAndMessages(null);

        if (couponUserLoginHandler != null) couponUserLoginHandler.removeCallbacksAndMessages(null);

        if (couponsUserProfileCallbackHandler != null) couponsUserProfileCallbackHandler.removeCallbacksAndMessages(null);

        if (couponsForUserHandler != null) couponsForUserHandler.removeCallbacksAndMessages(null);

        if (couponClipHandler != null) couponClipHandler.removeCallbacksAndMessages(null);

        if (autoLoginCallbackHandler != null) autoLoginCallbackHandler.removeCallbacksAndMessages(null);

    }

    /**
     * A null tab is ignored, and paging is off in anonymous mode. If the coupon credentials no
     * longer match the scanned card, stored data is cleared and the user is asked to sign in, with
     * no fetch.
     */
    @Override
    public void onListScrollEnded(Object tab) {

        if (null == tab) {
            return;
        }

        if (anonymousMode) {
            Logger.logInfo(TAG, " No Scroll Event in Anonymous Mode");
            return;
        } else {
            // check card number
            if (!Preferences.isCredentialFromCouponsMatchingWithScanIt(getActivity(), loyaltyCardNumber)) {
                Logger.logInfo(TAG, "Card Number Mismatch with Coupons");
                Preferences.clearCouponsData(getActivity());
                showSignInAlert(getString(R.string.sign_in_title), getString(R.string.sign_in_msg), false);
                return;
            }
        }


        // Do not fetch more coupons once the count fetched from the server covers what is showing in the UI.
        boolean isLoadedTab = tab instanceof LoadedCouponsTab;
        if (isLoadedTab) {
            long couponsFetchedFromServerCount = loadedCouponsTab.getCouponsLoaded();
            long couponsShowingInUICount = loadedCouponsTab.getCouponsShowingInUICount();

            // The check only applies when both counts are positive. If getCouponsLoaded() is at
            // least the number showing in the UI, the scroll is ignored: with 20 and 20 no fetch
            // is made, with 10 and 20 the fetch goes ahead.
            if ((couponsShowingInUICount > 0) && (couponsFetchedFromServerCount > 0)) {
                if (couponsFetchedFromServerCount >= couponsShowingInUICount) {

                    Logger.logInfo(TAG, "Not loading LoadedCouponsTab Coupons");
                    couponsLoading = false;
                    loadingForScrollEvent = false;
                    loadingToCard = false;
                    Utility.hidePD(progressDialog);
                    return;
                }

            }

        } else if (tab instanceof ExclusiveSavingsTab) {
            long couponsFetchedFromServerCount = exclusiveSavingsTab.getCouponsLoaded();
            long couponsShowingInUICount = exclusiveSavingsTab.getCouponsShowingInUICount();

            if ((couponsShowingInUICount > 0) && (couponsFetchedFromServerCount > 0)) {
                if (couponsFetchedFromServerCount >= couponsShowingInUICount) {

                    Logger.logInfo(TAG, "Not loading ExclusiveSavingsTab Coupons");
                    couponsLoading = false;
                    loadingForScrollEvent = false;
                    loadingToCard = false;
                    Utility.hidePD(progressDialog);
                    return;
                }


            }
        }

        // Flags the fetch as a page fetch, so failure paths keep the list already showing and a
        // session expiry does not trigger auto-login.
        loadingForScrollEvent = true;
        fetchCoupons(isLoadedTab);
    }


    /**
     * Only the password field is cleared; the email stays in the form.
     */
    private void clearLoginPassword() {
        if (null != loginScreen) loginScreen.clearPassword();
    }

    /**
     * Loads three typefaces from assets on every call and returns one of them. Medium is the
     * default, replaced by regular or effra depending on Utility.isGL() when
     * Utility.isGHorMRorGC() is false. Used for the unselected tab label.
     */
    public Typeface regularfontText() {
        Typeface roboto = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/roboto_medium.ttf");
        Typeface robotoV = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/roboto_regular.ttf");
        Typeface effraV = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/effra.ttf");
        if (!Utility.isGHorMRorGC())
            roboto = Utility.isGL() ? robotoV : effraV;
        return roboto;
    }

    /**
     * Loads roboto bold, or effra bold when Utility.isSS() is true. Used for the selected tab
     * label.
     */
    public Typeface boldfontText() {
        Typeface sstFontBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/roboto_bold.ttf");
        if (Utility.isSS())
            sstFontBold = Typeface.createFromAsset(getActivity().getAssets(),
                    "fonts/effra_bold.ttf");
        return sstFontBold;
    }

    /**
     * Gives the text colour for the unselected tab button: black, or grey when Utility.isSS() is
     * true.
     */
    public int fontColor() {
        int color = getResources().getColor(R.color.scanit_black);
        if (Utility.isSS())
            color = getResources().getColor(R.color.scanit_ss_grey);
        return color;
    }
}
