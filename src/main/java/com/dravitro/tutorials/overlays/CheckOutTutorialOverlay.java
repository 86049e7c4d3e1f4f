/*
 * Runs a full-screen checkout tutorial overlay that shows help pages in a transparent WebView and
 * points one arrow image at the control being explained. Taps reach onClick, which looks up the
 * tapped view's id and picks a step method. Each step sets the three arrows' visibility and passes
 * a different HTML file name to Utility.setHtmlInWebView. hideOverlay puts back the starting
 * arrows, button and page before hiding the view, so the overlay reopens on the first message.
 * Only the one-argument constructor builds the layout; the context must be an Activity because of
 * the casts.
 */
package com.dravitro.tutorials.overlays;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dravitro.tutorials.overlays.infoscreens.CheckoutTutorial;
import com.dravitro.util.Utility;
import com.telrovan.mcscan.R;

public class CheckOutTutorialOverlay extends LinearLayout implements
		OnClickListener {

	private Context context;
	private ImageView imgCheckoutArrow, imgBtnMenu, imgMenuArrow, imgRightArrow,
			imgBtnRightArrow;
	private RelativeLayout parentRel;
	private WebView tutInfo;
	private Button btnTutCheckout, btnTutCheckoutTut;
	/**
	 * Makes the help WebView visible both when a page finishes loading and when loading fails, so
	 * the text area appears either way.
	 */
	private WebViewClient webViewClient = new WebViewClient() {
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			tutInfo.setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceivedError(final WebView view, final WebResourceRequest req,
				final WebResourceError rerr) {
			super.onReceivedError(view, req, rerr);
			tutInfo.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Used for inflation from XML. It does not call initializeLayout, so every view field stays
	 * null until initializeLayout is called.
	 */
	public CheckOutTutorialOverlay(Context context, AttributeSet set) {
		super(context, set);
		this.context = context;
	}

	public CheckOutTutorialOverlay(Context context) {
		super(context);
		this.context = context;
		initializeLayout();
	}

	/**
	 * Inflates the layout into this view, finds the child views, hooks up the listeners and loads
	 * the default page. Calling it twice would inflate a second copy of the layout.
	 */
	public void initializeLayout() {
		final View rootView = ((Activity) context).getLayoutInflater().inflate(
				R.layout.shopping_cart_tutorial, this);
		tutInfo = (WebView) rootView.findViewById(R.id.checkout_tut_info);
		// An all-zero ARGB value is fully transparent, so the screen behind the HTML stays
		// visible.
		tutInfo.setBackgroundColor(0x00000000);
		tutInfo.setWebViewClient(webViewClient);
		// A down, move or up touch on the help text closes the overlay. Returning false still lets
		// the WebView handle the event.
		tutInfo.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					hideOverlay();
					return false;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					hideOverlay();
					return false;
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hideOverlay();
					return false;
				}
				return false;
			}
		});

		btnTutCheckout = (Button) rootView.findViewById(R.id.btnTutCheckout);
		btnTutCheckoutTut = (Button) rootView
				.findViewById(R.id.btnTutCheckoutTut);
		parentRel = (RelativeLayout) rootView.findViewById(R.id.parent_rel);
		imgCheckoutArrow = (ImageView) rootView
				.findViewById(R.id.img_arrow_checkout);
		imgMenuArrow = (ImageView) rootView.findViewById(R.id.img_arrow_menu);
		imgRightArrow = (ImageView) rootView
				.findViewById(R.id.img_arrow_menuright);
		imgBtnMenu = (ImageView) rootView.findViewById(R.id.checkout_tut_menu);
		imgBtnRightArrow = (ImageView) rootView
				.findViewById(R.id.checkout_tut_right_btn);
		btnTutCheckout.setOnClickListener(this);
		btnTutCheckoutTut.setOnClickListener(this);
		imgBtnRightArrow.setOnClickListener(this);
		imgMenuArrow.setOnClickListener(this);
		imgBtnMenu.setOnClickListener(this);
		parentRel.setOnClickListener(this);
		// The tutorial opens with no arrow shown; each step method reveals the arrow it needs.
		imgCheckoutArrow.setVisibility(View.GONE);
		imgMenuArrow.setVisibility(View.GONE);
		imgRightArrow.setVisibility(View.GONE);
		Utility.setHtmlInWebView((Activity) context, tutInfo, "checkout_tutorial.html");
	}

	@Override
	public void onClick(View view) {
		// Ids with no case below, such as the menu arrow image, are ignored.
		switch (view.getId()) {
		case R.id.checkout_tut_menu:
			showMenuMessage();
			break;
		case R.id.checkout_tut_right_btn:
			showArrowMessage();
			break;
		case R.id.btnTutCheckout:
			showCheckoutMessage();
			break;
		case R.id.btnTutCheckoutTut:
			openCheckoutTutorial();
			break;
		case R.id.parent_rel:
			hideOverlay();
			break;
		}
	}

	/**
	 * Puts back the starting arrows, tutorial button and default page before setting this view to
	 * GONE.
	 */
	private void hideOverlay() {
		imgCheckoutArrow.setVisibility(View.GONE);
		imgMenuArrow.setVisibility(View.GONE);
		imgRightArrow.setVisibility(View.GONE);
		btnTutCheckoutTut.setVisibility(View.VISIBLE);
		Utility.setHtmlInWebView((Activity) context, tutInfo, "checkout_tutorial.html");
		this.setVisibility(View.GONE);
	}

	private void showMenuMessage() {
		// INVISIBLE keeps the checkout arrow's layout space, unlike GONE, so nearby views stay put
		// while another arrow points.
		imgCheckoutArrow.setVisibility(View.INVISIBLE);
		imgMenuArrow.setVisibility(View.VISIBLE);
		imgRightArrow.setVisibility(View.GONE);
		btnTutCheckoutTut.setVisibility(View.INVISIBLE);
		Utility.setHtmlInWebView((Activity) context, tutInfo,
				"checkout_tutorial_menu_msg.html");
	}

	private void showArrowMessage() {
		imgCheckoutArrow.setVisibility(View.INVISIBLE);
		imgMenuArrow.setVisibility(View.GONE);
		imgRightArrow.setVisibility(View.VISIBLE);
		btnTutCheckoutTut.setVisibility(View.INVISIBLE);
		Utility.setHtmlInWebView((Activity) context, tutInfo,
				"checkout_tutorial_arrow_msg.html");
	}

	/**
	 * Starts CheckoutTutorial at once. The overlay is hidden 1000 ms later through a Handler on
	 * the calling thread's looper, so it stays on screen while the new activity opens.
	 */
	private void openCheckoutTutorial() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				hideOverlay();
			}
		}, 1000);

		Intent checkoutTutorial = new Intent(context, CheckoutTutorial.class);
		context.startActivity(checkoutTutorial);
	}

	private void showCheckoutMessage() {
		imgCheckoutArrow.setVisibility(View.VISIBLE);
		imgMenuArrow.setVisibility(View.GONE);
		imgRightArrow.setVisibility(View.GONE);
		btnTutCheckoutTut.setVisibility(View.INVISIBLE);
		Utility.setHtmlInWebView((Activity) context, tutInfo,
				"checkout_tutorial_msg.html");
	}

}
