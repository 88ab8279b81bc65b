/*
 * Models the state of a reloadable card as Gson parses it from a JSON response. The same class
 * also starts a reload call: reloadCard builds a ReloadGiftCardRequest that is told to parse its
 * response body into this class, and adds it to the app-wide Volley queue. The request then runs
 * asynchronously, and the outcome reaches the caller only through the success or error listener.
 * Apart from that method the class is a plain serializable holder, with getters and setters that
 * store and return values unchanged.
 */
package com.galberia.models;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.galberia.app.RequestQueueHolder;
import com.galberia.request.ReloadGiftCardRequest;

import java.io.Serializable;
import java.lang.reflect.Type;

public class ReloadCardDetails implements Serializable {

	private static final long serialVersionUID = -4375858550776784674L;

	/**
	 * Starts as an empty string, so getType returns "" rather than null when the response has no
	 * "type" key, because Gson's reflective parsing keeps field initializers for absent keys.
	 */
	@SerializedName(value = "type")
	private String type="";
	
	@SerializedName(value = "uuid")
	private String uuid;
	
	@SerializedName(value = "created_at")
	private String createdAt;
	
	@SerializedName(value = "updated_at")
	private String UpdatedAt;
	
	@SerializedName(value = "status")
	private String status;
	
	@SerializedName(value = "card_number")
	private String cardNumber;
	
	/**
	 * Primitive field: a missing "design_id" leaves 0, not null.
	 */
	@SerializedName(value = "design_id")
	private int designId;
	
	@SerializedName(value = "card_background_image")
	private String cardBackgroundImage;
	
	/**
	 * Primitive double, so a missing amount reads as 0.0 and cannot be told apart from a real zero
	 * balance.
	 */
	@SerializedName(value = "last_fetched_amount")
	private double lastFetchedAmount;
	
	@SerializedName(value = "last_fetched_at")
	private String lastFetchedAt;

	/**
	 * Builds, queues and returns the request without waiting. The caller keeps the returned object
	 * as a handle to the pending call, and gets the parsed ReloadCardDetails or a Volley error
	 * later through the listeners.
	 */
	public static ReloadGiftCardRequest<ReloadCardDetails> reloadCard(Context context, String cardID, String currentTimeStampUtc,
																	  String expDate, String verificationCode, String amount, String cardType,
																	  Response.Listener<ReloadCardDetails> successListener, Response.ErrorListener errorListeners){
		RequestQueue requestQueue = RequestQueueHolder.getRequestQueue();
		// The anonymous TypeToken subclass keeps the generic type at runtime, which erasure would
		// otherwise drop, so the request knows what to parse the body into.
		Type responseBodyType = new TypeToken<ReloadCardDetails>(){}.getType();
		// Queued at HIGH priority; the final argument is the current epoch time in milliseconds,
		// turned into a string.
		ReloadGiftCardRequest<ReloadCardDetails> request =
				new ReloadGiftCardRequest<ReloadCardDetails>(context,responseBodyType,cardID,currentTimeStampUtc
						,expDate,verificationCode,amount,cardType,successListener,errorListeners,
						Request.Priority.HIGH,String.valueOf(System.currentTimeMillis()));
		// Dispatch starts only once the request is added to the shared queue from
		// RequestQueueHolder.
		requestQueue.add(request);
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
