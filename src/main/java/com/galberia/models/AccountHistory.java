/*
 * Models one entry of a user's account history and starts the request that fetches the whole list
 * of entries. getAccountHistory builds a UserAccountRequest typed as ArrayList<AccountHistory>,
 * adds it to the queue from RequestQueueHolder and returns it at once, and the listeners are
 * passed to that request. @SerializedName ties JSON keys to fields, and the nested event_details
 * object is read into a RedeemInfo.
 */
package com.galberia.models;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.galberia.app.RequestQueueHolder;
import com.galberia.request.UserAccountRequest;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class AccountHistory implements Serializable {

    /**
     * A fixed serialVersionUID means Java deserialization does not reject stored instances just
     * because a recompiled class would compute a different default id.
     */
    private static final long serialVersionUID = 3788197383062245211L;

    /**
     * Primitive booleans, so an omitted key reads as false and cannot be told apart from an
     * explicit false.
     */
    @SerializedName("expired")
    private boolean expired;

    @SerializedName("disapproved")
    private boolean disapproved;

    @SerializedName("date")
    private String date;

    @SerializedName("title")
    private String title;

    @SerializedName("event_name")
    private String eventName;

    /**
     * Filled from the JSON key event_value, so the field and accessor names do not match the
     * server key.
     */
    @SerializedName("event_value")
    private String processedValue;

    @SerializedName("description")
    private String description;

    @SerializedName("sub_value")
    private String subValue;

    private String membershipProg;

    @SerializedName("bar_column1")
    private String barColumnFirst;

    @SerializedName("bar_column2")
    private String barColumnSecond;

    @SerializedName("bar_column3")
    private String barColumnThird;

    public String getMembershipProg() {
        return membershipProg;
    }

    public void setMembershipProg(String membershipProg) {
        this.membershipProg = membershipProg;
    }

    @SerializedName("pending_refresh")
    private boolean pendingRefresh;

    /**
     * A boolean read from the key level; a missing key gives false.
     */
    @SerializedName("level")
    private boolean level;

    /**
     * Filled from the event_details key; the field and accessors keep the spelling eventDeatils.
     */
    @SerializedName("event_details")
    private RedeemInfo eventDeatils;

    /**
     * The type token spells out ArrayList<AccountHistory> because a raw ArrayList.class would lose
     * the element type and leave Gson with no class for the list elements. Unlike the other fetch
     * methods here, no priority argument is given.
     */
    public static UserAccountRequest<ArrayList<AccountHistory>> getAccountHistory(Context context, String membershipPara,
            Listener<ArrayList<AccountHistory>> onSuccess, ErrorListener onError) {
        RequestQueue queue = RequestQueueHolder.getRequestQueue();
        Type type = new TypeToken<ArrayList<AccountHistory>>() {
        }.getType();

        // The last argument is the current time in milliseconds as text, as in the other request
        // builders.
        UserAccountRequest<ArrayList<AccountHistory>> request = new UserAccountRequest<ArrayList<AccountHistory>>(context, type,
                onSuccess, onError, String.valueOf(System.currentTimeMillis()));
        // Queued and returned without waiting; any result arrives later through the listeners.
        queue.add(request);
        return request;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public boolean isDisapproved() {
        return disapproved;
    }

    public void setDisapproved(boolean disapproved) {
        this.disapproved = disapproved;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getProcessedValue() {
        return processedValue;
    }

    public void setProcessedValue(String processedValue) {
        this.processedValue = processedValue;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSubValue() {
        return subValue;
    }

    public void setSubValue(String subValue) {
        this.subValue = subValue;
    }

    public String getBarColumnFirst() {
        return barColumnFirst;
    }

    public void setBarColumnFirst(String barColumnFirst) {
        this.barColumnFirst = barColumnFirst;
    }

    public String getBarColumnSecond() {
        return barColumnSecond;
    }

    public void setBarColumnSecond(String barColumnSecond) {
        this.barColumnSecond = barColumnSecond;
    }

    public String getBarColumnThird() {
        return barColumnThird;
    }

    public void setBarColumnThird(String barColumnThird) {
        this.barColumnThird = barColumnThird;
    }

    public boolean isPendingRefresh() {
        return pendingRefresh;
    }

    public void setPendingRefresh(boolean pendingRefresh) {
        this.pendingRefresh = pendingRefresh;
    }

    public boolean isLevel() {
        return level;
    }

    public void setLevel(boolean level) {
        this.level = level;
    }

    public RedeemInfo getEventDeatils() {
        return eventDeatils;
    }

    public void setEventDeatils(RedeemInfo eventDeatils) {
        this.eventDeatils = eventDeatils;
    }

    /**
     * Public string constants for callers; no code in this class reads them.
     */
    public static final String _REDEMPTION = "Redemption";
    public static final String _CHECKIN = "Checkin";
    public static final String _REWARD = "Reward";
    public static final String _REWARDCREDIT = "RewardCredit";

}
