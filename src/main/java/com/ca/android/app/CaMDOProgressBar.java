/*
 * A stateless static helper that passes a progress bar and its new visibility to the SDK agent.
 */
package com.ca.android.app;

import android.widget.ProgressBar;

import com.ca.mdo.SDK;

public class CaMDOProgressBar {

	public CaMDOProgressBar() {
	}

	public static void setVisibility(ProgressBar progressBar, int visibility){
		SDK.getAgent().setVisibilityOnProgressBar(progressBar, visibility);
	}
}
