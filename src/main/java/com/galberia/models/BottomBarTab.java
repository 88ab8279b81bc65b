/*
 * Describes one bottom bar tab: icon resources, colors, name, badge count, active state and a
 * BottomBarHelper.BottomBarClickListener to keep with it. The four constructors take shrinking
 * sets of these values, and anything a constructor does not take keeps its field default. Content
 * description, typeface, badge count and the news, reward and top-selector flags are set
 * afterwards through setters only.
 */
package com.galberia.models;

import com.galberia.ui.bottombar.BottomBarHelper;

public class BottomBarTab {

    /**
     * Stays -1 unless a constructor or setter supplies it. The two shortest constructors leave
     * imageSelectedResource at -1, and the shortest one sets only imageResource.
     */
    protected int imageResource = -1;
    protected int imageSelectedResource = -1;
    /**
     * The colors are boxed Integers, so null can stand for a color that was never supplied, which
     * the int resource fields cannot express. Only the first constructor fills all three, and the
     * second fills just the selected text color.
     */
    protected Integer imageSelectedTextColor = null;
    protected Integer imageSelectedBackgroundColor = null;
    protected String contentDescription, textTypeface;
    protected Integer imageNonSelectedTextColor = null;

    /**
     * Starts at zero and changes only through setBadgeCount.
     */
    protected int badgeCount = 0;

    private boolean isActive;
    private BottomBarHelper.BottomBarClickListener onBottomBarClick;
    private String name;
    protected boolean isNewsTab;
    protected boolean isRewardTab;
    protected boolean isTopSelectorEnabled;

    /**
     * The int color arguments are autoboxed into the Integer fields, so this constructor never
     * leaves a color null. Each color is stored directly and then again, with the same value,
     * through its setter, so any logic placed in those setters also applies to tabs built here.
     */
    public BottomBarTab(int imageResource, int imageSelectedResource, int imageSelectedTextColor,
                        int imageNonSelectedTextColor, String name,
                        int imageSelectedBackgroundColor,
                        BottomBarHelper.BottomBarClickListener onBottomBarClick, boolean isActive) {
        this.imageResource = imageResource;
        this.imageSelectedResource = imageSelectedResource;
        this.imageSelectedTextColor = imageSelectedTextColor;
        this.imageNonSelectedTextColor = imageNonSelectedTextColor;
        this.imageSelectedBackgroundColor = imageSelectedBackgroundColor;
        this.name = name;
        this.onBottomBarClick = onBottomBarClick;
        setActive(isActive);
        setImageSelectedBackgroundColor(imageSelectedBackgroundColor);
        setImageNonSelectedTextColor(imageNonSelectedTextColor);
        setImageSelectedTextColor(imageSelectedTextColor);
    }

    /**
     * Leaves imageSelectedBackgroundColor and imageNonSelectedTextColor null and sets only the
     * selected text color.
     */
    public BottomBarTab(int imageResource, int imageSelectedResource, int imageSelectedTextColor,
                        String name,
                        BottomBarHelper.BottomBarClickListener onBottomBarClick, boolean isActive) {
        this.imageResource = imageResource;
        this.imageSelectedResource = imageSelectedResource;
        this.imageSelectedTextColor = imageSelectedTextColor;
        this.name = name;
        this.onBottomBarClick = onBottomBarClick;
        setActive(isActive);
    }

    /**
     * No colors are taken here, so all three color fields stay null.
     */
    public BottomBarTab(int imageResource, int imageSelectedResource, String name,
                        BottomBarHelper.BottomBarClickListener onBottomBarClick, boolean isActive) {
        this.imageResource = imageResource;
        this.imageSelectedResource = imageSelectedResource;
        this.name = name;
        this.onBottomBarClick = onBottomBarClick;
        setActive(isActive);
    }

    /**
     * Icon only: imageSelectedResource stays -1 and the colors stay null.
     */
    public BottomBarTab(int imageResource, String name,
                        BottomBarHelper.BottomBarClickListener onBottomBarClick, boolean isActive) {
        this.imageResource = imageResource;
        this.name = name;
        this.onBottomBarClick = onBottomBarClick;
        setActive(isActive);
    }

    public String getContentDescription() {
        return contentDescription;
    }

    public void setContentDescription(String contentDescription) {
        this.contentDescription = contentDescription;
    }

    public int getImageResource() {
        return imageResource;
    }

    public void setImageResource(int imageResource) {
        this.imageResource = imageResource;
    }

    public Integer getImageSelectedTextColor() {
        return imageSelectedTextColor;
    }

    public void setImageSelectedTextColor(Integer imageSelectedTextColor) {
        this.imageSelectedTextColor = imageSelectedTextColor;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BottomBarHelper.BottomBarClickListener getOnBottomBarClick() {
        return onBottomBarClick;
    }

    public void setOnBottomBarClick(BottomBarHelper.BottomBarClickListener onBottomBarClick) {
        this.onBottomBarClick = onBottomBarClick;
    }

    public boolean isActive() {
        return isActive;
    }

    /**
     * Only records the flag; every constructor routes its isActive argument through here.
     */
    public void setActive(boolean active) {
        isActive = active;
    }

    public int getImageSelectedResource() {
        return imageSelectedResource;
    }

    public void setImageSelectedResource(int imageSelectedResource) {
        this.imageSelectedResource = imageSelectedResource;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    /**
     * Stored as given with no range check, so a negative count is kept as it is.
     */
    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    public boolean isNewsTab() {
        return isNewsTab;
    }

    public void setNewsTab(boolean newsTab) {
        isNewsTab = newsTab;
    }

    public boolean isRewardTab() {
        return isRewardTab;
    }

    public void setRewardTab(boolean rewardTab) {
        isRewardTab = rewardTab;
    }

    public Integer getImageSelectedBackgroundColor() {
        return imageSelectedBackgroundColor;
    }

    public void setImageSelectedBackgroundColor(Integer imageSelectedBackgroundColor) {
        this.imageSelectedBackgroundColor = imageSelectedBackgroundColor;
    }

    public Integer getImageNonSelectedTextColor() {
        return imageNonSelectedTextColor;
    }

    public void setImageNonSelectedTextColor(Integer imageNonSelectedTextColor) {
        this.imageNonSelectedTextColor = imageNonSelectedTextColor;
    }

    public String getTextTypeface() {
        return textTypeface;
    }

    public void setTextTypeface(String textTypeface) {
        this.textTypeface = textTypeface;
    }

    public boolean isTopSelectorEnabled() {
        return isTopSelectorEnabled;
    }

    public void setTopSelectorEnabled(boolean topSelectorEnabled) {
        isTopSelectorEnabled = topSelectorEnabled;
    }
}
