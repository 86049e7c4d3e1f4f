/*
 * Passes every lifecycle stage, window focus change and touch event of this list activity to the
 * SDK agent, fetched from the application each time. It stores start and end timestamps that
 * callers can get and set through the ScreenLoadTimeMeter methods. Create, start and resume notify
 * the agent after calling super. Pause, stop, restart, focus and touch notify it before calling
 * super.
 */
package com.ca.android.app;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.MotionEvent;

import com.ca.mdo.SDK;

public class CaListActivity extends ListActivity implements ScreenLoadTimeMeter {

	/**
	 * Stays 0 until setStartTime writes it; no lifecycle method here assigns it.
	 */
	private long mdoStartTime = 0;
	private long mdoEndTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SDK.getAgent(getApplication()).onCreateOfActivity(this, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SDK.getAgent(getApplication()).onResumeOfActivity(this, this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		SDK.getAgent(getApplication()).onStartOfActivity(this);
	}

	@Override
	protected void onPause() {
		SDK.getAgent(getApplication()).onPauseOfActivity(this, this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		SDK.getAgent(getApplication()).onStopOfActivity(this);
		super.onStop();
	}

	@Override
	protected void onRestart() {
		SDK.getAgent(getApplication()).onRestartOfActivity(this, this);
		super.onRestart();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		SDK.getAgent(getApplication()).onWindowFocusChangedOfActivity(this,
				hasFocus);
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch reaches the agent, and the superclass alone decides the returned result.
		SDK.getAgent(getApplication()).dispatchTouchEventOfActivity(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public long geStartTime() {
		return this.mdoStartTime;
	}

	@Override
	public void setStartTime(long startTime) {
		this.mdoStartTime = startTime;
	}

	@Override
	public long getEndTime() {
		return this.mdoEndTime;
	}

	@Override
	public void setEndTime(long endTime) {
		this.mdoEndTime = endTime;
	}

	@Override
	public long getLoadTime() {
		// Both stored timestamps go unused here; the result is the agent's interval for this
		// activity.
		return SDK.getAgent(getApplication()).getIntervalOnActivity(this);
	}
}
