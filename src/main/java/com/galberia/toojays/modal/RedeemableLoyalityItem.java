/*
 * Pairs a list of redeemable items with a selected flag; both fields are public, and since there
 * is no getter, isSelected is read directly from the field.
 */
package com.galberia.toojays.modal;

import com.galberia.models.RedeemableItem;

import java.util.ArrayList;

public class RedeemableLoyalityItem {
    public  ArrayList<RedeemableItem> redeemableItems;
    public  boolean isSelected;
    public  ArrayList<RedeemableItem> getRedeemableItems() {
        return redeemableItems;
    }

    public  void setRedeemableItems(ArrayList<RedeemableItem> redeemableItems) {
        this.redeemableItems = redeemableItems;
    }

    public  void setSelected(boolean selected) {
        isSelected = selected;
    }

    public RedeemableLoyalityItem(ArrayList<RedeemableItem> redeemableItems, boolean isSelected) {
        this.redeemableItems = redeemableItems;
        this.isSelected = isSelected;
    }
}
