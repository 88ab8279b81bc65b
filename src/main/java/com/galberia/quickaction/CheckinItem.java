/*
 * Pairs check-in details with an id and a selection flag for one popup row.
 */
package com.galberia.quickaction;

import com.galberia.models.CheckinDetails;

public class CheckinItem {

    private CheckinDetails details;
    private int id = -1;
    private boolean selected;

    public CheckinItem(int id, CheckinDetails details) {
        setDetails(details);
        this.id = id;
    }

    /**
     * Leaves details null and id -1.
     */
    public CheckinItem() {
        this(-1, null);
    }

    public int getId() {
        return id;
    }

    /**
     * Starts false; this class has no setter for it.
     */
    public boolean isSelected() {
        return selected;
    }

    public CheckinDetails getDetails() {
        return details;
    }

    public void setDetails(CheckinDetails details) {
        this.details = details;
    }
}
