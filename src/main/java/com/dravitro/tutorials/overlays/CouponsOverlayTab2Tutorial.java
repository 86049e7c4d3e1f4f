/*
 * Runs the tutorial overlay for the second coupons tab, with three tappable targets, three arrows
 * and a two-part message in t1 and t2. onClick sends each tap to a step method. Each step hides
 * t1, shows one arrow, moves t2 to left margin 200 through setLeftMargin, sets t2 to an
 * HTML-formatted string and reports a screen label through AXAAnalytics.uploadScreenshot. Tapping
 * the background calls hideTutorial, which restores both message parts, shows t1 again and moves
 * t2 back to margin 10 before hiding the view.
 */
package com.dravitro.tutorials.overlays;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravitro.analytics.AXAAnalytics;
import com.telrovan.mcscan.R;

public class CouponsOverlayTab2Tutorial extends LinearLayout implements
		OnClickListener {

	Context context;
	TextView t1, t2;
	ImageView btnImgV1, btnImgV2, imgArrow1, imgArrow2, imgArrow3;
	LinearLayout btnImgV3;
	RelativeLayout parentRel;

	public CouponsOverlayTab2Tutorial(Context context, AttributeSet set) {
		super(context, set);
		this.context = context;
	}

	/**
	 * Only this constructor inflates and wires the layout; the AttributeSet constructor leaves the
	 * view fields null.
	 */
	public CouponsOverlayTab2Tutorial(Context context) {
		super(context);
		this.context = context;
		initializeLayout();
	}

	/**
	 * Sets the resting state: both message parts shown, all three arrows GONE, t2 at margin 10.
	 * The context must be an Activity because of the cast.
	 */
	public void initializeLayout() {
		final View rootView = ((Activity) context).getLayoutInflater().inflate(
				R.layout.coupons_tut, this);
		t1 = (TextView) rootView.findViewById(R.id.t1);
		t2 = (TextView) rootView.findViewById(R.id.t2);
		btnImgV1 = (ImageView) rootView.findViewById(R.id.img_v1);
		btnImgV2 = (ImageView) rootView.findViewById(R.id.img_v2);
		btnImgV3 = (LinearLayout) rootView
				.findViewById(R.id.tut_img_view_offers_details);
		parentRel = (RelativeLayout) rootView.findViewById(R.id.parent_rel);
		imgArrow1 = (ImageView) rootView.findViewById(R.id.img_arrow1);
		imgArrow2 = (ImageView) rootView.findViewById(R.id.img_arrow2);
		imgArrow3 = (ImageView) rootView.findViewById(R.id.img_arrow3);
		t1.setText(Html
				.fromHtml(context.getString(R.string.coupons_tutorial_msg_part1)));
		t2.setText(Html
				.fromHtml(context.getString(R.string.coupons_tutorial_msg_part2)));
		imgArrow1.setVisibility(View.GONE);
		imgArrow2.setVisibility(View.GONE);
		imgArrow3.setVisibility(View.GONE);
		t2.setVisibility(View.VISIBLE);
		btnImgV1.setOnClickListener(this);
		btnImgV2.setOnClickListener(this);
		btnImgV3.setOnClickListener(this);
		parentRel.setOnClickListener(this);
		setLeftMargin(t2, 10);

	}

	/**
	 * Builds new params each time, with top margin 0 and t2 placed below tut_img_view_offers. For
	 * example, margin 200 gives 200, 0, 0, 0 in pixels. Any params from XML are discarded.
	 */
	void setLeftMargin(View target, int margin) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		params.setMargins(margin, 0, 0, 0);
		params.addRule(RelativeLayout.BELOW, R.id.tut_img_view_offers);
		target.setLayoutParams(params);
	}

	@Override
	public void onClick(View view) {
		// The tappable details view has id tut_img_view_offers_details. Any other id does nothing.
		switch (view.getId()) {
		case R.id.img_v1:
			showListStep();
			break;
		case R.id.img_v2:
			showLoadedStep();
			break;
		case R.id.tut_img_view_offers_details:
			showInfoStep();
			break;
		case R.id.parent_rel:
			hideTutorial();
			break;
		}

	}

	/**
	 * Restores both message parts and t1's visibility, which the steps had set to INVISIBLE, so
	 * the overlay reopens in its first state.
	 */
	private void hideTutorial() {
		imgArrow1.setVisibility(View.GONE);
		imgArrow2.setVisibility(View.GONE);
		imgArrow3.setVisibility(View.GONE);
		t1.setVisibility(View.VISIBLE);
		t2.setVisibility(View.VISIBLE);
		t2.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		setLeftMargin(t2, 10);
		t1.setText(Html
				.fromHtml(context.getString(R.string.coupons_tutorial_msg_part1)));
		t2.setText(Html
				.fromHtml(context.getString(R.string.coupons_tutorial_msg_part2)));
		this.setVisibility(View.GONE);
		AXAAnalytics.uploadScreenshot("Coupons Tutorial Screen");
	}

	/**
	 * t1 is INVISIBLE rather than GONE, so it keeps its space while t2 shows the step text.
	 */
	private void showInfoStep() {
		imgArrow1.setVisibility(View.GONE);
		imgArrow2.setVisibility(View.GONE);
		imgArrow3.setVisibility(View.VISIBLE);
		t1.setVisibility(View.INVISIBLE);
		t2.setVisibility(View.VISIBLE);
		t2.setGravity(Gravity.LEFT);
		setLeftMargin(t2, 200);
		t2.setText(Html
				.fromHtml(context.getString(R.string.coupons_message3_loaded_coupons)));
		AXAAnalytics.uploadScreenshot("Coupons Info Tutorial Screen");
	}

	/**
	 * Shows arrow 2 with the loaded-coupons text at the step margin of 200.
	 */
	private void showLoadedStep() {
		imgArrow1.setVisibility(View.GONE);
		imgArrow2.setVisibility(View.VISIBLE);
		imgArrow3.setVisibility(View.GONE);
		t1.setVisibility(View.INVISIBLE);
		t2.setVisibility(View.VISIBLE);
		t2.setGravity(Gravity.LEFT);
		setLeftMargin(t2, 200);
		t2.setText(Html.fromHtml(context.getString(R.string.coupons_message2)));
		AXAAnalytics.uploadScreenshot("Coupons Loaded Tutorial Screen");
	}

	/**
	 * Shows arrow 1 with the first coupon message. It shares its margin, gravity and the t1
	 * handling with the other steps.
	 */
	private void showListStep() {
		imgArrow1.setVisibility(View.VISIBLE);
		imgArrow2.setVisibility(View.GONE);
		imgArrow3.setVisibility(View.GONE);
		t1.setVisibility(View.INVISIBLE);
		t2.setVisibility(View.VISIBLE);
		t2.setGravity(Gravity.LEFT);
		setLeftMargin(t2, 200);
		t2.setText(Html.fromHtml(context.getString(R.string.coupons_message1)));
		AXAAnalytics.uploadScreenshot("Coupons List Tutorial Screen");
	}

}
