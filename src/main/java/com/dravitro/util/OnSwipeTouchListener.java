package com.dravitro.util;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Help listen to the screen user gestures.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;

    /**
     * Initializes a new instance of the {@link OnSwipeTouchListener} class.
     *
     * @param context the context.
     */
    public OnSwipeTouchListener(Context context) {
        // The detector reports into GestureListener, which maps flings to the four swipe hooks.
        // Those hooks do nothing until a subclass overrides them.
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    /**
     * Passes the touch event to the gesture detector.
     *
     * @param v     the target view.
     * @param event the motion event.
     * @return True if the {@link MotionEvent} is consumed, false
     * if has not been consumed.
     */
    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        // Because onDown always returns true, the down event is consumed and the view keeps
        // receiving the rest of the gesture.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Action to handle the swipe right gesture.
     */
    public void onSwipeRight() {

    }

    /**
     * Action to handle the swipe left gesture.
     */
    public void onSwipeLeft() {

    }

    /**
     * Action to handle the swipe top gesture.
     */
    public void onSwipeTop() {

    }

    /**
     * Action to handle the swipe bottom gesture.
     */
    public void onSwipeBottom() {

    }

    /**
     * Private class to deal with the gesture detection logic.
     */
    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Constant with the minimum of swipe distance that will be detected.
         */
        private static final int SWIPE_THRESHOLD = 100;

        /**
         * Constant with the minimum of swipe velocity that will be detected.
         */
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        /**
         * This method is called when a touch-down event happens.
         * All gestures start with a touch-down event, so we must at least implement it
         * and return
         * true, or else all other methods in this class will be ignored.
         *
         * @param e the {@link MotionEvent}.
         * @return <code>true</code>, empty implementation.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning false here would make the detector drop the gesture, and onFling would
            // never be reached.
            return true;
        }

        /**
         * This method is called when a fling-type event happens.
         * This is the end of a full gesture that started with a touch-down.
         *
         * @param e1        The down motion event of the started fling.
         * @param e2        The move motion event that triggered the current
         *                  onFling.
         * @param velocityX The velocity of this fling measured in pixels per
         *                  second along the x axis.
         * @param velocityY The velocity of this fling measured in pixels per
         *                  second along the y axis.
         * @return <code>true</code> if the event is consumed, false if
         * the event is not consumed.
         */
        @Override
        public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
            boolean result = false;
            // Any exception while measuring, such as a missing start event, is logged and the
            // fling is reported as not consumed.
            try {
                final float diffY = e2.getY() - e1.getY();
                final float diffX = e2.getX() - e1.getX();

                // The dominant axis decides the direction. A fling of 150 px right and 80 px down
                // is horizontal only. If it then fails the horizontal thresholds, it is not
                // retried as vertical.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    // Both distance and speed must be strictly over 100 (pixels, pixels per
                    // second). Exactly 100 does not count.
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                        // True only when a swipe hook actually fired.
                        result = true;
                    }
                } else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                    // Screen y grows downward, so a positive diffY is a swipe toward the bottom.
                    if (diffY > 0) {
                        onSwipeBottom();
                    } else {
                        onSwipeTop();
                    }
                    result = true;
                }
            } catch (final Exception e) {
                Log.e("Swipe Exception", e.toString());
            }

            return result;
        }
    }
}
