package com.dravitro.util;

/*
 * listener that handles callbacks from the custom ScrollViews
 * when onScrollChanged method is called
 */
public interface ScrollViewListener 
{
    /**
     * Receives the scrolled view together with its new and previous scroll offsets.
     */
    void onScrollChanged(ScrollViewExt has_linear_layout, int x, int y, int old_x, int old_y);
}
