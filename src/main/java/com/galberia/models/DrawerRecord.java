/*
 * Holds one in-memory menu entry: a display name, an image resource id, an active flag and a click
 * listener. It has no JSON mapping and is not Serializable.
 */
package com.galberia.models;

import android.view.View;

public class DrawerRecord {

  private String name;
  private int imageResource;
  private boolean isActive;
  /**
   * May stay null, in which case getOnDrawerItemClickListener returns null.
   */
  private View.OnClickListener onClickListener = null;


    /**
     * Takes every value at once; the listener argument may be null.
     */
    public DrawerRecord(String name, int imageResource, boolean isActive, View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        this.isActive = isActive;
        this.imageResource = imageResource;
        this.name = name;
    }

    public View.OnClickListener getOnDrawerItemClickListener() {
        return onClickListener;
    }

    public void setOnDrawerItemClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public int getImageResource() {
        return imageResource;
    }

    public void setImageResource(int imageResource) {
        this.imageResource = imageResource;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


}
