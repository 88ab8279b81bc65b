/*
 * Menu item whose dietary flags (vegetarian, organic and so on) arrive as strings and are read
 * back as booleans. Its numeric id comes either from "placeholder_menu_id" or, failing that, from
 * the "id" string, parsed on the first getId call. A selected flag holds the item's on-screen
 * choice state.
 */
package com.galberia.models;

import com.google.gson.annotations.SerializedName;
import com.galberia.app.GalberiaApplication;

import java.io.Serializable;

public class MenuRecord implements Serializable {

    private static final long serialVersionUID = -6918960253405587168L;

    @SerializedName(value = "vegetarian")
    private String categoryVegetarian = null;

    @SerializedName(value = "organic")
    private String categoryOrganic = null;

    @SerializedName(value = "glutenfree")
    private String categoryGlutenfree = null;

    @SerializedName(value = "lowcarb")
    private String categoryLowcarb = null;

    @SerializedName(value = "spicy")
    private String categorySpicy = null;

    @SerializedName(value = "dairyfree")
    private String categoryDairyfree = null;

    @SerializedName(value = "lowfat")
    private String categoryLowfat = null;

    @SerializedName(value = "id")
    private String idRaw = null;

    /**
     * -1 means the id is not yet resolved; a "placeholder_menu_id" value other than -1 takes
     * precedence, and idRaw is then never parsed.
     */
    @SerializedName(value = "placeholder_menu_id")
    private int id = -1;

    @SerializedName(value = "Product_name")
    private String productName = null;

    @SerializedName(value = "description")
    private String description = null;
    /**
     * Has no SerializedName, so Gson would fill it only from a JSON key literally named
     * "selected".
     */
    private boolean selected = false;

    public boolean isCategoryVegetarian() {
        return convertStringToBoolean(categoryVegetarian);
    }

    public void setCategoryVegetarian(String categoryVegetarian) {
        this.categoryVegetarian = categoryVegetarian;
    }

    public boolean isCategoryOrganic() {
        return convertStringToBoolean(categoryOrganic);
    }

    public void setCategoryOrganic(String categoryOrganic) {
        this.categoryOrganic = categoryOrganic;
    }

    public boolean isCategoryGlutenfree() {
        return convertStringToBoolean(categoryGlutenfree);
    }

    public void setCategoryGlutenfree(String categoryGlutenfree) {
        this.categoryGlutenfree = categoryGlutenfree;
    }

    public boolean isCategoryLowcarb() {
        return convertStringToBoolean(categoryLowcarb);
    }

    public void setCategoryLowcarb(String categoryLowcarb) {
        this.categoryLowcarb = categoryLowcarb;
    }

    public boolean isCategorySpicy() {
        return convertStringToBoolean(categorySpicy);
    }

    public void setCategorySpicy(String categorySpicy) {
        this.categorySpicy = categorySpicy;
    }

    public boolean isCategoryDairyfree() {
        return convertStringToBoolean(categoryDairyfree);
    }

    public void setCategoryDairyfree(String categoryDairyfree) {
        this.categoryDairyfree = categoryDairyfree;
    }

    public boolean isCategoryLowfat() {
        return convertStringToBoolean(categoryLowfat);
    }

    public void setCategoryLowfat(String categoryLowfat) {
        this.categoryLowfat = categoryLowfat;
    }

    /**
     * Parses idRaw only while id is -1. For example, "42" is cached as 42, and later calls skip
     * parsing. If idRaw is null or not a number, parseInt throws, id stays -1, and each later call
     * tries again.
     */
    public int getId() {
        if (id == -1) {
            try {
                id = Integer.parseInt(idRaw);
            } catch (Exception e) {
                // The trace is printed only in non-release builds; the caller still receives -1.
                if (!GalberiaApplication.getAppliation().isRelease()) {
                    e.printStackTrace();
                }
            }
        }
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Any non-null value other than exactly "0" counts as true, so "1", "Y" and "" all give true.
     * A null value makes equals throw, which the catch turns into false, so a flag missing from
     * the JSON reads as false.
     */
    private boolean convertStringToBoolean(String strBoolean) {
        boolean boolValue = false;
        try {
            if (!strBoolean.equals("0")) {
                boolValue = true;
            }
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
        return boolValue;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
