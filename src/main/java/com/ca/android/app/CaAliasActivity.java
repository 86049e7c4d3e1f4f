/*
 * Reports each lifecycle callback, focus change and touch event of this alias activity to the SDK
 * agent, fetching the agent from the application again on every call. It also holds start and end
 * timestamps that callers can read and write through the ScreenLoadTimeMeter methods. Create,
 * start and resume tell the agent after the framework has run. Pause, stop, restart, focus and
 * touch tell it before.
 */
package com.ca.android.app;

import android.app.AliasActivity;
import android.os.Bundle;
import android.view.MotionEvent;

import com.ca.mdo.SDK;

public class CaAliasActivity extends AliasActivity implements ScreenLoadTimeMeter {

	/**
	 * Changed only through setStartTime, so it stays 0 until some caller sets it.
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
		// The agent sees every touch, but the return value is always the framework's own dispatch
		// result.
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
		// Ignores both stored timestamps and returns the interval the agent reports for this
		// activity.
		return SDK.getAgent(getApplication()).getIntervalOnActivity(this);
	}
	
	
}
