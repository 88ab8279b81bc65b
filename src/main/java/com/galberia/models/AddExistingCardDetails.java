/*
 * Models a card record that the server returns after an existing card is added, and starts that
 * add request. addExistingCard passes the card type, number and CVV together with the listeners to
 * an AddExistingCardRequest at high priority, queues it on the queue from RequestQueueHolder and
 * returns it before any response. JSON keys map to fields through @SerializedName.
 */
package com.galberia.models;

import android.content.Context;

import com.android.volley.Request.Priority;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.galberia.app.RequestQueueHolder;
import com.galberia.request.AddExistingCardRequest;

import java.io.Serializable;
import java.lang.reflect.Type;

public class AddExistingCardDetails implements Serializable {

    @SerializedName("card_background_image")
    private String cardBackgroundImage;
    @SerializedName("card_number")
    private String cardNumber;
    @SerializedName("created_at")
    private String createdAt;
    /**
     * Primitive int, so a missing design_id reads as 0.
     */
    @SerializedName("design_id")
    private int designId;
    /**
     * Primitive double, so a missing amount reads as 0.0 and looks the same as a real zero
     * balance.
     */
    @SerializedName("last_fetched_amount")
    private double lastFetchedAmount;
    @SerializedName("last_fetched_at")
    private String lastFetchedAt;
    @SerializedName("status")
    private String status;
    /**
     * Starts as "" so getType returns an empty string rather than null when the response leaves
     * out the key; an explicit JSON null still sets it to null.
     */
    @SerializedName("type")
    private String type = "";
    /**
     * Capitalized field name, so setUpdatedAt can assign it without this.
     */
    @SerializedName("updated_at")
    private String UpdatedAt;
    @SerializedName("uuid")
    private String uuid;
    private static final long serialVersionUID = -7215765784240442955L;

    /**
     * The String parameter type hides the field of the same name inside this method, so the local
     * Type variable is named typeToken to keep the two apart.
     */
    public static AddExistingCardRequest<AddExistingCardDetails> addExistingCard(Context context, String type, String cardNumber, String cvv, Listener<AddExistingCardDetails> onSuccess,
            ErrorListener onError) {

        RequestQueue queue = RequestQueueHolder.getRequestQueue();
        Type typeToken = new TypeToken<AddExistingCardDetails>() {
        }.getType();
        // The card type, card number and CVV are passed to AddExistingCardRequest by position in
        // that order, so reordering the parameters changes what the request sends. HIGH priority
        // puts it ahead of waiting lower-priority requests.
        AddExistingCardRequest<AddExistingCardDetails> request = new AddExistingCardRequest<AddExistingCardDetails>(context, typeToken, type, cardNumber, cvv,
                onSuccess, onError, Priority.HIGH, String.valueOf(System.currentTimeMillis()));
        // Queued and returned at once; the parsed card arrives later through the listeners.
        queue.add(request);
        return request;
    }

    public String getCardBackgroundImage() {
        return cardBackgroundImage;
    }

    public void setCardBackgroundImage(String cardBackgroundImage) {
        this.cardBackgroundImage = cardBackgroundImage;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public int getDesignId() {
        return designId;
    }

    public void setDesignId(int designId) {
        this.designId = designId;
    }

    public double getLastFetchedAmount() {
        return lastFetchedAmount;
    }

    public void setLastFetchedAmount(double lastFetchedAmount) {
        this.lastFetchedAmount = lastFetchedAmount;
    }

    public String getLastFetchedAt() {
        return lastFetchedAt;
    }

    public void setLastFetchedAt(String lastFetchedAt) {
        this.lastFetchedAt = lastFetchedAt;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUpdatedAt() {
        return UpdatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        UpdatedAt = updatedAt;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

}
