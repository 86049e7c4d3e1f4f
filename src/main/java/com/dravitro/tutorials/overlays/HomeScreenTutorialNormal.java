/*
 * A full-screen tutorial overlay for the home screen. It inflates one of two layouts chosen by
 * isLhsMode, binds the tutorial buttons to onClick, and shows an explanation page in a WebView for
 * each one. Depending on Utility.isGL(), a tap either draws an arrow between the WebView and a
 * bottom panel or changes the panel images and backgrounds in place. The wifi and produce topics
 * may instead start their own Activity. hideTutorial puts all of these changes back and hides the
 * overlay, after a short delay when requested, so each show method relies on it to undo what it
 * changed.
 */
package com.dravitro.tutorials.overlays;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.tutorials.overlays.infoscreens.ProduceTutorial;
import com.dravitro.tutorials.overlays.infoscreens.WifiTutorial;
import com.dravitro.util.Logger;
import com.dravitro.util.Utility;
import com.telrovan.mcscan.R;

public class HomeScreenTutorialNormal extends LinearLayout implements View.OnClickListener {
    /**
     * Kept because every inflate, intent and setHtmlInWebView call needs it; these calls cast it
     * to Activity.
     */
    private Context context;
    private ImageView tutorialImage;
    private ImageView priceCheckBtn;
    private ImageView scanBtn;
    private ImageView couponsBtn;
    private ImageView shoppingCartBtn;
    /**
     * iconArrow and menuArrow are added to parentRel at runtime. At most one is on screen, because
     * both setters call removeArrows first.
     */
    private ImageView iconArrow;
    private ImageView menuArrow;
    private WebView tvInfo;
    private RelativeLayout parentRel;
    private TextView tutMessage1;
    /**
     * Returned by inflate with attachToRoot set, so it is this overlay itself; findViewById on it
     * searches the inflated children.
     */
    private View view;
    /**
     * Chooses the layout variant and which side the offers, price-check and shopping-cart arrows
     * point from.
     */
    private boolean isLhsMode;

    private LinearLayout mainLayout;
    private LinearLayout infoPanel;
    private LinearLayout scanPanel;
    private LinearLayout bottomPanel;

