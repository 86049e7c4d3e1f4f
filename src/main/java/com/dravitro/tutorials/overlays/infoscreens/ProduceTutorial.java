/*
 * Shows the four-page produce tutorial in the shared two-fragment layout. It hides the checkout
 * fragment, stopping its animation timer first, and shows the produce fragment; then it styles the
 * custom action bar with the produce title, color and apple logo. Back presses go to the produce
 * fragment so they step back one page. The fragment calls toggleDone as pages change.
 */
package com.dravitro.tutorials.overlays.infoscreens;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.util.Utility;
import com.telrovan.mcscan.R;

public class ProduceTutorial extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_produce_tutorial);
		
		actionBarView = Utility.initCustomActionBar(this, R.layout.wifi_tut_actionbar);
		View btn_Done = actionBarView.findViewById(R.id.btn_done);
		
		btn_Done.setOnClickListener(this);
		TextView headerTxt = (TextView) actionBarView.findViewById(R.id.tut_wifi_title);
		headerTxt.setText(getString(R.string.title_produce_tutorial));
		
		//Set action bar color
		View customHeader = actionBarView.findViewById(R.id.custom_actionbar_root);
		customHeader.setBackgroundColor(ContextCompat.getColor(this, R.color.tut_prod_theme_color));
		ImageView imageLogo = (ImageView) actionBarView.findViewById(R.id.img_logo);
		imageLogo.setImageResource(R.drawable.produce_apple);
		
		//Hide checkout
		CheckoutTutorialFragment checkoutFrag = (CheckoutTutorialFragment) getFragmentManager().findFragmentById(R.id.checkout_tut_fragment);
		if (checkoutFrag != null) {
			// Hiding alone would leave the checkout timer decoding frames in the background, so it
			// is stopped first.
			checkoutFrag.killAnimationTimer();
			getFragmentManager().beginTransaction().hide(checkoutFrag).commit();
		}
		
		ProduceTutorialFragment prodFrag = (ProduceTutorialFragment) getFragmentManager().findFragmentById(R.id.prod_tut_fragment);
		if (prodFrag != null) {
			getFragmentManager().beginTransaction().show(prodFrag).commit();
		}
		AXAAnalytics.logEvent("tutorial", "home_tutorial_produce_tutorial", null);
	}

	@Override
	public void onBackPressed() {
		// super is not called: the activity closes only when backAction finishes it on page 1, and
		// with no fragment found back does nothing.
		ProduceTutorialFragment prodFrag = (ProduceTutorialFragment) getFragmentManager().findFragmentById(R.id.prod_tut_fragment);
		if (prodFrag != null) {
			prodFrag.backAction();
		}
	}
	View actionBarView;

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.btn_done) {
			finish();
		}
	}
	
	/**
	 * Passing true hides Done (GONE) and false shows it; the fragment passes true on its last
	 * page, where its own button reads Finish.
	 */
	public void toggleDone(Boolean show) {
		View doneBtn = actionBarView.findViewById(R.id.btn_done);
		doneBtn.setVisibility(show ? View.GONE : View.VISIBLE);
	}
}
