/*
 * Runs the tutorial overlay for the first coupons tab, walking through the list, loaded, offer
 * info, add and sort controls. onClick maps each tapped target to a step method. Each step shows
 * one of five arrows, resets t2's gravity and position through setLeftMargin, and sets t2 to an
 * HTML-formatted string resource. Every step except sort also reports a screen label through
 * AXAAnalytics.uploadScreenshot. Tapping the background calls hideTutorial, which restores the
 * text and layout set in initializeLayout and then hides the overlay, so the tutorial reopens in
 * its first state.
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

public class CouponsOverlayTab1Tutorial extends LinearLayout implements
		OnClickListener {

	private Context context;
	private TextView t1, t2;
	private ImageView btnImgV1, btnImgV2, btnImgLoadCard, btnImgSort,
			imgArrow1, imgArrow2, imgArrow3, imgArrow4, imgArrow5;
	private LinearLayout btnImgV3;
	private RelativeLayout parentRel;

	public CouponsOverlayTab1Tutorial(Context context, AttributeSet set) {
		super(context, set);
		this.context = context;
	}

	/**
	 * Only this constructor builds the layout; the AttributeSet constructor leaves the view fields
	 * null until initializeLayout is called.
	 */
	public CouponsOverlayTab1Tutorial(Context context) {
		super(context);
		this.context = context;
		initializeLayout();
	}

	/**
	 * Inflates the tab layout into this view and sets the resting state: first message, all five
	 * arrows GONE, left margin 10. The context must be an Activity because of the cast.
	 */
	public void initializeLayout() {
		final View rootView = ((Activity) context).getLayoutInflater().inflate(
				R.layout.coupons_tab1_tut, this);
		t1 = (TextView) rootView.findViewById(R.id.t1);
		t2 = (TextView) rootView.findViewById(R.id.t2);
		btnImgV1 = (ImageView) rootView.findViewById(R.id.img_v1);
		btnImgV2 = (ImageView) rootView.findViewById(R.id.img_v2);
		btnImgV3 = (LinearLayout) rootView
				.findViewById(R.id.tut_img_view_offers);
		btnImgLoadCard = (ImageView) rootView.findViewById(R.id.img_add_to_cart);
		btnImgSort = (ImageView) rootView.findViewById(R.id.img_sort);
		parentRel = (RelativeLayout) rootView.findViewById(R.id.parent_rel);
		imgArrow1 = (ImageView) rootView.findViewById(R.id.img_arrow1);
		imgArrow2 = (ImageView) rootView.findViewById(R.id.img_arrow2);
		imgArrow3 = (ImageView) rootView.findViewById(R.id.img_arrow3);
		imgArrow4 = (ImageView) rootView.findViewById(R.id.img_arrow4);
		imgArrow5 = (ImageView) rootView.findViewById(R.id.img_arrow5);

		t2.setText(Html.fromHtml(context.getString(R.string.coupons_tab1_msg1)));
		imgArrow1.setVisibility(View.GONE);
		imgArrow2.setVisibility(View.GONE);
		imgArrow3.setVisibility(View.GONE);
		imgArrow4.setVisibility(View.GONE);
		imgArrow5.setVisibility(View.GONE);
		t2.setVisibility(View.VISIBLE);
		btnImgV1.setOnClickListener(this);
		btnImgV2.setOnClickListener(this);
		btnImgV3.setOnClickListener(this);
		parentRel.setOnClickListener(this);
		btnImgLoadCard.setOnClickListener(this);
		btnImgSort.setOnClickListener(this);
		// Replaces the layout params t2 got from XML with the resting position.
		setLeftMargin(t2, 10);

	}

	/**
	 * Each call builds new params, so nothing from the previous position carries over. The top
	 * margin is always 30 pixels and t2 is anchored to the right of img_arrow4. For example,
	 * setLeftMargin(t2, 70) gives margins of 70, 30, 0, 0. The rules only take effect if the
	 * target's parent is a RelativeLayout.
	 */
	void setLeftMargin(View target, int margin) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		params.setMargins(margin, 30, 0, 0);
		params.addRule(RelativeLayout.RIGHT_OF, R.id.img_arrow4);
		target.setLayoutParams(params);
	}

	@Override
	public void onClick(View view) {
		// Ids with no case are ignored; a tap on the background closes the tutorial.
		switch (view.getId()) {
		case R.id.img_v1:
			showListStep();
			break;
		case R.id.img_v2:
			showLoadedStep();
			break;
		case R.id.tut_img_view_offers:
			showInfoStep();
			break;
		case R.id.img_add_to_cart:
			showAddStep();
			break;
		case R.id.img_sort:
			showSortStep();
			break;
		case R.id.parent_rel:
			hideTutorial();
			break;
		}
	}

	/**
	 * Shows arrow 5. Arrow 4 is INVISIBLE so that t2, anchored to its right, keeps its place. This
	 * is the only step that sends no screenshot label.
	 */
	private void showSortStep() {
		imgArrow1.setVisibility(View.GONE);
		imgArrow2.setVisibility(View.GONE);
		imgArrow3.setVisibility(View.GONE);
		imgArrow4.setVisibility(View.INVISIBLE);
		imgArrow5.setVisibility(View.VISIBLE);
		t2.setVisibility(View.VISIBLE);
		t2.setGravity(Gravity.LEFT);
		setLeftMargin(t2, 70);
		t2.setText(Html.fromHtml(context
				.getString(R.string.coupons_tab1_msg3)));
	}

	/**
	 * Unlike the other steps, arrow 4 is GONE here and the text is centred rather than
	 * left-aligned.
	 */
	private void showAddStep() {
		imgArrow1.setVisibility(View.GONE);
		imgArrow2.setVisibility(View.GONE);
		imgArrow4.setVisibility(View.GONE);
		imgArrow5.setVisibility(View.GONE);
		imgArrow3.setVisibility(View.VISIBLE);
		t2.setVisibility(View.VISIBLE);
		t2.setGravity(Gravity.CENTER_HORIZONTAL);
		setLeftMargin(t2, 70);
		t2.setText(Html.fromHtml(context
				.getString(R.string.coupons_tab1_msg2)));
		AXAAnalytics.uploadScreenshot("Coupons Add Tutorial Screen");
	}

	/**
	 * Sets the same gravity, margin and first message as the start state before hiding, then
	 * reports the general coupons screen label.
	 */
	private void hideTutorial() {
		imgArrow1.setVisibility(View.GONE);
		imgArrow2.setVisibility(View.GONE);
		imgArrow3.setVisibility(View.GONE);
		imgArrow4.setVisibility(View.GONE);
		imgArrow5.setVisibility(View.GONE);
		t2.setVisibility(View.VISIBLE);
		t2.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		setLeftMargin(t2, 10);
		t2.setText(Html.fromHtml(context
				.getString(R.string.coupons_tab1_msg1)));
		this.setVisibility(View.GONE);
		AXAAnalytics.uploadScreenshot("Coupons Tutorial Screen");
	}

	/**
	 * Shows arrow 4 itself. Arrow 3 is INVISIBLE, keeping its space, while the others are GONE.
	 */
	private void showInfoStep() {
		imgArrow1.setVisibility(View.GONE);
		imgArrow2.setVisibility(View.GONE);
		imgArrow4.setVisibility(View.VISIBLE);
		imgArrow3.setVisibility(View.INVISIBLE);
		imgArrow5.setVisibility(View.GONE);
		t2.setVisibility(View.VISIBLE);
		t2.setGravity(Gravity.LEFT);
		setLeftMargin(t2, 70);
		t2.setText(Html.fromHtml(context
				.getString(R.string.coupons_message3)));
		AXAAnalytics.uploadScreenshot("Coupons Info Tutorial Screen");
	}

	/**
	 * Points arrow 2 at the loaded control. The other arrows and the text settings are the same as
	 * in the list and info steps.
	 */
	private void showLoadedStep() {
		imgArrow1.setVisibility(View.GONE);
		imgArrow2.setVisibility(View.VISIBLE);
		imgArrow3.setVisibility(View.GONE);
		imgArrow4.setVisibility(View.INVISIBLE);
		imgArrow5.setVisibility(View.GONE);
		t2.setVisibility(View.VISIBLE);
		t2.setGravity(Gravity.LEFT);
		setLeftMargin(t2, 70);
		t2.setText(Html.fromHtml(context
				.getString(R.string.coupons_message2)));
		AXAAnalytics.uploadScreenshot("Coupons Loaded Tutorial Screen");
	}

	/**
	 * Shows arrow 1 with the first coupon message, left-aligned at margin 70.
	 */
	private void showListStep() {
		imgArrow1.setVisibility(View.VISIBLE);
		imgArrow2.setVisibility(View.GONE);
		imgArrow3.setVisibility(View.GONE);
		imgArrow4.setVisibility(View.INVISIBLE);
		imgArrow5.setVisibility(View.GONE);
		t2.setVisibility(View.VISIBLE);
		t2.setGravity(Gravity.LEFT);
		setLeftMargin(t2, 70);
		t2.setText(Html.fromHtml(context
				.getString(R.string.coupons_message1)));
		AXAAnalytics.uploadScreenshot("Coupons List Tutorial Screen");
	}

}
