/*
 * Shows check-in items as rows in a popup anchored to a view, with an arrow pointing at the
 * anchor. addItem builds each row and wires its click to the ItemClickListener. show then measures
 * the content, places the popup beside or over the anchor within screen bounds, positions the
 * arrow, chooses an animation and opens the window. The dismissedByAction flag, reset in show and
 * set by an item click, decides whether onDismiss tells the DismissListener.
 */
package com.galberia.quickaction;

import com.galberia.R;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galberia.auth.AppHelper;

import java.util.ArrayList;
import java.util.List;

public class QuickActionPopup extends QuickActionBase implements PopupWindow.OnDismissListener {

    private View rootView;
    private ImageView arrowDown;
    private ImageView arrowUp;
    private ViewGroup tracks;
    private ScrollView scroller;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Row data in insertion order; a row's position here is the index its click handler reports.
     */
    private List<CheckinItem> items = new ArrayList<>();
    private DismissListener dismissListener;
    private boolean dismissedByAction;
    private ItemClickListener listener;
    /**
     * Popup width measured on the first show and reused afterwards.
     */
    private int cachedWidth = 0;
    private int maxWidth;
    private int animationMode;
    private int itemIndex;
    private int trackIndex;

    public QuickActionPopup(Context context) {
        super(context);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Resources resources = context.getResources();
        // 300 dp in pixels, e.g. 600 at density 2.
        maxWidth = (int) (resources.getDisplayMetrics().density * 300);
        inflateRootView(R.layout.quickaction_popup);
        // 4: reflect animation
        animationMode = 4;
        itemIndex = 0;
    }

    public CheckinItem getItem(int pos) {
        return items.get(pos);
    }

    public void inflateRootView(int resourceId) {
        // Inflate a new view from the layout XML.
        rootView = (ViewGroup) inflater.inflate(resourceId, null);
        tracks = (ViewGroup) rootView.findViewById(R.id.tracks);
        arrowDown = (ImageView) rootView.findViewById(R.id.arrow_down);
        arrowUp = (ImageView) rootView.findViewById(R.id.arrow_up);
        scroller = (ScrollView) rootView.findViewById(R.id.scroller);
        // Inflated without a parent, so the layout params are set explicitly here.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(rootView);
    }

