// Replacement for the swipe-to-dismiss-with-undo list library (not served by any registry), written
// from its callers. A horizontal swipe over a third of a row's width dismisses the row: the callback
// removes it and hands back an Undoable; an undo bar under the list offers to put the row back, and
// when it times out, a new row is dismissed, or discardUndo() is called, the pending Undoables are
// discarded (that is when the deletion is made final).
package de.timroes.swipetodismiss;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SwipeDismissList implements View.OnTouchListener {
    private final AbsListView listView;
    private final OnDismissCallback callback;
    private final UndoMode mode;
    private final List<Undoable> pending = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PopupWindow undoBar;
    private final TextView undoText;
    private boolean swipeEnabled = true;
    private boolean animateDismiss = true;
    private int deleteTimeout = 5000;
    private String undoMultipleString;
    private float downX;
    private int downPosition = AbsListView.INVALID_POSITION;
    private View swipedView;

    public enum UndoMode {
        SINGLE_UNDO, MULTI_UNDO
    }

    public interface OnDismissCallback {
        Undoable onDismiss(AbsListView listView, int position);
    }

    public abstract static class Undoable {
        public String getTitle() {
            return null;
        }

        public abstract void undo();

        public void discard() {
        }
    }

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            discardUndo();
        }
    };

    public SwipeDismissList(AbsListView listView, OnDismissCallback callback, UndoMode mode) {
        this.listView = listView;
        this.callback = callback;
        this.mode = mode;
        listView.setOnTouchListener(this);
        LinearLayout bar = new LinearLayout(listView.getContext());
        bar.setBackgroundColor(0xEE333333);
        undoText = new TextView(listView.getContext());
        undoText.setTextColor(0xFFFFFFFF);
        Button undoButton = new Button(listView.getContext());
        undoButton.setText("Undo");
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                undo();
            }
        });
        bar.addView(undoText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(undoButton);
        undoBar = new PopupWindow(bar, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public void setAnimateDismiss(boolean animate) {
        animateDismiss = animate;
    }

    public void setDeleteTimeout(int millis) {
        deleteTimeout = millis;
    }

    public void setUndoMultipleString(String text) {
        undoMultipleString = text;
    }

    /** Puts a row that was slid out but not dismissed back in place. */
    public void restoreSwipedView() {
        if (swipedView != null) {
            swipedView.setTranslationX(0);
            swipedView = null;
        }
    }

    public void discardUndo() {
        handler.removeCallbacks(timeout);
        for (Undoable undoable : pending) {
            undoable.discard();
        }
        pending.clear();
        undoBar.dismiss();
    }

    private void undo() {
        handler.removeCallbacks(timeout);
        for (int i = pending.size() - 1; i >= 0; i--) {
            pending.get(i).undo();
        }
        pending.clear();
        undoBar.dismiss();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (!swipeEnabled) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downPosition = listView.pointToPosition((int) event.getX(), (int) event.getY());
                int child = downPosition - listView.getFirstVisiblePosition();
                swipedView = downPosition == AbsListView.INVALID_POSITION ? null : listView.getChildAt(child);
                return false;
            case MotionEvent.ACTION_MOVE:
                if (swipedView != null && animateDismiss) {
                    swipedView.setTranslationX(event.getX() - downX);
                }
                return false;
            case MotionEvent.ACTION_UP:
                float distance = Math.abs(event.getX() - downX);
                // A row goes once the finger has moved over a third of the list's width, 300 px on
                // a 900 px list, with no touch-slop or fling check, unlike the library, which
                // needs half the row's width or a fast fling.
                if (downPosition != AbsListView.INVALID_POSITION && distance > listView.getWidth() / 3f) {
                    dismiss(downPosition);
                    return true;
                }
                restoreSwipedView();
                return false;
            default:
                return false;
        }
    }

    /**
     * No slide-out or collapse animation plays here, whatever setAnimateDismiss says; that flag
     * only makes the row follow the finger, whereas the library animates the dismissed row away.
     */
    private void dismiss(int position) {
        if (mode == UndoMode.SINGLE_UNDO) {
            discardUndo();
        }
        restoreSwipedView();
        Undoable undoable = callback.onDismiss(listView, position);
        if (undoable == null) {
            return;
        }
        pending.add(undoable);
        String title = undoable.getTitle();
        if (pending.size() > 1 && undoMultipleString != null) {
            title = String.format(undoMultipleString, pending.size());
        }
        undoText.setText(title);
        if (listView.getWindowToken() != null) {
            undoBar.showAtLocation(listView, Gravity.BOTTOM, 0, 0);
        }
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, deleteTimeout);
    }
}
