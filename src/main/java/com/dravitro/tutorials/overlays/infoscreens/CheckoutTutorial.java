/*
 * Shows the checkout tutorial using a layout that holds both the produce and checkout tutorial
 * fragments: it hides the produce fragment and shows the checkout one. The custom action bar gets
 * the checkout title, color and cart logo, and its Done button routes to onClick. The checkout
 * fragment is kept in a field so its frame-animation timer can be stopped on Done and again when
 * the activity is destroyed.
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

public class CheckoutTutorial extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_produce_tutorial);
		
		View actionBar = Utility.initCustomActionBar(this, R.layout.wifi_tut_actionbar);
		TextView headerTxt = (TextView) actionBar.findViewById(R.id.tut_wifi_title);
		headerTxt.setText(getString(R.string.title_checkout_tutorial));
		
		//Set action bar color
		View customHeader = actionBar.findViewById(R.id.custom_actionbar_root);
		customHeader.setBackgroundColor(ContextCompat.getColor(this, R.color.tut_checkout_theme_color));
		ImageView imageLogo = (ImageView) actionBar.findViewById(R.id.img_logo);
		imageLogo.setImageResource(R.drawable.i_cart);
		
		View btn_Done = actionBar.findViewById(R.id.btn_done);
		btn_Done.setOnClickListener(this);
		
		//Hide produce
		ProduceTutorialFragment prodFrag = (ProduceTutorialFragment) getFragmentManager().findFragmentById(R.id.prod_tut_fragment);
		if (prodFrag != null) {
			getFragmentManager().beginTransaction().hide(prodFrag).commit();
		}
		
		checkoutTutorialFragment = (CheckoutTutorialFragment) getFragmentManager().findFragmentById(R.id.checkout_tut_fragment);
		if (checkoutTutorialFragment != null) {
			getFragmentManager().beginTransaction().show(checkoutTutorialFragment).commit();
		}
		AXAAnalytics.logEvent("tutorial", "home_tutorial_checkout", null);
	}
	CheckoutTutorialFragment checkoutTutorialFragment;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Back press uses the default behavior and finishes the activity, so this is where the
		// timer stops if Done was never tapped.
		if (checkoutTutorialFragment != null) {
			checkoutTutorialFragment.killAnimationTimer();
		}
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.btn_done) {
			if (checkoutTutorialFragment != null) {
				checkoutTutorialFragment.killAnimationTimer();
			}
			finish();
		}
	}
}
