/*
 * Builds a tutorial overlay that explains the controls of an item details screen. It inflates its
 * layout into this LinearLayout and sends every tap on its five buttons and its background to one
 * click handler. Each tap shows one pointer arrow and one hint text for the tapped control and
 * hides the others. setLayout records which navigation arrows exist; the left and right hint
 * methods read the both-arrows flag to choose a combined or single-arrow text. A background tap
 * restores the starting texts and hides the overlay with GONE. initializeLayout must run before
 * setLayout or any click, because every view field stays null until then.
 */
package com.dravitro.tutorials.overlays;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrovan.mcscan.R;

public class ItemDetailsOverlay extends LinearLayout implements OnClickListener{
	Context 	context;
	/**
	 * Only setLayout sets these flags, and later only isBothArrowsVisible is read, by the arrow
	 * hint methods. setLayout unboxes its first two arguments in its ternaries, so a null there
	 * throws NullPointerException.
	 */
	Boolean 	isLeftArrowVisible = false, isRightArrowVisible = false , isBothArrowsVisible = false;
	/**
	 * tutInfo and tvMainInfo3 hold the default texts shown at start and after dismissal.
	 * tvMainInfo1 and tvMainInfo2 hold the per-control hints and start invisible.
	 */
	TextView 	tutInfo, tvMainInfo1, tvMainInfo2,tvMainInfo3; 
	/**
	 * The imgBtn* views are the tap targets, and the views on the next line are the pointers that
	 * highlight them. The hint methods show one pointer at a time, except that both navigation
	 * pointers can show together.
	 */
	ImageView 	imgBtnDel, imgBtnMenu, imgBtnClose, imgBtnLeftArrow, imgBtnRightArrow;
	ImageView 	imgMenuArrow, imgArrowClose, imgArrowLeft, imgArrowRight, imgArrowDelete;
	RelativeLayout parentRel;
	
