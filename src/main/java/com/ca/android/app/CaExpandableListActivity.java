/*
 * Sends the lifecycle, window focus and touch callbacks of this expandable list activity to the
 * SDK agent, which is fetched from the application on every call. It keeps two timestamps that
 * callers set and read through the ScreenLoadTimeMeter methods. On create, start and resume the
 * framework runs first and the agent is told afterwards. On pause, stop, restart, focus and touch
 * the agent is told first.
 */
package com.ca.android.app;

import android.app.ExpandableListActivity;
import android.os.Bundle;
import android.view.MotionEvent;

import com.ca.mdo.SDK;

public class CaExpandableListActivity extends ExpandableListActivity implements ScreenLoadTimeMeter {

	/**
	 * Begins at 0 and changes only when setStartTime is called; this class never assigns it on its
	 * own.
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
		// Telling the agent does not change dispatch: the result comes from the superclass.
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
		// Does not read mdoStartTime or mdoEndTime; the load time is whatever interval the agent
		// keeps for this activity.
		return SDK.getAgent(getApplication()).getIntervalOnActivity(this);
	}
}
