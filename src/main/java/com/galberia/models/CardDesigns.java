/*
 * Holds one card design record read from JSON by Gson, each field filled from the snake_case key
 * in its @SerializedName annotation and reached through plain getters and setters.
 */
package com.galberia.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CardDesigns implements Serializable {
	/**
	 * Fixed so serialized instances stay readable after recompiling; keep it unless the fields
	 * change incompatibly.
	 */
	private static final long serialVersionUID = 7155404418241756330L;
	@SerializedName("background_image")
	private String backgroundImage;

	@SerializedName("card_type")
	private String cardType;

	@SerializedName("created_at")
	private String createdAt;

	/**
	 * A missing design_id key leaves the int at 0.
	 */
	@SerializedName("design_id")
	private int designId;

	@SerializedName("updated_at")
	private String updatedAt;

	public String getBackgroundImage() {
		return backgroundImage;
	}

	public void setBackgroundImage(String backgroundImage) {
		this.backgroundImage = backgroundImage;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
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

	public String getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}

}
