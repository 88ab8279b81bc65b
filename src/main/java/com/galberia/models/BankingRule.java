/*
 * Gson model for one banking rule, holding four response values as strings, each with a plain
 * getter and setter.
 */
package com.galberia.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BankingRule implements Serializable {
	
	@Expose
	@SerializedName("banked_redeemable_id")
	private String bankedRedeemableId;
	
	@Expose
	@SerializedName("banking_slab")
	private String bankingSlab;
	
	@Expose
	@SerializedName("points_conversion_threshold")
	private String pointsConversionThreshold;
	
	@Expose
	@SerializedName("currency_earned")
	private String currencyEarned;
	
	public String getBankedRedeemableId() {
		return bankedRedeemableId;
	}

	public void setBankedRedeemableId(String bankedRedeemableId) {
		this.bankedRedeemableId = bankedRedeemableId;
	}

	public String getBankingSlab() {
		return bankingSlab;
	}

	public void setBankingSlab(String bankingSlab) {
		this.bankingSlab = bankingSlab;
	}

	public String getPointsConversionThreshold() {
		return pointsConversionThreshold;
	}

	public void setPointsConversionThreshold(String pointsConversionThreshold) {
		this.pointsConversionThreshold = pointsConversionThreshold;
	}

	public String getCurrencyEarned() {
		return currencyEarned;
	}

	public void setCurrencyEarned(String currencyEarned) {
		this.currencyEarned = currencyEarned;
	}
}
