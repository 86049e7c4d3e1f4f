/*
 * Steps through a four-page produce tutorial tracked in pageCount (1 to 4). Each page sets an
 * image and an HTML-formatted message, and continue and back move one page forward or backward.
 * Continuing on page 4 or going back on page 1 finishes the host activity. Forward steps upload an
 * analytics screenshot tag, and page changes tell the host whether to show its Done button, so the
 * host must be a ProduceTutorial for the casts to succeed.
 */
package com.dravitro.tutorials.overlays.infoscreens;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravitro.analytics.AXAAnalytics;
import com.telrovan.mcscan.R;

public class ProduceTutorialFragment extends Fragment implements View.OnClickListener {

	private TextView tutWifiMsg;
	private ImageView tutWifiImg;
	private int pageCount;
	private Button btnContinue;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reset on each view creation, so a recreated view starts on page 1, matching the image
		// and text set below.
		pageCount = 1;
		View rootView = inflater.inflate(R.layout.fragment_produce_tutorial, container, false);
		btnContinue = (Button) rootView.findViewById(R.id.btn_continue);
		tutWifiMsg = (TextView) rootView.findViewById(R.id.wifi_msg1);
		tutWifiImg = (ImageView)rootView.findViewById(R.id.img_prod_icon);
		//Set listeners
		btnContinue.setOnClickListener(this);
		
		//Set first prod tutorial
		tutWifiImg.setImageResource(R.drawable.produce_scale);
		tutWifiMsg.setText(Html.fromHtml(getString(R.string.tut_prod_msg1)));
		AXAAnalytics.uploadScreenshot("Home Produce Tutorial Screen");
		
		return rootView;
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.btn_continue) {
			continueAction();
		}
	}

	/**
	 * Example: from page 2, continue sets page 3, shows the barcode image and message 3, and sets
	 * the button label; from page 4 it finishes the activity. Only page 4 hides Done, because the
	 * button there reads Finish.
	 */
	public void continueAction() {
		if (pageCount == 1) {
			pageCount = 2;
			tutWifiImg.setImageResource(R.drawable.produce_printer);
			tutWifiMsg.setText(Html.fromHtml(getString(R.string.tut_prod_msg2)));
			((ProduceTutorial)getActivity()).toggleDone(false);
			AXAAnalytics.uploadScreenshot("Home Produce Tutorial 1 Screen");
		} else if (pageCount == 2) {
			pageCount = 3;
			tutWifiImg.setImageResource(R.drawable.produce_barcode);
			tutWifiMsg.setText(Html.fromHtml(getString(R.string.tut_prod_msg3)));
			btnContinue.setText(getString(R.string.continue_));
			((ProduceTutorial)getActivity()).toggleDone(false);
			AXAAnalytics.uploadScreenshot("Home Produce Tutorial 2 Screen");
		} else if (pageCount == 3) {
			pageCount = 4;
			tutWifiImg.setImageResource(R.drawable.produce_exclamation);
			tutWifiMsg.setText(Html.fromHtml(getString(R.string.tut_prod_msg4)));
			btnContinue.setText(getString(R.string.finish_));
			((ProduceTutorial)getActivity()).toggleDone(true);
			AXAAnalytics.uploadScreenshot("Home Produce Tutorial 3 Screen");
		} else if (pageCount == 4) {
			getActivity().finish();
		}
	}

	/**
	 * Reverses continueAction, e.g. page 4 returns to page 3. Each step restores the earlier
	 * page's image and message, sets the button back to the continue label and shows Done; no
	 * screenshot is uploaded.
	 */
	public void backAction() {
		if (pageCount == 1) {
			getActivity().finish();
		} else if (pageCount == 2) {
			pageCount = 1;
			tutWifiImg.setImageResource(R.drawable.produce_scale);
			tutWifiMsg.setText(Html.fromHtml(getString(R.string.tut_prod_msg1)));
			btnContinue.setText(getString(R.string.continue_));
			((ProduceTutorial)getActivity()).toggleDone(false);
		} else if (pageCount == 3) {
			pageCount = 2;
			tutWifiImg.setImageResource(R.drawable.produce_printer);
			tutWifiMsg.setText(Html.fromHtml(getString(R.string.tut_prod_msg2)));
			btnContinue.setText(getString(R.string.continue_));
			((ProduceTutorial)getActivity()).toggleDone(false);
		} else if (pageCount == 4) {
			pageCount = 3;
			tutWifiImg.setImageResource(R.drawable.produce_barcode);
			tutWifiMsg.setText(Html.fromHtml(getString(R.string.tut_prod_msg3)));
			btnContinue.setText(getString(R.string.continue_));
			((ProduceTutorial)getActivity()).toggleDone(false);
		}
	}
}
