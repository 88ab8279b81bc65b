/*
 * Redemption record, extending BusinessObject. It holds the tracking code, requested and redeemed
 * points, code status, expiry, message, background and item image URLs, and a merchandise flag.
 * getBgURL resolves a relative background path against the default API URL on each read.
 * setExpiryTime converts minutes to milliseconds, while Gson writes the parsed value straight into
 * the field.
 */
package com.galberia.models;

import android.webkit.URLUtil;

import com.google.gson.annotations.SerializedName;
import com.galberia.api.ApiConfig;

public class RedeemInfo extends BusinessObject{

	private static final long serialVersionUID = -3812140524860426082L;
	@SerializedName(value = "internal_tracking_code")
	private String trackingCode;

	@SerializedName(value = "created_at")
	private String createdAt;

	@SerializedName(value = "updated_at")
	private String updatedAt;

	/**
	 * Gson sets this field directly from "redemption_expiry" without going through setExpiryTime,
	 * so a parsed value stays in the JSON's units. Only values passed through the setter are
	 * multiplied; it stays 0 when the key is absent.
	 */
	@SerializedName(value = "redemption_expiry")
	private int expiryTime = 0;

	@SerializedName(value = "redemption_bg_url")
	private String bgURL;

	@SerializedName(value = "id")
	private String id;

	/**
	 * Returns the value from the "redeemable_id" key declared below.
	 */
	public String getRedeemableId() {
		return redeemableId;
	}

	public void setRedeemableId(String redeemableId) {
		this.redeemableId = redeemableId;
	}

	@SerializedName(value = "redemption_message")
	private String redemptionMsg;

	/**
	 * Points are held as doubles, so fractional values from the JSON are kept.
	 */
	@SerializedName(value = "points_requested")
	private double pointsRequested;

	@SerializedName(value = "redeemable_id")
	private String redeemableId;

	@SerializedName(value = "redeemed_item")
	private String redeemedRewardName;

	@SerializedName (value = "redeemed_points")
	private double redeemedPoints;

	@SerializedName (value = "code_status")
	private String codeStatus;
	
	@SerializedName (value = "expiring_on")
	private String expiringOn;

	@SerializedName(value = "redeemable_image_url")
	private String redeemableImageUrl;

	@SerializedName(value = "redeem_item_description")
	private String redeemableDescritpion;

	/**
	 * The JSON key is "isMerchandise", matching the field name exactly.
	 */
	@SerializedName(value = "isMerchandise")
	private boolean isMerchandise;


	public String getCreatedAt() {
		return createdAt;
	}
	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}

	public String getTrackingCode() {
		return trackingCode;
	}
	public void setTrackingCode(String trackingCode) {
		this.trackingCode = trackingCode;
	}
		
	/**
	 * Same rule as the membership background image: a value URLUtil treats as an http or https URL
	 * is returned as is. Any other value is appended to the default API URL with no separator
	 * added between them.
	 */
	public String getBgURL() {
		if (URLUtil.isNetworkUrl(bgURL)) {
			return bgURL;
		} else {
			return ApiConfig.getDefaultApiUrl() + bgURL;
		}	
	}
	public void setBgURL(String bgURL) {
		this.bgURL = bgURL;
	}
	
	
	public int getExpiryTime() {
		return expiryTime;
	}
	/**
	 * Multiplies minutes by 60000, so 5 is stored as 300000. The product is an int, so inputs
	 * above 35791 minutes overflow (35792 × 60000 exceeds Integer.MAX_VALUE).
	 */
	public void setExpiryTime(int expiryTime) {
		this.expiryTime = expiryTime*60*1000; // converting to msecs
	}
	
	public String getRedemptionMsg() {
		return redemptionMsg;
	}
	public void setRedemptionMsg(String redemptionMsg) {
		this.redemptionMsg = redemptionMsg;
	}
	public String getUpdatedAt() {
		return updatedAt;
	}
	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}
	public double getPointsRequested() {
		return pointsRequested;
	}
	public void setPointsRequested(double pointsRequested) {
		this.pointsRequested = pointsRequested;
	}
	public double getRedeemedPoints() {
		return redeemedPoints;
	}
	public void setRedeemedPoints(double redeemedPoints) {
		this.redeemedPoints = redeemedPoints;
	}

	public String getCodeStatus() {
		return codeStatus;
	}
	public void setCodeStatus(String codeStatus) {
		this.codeStatus = codeStatus;
	}
	
	public String getExpiringOn() {
		return expiringOn;
	}
	public void setExpiringOn(String expiringOn) {
		this.expiringOn = expiringOn;
	}
	public String getRedeemedRewardName() {
		return redeemedRewardName;
	}
	public void setRedeemedRewardName(String redeemedRewardName) {
		this.redeemedRewardName = redeemedRewardName;
	}

	public boolean isMerchandise() {
		return isMerchandise;
	}

	/**
	 * Sets the flag read by isMerchandise; the field and the getter share the isMerchandise name.
	 */
	public void setMerchandise(boolean merchandise) {
		isMerchandise = merchandise;
	}

	public String getRedeemableImageUrl() {
		return redeemableImageUrl;
	}

	public void setRedeemableImageUrl(String redeemableImageUrl) {
		this.redeemableImageUrl = redeemableImageUrl;
	}

	public String getRedeemableDescritpion() {
		return redeemableDescritpion;
	}

	public void setRedeemableDescritpion(String redeemableDescritpion) {
		this.redeemableDescritpion = redeemableDescritpion;
	}
}
