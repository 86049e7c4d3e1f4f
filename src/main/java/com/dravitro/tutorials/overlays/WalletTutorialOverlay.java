/*
 * Shows a wallet tutorial as a RelativeLayout. A tap on any of its four clickable views hides it
 * after 500 ms and then calls showShortCutAlert on the hosting HomeScreen. A pending flag
 * collapses repeated taps during that delay into one hide.
 */
package com.dravitro.tutorials.overlays;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravitro.homescreen.HomeScreen;
import com.telrovan.mcscan.R;

public class WalletTutorialOverlay extends RelativeLayout implements OnClickListener{
	private Context 	context;
	private ImageView 	imgBtnMenu, imgMenuArrow;
	private ImageButton imgBtnWallet;
	private RelativeLayout parentRel;
	private TextView tutInfo;
	/**
	 * True from the first accepted tap until the delayed runnable runs; while it is true,
	 * hideTutorial returns at once.
	 */
	private boolean hidePending;

	/**
	 * This constructor does not inflate; initializeLayout must be called before the views exist.
	 */
	public WalletTutorialOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public WalletTutorialOverlay(Context context) {
		super(context);
		this.context = context;
		initializeLayout();
	}

	public void initializeLayout() {
		// The cast requires an Activity context. The delayed hide also casts the same context to
		// HomeScreen.
		LayoutInflater mInflater = ((Activity) context).getLayoutInflater();
		View v = mInflater.inflate(R.layout.wallet_tutorial, this);
		
		tutInfo 		= (TextView) v.findViewById(R.id.checkout_tut_info);
		imgBtnWallet	= (ImageButton) v.findViewById(R.id.btnWallet);
		parentRel 		= (RelativeLayout) v.findViewById(R.id.parent_rel);
		imgMenuArrow	= (ImageView) v.findViewById(R.id.img_arrow_menu);
		imgBtnMenu		= (ImageView) v.findViewById(R.id.wallet_tut_menu);
		
		// All four views share this listener, and onClick ignores which one was tapped, so any of
		// them dismisses the tutorial.
		imgMenuArrow.setOnClickListener(this);
		imgBtnMenu.setOnClickListener(this);
		parentRel.setOnClickListener(this);
		imgBtnWallet.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		hideTutorial();
	}
	private void hideTutorial() {
		// The Handler binds to the calling thread (the UI thread when called from onClick), so the
		// runnable touches views on that thread. The context must be a HomeScreen. Clicks
		// within the 500 ms after the first are ignored, so showShortCutAlert runs once.
		if (hidePending) {
			return;
		}
		hidePending = true;
		final Handler handler = new Handler();
		Runnable myRunnable = new Runnable(){
			public void run() {
				setVisibility(View.GONE);
				// The flag is cleared before the alert call, so a tap after the overlay is shown
				// again starts a new 500 ms delay.
				hidePending = false;
				((HomeScreen) context).showShortCutAlert();
			}};
		handler.postDelayed(myRunnable, 500);  
	}
}