	/**
	 * This constructor does not inflate anything, so a caller must call initializeLayout before
	 * using the overlay.
	 */
	public ItemDetailsOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public ItemDetailsOverlay(Context context) {
		super(context);
		this.context = context;
		initializeLayout();
	}
	/**
	 * Hidden buttons use INVISIBLE rather than GONE, so they keep their space and sibling views do
	 * not shift. The both-arrows flag does not change button visibility here; it only chooses the
	 * hint text later.
	 */
	public void setLayout(Boolean isLeftArrowVisible, Boolean isRightArrowVisible, Boolean isBothArrowsVisible ) {
		this.isLeftArrowVisible 	= isLeftArrowVisible;
		this.isRightArrowVisible 	= isRightArrowVisible;
		this.isBothArrowsVisible 	= isBothArrowsVisible;
		imgBtnLeftArrow.setVisibility(isLeftArrowVisible ? View.VISIBLE  : View.INVISIBLE);
		imgBtnRightArrow.setVisibility(isRightArrowVisible ? View.VISIBLE  : View.INVISIBLE);
		imgBtnLeftArrow.setVisibility(isLeftArrowVisible ? View.VISIBLE  : View.INVISIBLE);
	}
	public void initializeLayout() {
		// The cast requires the context to be an Activity; any other Context throws
		// ClassCastException.
		LayoutInflater mInflater = ((Activity) context).getLayoutInflater();
		// Because this overlay is passed as the root, the inflated children are attached to it, so
		// findViewById on v searches the new tree.
		View v = mInflater.inflate(R.layout.cart_item_details_overlay, this);
		
		tutInfo  		= (TextView) v.findViewById(R.id.tut_msg_1);
		tvMainInfo1 	= (TextView) v.findViewById(R.id.tut_msg_3);
		tvMainInfo2 	= (TextView) v.findViewById(R.id.tut_msg_4);
		tvMainInfo3 	= (TextView) v.findViewById(R.id.tut_msg_5);
		imgBtnDel 		= (ImageView) v.findViewById(R.id.tut_menu_delete);
		imgBtnMenu 		= (ImageView) v.findViewById(R.id.tut_menu_icon);
		imgBtnClose 	= (ImageView) v.findViewById(R.id.tut_btn_close);
		imgBtnRightArrow= (ImageView) v.findViewById(R.id.img_right_arrow);
		imgBtnLeftArrow = (ImageView) v.findViewById(R.id.img_left_arrow);
		
		imgMenuArrow	= (ImageView) v.findViewById(R.id.arrow_1);
		imgArrowClose 	= (ImageView) v.findViewById(R.id.arrow_close);
		imgArrowLeft 	= (ImageView) v.findViewById(R.id.img_arrow_arrow1);
		imgArrowRight 	= (ImageView) v.findViewById(R.id.img_arrow_arrow2);
		imgArrowDelete 	= (ImageView) v.findViewById(R.id.arrow_del);
		parentRel 		= (RelativeLayout) v.findViewById(R.id.parent_rel);
		
		imgBtnDel.setOnClickListener(this);
		imgBtnMenu.setOnClickListener(this);
		imgBtnClose.setOnClickListener(this);
		imgBtnRightArrow.setOnClickListener(this);
		imgBtnLeftArrow.setOnClickListener(this);
		parentRel.setOnClickListener(this);
		
		// Starting state: all pointers and both per-control hint views are hidden, so only tutInfo
		// and tvMainInfo3 show their default texts.
		imgMenuArrow.setVisibility(View.INVISIBLE);
		imgArrowClose.setVisibility(View.INVISIBLE);
		imgArrowLeft.setVisibility(View.INVISIBLE);
		imgArrowRight.setVisibility(View.INVISIBLE);
		imgArrowDelete.setVisibility(View.INVISIBLE);
		tvMainInfo1.setVisibility(View.INVISIBLE);
		tvMainInfo2.setVisibility(View.INVISIBLE);
		
		tutInfo.setText(Html.fromHtml(context.getString(R.string.item_details_info1)));
		tvMainInfo3.setText(Html.fromHtml(context.getString(R.string.item_details_info2)));
	}
	/**
	 * Every tap first hides tvMainInfo3, the default hint, and then dispatches on the view id. An
	 * unmatched id gets only that reset. The background case shows the text again inside
	 * dismissOverlay.
	 */
	@Override
	public void onClick(View v) {
		modifyLeftRule(false);
		tvMainInfo3.setVisibility(View.INVISIBLE);
		switch (v.getId()) {
		case R.id.tut_menu_delete:
			showDeleteInfo();
			break;
		case R.id.tut_menu_icon:
			showMenuInfo();
			break;
		case R.id.tut_btn_close:
			showCloseInfo();
			break;
		case R.id.img_right_arrow:
			showRightArrowInfo();
			break;
		case R.id.img_left_arrow:
			showLeftArrowInfo();
			break;
		case R.id.parent_rel:
			dismissOverlay();
			break;
		default:
			break;
		}
	}
	/**
	 * Puts every view back in the state initializeLayout set up, with the default texts reloaded.
	 * Showing the overlay again with VISIBLE therefore starts from the first screen, not from the
	 * last hint.
	 */
	private void dismissOverlay() {
		tutInfo.setVisibility(View.VISIBLE);
		tutInfo.setGravity(Gravity.CENTER);
		
		imgMenuArrow.setVisibility(View.INVISIBLE);
		imgMenuArrow.setVisibility(View.INVISIBLE);
		imgArrowClose.setVisibility(View.INVISIBLE);
		imgArrowLeft.setVisibility(View.INVISIBLE);
		imgArrowRight.setVisibility(View.INVISIBLE);
		imgArrowDelete.setVisibility(View.INVISIBLE);
		tvMainInfo1.setVisibility(View.INVISIBLE);
		tvMainInfo2.setVisibility(View.INVISIBLE);
		tvMainInfo3.setVisibility(View.VISIBLE);
		tvMainInfo2.setGravity(Gravity.CENTER);
		tvMainInfo1.setGravity(Gravity.LEFT);
		
		tutInfo.setText(Html.fromHtml(context.getString(R.string.item_details_info1)));
		tvMainInfo3.setText(Html.fromHtml(context.getString(R.string.item_details_info2)));
		
		// GONE removes the overlay from layout so it takes no space. It stays attached and can be
		// made visible again.
		this.setVisibility(View.GONE);
	}
	/**
	 * If both arrows exist, it shows both pointers and the combined text. Otherwise it shows only
	 * the left pointer and the previous-item text. Example: after setLayout(true, false, false), a
	 * tap on the left arrow shows the left pointer with item_details_arrow_prev_info.
	 */
	private void showLeftArrowInfo() {
		if(isBothArrowsVisible) {
			imgArrowLeft.setVisibility(View.VISIBLE);
			imgArrowRight.setVisibility(View.VISIBLE);
			tvMainInfo2.setText(Html.fromHtml(context.getString(R.string.item_details_arrows_info)));
		} else {
			imgArrowLeft.setVisibility(View.VISIBLE);
			imgArrowRight.setVisibility(View.INVISIBLE);
			tvMainInfo2.setText(Html.fromHtml(context.getString(R.string.item_details_arrow_prev_info)));
		}
		
		// Each hint method hides tutInfo and every pointer but its own, so only one explanation
		// shows no matter which hint came before.
		tutInfo.setVisibility(View.INVISIBLE);
		tutInfo.setGravity(Gravity.CENTER);
		
		imgMenuArrow.setVisibility(View.INVISIBLE);
		imgArrowClose.setVisibility(View.INVISIBLE);
		imgArrowDelete.setVisibility(View.INVISIBLE);
		tvMainInfo1.setVisibility(View.INVISIBLE);
		tvMainInfo2.setVisibility(View.VISIBLE);
		tvMainInfo3.setVisibility(View.INVISIBLE);
		
		tvMainInfo1.setGravity(Gravity.LEFT);
		tvMainInfo2.setGravity(Gravity.LEFT);
	}
	/**
	 * The right pointer shows in both cases. The left pointer and the combined text appear only
	 * when isBothArrowsVisible is true; when it is false, the right pointer shows alone with
	 * item_details_right_arrow_info.
	 */
	private void showRightArrowInfo() {
		imgArrowLeft.setVisibility(isBothArrowsVisible ? View.VISIBLE : View.INVISIBLE);
		imgArrowRight.setVisibility(isBothArrowsVisible ? View.VISIBLE : View.VISIBLE);
		tvMainInfo2.setText(Html.fromHtml(context.getString(
				isBothArrowsVisible ? R.string.item_details_arrows_info : R.string.item_details_right_arrow_info)));
		
		tutInfo.setVisibility(View.INVISIBLE);
		tutInfo.setGravity(Gravity.CENTER);
		
		imgMenuArrow.setVisibility(View.INVISIBLE);
		imgArrowClose.setVisibility(View.INVISIBLE);
		imgArrowDelete.setVisibility(View.INVISIBLE);
		tvMainInfo1.setVisibility(View.INVISIBLE);
		tvMainInfo2.setVisibility(View.VISIBLE);
		tvMainInfo2.setGravity(Gravity.LEFT);
		tvMainInfo3.setVisibility(View.INVISIBLE);
	}
	/**
	 * The delete hint uses tvMainInfo1 next to the delete pointer and hides tvMainInfo2, the view
	 * the arrow hints use.
	 */
	private void showDeleteInfo() {
		tvMainInfo1.setGravity(Gravity.LEFT);
		tvMainInfo2.setGravity(Gravity.LEFT);
		tutInfo.setVisibility(View.INVISIBLE);
		tutInfo.setGravity(Gravity.CENTER);
		
		imgMenuArrow.setVisibility(View.INVISIBLE);
		imgArrowClose.setVisibility(View.INVISIBLE);
		imgArrowLeft.setVisibility(View.INVISIBLE);
		imgArrowRight.setVisibility(View.INVISIBLE);
		imgArrowDelete.setVisibility(View.VISIBLE);
		tvMainInfo1.setVisibility(View.VISIBLE);
		tvMainInfo3.setVisibility(View.INVISIBLE);
		tvMainInfo2.setVisibility(View.INVISIBLE);
		tvMainInfo1.setText(Html.fromHtml(context.getString(R.string.item_details_delete_item_info)));
	}
	/**
	 * Same pattern as the delete hint, with the close pointer and the close text in tvMainInfo1.
	 */
	private void showCloseInfo() {
		tvMainInfo1.setGravity(Gravity.LEFT);
		tvMainInfo2.setGravity(Gravity.LEFT);
		tutInfo.setVisibility(View.INVISIBLE);
		tutInfo.setGravity(Gravity.CENTER);
		
		imgMenuArrow.setVisibility(View.INVISIBLE);
		imgArrowClose.setVisibility(View.VISIBLE);
		imgArrowLeft.setVisibility(View.INVISIBLE);
		imgArrowRight.setVisibility(View.INVISIBLE);
		imgArrowDelete.setVisibility(View.INVISIBLE);
		tvMainInfo1.setVisibility(View.VISIBLE);
		tvMainInfo3.setVisibility(View.INVISIBLE);
		tvMainInfo2.setVisibility(View.INVISIBLE);
		tvMainInfo1.setText(Html.fromHtml(context.getString(R.string.item_details_close_view_info)));
	}
	/**
	 * Unlike the other hint methods, this one changes only the visibility of tutInfo and leaves
	 * its gravity as it was.
	 */
	private void showMenuInfo() {
		this.modifyLeftRule(true);
		tvMainInfo2.setGravity(Gravity.LEFT);
		tvMainInfo1.setGravity(Gravity.LEFT);
		tutInfo.setVisibility(View.INVISIBLE);
		
		tvMainInfo1.setVisibility(View.VISIBLE);
		tvMainInfo2.setVisibility(View.INVISIBLE);
		tvMainInfo1.setText(Html.fromHtml(context.getString(R.string.checkout_tut_menu_msg)));
		
		imgMenuArrow.setVisibility(View.VISIBLE);
		imgArrowClose.setVisibility(View.INVISIBLE);
		imgArrowLeft.setVisibility(View.INVISIBLE);
		imgArrowRight.setVisibility(View.INVISIBLE);
		imgArrowDelete.setVisibility(View.INVISIBLE);
	}
	// The built layout params are not applied to any view.
	void modifyLeftRule(Boolean isMenuClicked) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.RIGHT_OF,isMenuClicked ? R.id.img_left_arrow : 0);
	}
}