    /**
     * This constructor does not call initializeLayout, so every view field stays null until
     * initializeLayout is called on the instance.
     */
    public HomeScreenTutorialNormal(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public HomeScreenTutorialNormal(Context context) {
        // Defaults to the non-lhs layout.
        this(context, false);
    }

    public HomeScreenTutorialNormal(Context context, boolean isLhsMode) {
        super(context);
        this.context = context;
        this.isLhsMode = isLhsMode;
        initializeLayout();
    }

    /**
     * Requires that context is an Activity, because the cast fails otherwise. Inflating with this
     * as the root attaches the chosen layout as children of this LinearLayout.
     */
    public void initializeLayout() {
        LayoutInflater inflater = ((Activity) this.context).getLayoutInflater();
        if (this.isLhsMode) {
            view = inflater.inflate(R.layout.home_screen_tutorial_lhs_normalmode, this);
        } else {
            view = inflater.inflate(R.layout.home_screen_tutorial_rhs_normalmode, this);
        }


        tutorialImage = (ImageView) view.findViewById(R.id.tut_icon);
        priceCheckBtn = (ImageView) view.findViewById(R.id.tut_pc);
        scanBtn = (ImageView) view.findViewById(R.id.tut_scan);
        couponsBtn = (ImageView) view.findViewById(R.id.tut_offers);
        shoppingCartBtn = (ImageView) view.findViewById(R.id.tut_shop_cart);


        // Each id is looked up again only to attach this as the click listener; onClick routes by
        // id, so every id bound here needs a case there.
        View button = view.findViewById(R.id.tut_pc);
        button.setOnClickListener(this);

        button = view.findViewById(R.id.tut_scan);
        button.setOnClickListener(this);

        button = view.findViewById(R.id.tut_shop_cart);
        button.setOnClickListener(this);

        button = view.findViewById(R.id.tut_offers);
        button.setOnClickListener(this);

        button = view.findViewById(R.id.tut_menu_icon);
        button.setOnClickListener(this);

        button = view.findViewById(R.id.tut_wifi);
        button.setOnClickListener(this);

        button = view.findViewById(R.id.tut_produce);
        button.setOnClickListener(this);

        button = view.findViewById(R.id.btn_wifi);
        button.setOnClickListener(this);

        button = view.findViewById(R.id.btn_produce);
        button.setOnClickListener(this);


        // Bind all the layouts.
        mainLayout = (LinearLayout) view.findViewById(R.id.linear_main);
        infoPanel = (LinearLayout) view.findViewById(R.id.l2);
        scanPanel = (LinearLayout) view.findViewById(R.id.l1);
        bottomPanel = (LinearLayout) view.findViewById(R.id.l0);

        // A tap on the background, outside any tutorial button, reaches onClick as parent_rel and
        // closes the overlay.
        parentRel = (RelativeLayout) view.findViewById(R.id.parent_rel);
        parentRel.setOnClickListener(this);

        tutMessage1 = (TextView) view.findViewById(R.id.tut_msg_1);
        // The string resource holds HTML, so Html.fromHtml turns its markup into styled text for
        // the TextView.
        tutMessage1.setText(Html.fromHtml(context.getString(R.string.home_tutorial_msg1)));

        boolean isGL = Utility.isGL();
        // When isGL() is false, the left icon starts as the question mark, which is the same image
        // hideTutorial restores.
        if (!isGL) {
            // change the image for the left icon.
            tutorialImage.setImageResource(R.drawable.question_mark);
        }

        tvInfo = (WebView) view.findViewById(R.id.t1);
        // Color value 0 is fully transparent, so the page is drawn over the overlay instead of on
        // an opaque block.
        tvInfo.setBackgroundColor(0);
        tvInfo.setWebViewClient(this.webViewClient);

        // Any down, move or up touch on the page closes the overlay with no delay. Returning false
        // still passes the event to the WebView.
        tvInfo.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    hideTutorial(false);
                    return false;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    hideTutorial(false);
                    return false;
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideTutorial(false);
                }
                return false;
            }
        });
        // The page stays hidden until a tutorial button is tapped and the webViewClient reports
        // that loading finished or failed.
        tvInfo.setVisibility(GONE);
        view.findViewById(R.id.btn_wifi).setVisibility(VISIBLE);
        Logger.logInfo("Build variant", "gl");

    }

    /**
     * Places the menu arrow under the menu icon and above the WebView, aligned right with fixed
     * margins of 5 and 40 pixels.
     */
    void setMenuArrow() {
        removeArrows();
        this.menuArrow = new ImageView(context);
        this.menuArrow.setImageResource(R.drawable.home_more_arrow);
        this.menuArrow.setScaleType(ImageView.ScaleType.FIT_END);
        RelativeLayout.LayoutParams menuArrorParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        menuArrorParams.topMargin = 5;
        menuArrorParams.rightMargin = 40;
        this.parentRel.addView(this.menuArrow, menuArrorParams);
        // The rules go onto the same params object the arrow already holds, so they take effect on
        // the layout pass that addView requested.
        menuArrorParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        menuArrorParams.addRule(RelativeLayout.BELOW, R.id.tut_menu_icon);
        menuArrorParams.addRule(RelativeLayout.ABOVE, R.id.t1);

    }

    /**
     * The fields are not cleared, so a later call may pass a view that is already gone; removeView
     * does nothing for a view that is not a child.
     */
    private void removeArrows() {
        if (this.iconArrow != null) {
            this.parentRel.removeView(this.iconArrow);
        }
        if (this.menuArrow != null) {
            this.parentRel.removeView(this.menuArrow);
        }
    }

    /**
     * Adds an arrow image vertically between the WebView (t1) and the panel given by resourceId.
     * isCenter takes precedence over isAlignedLeft for horizontal position, but the left_margin
     * dimension is still applied as a left or right margin. The Boolean arguments are unboxed, so
     * null throws. Example: showScanTutorial passes true, false and l1, giving a centered arrow
     * with a right margin, between t1 and l1.
     */
    void setArrow(Boolean isCenter, Boolean isAlignedLeft, int resourceId,
                  int drawableId) {

        removeArrows();
        this.iconArrow = new ImageView(context);
        this.iconArrow.setImageResource(drawableId);
        RelativeLayout.LayoutParams passCodeParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        passCodeParams.topMargin = 5;
        if (isAlignedLeft.booleanValue()) {
            passCodeParams.leftMargin = (int) getResources().getDimension(R.dimen.left_margin);
        } else {
            passCodeParams.rightMargin = (int) getResources().getDimension(R.dimen.left_margin);
        }
        this.parentRel.addView(this.iconArrow, passCodeParams);

        if (!isCenter.booleanValue()) {
            if (isAlignedLeft.booleanValue()) {
                passCodeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else {
                passCodeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
        } else {
            passCodeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        passCodeParams.addRule(RelativeLayout.BELOW, R.id.t1);
        passCodeParams.addRule(RelativeLayout.ABOVE, resourceId);
    }

    /**
     * Shows the page only once loading ends, in success or error, so a half-loaded page is never
     * visible.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            tvInfo.setVisibility(VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            tvInfo.setVisibility(VISIBLE);
        }
    };

    @Override
    public void onClick(View v) {
        // Runs before the branch, so every tap hides the intro text. The parent_rel case then
        // hides the overlay through hideTutorial anyway.
        tutMessage1.setVisibility(View.GONE);
        tvInfo.setVisibility(VISIBLE);

        switch (v.getId()) {
            case R.id.tut_menu_icon:
                showMenuTutorial();
                break;

            case R.id.tut_offers:
                showOffersTutorial();
                break;

            case R.id.tut_pc:
                showPriceCheckTutorial();
                break;

            case R.id.tut_produce:
                showProduceTutorial();
                break;

            case R.id.tut_scan:
                showScanTutorial();
                break;

            case R.id.tut_shop_cart:
                showShoppingCartTutorial();
                break;

            case R.id.tut_wifi:
                showWifiInfoTutorial();
                break;

            case R.id.btn_wifi:
                showWifiButtonTutorial();
                break;

            // The produce button and the produce icon open the same tutorial.
            case R.id.btn_produce:
                showProduceTutorial();
                break;

            case R.id.parent_rel:
                hideTutorial(false);
                break;
        }
    }


    /**
     * When isGL() is true, starts ProduceTutorial and hides the overlay after the 500 ms highlight
     * delay. Otherwise it collapses all four panels and fills the overlay with the produce image
     * and page.
     */
    private void showProduceTutorial() {
        boolean isGL = Utility.isGL();
        if (isGL) {
            Intent intent = new Intent(context, ProduceTutorial.class);
            context.startActivity(intent);
            // These are set to INVISIBLE, not GONE, so the layout keeps its size during the delay
            // before hideTutorial collapses the overlay.
            tvInfo.setVisibility(View.INVISIBLE);
            tutMessage1.setVisibility(View.INVISIBLE);
            hideTutorial(true);
        } else {
            mainLayout.setVisibility(View.GONE);
            infoPanel.setVisibility(View.GONE);
            scanPanel.setVisibility(View.GONE);
            bottomPanel.setVisibility(View.GONE);
            tutorialImage.setImageResource(R.drawable.produce_tutorial);
            Utility.setHtmlInWebView((Activity) context, tvInfo, "produce_tutorial.html");
            AXAAnalytics.uploadScreenshot("Home Produce Tutorial Screen");
        }
    }

    /**
     * Differs from showWifiInfoTutorial only in not removing arrows before leaving; hideTutorial
     * removes them either way once its delay ends.
     */
    private void showWifiButtonTutorial() {
        boolean isGL = Utility.isGL();
        if (isGL) {
            Intent intent = new Intent(context, WifiTutorial.class);
            context.startActivity(intent);
            // The info panel is made visible again right away, because an earlier topic may have
            // set it to INVISIBLE.
            infoPanel.setVisibility(View.VISIBLE);
            tvInfo.setVisibility(View.INVISIBLE);
            tutMessage1.setVisibility(View.INVISIBLE);
            hideTutorial(true);
        } else {
            mainLayout.setVisibility(View.GONE);
            infoPanel.setVisibility(View.GONE);
            scanPanel.setVisibility(View.GONE);
            bottomPanel.setVisibility(View.GONE);
            tutorialImage.setImageResource(R.drawable.wifi_symbol);
            Utility.setHtmlInWebView((Activity) context, tvInfo, "wifi_tutorial.html");
            AXAAnalytics.uploadScreenshot("Home Wifi Tutorial Screen");
        }
    }

    private void showWifiInfoTutorial() {
        boolean isGL = Utility.isGL();
        if (isGL) {
            Intent intent = new Intent(context, WifiTutorial.class);
            context.startActivity(intent);
            removeArrows();
            infoPanel.setVisibility(View.VISIBLE);
            tvInfo.setVisibility(View.INVISIBLE);
            tutMessage1.setVisibility(View.INVISIBLE);
            hideTutorial(true);
        } else {
            mainLayout.setVisibility(View.GONE);
            infoPanel.setVisibility(View.GONE);
            scanPanel.setVisibility(View.GONE);
            bottomPanel.setVisibility(View.GONE);
            tutorialImage.setImageResource(R.drawable.wifi_symbol);
            Utility.setHtmlInWebView((Activity) context, tvInfo, "wifi_tutorial.html");
            AXAAnalytics.uploadScreenshot("Home Wifi Tutorial Screen");
        }
    }

    /**
     * Shown in every build; hides the info panel but keeps its space so the arrow and page sit
     * where the layout puts them.
     */
    private void showMenuTutorial() {
        infoPanel.setVisibility(View.INVISIBLE);
        Utility.setHtmlInWebView((Activity) context, tvInfo, "menu_tutorial.html");
        setMenuArrow();
        AXAAnalytics.uploadScreenshot("Home Menu Tutorial Screen");
    }

    private void showOffersTutorial() {
        infoPanel.setVisibility(View.INVISIBLE);

        Utility.setHtmlInWebView((Activity) context, tvInfo, "offers_tutorial.html");
        boolean isGL = Utility.isGL();
        // The arrow direction flips with the layout. In lhs mode it is the right-aligned cart
        // arrow, and otherwise the left-aligned offers arrow, both above the bottom panel l0.
        if (isGL) {
            if (this.isLhsMode) {
                setArrow(false, false, R.id.l0,
                        R.drawable.home_shopping_cart_arrow);
            } else {
                setArrow(false, true, R.id.l0,
                        R.drawable.home_offers_arrow);
            }
        } else {
            // In this branch no arrow is drawn; GONE releases the info panel's space for the page.
            infoPanel.setVisibility(View.GONE);
        }

        AXAAnalytics.uploadScreenshot("Home Coupons Tutorial Screen", 2000);
    }

    /**
     * Uses the opposite arrow mapping from the offers and price-check topics: left-aligned offers
     * arrow in lhs mode, right-aligned cart arrow otherwise.
     */
    private void showShoppingCartTutorial() {
        infoPanel.setVisibility(View.INVISIBLE);
        boolean isGL = Utility.isGL();
        if (isGL) {
            Utility.setHtmlInWebView((Activity) context, tvInfo, "shopping_cart_tutorial.html");
            if (this.isLhsMode) {
                setArrow(false, true, R.id.l0,
                        R.drawable.home_offers_arrow);
            } else {
                setArrow(false, false, R.id.l0,
                        R.drawable.home_shopping_cart_arrow);
            }
        } else {
            infoPanel.setVisibility(View.GONE);

            // change the panel and image.
            tutorialImage.setImageResource(R.drawable.shopping_cart_tutorial);
            Utility.setHtmlInWebView((Activity) context, tvInfo, "shopping_cart_tutorial.html");
            // change the scan panel background color.
            shoppingCartBtn.setImageResource(R.drawable.home_shopping_cart);
            priceCheckBtn.setImageResource(R.drawable.pricecheck_inactive);
            scanBtn.setImageResource(R.drawable.scan_long_inactive);
            // FIT_CENTER matches the inactive image; hideTutorial sets FIT_XY back for the normal
            // scan image.
            scanBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
            scanPanel.setBackgroundColor(this.getResources().getColor(R.color.scan_inactive_bg_color));
        }
        AXAAnalytics.uploadScreenshot("Home Shopping Cart Tutorial Screen", 2000);
    }

    /**
     * In the isGL() case the arrow is centered between the page and the scan panel l1, rather than
     * the bottom panel used by the other topics.
     */
    private void showScanTutorial() {
        infoPanel.setVisibility(View.INVISIBLE);
        boolean isGL = Utility.isGL();
        if (isGL) {
            Utility.setHtmlInWebView((Activity) context, tvInfo, "scan_tutorial_left.html");
            setArrow(true, false, R.id.l1,
                    R.drawable.home_price_check_arrow);

        } else {
            infoPanel.setVisibility(View.GONE);

            // change the panel and image.
            tutorialImage.setImageResource(R.drawable.scan_tutorial);
            Utility.setHtmlInWebView((Activity) context, tvInfo, "scan_tutorial.html");
            // change the scan panel background color.
            scanBtn.setImageResource(R.drawable.home_scan_normal);
            scanBtn.setScaleType(ImageView.ScaleType.FIT_XY);
            // A color of 0 clears the scan panel background to transparent, unlike the price-check
            // and cart topics, which set the inactive color.
            scanPanel.setBackgroundColor(0);
            priceCheckBtn.setImageResource(R.drawable.pricecheck_inactive);
            shoppingCartBtn.setImageResource(R.drawable.cart_inactive);
        }
        AXAAnalytics.uploadScreenshot("Home Scan Tutorial Screen", 2000);
    }

    /**
     * Mirrors showOffersTutorial for arrow placement, but in the non-isGL() case it highlights the
     * price-check button and dims scan and cart.
     */
    private void showPriceCheckTutorial() {
        infoPanel.setVisibility(View.INVISIBLE);

        boolean isGL = Utility.isGL();
        if (isGL) {
            Utility.setHtmlInWebView((Activity) context, tvInfo, "price_check_tutorial.html");
            if (this.isLhsMode) {
                setArrow(false, false, R.id.l0,
                        R.drawable.home_shopping_cart_arrow);
            } else {
                setArrow(false, true, R.id.l0,
                        R.drawable.home_offers_arrow);
            }
        } else {
            infoPanel.setVisibility(View.GONE);
            // change the panel and image.
            tutorialImage.setImageResource(R.drawable.price_check_tutorial);
            Utility.setHtmlInWebView((Activity) context, tvInfo, "price_check_tutorial.html");
            // change the scan panel background color.
            priceCheckBtn.setImageResource(R.drawable.home_price_check);
            scanBtn.setImageResource(R.drawable.scan_long_inactive);
            scanBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
            shoppingCartBtn.setImageResource(R.drawable.cart_inactive);
            scanPanel.setBackgroundColor(this.getResources().getColor(R.color.scan_inactive_bg_color));
        }
        AXAAnalytics.uploadScreenshot("Home Price Check Tutorial Screen", 2000);
    }

    /**
     * The delay is 0 ms, or 500 ms when highlightEffect is true, so a launched tutorial Activity
     * can appear first. new Handler() binds to the calling thread's Looper, so it must be called
     * from a thread that has one, such as the UI thread.
     */
    private void hideTutorial(Boolean highlightEffect) {
        Logger.logInfo("HomeScreenTutorial", "Hiding the tutorial popup page");

        int delay = 0;
        if (highlightEffect) {
            delay = 500;
        }

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // Hides the whole overlay first, then resets its children so the next time it is
                // shown it starts from the intro state.
                setVisibility(GONE);
                removeArrows();

                // reset the elements of the popup page.
                view.findViewById(R.id.tut_wifi).setVisibility(View.VISIBLE);
                view.findViewById(R.id.tut_produce).setVisibility(View.VISIBLE);
                infoPanel.setVisibility(View.VISIBLE);

                // Restores panels that showProduceTutorial or the wifi topics collapsed. Only
                // VISIBLE is ever set here, so a panel that is already visible is left alone.
                if (scanPanel.getVisibility() == View.INVISIBLE || scanPanel.getVisibility() == View.GONE) {
                    Logger.logInfo("HomeScreenTutorial", "Reset the popup page elements");
                    scanPanel.setVisibility(View.VISIBLE);
                }
                if (bottomPanel.getVisibility() == View.INVISIBLE || bottomPanel.getVisibility() == View.GONE) {
                    Logger.logInfo("HomeScreenTutorial", "Reset the popup page elements");
                    bottomPanel.setVisibility(View.VISIBLE);
                }

                tvInfo.setVisibility(View.GONE);
                tutMessage1.setVisibility(VISIBLE);
                boolean isGH = Utility.isGHorMRorGC();
                boolean isSS = Utility.isSS();
                // Images, the scan background and mainLayout are restored only in these build
                // checks. Under any other result the images set by a topic stay, and mainLayout
                // stays GONE after a produce or wifi topic.
                if (isGH || isSS) {
                    tutorialImage.setImageResource(R.drawable.question_mark);
                    scanBtn.setImageResource(R.drawable.home_scan_normal);
                    couponsBtn.setImageResource(R.drawable.home_coupons);
                    priceCheckBtn.setImageResource(R.drawable.home_price_check);
                    shoppingCartBtn.setImageResource(R.drawable.home_shopping_cart);
                    mainLayout.setVisibility(View.VISIBLE);
                    scanPanel.setBackgroundColor(0);
                    scanBtn.setScaleType(ImageView.ScaleType.FIT_XY);
                }
            }
        }, delay);
    }
}
