/*
 * Plays the checkout tutorial as a frame animation. A Timer fires every 60 ms, and each tick
 * starts a thread that decodes the current drawable frame off the main thread and posts it to the
 * ImageView on the UI thread; the tick then advances the frame counter. The decoded bitmap sits in
 * a shared field so killAnimationTimer can cancel the timer and recycle the bitmap; the host
 * activity calls it on Done and on destroy.
 */
package com.dravitro.tutorials.overlays.infoscreens;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravitro.util.Logger;
import com.dravitro.util.Utility;
import com.telrovan.mcscan.R;

import java.util.Timer;
import java.util.TimerTask;

public class CheckoutTutorialFragment extends Fragment {

	private static final String TAG = "CheckoutTutorialFragment";
	
	private TextView tutWifiMsg;
	private ImageView tutWifiImg;
	private int frame = 1;
	private Timer timer;
	private Bitmap bitmap;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_checkout_tutorial, container, false);
		tutWifiMsg = (TextView) rootView.findViewById(R.id.wifi_msg1);
		tutWifiImg = (ImageView)rootView.findViewById(R.id.img_prod_icon);
		tutWifiMsg.setText(Html.fromHtml(getString(R.string.checkout_tut_msg1)));
		tutWifiImg.setBackgroundResource(R.drawable.checkouttutorial_frame1);
		
		//Animate image use Timer
		killAnimationTimer();
		timer = new Timer();
		// The first tick runs at once (delay 0) and then every 60 ms, on the Timer's own thread
		// rather than the UI thread.
		timer.scheduleAtFixedRate(new TimerTask() {
			
			@Override
			public void run() {
				ImageThread it = new ImageThread();
                it.start();
                frame += 1;
                // Wraps after frame 56: at 56 the increment gives 57, which resets to 1, so frames
                // 1 to 56 repeat.
                if(frame >= 57){
                    frame = 1;
                }
			}
		}, 0, 60);
		
		return rootView;
	}
	
	public void killAnimationTimer() {
		try {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
				bitmap = null;
				tutWifiImg.setImageBitmap(null);
			}
		} catch (Exception e) {
			Logger.logError(TAG, "ERROR : " + e);
		}
	}
	
	class ImageThread extends Thread {
		/**
		 * Captured when the thread is built, before the tick increments the frame, so the thread
		 * loads that tick's frame.
		 */
		private final int frameNo = frame;

		public void run() {
			try {
				int windowWidth = Utility.getWindowWidth(getActivity());
	            try{
	                String frameName = "checkouttutorial_frame" + frameNo;
	                // Resolves the drawable by name, e.g. frame 7 becomes checkouttutorial_frame7.
	                int resID = getResources().getIdentifier(frameName, "drawable", getActivity().getPackageName());
	                bitmap = Utility.decodeSampledBitmapFromResource(getActivity().getResources(), resID, windowWidth, 300);
	                
	                getActivity().runOnUiThread(new Runnable() {
	                    public void run() {
	                        if (bitmap != null) {
	                        	tutWifiImg.setScaleType(ImageView.ScaleType.FIT_XY);
	                            tutWifiImg.setImageBitmap(bitmap);
	                        }
	                    }
	                });
	            }catch(Exception e){
	                Logger.logError(TAG, "Image Exception" + e);
	            }
	        }catch(Exception e){
	            Logger.logError(TAG, "Image Exception" + e);
	        }
	    }
	}
}
