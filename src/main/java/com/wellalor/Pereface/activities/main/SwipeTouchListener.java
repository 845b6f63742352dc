/*
 * Feeds every touch on a view into a GestureDetector and turns qualifying flings into one of four
 * swipe callbacks for subclasses to override.
 */
package com.wellalor.Pereface.activities.main;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Tells flings apart by direction: the longer axis decides, and a fling must travel 100 px at
 * 100 px/s or more.
 */
public class SwipeTouchListener implements View.OnTouchListener {
    private static final int DISTANCE = 100;
    private static final int VELOCITY = 100;

    private final GestureDetector detector;

    public SwipeTouchListener(Context context) {
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            // Returning true from onDown makes onTouch report the down event as handled, so the
            // view keeps delivering the rest of the gesture to the detector.
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
                // Without a start event the fling can't be measured, so it is ignored.
                if (start == null) return false;
                float dx = end.getX() - start.getX();
                float dy = end.getY() - start.getY();
                // Example: dx 150, dy -80 is horizontal and, with |velocityX| at least 100, calls
                // onSwipeRight; equal distances fall to the vertical branch.
                if (Math.abs(dx) > Math.abs(dy)) {
                    if (Math.abs(dx) < DISTANCE || Math.abs(velocityX) < VELOCITY) return false;
                    if (dx > 0) onSwipeRight(); else onSwipeLeft();
                } else {
                    if (Math.abs(dy) < DISTANCE || Math.abs(velocityY) < VELOCITY) return false;
                    if (dy > 0) onSwipeDown(); else onSwipeUp();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    /**
     * Empty by default; subclasses override only the directions they need.
     */
    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }

    public void onSwipeUp() {
    }

    public void onSwipeDown() {
    }
}
