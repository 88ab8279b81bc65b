/*
 * Groups a user's transaction history into two lists parsed from JSON, one of check-ins and one of
 * redemptions, each kept in the order the JSON array gives.
 */
package com.galberia.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TransactionDetail implements Serializable {

    private static final long serialVersionUID = -3765519053993456940L;

    /**
     * When the "checkins" or "redemptions" key is missing, the list stays null rather than empty,
     * so callers must check for null before iterating.
     */
    @SerializedName(value = "checkins")
    private ArrayList<CheckinDetails> checkins;

    @SerializedName(value = "redemptions")
    private ArrayList<RedeemInfo> redemptions;

    public ArrayList<CheckinDetails> getCheckins() {
        return checkins;
    }

    public void setCheckins(ArrayList<CheckinDetails> checkins) {
        this.checkins = checkins;
    }

    public ArrayList<RedeemInfo> getRedemptions() {
        return redemptions;
    }

    public void setRedemptions(ArrayList<RedeemInfo> redemptions) {
        this.redemptions = redemptions;
    }
}
