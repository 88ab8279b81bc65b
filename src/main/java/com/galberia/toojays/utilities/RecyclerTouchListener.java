/*
 * Uses a GestureDetector to tell taps from long presses on RecyclerView rows. Touches arrive
 * through onInterceptTouchEvent, which looks up the row under the finger. Taps are reported there,
 * while long presses are reported from the detector's own callback once its timeout passes.
 */
package com.galberia.toojays.utilities;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns taps and long presses on a RecyclerView's rows into OnRecyclerItemClickListener calls with
 * the row's view and position.
 */
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    private final GestureDetector gestureDetector;
    private final OnRecyclerItemClickListener listener;

    public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final OnRecyclerItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector's onTouchEvent return true on the finger-up of
                // a tap, and that is what triggers onClick below.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && listener != null) {
                    // getChildAdapterPosition can return RecyclerView.NO_POSITION (-1) when the
                    // row is being removed or the adapter has changed since the last layout.
                    listener.onLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // Because of the && order, the detector only sees events that land on a row while a
        // listener is set.
        if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
            listener.onClick(child, recyclerView.getChildAdapterPosition(child));
        }
        // Never intercepting lets the RecyclerView keep scrolling and lets the rows keep their own
        // touch handling. It also means the RecyclerView never routes events to onTouchEvent
        // below.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
