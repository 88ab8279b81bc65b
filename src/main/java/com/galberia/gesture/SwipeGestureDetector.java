package com.galberia.gesture;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.util.ArrayList;

/**
 * Used to detect a swipe movement on any child views of a containing view that
 * implements onTouch.
 * If this detector is used to trap touch events inside a containing layout,
 * One must simply place the implemented code inside
 * onTouch method to gain access to method overrides below to gain access to detected events.
 */
public class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {
    private ArrayList<Float> xPositions; //Arraylist containing  X x-coordinates of a swipe
    private SwipeListener listener;//Handles callbacks of this class
    private int touchSlop = 2; //Required distance for scrolling
    private int minFlingVelocity = 100; //Minimum velocity needed for a swipe event
    private ViewConfiguration viewConfiguration = null;      //View configuration object used to get touchslop
    private Context context = null;

    /**
     * Constructs a SwipeGestureDetector.
     *
     * @param context  The context to determine viewConfiguration
     * @param listener Receives the detected swipe and tap callbacks
     */
    public SwipeGestureDetector(Context context, SwipeListener listener) {
        xPositions = new ArrayList<>();
        this.context = context;
        viewConfiguration = ViewConfiguration.get(this.context);
        this.listener = listener;
        // Both thresholds are scaled for the device, replacing the 2 and 100 defaults above.
        this.touchSlop = viewConfiguration.getScaledTouchSlop();
        this.minFlingVelocity = viewConfiguration.getScaledMinimumFlingVelocity();
    }

    /**
     * Processes the MotionEvent and reports a tap or the direction of a swipe when the gesture ends.
     *
     * @param event Motion event that occurred
     * @return always true
     */
    public Boolean handleTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                xPositions.add(event.getX());
                break;
            // CANCEL is treated exactly like UP, so it also reports a tap or swipe.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:

                xPositions.add(event.getX());
                // Only the first and last x count. Start minus end is positive when the finger
                // moved left. For example, down at 300 and up at 120 gives dX 180, a left swipe.
                // An UP with no prior DOWN compares its own x, giving 0 and a tap.
                float dX = xPositions.get(0) - xPositions.get(xPositions.size() - 1);
                // Reset before the callbacks so the next ACTION_DOWN starts a fresh gesture.
                xPositions = new ArrayList<>();
                // Movement within touchSlop counts as a tap; anything beyond it counts as
                // a swipe.
                if (Math.abs(dX) <= touchSlop) {
                    listener.onTap();
                    return true;
                }
                if (dX > 0) {
                    listener.onSwipeLeft();
                    return true;
                }
                if (dX < 0) {
                    listener.onSwipeRight();
                    return true;
                }

                break;

            case MotionEvent.ACTION_MOVE:
                xPositions.add(event.getX());
                break;
        }
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result = false;
        try {
            // A fling counts only if it is faster than minFlingVelocity and travels more than
            // touchSlop horizontally. Otherwise it returns false.
            if (Math.abs(velocityX) > minFlingVelocity) {
                // A positive e2 minus e1 means the finger moved right.
                if (e2.getX() - e1.getX() > touchSlop) {
                    listener.onSwipeRight();
                    result = true;
                } else if (e1.getX() - e2.getX() > touchSlop) {
                    listener.onSwipeLeft();
                    result = true;
                } else {
                    Log.i("Error calulating fling", "e1 = " + e1.getX() + " e2 = " + e2.getX() + touchSlop + "SwipeDist ThresholdVel" + minFlingVelocity);
                }
            }
        } catch (Exception exception) {
            // ignored, the fling is simply not handled
        }

        return result;
    }

    /**
     * handleTouch reports taps and swipes. onFling reports swipes only.
     */
    public interface SwipeListener {
        public void onSwipeLeft();

        public void onSwipeRight();

        public void onTap();
    }
}
