/*
 * Runs a scan-screen tutorial overlay that steps one message view and two pointer arrows through
 * up to three texts. It uses the price-check variants when the constructor flag is set. A tap on
 * the image shows step one, a tap on the button shows step two, and a tap on the background hides
 * the overlay after resetting its text. When Utility.isGL() is false, the initial text is already
 * the step-one message, and both step taps hide the overlay instead. Showing and hiding are
 * reported with code 1 to an optional InformationPopupListener.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravitro.interfaces.InformationPopupListener;
import com.dravitro.util.Utility;
import com.telrovan.mcscan.R;

public class ScanPageTutorial extends LinearLayout implements OnClickListener{

	private Context	context;
	private ImageView 	tutDescImage,imgArrow1, imgArrow2;
	private TextView 	tutMessage1;
	private Button 		btnTutCancel;
	private Boolean isPriceCheckMode = false;
	private RelativeLayout r1;
	private ImageView iv1;

	private InformationPopupListener informationPopupListener;
	/**
	 * This constructor does not inflate; call initializeLayout before any click or hide, or the
	 * view fields are null.
	 */
	public ScanPageTutorial(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public ScanPageTutorial(Context context,Boolean isPriceCheckMode) {
		super(context);
		this.context = context;
		this.isPriceCheckMode = isPriceCheckMode;
		initializeLayout();
	}

	/**
	 * The two-argument constructor runs initializeLayout before any listener can exist. If the
	 * overlay is already visible when a listener attaches, the show event is sent here so it is
	 * not lost. The listener must be non-null on this path.
	 */
	public void setObserver(InformationPopupListener informationPopupListener){
		this.informationPopupListener = informationPopupListener;
		if(getVisibility() == VISIBLE){
			informationPopupListener.onInfoPopupShow(1);
		}
	}
	public void initializeLayout() {
		// This fires only when initializeLayout is called again after setObserver; from the
		// constructor the field is still null.
		if(informationPopupListener != null){
			informationPopupListener.onInfoPopupShow(1);
		}
		LayoutInflater mInflater = ((Activity) context).getLayoutInflater();
		View v = mInflater.inflate(R.layout.scan_tutorial, this);

		tutDescImage 	= (ImageView) v.findViewById(R.id.tut_img);
		tutMessage1  	= (TextView) v.findViewById(R.id.scan_tut_msg_tv);
		btnTutCancel 	= (Button) v.findViewById(R.id.btn_tut_cancel);

		r1 				= (RelativeLayout) v.findViewById(R.id.scan_r1);
		iv1 			= (ImageView) v.findViewById(R.id.tut_img);
		imgArrow1 		= (ImageView) v.findViewById(R.id.img_arrow1);
		imgArrow2 		= (ImageView) v.findViewById(R.id.img_arrow2);

		btnTutCancel.setOnClickListener(this);
		r1.setOnClickListener(this);
		iv1.setOnClickListener(this);

		// GONE keeps the hidden arrows out of the layout so they do not reserve space around the
		// message.
		imgArrow1.setVisibility(View.GONE);
		imgArrow2.setVisibility(View.GONE);

		setInitialTutorialText();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scan_r1:
			hideScannerTutorialPopUp();
			break;
		case R.id.btn_tut_cancel:
			showSecondStepMessage();
			break;
		case R.id.tut_img:
			showFirstStepMessage();
			break;
		default:
			break;
		}
	}
	/**
	 * Steps one and two each show their own arrow and hide the other, so at most one pointer is
	 * ever visible.
	 */
	private void showFirstStepMessage(){
		if(!Utility.isGL()){
			hideScannerTutorialPopUp();
			return;
		}
		tutMessage1.setGravity(Gravity.LEFT);
		tutMessage1.setVisibility(View.VISIBLE);
		imgArrow1.setVisibility(View.VISIBLE);
		imgArrow2.setVisibility(View.GONE);
		if(isPriceCheckMode){
			tutMessage1.setText(Html.fromHtml(context.getString(R.string.scan_tut_msg1_pc)));
		} else {
			tutMessage1.setText(Html.fromHtml(context.getString(R.string.scan_tut_msg1)));
		}
	}

	private void showSecondStepMessage(){
		if(!Utility.isGL()){
			hideScannerTutorialPopUp();
			return;
		}
		tutMessage1.setGravity(Gravity.LEFT);
		tutMessage1.setVisibility(View.VISIBLE);
		imgArrow2.setVisibility(View.VISIBLE);
		imgArrow1.setVisibility(View.GONE);
		if(isPriceCheckMode){
			tutMessage1.setText(Html.fromHtml(context.getString(R.string.scan_tut_msg2_pc)));
		} else {
			tutMessage1.setText(Html.fromHtml(context.getString(R.string.scan_tut_msg2)));
		}
	}

	/**
	 * The initial text and centered gravity are restored before hiding, so showing the overlay
	 * again starts at the first message. The listener hears about it only after the view is GONE.
	 */
	public void hideScannerTutorialPopUp() {
		tutMessage1.setVisibility(View.VISIBLE);
		imgArrow1.setVisibility(View.GONE);
		imgArrow2.setVisibility(View.GONE);
		setInitialTutorialText();
		this.setVisibility(View.GONE);
		if(informationPopupListener != null){
			informationPopupListener.onInfoPopupHide(1);
		}
	}

	/**
	 * Example: with isGL() false and price-check mode on, the overlay starts with
	 * scan_tut_msg1_pc, centered. With isGL() true, it starts with scan_tut_msg0 in either mode.
	 */
	private void setInitialTutorialText(){
		tutMessage1.setGravity(Gravity.CENTER);
		if(!Utility.isGL()){
			if(isPriceCheckMode){
				tutMessage1.setText(Html.fromHtml(context.getString(R.string.scan_tut_msg1_pc)));
			} else {
				tutMessage1.setText(Html.fromHtml(context.getString(R.string.scan_tut_msg1)));
			}
		} else {
			tutMessage1.setText(Html.fromHtml(context.getString(R.string.scan_tut_msg0)));
		}
	}
}
