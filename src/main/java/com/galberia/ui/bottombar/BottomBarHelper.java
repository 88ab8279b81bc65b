/*
 * Holds the tabs added by the caller and, in createBottomBar, turns them into a horizontal row of
 * equal-width items. Each item has an icon, a badge laid over the icon's top-end corner, and a
 * name. Badges are kept in tab order so setBadgeCount can update the news tab's badge in place
 * without a rebuild. Tabs added after createBottomBar appear only when the bar is built again.
 */
package com.galberia.ui.bottombar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galberia.models.BottomBarTab;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a screen's bottom bar from its tabs: each tab shows its icon (the selected one when the tab
 * is active) with its name, and a badge with its count when that is above zero. A tap runs the tab's
 * click listener. Only the text-under-icon style is drawn.
 */
public class BottomBarHelper {

    public enum BottomBarType {
        Images_WithText
    }

    public interface BottomBarClickListener {
        void onClick();
    }

    private final Context context;
    private final List<BottomBarTab> tabs = new ArrayList<>();
    private final List<TextView> badges = new ArrayList<>();

    public BottomBarHelper(Context context) {
        this.context = context;
    }

    public void addTab(BottomBarTab tab) {
        tabs.add(tab);
    }

    /**
     * The type argument is not read.
     */
    public View createBottomBar(BottomBarType type) {
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        // Clearing keeps badges index-aligned with tabs for the newest bar, and badges of an
        // earlier bar are no longer updated.
        badges.clear();
        for (final BottomBarTab tab : tabs) {
            LinearLayout item = new LinearLayout(context);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER);
            FrameLayout iconFrame = new FrameLayout(context);
            ImageView icon = new ImageView(context);
            // A value of -1 means the tab has no selected icon, so an active tab falls back to its
            // normal one.
            icon.setImageResource(tab.isActive() && tab.getImageSelectedResource() != -1
                    ? tab.getImageSelectedResource() : tab.getImageResource());
            iconFrame.addView(icon);
            TextView badge = new TextView(context);
            badge.setTextColor(Color.WHITE);
            badge.setBackgroundColor(Color.RED);
            iconFrame.addView(badge, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            badges.add(badge);
            showCount(badge, tab.getBadgeCount());
            item.addView(iconFrame);
            TextView name = new TextView(context);
            name.setText(tab.getName());
            name.setGravity(Gravity.CENTER);
            // A null colour leaves the TextView's default text colour in place.
            Integer color = tab.isActive() ? tab.getImageSelectedTextColor() : tab.getImageNonSelectedTextColor();
            if (color != null) {
                name.setTextColor(color);
            }
            item.addView(name);
            if (tab.isActive() && tab.getImageSelectedBackgroundColor() != null) {
                item.setBackgroundColor(tab.getImageSelectedBackgroundColor());
            }
            item.setContentDescription(tab.getName());
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tab's listener is read at tap time, so a listener set after the bar is
                    // built still runs.
                    if (tab.getOnBottomBarClick() != null) {
                        tab.getOnBottomBarClick().onClick();
                    }
                }
            });
            // Width 0 with weight 1 shares the bar's width equally, so with four tabs each one
            // gets a quarter.
            bar.addView(item, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        return bar;
    }

    /** The unread count shown on the news tab. */
    public void setBadgeCount(int count) {
        // Every tab marked as news gets the count, not only the first. The count is also stored on
        // the tab, so a later createBottomBar shows it.
        for (int i = 0; i < tabs.size(); i++) {
            BottomBarTab tab = tabs.get(i);
            if (tab.isNewsTab()) {
                tab.setBadgeCount(count);
                // This guard covers calls made before the bar is built, when badges is still
                // empty.
                if (i < badges.size()) {
                    showCount(badges.get(i), count);
                }
            }
        }
    }

    private static void showCount(TextView badge, int count) {
        badge.setText(String.valueOf(count));
        // Zero and negative counts hide the badge entirely, since GONE takes no space, but the
        // text is still set.
        badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }
}
