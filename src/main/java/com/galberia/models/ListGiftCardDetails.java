/*
 * Gson-mapped model of one gift card entry: card numbers, design, last fetched balance, status,
 * timestamps and the users linked to the card. Each linked user is a Users instance, which extends
 * User and adds only a user card id. The static getListGiftCards builds a GiftCardListRequest that
 * parses a whole JSON array into ArrayList<ListGiftCardDetails>, queues it on the shared request
 * queue and returns it. Results reach the caller only through the listener it passes in. The class
 * is Serializable, so a parsed card can be passed on as one object.
 */
package com.galberia.models;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.galberia.app.RequestQueueHolder;
import com.galberia.request.GiftCardListRequest;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class ListGiftCardDetails implements Serializable {

    /**
     * Fixed serialization id; changing it makes streams written with the old value fail to
     * deserialize.
     */
    private static final long serialVersionUID = -8300974386489501111L;

    @SerializedName(value="card_background_image")
    private String cardBackgroundImage ;

    @SerializedName(value="card_number")
    private String cardNumber ;

    @SerializedName(value="usb_scannable_card_number")
    private String usbScannableCardNumber;

    @SerializedName(value="created_at")
    private String createdAt;

    @SerializedName(value="design_id")
    private int designId;

    @SerializedName(value="last_fetched_amount")
    private float lastFetchedAmount;

    @SerializedName(value="last_fetched_at")
    private String lastFetchedAt;

    @SerializedName(value="status")
    private String status;

    @SerializedName(value="type")
    private String type = "";

    @SerializedName(value="updated_at")
    private String UpdatedAt;

    @SerializedName(value="users")
    private ArrayList<Users> users;

    @SerializedName(value="uuid")
    private String uuid ;


    /**
     * Inner (non-static) class, so each instance holds a reference to its enclosing card, and Java
     * serialization of a Users writes that card as well.
     */
    public class Users extends User implements  Serializable{

        private static final long serialVersionUID = -6268785004357793708L;

        @SerializedName(value = "user_card_id")
        private int userCardId;

        public int getUserCardId() {
            return userCardId;
        }

        public void setUserCardId(int userCardId) {
            this.userCardId = userCardId;
        }


    }


    /**
     * Starts the gift card list fetch and returns the request, already queued, so the caller can
     * keep it, for example to cancel it. The parsed list or the error arrives later through the
     * listener or errorListener, after this method has returned. The request runs at HIGH
     * priority, and its last argument is the current time in milliseconds as text, so each call
     * passes a different value.
     */
    public static GiftCardListRequest<ArrayList<ListGiftCardDetails>> getListGiftCards(Response.Listener<ArrayList<ListGiftCardDetails>> listener, Response.ErrorListener errorListener) {

        RequestQueue requestQueue = RequestQueueHolder.getRequestQueue();
        // The anonymous TypeToken subclass keeps the full generic type
        // ArrayList<ListGiftCardDetails> at runtime; passing plain ArrayList.class would lose the
        // element type, and Gson would then build generic maps instead of ListGiftCardDetails
        // objects.
        Type type = new TypeToken<ArrayList<ListGiftCardDetails>>() {
        }.getType();
        GiftCardListRequest<ArrayList<ListGiftCardDetails>> request = new GiftCardListRequest<>(type, listener, errorListener, Request.Priority.HIGH, String.valueOf(System.currentTimeMillis()));
        // Queue first, then return, so the returned object is the same request the queue is
        // processing.
        requestQueue.add(request);
        return request;
    }



    public String getCardBackgroundImage() {
        return this.cardBackgroundImage;
    }

    public void setCardBackgroundImage(String cardBackgroundImage) {
        this.cardBackgroundImage = cardBackgroundImage;
    }

    public String getCardNumber() {
        return this.cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getUsbScannableCardNumber() {
        return this.usbScannableCardNumber;
    }

    public void setUsbScannableCardNumber(String usbScannableCardNumber) {
        this.usbScannableCardNumber = usbScannableCardNumber;
    }

    public String getCreatedAt() {
        return this.createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public int getDesignId() {
        return this.designId;
    }

    public void setDesignId(int designId) {
        this.designId = designId;
    }

    public float getLastFetchedAmount() {
        return this.lastFetchedAmount;
    }

    public void setLastFetchedAmount(float lastFetchedAmount) {
        this.lastFetchedAmount = lastFetchedAmount;
    }

    public String getLastFetchedAt() {
        return this.lastFetchedAt;
    }

    public void setLastFetchedAt(String lastFetchedAt) {
        this.lastFetchedAt = lastFetchedAt;
    }

    public String getStatus() {
        return this.status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUpdatedAt() {
        return this.UpdatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.UpdatedAt = updatedAt;
    }

    public ArrayList<Users> getUsers() {
        return this.users;
    }

    public void setUsers(ArrayList<Users> users) {
        this.users = users;
    }

    public String getUuid() {
        return this.uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }


}
