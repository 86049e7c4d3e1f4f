// Stand-in for the app-analytics SDK's ScreenLoadTimeMeter interface, which the Ca* activities
// implement: the agent stamps a screen's start and end times on it and reads its load time back.
package com.ca.android.app;

public interface ScreenLoadTimeMeter {

    long geStartTime();

    void setStartTime(long startTime);

    long getEndTime();

    void setEndTime(long endTime);

    long getLoadTime();
}
