/*
 * Menu category with an id, a name and the ids of its menu items. The item ids arrive from JSON as
 * strings and are turned into integers lazily, on the first getMenuItemsId call, then cached. The
 * selected flag and the SpannableStringBuilder carry display state that the JSON mapping does not
 * set under any annotated key.
 */
package com.galberia.models;

import android.text.SpannableStringBuilder;

import com.google.gson.annotations.SerializedName;
import com.galberia.app.GalberiaApplication;

import java.io.Serializable;
import java.util.ArrayList;

public class MenuCategory implements Serializable {

    private static final long serialVersionUID = 5597986330354914955L;

    @SerializedName(value="id")
    private String id;

    @SerializedName(value="name")
    private String name;

    @SerializedName(value="menu_items")
    private ArrayList<String> menuItemsIdRaw;


    /**
     * Cache of the parsed ids; null means they have not been built yet.
     */
    private ArrayList<Integer> menuItemsId = null;

    private boolean selected ;

    private SpannableStringBuilder spannableCategories = null;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Built once from menuItemsIdRaw and then returned as the same list on every later call. Null
     * entries and entries that do not parse as an int are skipped, so ["3", null, "x", "7"] gives
     * [3, 7]. The result is null while the raw list is null, and an empty raw list gives an empty
     * list. Later changes to the raw list are not reflected once the cache exists.
     */
    public ArrayList<Integer> getMenuItemsId() {
        if (menuItemsId == null && menuItemsIdRaw != null) {
            menuItemsId = new ArrayList<>();
            for (int i = 0; i < menuItemsIdRaw.size(); i++) {
                if (menuItemsIdRaw.get(i) != null) {
                    try {
                        menuItemsId.add(Integer.parseInt(menuItemsIdRaw.get(i)));
                    } catch (Exception e) {
                        // The stack trace is printed only in non-release builds; either way,
                        // parsing moves on to the next entry.
                        if (!GalberiaApplication.getAppliation().isRelease()) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return menuItemsId;
    }

    /**
     * Replaces the cache directly. A non-null value stops the raw list from being read, and null
     * makes the next get rebuild from it.
     */
    public void setMenuItemsId(ArrayList<Integer> menuItemsId) {
        this.menuItemsId = menuItemsId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public SpannableStringBuilder getSpannableCategories() {
        return spannableCategories;
    }

    public void setSpannableCategories(SpannableStringBuilder spannableCategories) {
        this.spannableCategories = spannableCategories;
    }

}
