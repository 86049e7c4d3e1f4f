/*
 * Forwards this activity group's lifecycle callbacks, window-focus changes and touch events to the
 * SDK agent, which it gets from the application on every call. It also stores start and end
 * timestamps through the ScreenLoadTimeMeter methods. In onCreate, onResume and onStart the
 * framework method runs first and the agent is told afterwards; in the remaining callbacks the
 * agent is told first.
 */
package com.ca.android.app;

import android.app.ActivityGroup;
import android.os.Bundle;
import android.view.MotionEvent;

import com.ca.mdo.SDK;

public class CaMDOActivityGroup extends ActivityGroup implements ScreenLoadTimeMeter {

    /**
     * Both timestamps stay 0 until their setters are called, and getLoadTime never reads them.
     */
    private long mdoStartTime = 0;
    private long mdoEndTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The group is passed twice: once as the activity and once as the ScreenLoadTimeMeter that
        // holds its timestamps.
        SDK.getAgent(this.getApplication()).onCreateOfActivity(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDK.getAgent(this.getApplication()).onResumeOfActivity(this, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SDK.getAgent(this.getApplication()).onStartOfActivity(this);
    }

    @Override
    protected void onPause() {
        // The agent is notified before super.onPause, so it observes the group before the
        // framework pause runs.
        SDK.getAgent(this.getApplication()).onPauseOfActivity(this, this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        SDK.getAgent(this.getApplication()).onStopOfActivity(this);
        super.onStop();
    }

    @Override
    protected void onRestart() {
        SDK.getAgent(this.getApplication()).onRestartOfActivity(this, this);
        super.onRestart();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        SDK.getAgent(this.getApplication()).onWindowFocusChangedOfActivity(this, hasFocus);
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        SDK.getAgent(this.getApplication()).dispatchTouchEventOfActivity(ev);
        // The agent sees every touch before normal dispatch, and the dispatch result is returned
        // unchanged.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public long geStartTime() {
        return mdoStartTime;
    }

    @Override
    public void setStartTime(long startTime) {
        mdoStartTime = startTime;
    }

    @Override
    public long getEndTime() {
        return mdoEndTime;
    }

    @Override
    public void setEndTime(long endTime) {
        mdoEndTime = endTime;
    }

    @Override
    public long getLoadTime() {
        // The agent computes the load time from the activity, not from mdoStartTime or mdoEndTime.
        return SDK.getAgent(this.getApplication()).getIntervalOnActivity(this);
    }

}
