/*
 * Serializable Gson model of a reward or offer. Several fields accept an alternate JSON key.
 * discountAmount, expiryDate, maxPoints and offerExpiry carry no annotation and are set through
 * setters, including by updateRewardListWithDetails. The image and thumbnail getters turn relative
 * paths into full addresses using ApiConfig's default API URL.
 */
package com.galberia.models;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.google.gson.annotations.SerializedName;
import com.galberia.adapters.AdapterMarker;
import com.galberia.api.ApiConfig;

import java.io.Serializable;
import java.util.HashMap;

public class UserReward implements Serializable {

	/**
	 * Implements AdapterMarker so that an Expiry value can be stored in offerExpiry.
	 */
	public enum Expiry implements AdapterMarker {
		TODAY, TOMORROW, THIS_WEEK, OLDER_THAN_WEEK, EMPTY

	}

	private static final long serialVersionUID = -3670482446666402782L;
	/**
	 * A response that uses "id" instead of "reward_id" fills the same field. end_date_tz and
	 * start_date_tz work the same way below.
	 */
	@SerializedName(value = "reward_id", alternate = "id")
	private int id;
	@SerializedName("description")
	private String description;
	private String discountAmount;
	@SerializedName("end_date")
	private String endDate;
	@SerializedName(value = "expiring_at", alternate = "end_date_tz")
	private String endDateTZ;
	private String expiryDate;
	@SerializedName("name")
	private String name;
	private String maxPoints;
	@SerializedName("reward_image_url")
	private String image;
	@SerializedName("business_id")
	private int businessId;
	@SerializedName("redeemable_id")
	private int redeemableId;
	@SerializedName("code")
	private String code;
	@SerializedName("start_date")
	private String startDate;
	@SerializedName("thumb_image")
	private String thumbnail;
	@SerializedName("campaign_type")
	private String campaignType;
	@SerializedName("reward_properties")
	private String rewardProperties;
	@SerializedName("read_at")
	private String readAt;

	@SerializedName(value = "created_at", alternate = "start_date_tz")
	private String startDateTZ;
	/**
	 * Typed as AdapterMarker rather than Expiry, so any marker implementation can be stored here.
	 */
	private AdapterMarker offerExpiry;

	/**
	 * On a match, five display fields are copied from the redeemable item, and null values in the
	 * item overwrite existing ones. With no matching entry, the reward is left unchanged. A null
	 * map throws on get().
	 */
	public static void updateRewardListWithDetails(UserReward reward,
			HashMap<String, RedeemableItem> redeemablesMap) {

		// Concatenation gives the decimal string key, so redeemableId 42 looks up "42".
		String id = "" + reward.getRedeemableId();
		RedeemableItem redeemableItem = redeemablesMap.get(id);
		if (redeemableItem != null) {
			reward.setDescription(redeemableItem.getDescription());
			// The raw image value is stored, and getImage() resolves it when read.
			reward.setImage(redeemableItem.getImage());
			reward.setName(redeemableItem.getName());
			reward.setThumbnail(redeemableItem.getThumbImage());
			reward.setDiscountAmount(redeemableItem.getDiscountAmount());

		}
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDiscountAmount() {
		return discountAmount;
	}

	public void setDiscountAmount(String discountAmount) {
		this.discountAmount = discountAmount;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMaxPoints() {
		return maxPoints;
	}

	public void setMaxPoints(String maxPoints) {
		this.maxPoints = maxPoints;
	}

	/**
	 * A value with an http or https scheme is returned unchanged, and null or empty is returned as
	 * is. Anything else is appended directly to the default API URL with no separator added, so
	 * "img/a.png" becomes that base followed by "img/a.png".
	 */
	public String getImage() {
		if (!TextUtils.isEmpty(this.image)) {
			if (URLUtil.isNetworkUrl(this.image)) {
				return this.image;
			} else {
				return ApiConfig.getDefaultApiUrl() + this.image;
			}
		}
		return this.image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public int getBusinessId() {
		return businessId;
	}

	public void setBusinessId(int businessId) {
		this.businessId = businessId;
	}

	public int getRedeemableId() {
		return redeemableId;
	}

	public void setRedeemableId(int redeemableId) {
		this.redeemableId = redeemableId;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getThumbnail() {
		// Resolved by the same rule as getImage().
		if (!TextUtils.isEmpty(this.thumbnail)) {
			if (URLUtil.isNetworkUrl(this.thumbnail)) {
				return this.thumbnail;
			} else {
				return ApiConfig.getDefaultApiUrl() + this.thumbnail;
			}
		}
		return this.thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getCampaignType() {
		return campaignType;
	}

	public void setCampaignType(String campaignType) {
		this.campaignType = campaignType;
	}

	public String getRewardProperties() {
		return rewardProperties;
	}

	public void setRewardProperties(String rewardProperties) {
		this.rewardProperties = rewardProperties;
	}

	public String getReadAt() {
		return readAt;
	}

	public void setReadAt(String readAt) {
		this.readAt = readAt;
	}

	public String getEndDateTZ() {
		return endDateTZ;
	}

	public void setEndDateTZ(String endDateTZ) {
		this.endDateTZ = endDateTZ;
	}

	public String getStartDateTZ() {
		return startDateTZ;
	}

	public void setStartDateTZ(String startDateTZ) {
		this.startDateTZ = startDateTZ;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public AdapterMarker getOfferExpiry() {
		return offerExpiry;
	}

	public void setOfferExpiry(AdapterMarker offerExpiry) {
		this.offerExpiry = offerExpiry;
	}

}
