package com.galberia.quickaction;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A popup window that holds a content view and closes on a touch outside it. Subclasses that
 * implement PopupWindow.OnDismissListener hear when it closes.
 */
public class QuickActionBase {

    protected final PopupWindow popupWindow;
    protected final WindowManager windowManager;
    private View rootView;

    public QuickActionBase(Context context) {
        popupWindow = new PopupWindow(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (this instanceof PopupWindow.OnDismissListener) {
            popupWindow.setOnDismissListener((PopupWindow.OnDismissListener) this);
        }
    }

    protected void setContentView(View root) {
        rootView = root;
        popupWindow.setContentView(root);
    }

    /** Readies the window before it is shown: its size, background and touch handling. */
    protected void preShow() {
        if (rootView == null) {
            throw new IllegalStateException("setContentView must be called before the popup is shown");
        }
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
