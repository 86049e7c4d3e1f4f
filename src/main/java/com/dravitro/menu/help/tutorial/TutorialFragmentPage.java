/*
 * Shows one tutorial image in a bare ImageView, chosen by the "index" argument. The drawable named
 * "g_tutorial" plus the index is decoded on a background thread at a reduced size. The result is
 * then posted to the UI thread.
 */
package com.dravitro.menu.help.tutorial;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dravitro.util.Logger;
import com.dravitro.util.Utility;

public class TutorialFragmentPage extends Fragment {

	public static final String TAG = TutorialFragmentPage.class.getSimpleName();
	ImageView imageView;

    /**
     * Instance method that builds a separate fragment carrying "index" in its arguments; it does
     * not touch the receiver.
     */
    public TutorialFragmentPage newInstance(int index) {
        TutorialFragmentPage f = new TutorialFragmentPage();

        // Supply index input as an argument.
        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);

        return f;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Returned at once and left empty until the worker thread posts an image.
        imageView = new ImageView(getActivity());
        final Activity activity = getActivity();
        final Resources res = getResources();

        new Thread(new Runnable() {
        	@Override
        	public void run() {
        		Logger.logInfo(TAG, "Starting decode thread...");
				// The target size is a quarter of the window, raised to at least 320×480; e.g. a
				// 1080×1920 window gives 270×480, which becomes 320×480.
				int width = Utility.getWindowWidth(activity)/4;
				int height = Utility.getWindowHeight(activity)/4;
				// A missing index defaults to 1.
				final int index = getArguments().getInt("index", 1);
				final int resid = res.getIdentifier("g_tutorial" + index, "drawable", activity.getPackageName());

				Logger.logInfo(TAG, "Width : " + width + ", Height : " + height);
				if(width<320){
					width = 320;
				}
				if(height<480){
					height = 480;
				}

            	final Bitmap bitmap = Utility.decodeSampledBitmapFromResource(res, resid, width, height);
				// (Re)Display Bitmap on UI Thread
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						// If decoding returned null, falls back to loading the drawable directly
						// by resid.
						if(bitmap!=null && imageView!=null){
							imageView.setImageBitmap(bitmap);
						}else {
							if(imageView!=null){
								imageView.setImageResource(resid);
							}
						}
					}
				});
            }
        }).start();


        return imageView;
    }
}
