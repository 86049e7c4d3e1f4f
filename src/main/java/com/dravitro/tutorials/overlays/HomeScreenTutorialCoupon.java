/*
 * Shows a help overlay over the home screen, in one of two mirrored layouts, and explains
 * whichever home button the user taps. Every tap lands in onClick. onClick reveals the WebView,
 * hides the intro text, then dispatches by view id to a show method. Each show method either loads
 * an HTML page into the WebView and places one arrow, or launches a separate tutorial activity and
 * dismisses the overlay. Utility.isGL() chooses between these branches. hideTutorial posts a
 * Runnable that hides the overlay and puts its layouts, arrows and button images back. The arrow
 * fields are shared state, and removeArrows clears them before any new arrow is added.
 */
package com.dravitro.tutorials.overlays;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

/**
 * HomeScreenTutorialCoupon
 * 
 * This class implements the home screen page help overlays.
 */
public class HomeScreenTutorialCoupon extends LinearLayout implements
		View.OnClickListener {

  /**
   * Cast to Activity when inflating and when loading HTML, so a context that is not an Activity
   * fails with ClassCastException.
   */
  private Context context;
  private RelativeLayout parentRel;
  private LinearLayout contentLayout;
  private LinearLayout upperLayout;
  private LinearLayout lowerLayout;
  private WebView tvInfo;
  private TextView tutMessage1;
  private ImageView menuArrow;
  private ImageView iconArrow;
  private View view;
  /**
   * In the non-GL branches these images switch between active and inactive drawables to highlight
   * the described button; hideTutorial resets them only for some flavors.
   */
  private ImageView priceCheckBtn, scanBtn, couponsBtn, shoppingCartBtn, tutorialImage;
  private LinearLayout mainLayout;
  /**
   * Picks which of the two layouts is inflated, and mirrors which side most arrows go to.
   */
  private boolean isLhsMode;

  /**
   * Unlike the other constructors, this one does not call initializeLayout, so every view field
   * stays null until initializeLayout is called.
   */
  public HomeScreenTutorialCoupon(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
  }

  /**
   * Defaults to the right-hand layout.
   */
  public HomeScreenTutorialCoupon(Context context) {
    this(context, false);
  }

  public HomeScreenTutorialCoupon(Context context, boolean isLhsMode) {
    super(context);
    this.context = context;
    this.isLhsMode = isLhsMode;
    initializeLayout();
  }

  /**
   * initializeLayout
   * 
   * Called from the constructor. This sets up all display elements and sets 
   * up the click listeners on each of the UI elements.
   */
  public void initializeLayout() {
    // The inflater is taken from the Activity, which is why the context must be one.
    LayoutInflater inflater = ((Activity) context).getLayoutInflater();
    // inflate with a non-null root attaches the layout to this overlay and returns that root, so
    // view is this overlay itself.
    if (isLhsMode)
      view = inflater.inflate(
          R.layout.home_screen_tutorial_lhs_couponmode, this);
    else
      view = inflater.inflate(
          R.layout.home_screen_tutorial_rhs_couponmode, this);

    this.tutorialImage = (ImageView) view.findViewById(R.id.tut_icon);
    this.priceCheckBtn = (ImageView) view.findViewById(R.id.tut_pc);
    this.scanBtn = (ImageView) view.findViewById(R.id.tut_scan);
    this.couponsBtn = (ImageView) view.findViewById(R.id.tut_offers);
    this.shoppingCartBtn = (ImageView) view.findViewById(R.id.tut_shop_cart);

    // Hook up click listeners for all tutorial UI elements
    view.findViewById(R.id.tut_pc).setOnClickListener(this);
    view.findViewById(R.id.tut_scan).setOnClickListener(this);
    view.findViewById(R.id.tut_shop_cart).setOnClickListener(this);
    view.findViewById(R.id.tut_offers).setOnClickListener(this);
    view.findViewById(R.id.tut_menu_icon).setOnClickListener(this);
    view.findViewById(R.id.tut_wifi).setOnClickListener(this);
    view.findViewById(R.id.tut_produce).setOnClickListener(this);
    // btn_wifi and tut_wifi route to two different wifi methods, while btn_produce and tut_produce
    // both reach showProduceTutorial.
    view.findViewById(R.id.btn_wifi).setOnClickListener(this);
    view.findViewById(R.id.btn_produce).setOnClickListener(this);

    // l2 is toggled by every tutorial; l1 and l0 are used as the anchors that arrows sit above.
    this.mainLayout = (LinearLayout) view.findViewById(R.id.linear_main);
    this.contentLayout = (LinearLayout) view.findViewById(R.id.l2);
    this.upperLayout = (LinearLayout) view.findViewById(R.id.l1);
    this.lowerLayout = (LinearLayout) view.findViewById(R.id.l0);

    // Setup listener for instructions that covers entire screen in order to 
    // dismiss the instructions overlay.
    this.parentRel = (RelativeLayout) view.findViewById(R.id.parent_rel);
    // A tap on parent_rel still passes through the common opening of onClick before reaching
    // hideTutorial.
    parentRel.setOnClickListener(this);

    // Contents of initial state of the instructional overlay
    this.tutMessage1 = (TextView) view.findViewById(R.id.tut_msg_1);
    // Html.fromHtml renders the markup held in the string resource.
    tutMessage1.setText(Html.fromHtml(context
        .getString(R.string.home_tutorial_msg1)));
    this.tutorialImage.setImageResource(R.drawable.question_mark);
    
    // WebView for displaying all instructions once user has clicked on the
    // appropriate tutorial button for which display help.
    tvInfo = (WebView) view.findViewById(R.id.t1);
    // A transparent background lets the overlay behind show through the loaded page.
    tvInfo.setBackgroundColor(Color.TRANSPARENT);
    tvInfo.setWebViewClient(webViewClient);
    // Any down, move or up touch on the page dismisses the overlay at once, because
    // hideTutorial(false) posts with zero delay; returning false still hands the event to the
    // WebView.
    tvInfo.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
          hideTutorial(false);
          return false;
        }
        if ((event.getAction() == MotionEvent.ACTION_UP)) {
          hideTutorial(false);
          return false;
        }
        if ((event.getAction() == MotionEvent.ACTION_DOWN)) {
          hideTutorial(false);
        }
        return false;
      }
    });
    // Stays hidden until a tutorial is chosen; onClick makes it visible again.
    tvInfo.setVisibility(View.GONE);

    // Show the wifi button by default.
    view.findViewById(R.id.btn_wifi).setVisibility(View.VISIBLE);
    
  }

  /**
   * Makes the WebView visible when a page finishes loading and also when a load error arrives, so
   * a failed page still shows.
   */
  private WebViewClient webViewClient = new WebViewClient() {
    @Override
    public void onPageFinished(WebView view, String url) {

      super.onPageFinished(view, url);
      tvInfo.setVisibility(View.VISIBLE);
    };

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request,
        WebResourceError error) {
      super.onReceivedError(view, request, error);
      tvInfo.setVisibility(View.VISIBLE);

    };
  };

  /**
   * setMenuArrow
   * 
   * This displays tutorial arrow pointing to the top-right corner of the screen. 
   * It is used when the user clicks the menu button.
   */
  void setMenuArrow() {
    // Clearing first keeps only one arrow on screen, whether it is the menu arrow or an icon
    // arrow.
    removeArrows();
    menuArrow = new ImageView(context);
    menuArrow.setImageResource(R.drawable.home_more_arrow);
    menuArrow.setScaleType(ImageView.ScaleType.FIT_END);
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT);
    // These margins are raw pixel values, not density-independent units.
    lp.topMargin = 5;
    lp.rightMargin = 40;
    // The rules are added after addView to the same params object, which the child keeps; they
    // take effect at the layout pass that addView schedules.
    parentRel.addView(menuArrow, lp);
    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    // Places the arrow against the right edge, between the menu icon and the WebView.
    lp.addRule(RelativeLayout.BELOW, R.id.tut_menu_icon);
    lp.addRule(RelativeLayout.ABOVE, R.id.t1);
  }

  /**
   * removeArrows
   * 
   * This method makes sure that only the active tutorial arrow on display is 
   * shown at any given time.
   */
  private void removeArrows() {
    // Both fields are null until their first arrow is created, hence the checks.
    if (iconArrow != null)
      parentRel.removeView(iconArrow);
    if (menuArrow != null)
      parentRel.removeView(menuArrow);
  }

  /**
   * setArrow
   * 
   * This method sets up the correct arrow on the main view that points to the
   * buttons that are being described in the tutorial.
   */
  void setArrow(Boolean above, Boolean left, int anchor, int drawableId) {
    // left picks the margin and edge, and above=true centres the arrow instead; every call in this
    // class passes above=false. The arrow always sits below the WebView and above anchor. Example:
    // showPriceCheckTutorial in right-hand mode passes (false, true, l1), which gives a left
    // margin from R.dimen.left_margin, alignment to the parent's left edge, and a place between t1
    // and l1.
    removeArrows();
    iconArrow = new ImageView(context);
    iconArrow.setImageResource(drawableId);
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT);
    lp.topMargin = 5;
    if (left) {
      lp.leftMargin = (int) getResources().getDimension(R.dimen.left_margin);
    } else {
      // The right margin reuses the same left_margin dimension, so both sides are inset equally.
      lp.rightMargin = (int) getResources().getDimension(R.dimen.left_margin);
    }
    parentRel.addView(iconArrow, lp);
    if (!above)
      lp.addRule(left ? RelativeLayout.ALIGN_PARENT_LEFT
          : RelativeLayout.ALIGN_PARENT_RIGHT);
    else
      lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
    lp.addRule(RelativeLayout.BELOW, R.id.t1);
    lp.addRule(RelativeLayout.ABOVE, anchor);
  }

  @Override
  public void onClick(View v) {

    // This runs for every tap, including the dismissing parent_rel tap; the hideTutorial Runnable
    // then turns these two views back.
    tvInfo.setVisibility(View.VISIBLE);
    tutMessage1.setVisibility(View.GONE);
    switch (v.getId()) {

    case R.id.parent_rel:
      hideTutorial(false);
      break;

    case R.id.tut_menu_icon:
      showMenuTutorial();
      break;

    case R.id.tut_pc:
      showPriceCheckTutorial();
      break;
    case R.id.btn_produce:
      showProduceTutorial();
      break;
    case R.id.tut_produce:
      showProduceTutorial();
      break;

    case R.id.tut_offers:
      showCouponsTutorial();
      break;

    case R.id.tut_shop_cart:
      showShoppingCartTutorial();
      break;

    case R.id.tut_scan:
      showScanTutorial();
      break;

    // Unlike openWifiTutorial, this path also clears arrows before launching the wifi activity.
    case R.id.tut_wifi:
      startWifiTutorial();
      break;
    case R.id.btn_wifi:
      openWifiTutorial();
      break;

    default:
      break;
    }

  }

  /**
   * showProduceTutorial
   * 
   * This method displays the Produce tutorial overlay.
   */
  private void showProduceTutorial() {

    // In the GL branch the produce help runs as its own activity, and the overlay is dismissed
    // after a 500 ms delay. Otherwise the four layouts are hidden and the produce page is shown
    // inline. Only the inline path uploads a screenshot.
    if (Utility.isGL()) {
      Intent intent = new Intent(context, ProduceTutorial.class);
      context.startActivity(intent);
      tvInfo.setVisibility(View.INVISIBLE);
      tutMessage1.setVisibility(View.INVISIBLE);
      hideTutorial(true);
    } else {
      mainLayout.setVisibility(View.GONE);
      contentLayout.setVisibility(View.GONE);
      upperLayout.setVisibility(View.GONE);
      lowerLayout.setVisibility(View.GONE);
      tutorialImage.setImageResource(R.drawable.produce_tutorial);
      Utility.setHtmlInWebView((Activity) context, tvInfo,
          "produce_tutorial.html");
      AXAAnalytics.uploadScreenshot("Home Produce Tutorial Screen");
    }

  }

  /**
   * openWifiTutorial
   * 
   * This method displays the Wifi tutorial overlay.
   */
  private void openWifiTutorial() {
    if (Utility.isGL()) {
      Intent intent = new Intent(context, WifiTutorial.class);
      context.startActivity(intent);
      // The content layout is made visible before dismissal so it is not left hidden behind the
      // launched activity.
      contentLayout.setVisibility(View.VISIBLE);
      tvInfo.setVisibility(View.INVISIBLE);
      tutMessage1.setVisibility(View.INVISIBLE);
      hideTutorial(true);
    } else {
      mainLayout.setVisibility(View.GONE);
      contentLayout.setVisibility(View.GONE);
      upperLayout.setVisibility(View.GONE);
      lowerLayout.setVisibility(View.GONE);
      tutorialImage.setImageResource(R.drawable.wifi_symbol);
      Utility.setHtmlInWebView((Activity) context, tvInfo, "wifi_tutorial.html");
      AXAAnalytics.uploadScreenshot("Home Wifi Tutorial Screen");
    }
  }

  /**
   * startWifiTutorial
   * 
   * This method displays the Wifi tutorial overlay.
   */
  private void startWifiTutorial() {
    if (Utility.isGL()) {
      Intent intent = new Intent(context, WifiTutorial.class);
      context.startActivity(intent);
      removeArrows();
      contentLayout.setVisibility(View.VISIBLE);
      tvInfo.setVisibility(View.INVISIBLE);
      tutMessage1.setVisibility(View.INVISIBLE);
      hideTutorial(true);
    } else {
      // The inline path hides every layout, leaving only the icon and the page; mainLayout comes
      // back in hideTutorial only for the flavors checked there.
      mainLayout.setVisibility(View.GONE);
      contentLayout.setVisibility(View.GONE);
      upperLayout.setVisibility(View.GONE);
      lowerLayout.setVisibility(View.GONE);
      tutorialImage.setImageResource(R.drawable.wifi_symbol);
      Utility.setHtmlInWebView((Activity) context, tvInfo,
          "wifi_tutorial.html");
      AXAAnalytics.uploadScreenshot("Home Wifi Tutorial Screen");
    }
  }

  /**
   * showMenuTutorial
   * 
   * This method displays the menu tutorial overlay.
   */
  private void showMenuTutorial() {
    // The menu help is the same for every flavor. INVISIBLE keeps the content's space, so the
    // arrow and page positions don't shift.
    contentLayout.setVisibility(View.INVISIBLE);
    Utility.setHtmlInWebView((Activity) context, tvInfo,
        "menu_tutorial.html");
    setMenuArrow();
    AXAAnalytics.uploadScreenshot("Home Menu Tutorial Screen");
  }

  /**
   * showPriceCheckTutorial
   * 
   * This method displays the Price check tutorial overlay.
   */
  private void showPriceCheckTutorial() {
    contentLayout.setVisibility(View.INVISIBLE);
    // In the GL branch the generic page loads first. In left-hand mode it is replaced by the right
    // variant and the arrow goes on the right; in right-hand mode the arrow goes on the left. Both
    // arrows anchor above l1.
    if(Utility.isGL()) {
      Utility.setHtmlInWebView((Activity) context, tvInfo,
          "price_check_tutorial.html");
    if (isLhsMode) {
      Utility.setHtmlInWebView((Activity) context, tvInfo,
          "price_check_tutorial_right.html");
      setArrow(false, false, R.id.l1, R.drawable.home_price_check_arrow);
    } else {
      setArrow(false, true, R.id.l1, R.drawable.home_price_check_arrow);
    } }else {
      // The non-GL path collapses the content, shows the price check image, and marks price check
      // active while the other three buttons turn inactive.
      contentLayout.setVisibility(View.GONE);
      this.tutorialImage.setImageResource(R.drawable.price_check_tutorial);
      Utility.setHtmlInWebView((Activity) context, tvInfo,
          "price_check_tutorial.html");
      priceCheckBtn.setImageResource(R.drawable.home_price_check);
      scanBtn.setImageResource(R.drawable.scan_inactive);
      couponsBtn.setImageResource(R.drawable.coupons_inactive);
      shoppingCartBtn.setImageResource(R.drawable.cart_inactive);
    }
    AXAAnalytics.uploadScreenshot("Home Price Check Tutorial Screen", 2000);
  }

  /**
   * showShoppingCartTutorial
   * 
   * This method displays the Shopping cart tutorial overlay.
   */
  private void showShoppingCartTutorial() {
    contentLayout.setVisibility(View.INVISIBLE);
    if (Utility.isGL()) {
      Utility.setHtmlInWebView((Activity) context, tvInfo,
          "shopping_cart_tutorial.html");
      // In left-hand mode the arrow is drawn with the offers drawable on the left side; in
      // right-hand mode it uses the cart drawable on the right side, anchored above l0.
      if (isLhsMode) {
        setArrow(false, true, R.id.l0, R.drawable.home_offers_arrow);
      } else {
        setArrow(false, false, R.id.l0, R.drawable.home_shopping_cart_arrow);
      }
    } else {
      contentLayout.setVisibility(View.GONE);
      tutorialImage.setImageResource(R.drawable.shopping_cart_tutorial);
      Utility.setHtmlInWebView((Activity) context, tvInfo,
          "shopping_cart_tutorial.html");
      shoppingCartBtn.setImageResource(R.drawable.home_shopping_cart);
      priceCheckBtn.setImageResource(R.drawable.pricecheck_inactive);
      scanBtn.setImageResource(R.drawable.scan_inactive);
      couponsBtn.setImageResource(R.drawable.coupons_inactive);
    }
    AXAAnalytics.uploadScreenshot("Home Shopping Cart Tutorial Screen", 2000);
  }

  /**
   * showScanTutorial
   * 
   * This method displays the Scan tutorial overlay.
   */
  private void showScanTutorial() {
    contentLayout.setVisibility(View.INVISIBLE);
    if (Utility.isGL()) {
      Utility.setHtmlInWebView((Activity) context, tvInfo,
          "scan_tutorial.html");
      // In left-hand mode the left variant overwrites the generic page just loaded, and the arrow
      // goes on the left above l1.
      if (isLhsMode) {
        Utility.setHtmlInWebView((Activity) context, tvInfo,
            "scan_tutorial_left.html");
        setArrow(false, true, R.id.l1, R.drawable.home_price_check_arrow);
      } else {
        setArrow(false, false, R.id.l1, R.drawable.home_price_check_arrow);
      }
    } else {
      // Marks scan active and the other three buttons inactive.
      contentLayout.setVisibility(View.GONE);
      tutorialImage.setImageResource(R.drawable.scan_tutorial);
      Utility.setHtmlInWebView((Activity) context, tvInfo,
          "scan_tutorial.html");
      scanBtn.setImageResource(R.drawable.home_scan);
      priceCheckBtn.setImageResource(R.drawable.pricecheck_inactive);
      couponsBtn.setImageResource(R.drawable.coupons_inactive);
      shoppingCartBtn.setImageResource(R.drawable.cart_inactive);
    }
    AXAAnalytics.uploadScreenshot("Home Scan Tutorial Screen", 2000);
  }

  /**
   * showCouponsTutorial
   * 
   * This method displays the Coupons tutorial overlay.
   */
  private void showCouponsTutorial() {
    contentLayout.setVisibility(View.INVISIBLE);
    // The offers page loads before the flavor check, so both branches show the same text.
    Utility.setHtmlInWebView((Activity) context, tvInfo,
        "offers_tutorial.html");
    if (Utility.isGL()) {
      if (isLhsMode) {
        // The arrow drawables and sides here mirror those chosen in showShoppingCartTutorial for
        // the same mode.
        setArrow(false, false, R.id.l0, R.drawable.home_shopping_cart_arrow);
      } else {
        setArrow(false, true, R.id.l0, R.drawable.home_offers_arrow);
      }
    } else {
      // The non-GL path highlights the coupons button and dims the other three.
      contentLayout.setVisibility(View.GONE);
      couponsBtn.setImageResource(R.drawable.home_coupons);
      tutorialImage.setImageResource(R.drawable.coupons_tutorial);
      priceCheckBtn.setImageResource(R.drawable.pricecheck_inactive);
      scanBtn.setImageResource(R.drawable.scan_inactive);
      shoppingCartBtn.setImageResource(R.drawable.cart_inactive);
    }
    AXAAnalytics.uploadScreenshot("Home Coupons Tutorial Screen", 2000);
  }

  /**
   * hideTutorial
   * 
   * This method dismisses all tutorial overlays and returns to the main page view.
   */
  private void hideTutorial(Boolean hasSplitAction) {

    // hasSplitAction is true only on paths that have just started a separate activity, and they
    // wait 500 ms; every other path passes 0.
    int delay;
    if (hasSplitAction)
      delay = 500;
    else
      delay = 0;

    // The Handler binds to the calling thread's Looper, which is the UI thread for the listeners
    // here. Even with a zero delay the reset runs after the current event finishes.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        // Hides this whole overlay, then resets its children so the next time it is shown it
        // starts in the intro state.
        setVisibility(View.GONE);
        removeArrows();
        view.findViewById(R.id.tut_wifi).setVisibility(View.VISIBLE);
        view.findViewById(R.id.tut_produce).setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);
        // Upper and lower layouts are made visible again only if a tutorial left them INVISIBLE or
        // GONE, and each reset is logged.
        if (upperLayout.getVisibility() == View.INVISIBLE
            || upperLayout.getVisibility() == View.GONE) {
          Logger.logInfo("HomeScreenTutorial", "Reset the popup page elements");
          upperLayout.setVisibility(View.VISIBLE);
        }
        if (lowerLayout.getVisibility() == View.INVISIBLE
            || lowerLayout.getVisibility() == View.GONE) {
          Logger.logInfo("HomeScreenTutorial", "Reset the popup page elements");
          lowerLayout.setVisibility(View.VISIBLE);
        }
        // Puts the intro state back: the page is hidden and the opening message is visible again.
        tvInfo.setVisibility(View.GONE);
        tutMessage1.setVisibility(View.VISIBLE);
        // Icons and mainLayout are restored only for these flavors. For any other flavor they keep
        // whatever the last tutorial set.
        if (Utility.isGHorMRorGC() || Utility.isSS()) {
          tutorialImage.setImageResource(R.drawable.question_mark);
          scanBtn.setImageResource(R.drawable.home_scan);
          couponsBtn.setImageResource(R.drawable.home_coupons);
          priceCheckBtn.setImageResource(R.drawable.home_price_check);
          shoppingCartBtn.setImageResource(R.drawable.home_shopping_cart);
          mainLayout.setVisibility(View.VISIBLE);
        }
      }
    }, delay);

  }

}