    public void addItem(CheckinItem item) {
        items.add(item);
        View container = inflater.inflate(R.layout.quickaction_action_item, null);
        TextView status = (TextView) container.findViewById(R.id.QUICK_status);
        TextView location = (TextView) container.findViewById(R.id.QUICK_Location);
        TextView date = (TextView) container.findViewById(R.id.QUICK_Date);

        // Requires item details; status "in" shows as "IN PUNCH".
        setTextOrHide((item.getDetails().getChekinStatus() + " Punch").toUpperCase(), status);
        setTextOrHide("Location: " + item.getDetails().getLocationName(), location);
        setTextOrHide("Date: " + AppHelper.formatDate(context, item.getDetails().getCreatedAt()), date);

        // Index and id are captured at add time, so each row keeps reporting its own position.
        final int index = this.itemIndex;
        final int id = item.getId();
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onItemClick(QuickActionPopup.this, index, id);

                // Only unselected items close the popup; the flag marks this as an action
                // dismissal so onDismiss stays quiet.
                if (!getItem(index).isSelected()) {
                    dismissedByAction = true;
                    dismiss();
                }
            }
        });
        container.setFocusable(true);
        container.setClickable(true);
        // trackIndex places rows in add order within the tracks layout.
        tracks.addView(container, trackIndex, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        itemIndex++;
        trackIndex++;
    }

    /**
     * Hides the view only for null text; the strings addItem builds by concatenation are never
     * null.
     */
    public void setTextOrHide(String text, TextView textView) {
        if (text != null) {
            textView.setText(text);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    public void show(View anchor) {
        preShow();
        dismissedByAction = false;
        boolean onTop = false;
        int xPos;
        int yPos;
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        Rect anchorRect = new Rect(location[0], location[1],
                location[0] + anchor.getWidth(),
                location[1] + anchor.getHeight());
        rootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int rootHeight = rootView.getMeasuredHeight();
        if (cachedWidth == 0)
            cachedWidth = rootView.getMeasuredWidth();
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        // On overflow to the right, the popup's right edge aligns with the anchor's, clamped at 0.
        // E.g. screen 1080, anchor left 900 width 100, popup 300: xPos = 900 - 200 = 700.
        if ((anchorRect.left + cachedWidth) > screenWidth) {
            xPos = anchorRect.left - (cachedWidth - anchor.getWidth());
            xPos = (xPos < 0) ? 0 : xPos;
        } else {
            // Otherwise the popup is centred over an anchor wider than itself, or left edges are
            // aligned.
            if (anchor.getWidth() > cachedWidth) {
                xPos = anchorRect.centerX() - (cachedWidth / 2);
            } else {
                xPos = anchorRect.left;
            }
        }
        // Anchor centre relative to the popup's left edge: 950 - 700 = 250 in the example above.
        int arrowPos = anchorRect.centerX() - xPos;
        int dyTop = anchorRect.top;
        int dyBottom = screenHeight - anchorRect.bottom;
        // The popup goes on whichever side of the anchor has more room.
        onTop = dyTop > dyBottom;
        if (onTop) {
            // Too tall for the space above: pin at y 15 and shrink the scroller to that space
            // minus the anchor height.
            if (rootHeight > dyTop) {
                yPos = 15;
                ViewGroup.LayoutParams l = scroller.getLayoutParams();
                l.height = dyTop - anchor.getHeight();
            } else {
                yPos = anchorRect.top - rootHeight;
            }
        } else {
            // Below the anchor, the scroller is shrunk to the remaining height when the content
            // would run off the screen.
            yPos = anchorRect.bottom;
            if (rootHeight > dyBottom) {
                ViewGroup.LayoutParams l = scroller.getLayoutParams();
                l.height = dyBottom;
            }
        }
        int dropDownResId;
        // A popup above the anchor uses the down arrow; one below uses the up arrow.
        if (onTop) {
            dropDownResId = R.id.arrow_down;
        } else {
            dropDownResId = R.id.arrow_up;
        }
        updateArrow(dropDownResId, arrowPos);
        applyAnimationStyle(screenWidth, anchorRect.centerX(), onTop);
        // NO_GRAVITY makes xPos and yPos absolute screen offsets.
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
    }

    // Modes: 1 grow from left, 2 grow from right, 3 grow from center, 4 reflect, 5 auto by position.
    private void applyAnimationStyle(int screenWidth, int requestedX, boolean onTop) {
        // arrowUp's measured width stands for either arrow.
        int arrowWidth = arrowUp.getMeasuredWidth();
        int arrowPos = requestedX - arrowWidth / 2;
        // A mode outside 1 to 5 leaves the animation style unchanged.
        switch (animationMode) {
            case 1:
                popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
                break;
            case 2:
                popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
                break;
            case 3:
                popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
                break;
            case 4:
                popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Reflect : R.style.Animations_PopDownMenu_Reflect);
                break;
            case 5:
                // Mode 5 splits the screen into quarters: at width 1080, arrowPos up to 270 grows
                // from the left, under 810 from the centre, otherwise from the right.
                if (arrowPos <= screenWidth / 4) {
                    popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
                } else if (arrowPos > screenWidth / 4 && arrowPos < 3 * (screenWidth / 4)) {
                    popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
                } else {
                    popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
                }
                break;
        }
    }

    private void updateArrow(int whichArrow, int requestedX) {
        // Any id other than arrow_up selects the down arrow.
        final int arrowId = whichArrow == R.id.arrow_up ? R.id.arrow_up : R.id.arrow_down;
        final ImageView arrowShow = arrowId == R.id.arrow_up ? arrowUp : arrowDown;
        final ImageView arrowHide = arrowId == R.id.arrow_up ? arrowDown : arrowUp;
        final int arrowWidth = arrowUp.getMeasuredWidth();
        arrowShow.setVisibility(View.VISIBLE);
        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) arrowShow.getLayoutParams();
        // Centres the arrow on requestedX, e.g. 250 with a 40 px arrow gives margin 230.
        param.leftMargin = requestedX - arrowWidth / 2;
        // INVISIBLE rather than GONE keeps the hidden arrow's space in the layout.
        arrowHide.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDismiss() {
        // Only dismissals not caused by an item click reach the DismissListener; show resets the
        // flag for each opening.
        if (!dismissedByAction && dismissListener != null) {
            dismissListener.onDismissed();
        }
    }

    public interface ItemClickListener {
        /**
         * pos is the row's insertion index and actionId the item's id.
         */
        void onItemClick(QuickActionPopup source, int pos, int actionId);
    }

    public interface DismissListener {
        void onDismissed();
    }

}
