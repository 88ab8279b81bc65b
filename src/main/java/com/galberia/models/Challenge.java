/*
 * Holds one challenge as read by Gson from server JSON: its id, gift count and reason, two icon
 * URLs, name and redeemable id, plus a completion flag the app sets itself. Each annotated field
 * takes its value from the JSON key named in @SerializedName.
 */
package com.galberia.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Challenge implements Serializable {
	private static final long serialVersionUID = -2651266167765013818L;
	/**
	 * The JSON key id fills challengeId, which is read through getChallengeId.
	 */
	@SerializedName("id")
	private int challengeId;

	@SerializedName("gift_count")
	private int giftCount;

	@SerializedName("gift_reason")
	private String giftReason;

	@SerializedName("icon_completed")
	private String iconCompletedUrl;

	@SerializedName("icon")
	private String iconUrl;

	@SerializedName("name")
	private String name;

	/**
	 * A missing redeemable_id leaves 0, the same as a missing gift_count.
	 */
	@SerializedName("redeemable_id")
	private int redeemableId;

    private boolean isCompleted = false;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getRedeemableId() {
		return redeemableId;
	}

	public void setRedeemableId(int redeemableId) {
		this.redeemableId = redeemableId;
	}

	public int getGiftCount() {
		return giftCount;
	}

	public void setGiftCount(int giftCount) {
		this.giftCount = giftCount;
	}

	public String getIconCompletedUrl() {
		return iconCompletedUrl;
	}

	public void setIconCompletedUrl(String iconCompletedUrl) {
		this.iconCompletedUrl = iconCompletedUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public int getChallengeId() {
		return challengeId;
	}

	public void setChallengeId(int challengeId) {
		this.challengeId = challengeId;
	}

	public String getGiftReason() {
		return giftReason;
	}

	public void setGiftReason(String giftReason) {
		this.giftReason = giftReason;
	}

	public boolean isCompleted() {
		return isCompleted;
	}

	public void setCompleted(boolean isCompleted) {
		this.isCompleted = isCompleted;
	}
}
