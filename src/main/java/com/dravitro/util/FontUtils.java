/*
 * Loads bold and regular typefaces from the app's assets and applies the regular one to arrays of
 * views. init stores both in static fields shared by the class. setDefaultFontForViews posts its
 * work to the given Handler, so views change later on that handler's thread, not before the call
 * returns.
 */
package com.dravitro.util;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;

/**
 * Utility class
 *
 */
public class FontUtils {

	/**
	 * Joined with File.separator, the asset path becomes fonts/roboto_regular.ttf on Android.
	 */
	static String FONT_DIR = "fonts";
	static String BOLD_FONT = "roboto_bold.ttf";
	static String REGULAR_FONT = "roboto_regular.ttf";
	static Typeface boldFont;
	static Typeface regularFont;
	
	public static void init(Context context) {
		boldFont = Typeface.createFromAsset(context.getAssets(),
				FONT_DIR + File.separator + BOLD_FONT);
		regularFont = Typeface.createFromAsset(context.getAssets(),
				FONT_DIR + File.separator + REGULAR_FONT);
	}
	
	public static void setDefaultFontForViews(final Context context, final View[] views, Handler handler) {
		// With no Handler, nothing is posted and no view changes.
		if(null == handler){
			return;
		}
		handler.post(new Runnable() {
            @Override
            public void run() {
        		// Looks up the asset by file name under FONT_DIR. It builds a
        		// new Typeface on each run instead of using regularFont.
        		Typeface typeface = Typeface.createFromAsset(context.getAssets(),
        				FONT_DIR + File.separator + REGULAR_FONT);
        		for(View v:views){
        			// Null array entries are skipped, and views that are neither TextView nor
        			// Button are left alone.
        			if(v != null){
        				if(v instanceof TextView){
        					((TextView)v).setTypeface(typeface);
        				}
        				if(v instanceof Button){
        					((Button)v).setTypeface(typeface);
        				}
        			}
        		}
            }
        });
	}
	
	public static void setBoldFont(View view) {
	}
	
	public static void setRegularFont(View view) {
	}
}
