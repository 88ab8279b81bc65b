/*
 * Holds one redeemable reward as Gson fills it from JSON, and can travel between components
 * through Java serialization. Most accessors pass stored values through unchanged. The two image
 * getters differ: they return a value as is when it is already an http or https URL, and otherwise
 * prefix it with the default API base URL from ApiConfig, so callers always receive a full
 * address.
 */
package com.galberia.models;

import android.webkit.URLUtil;

import com.google.gson.annotations.SerializedName;
import com.galberia.api.ApiConfig;

import java.io.Serializable;

public class RedeemableItem implements Serializable {

    /**
     * Fixed so serialized instances still deserialize after the class is recompiled without field
     * changes.
     */
    private static final long serialVersionUID = -6639734371306676607L;

    @SerializedName(value = "description")
    private String description;

    @SerializedName(value = "applicable_as_loyalty_redemption")
    private Boolean applicableAsLoyaltyRedemption;

    @SerializedName(value = "discount_amount")
    private String discountAmount;

    @SerializedName(value = "id")
    private String id;

    @SerializedName(value = "name")
    private String name;

    /**
     * The JSON key is "points", but the field and its accessors use the name maxPoints.
     */
    @SerializedName(value = "points")
    private String maxPoints;

    @SerializedName(value = "image")
    private String image;

    @SerializedName(value = "thumb_image")
    private String thumbImage;

    @SerializedName(value = "redeemable_properties")
    private String redeemableProperties;

    public String getRedeemableProperties() {
        return redeemableProperties;
    }

    public void setRedeemableProperties(String redeemableProperties) {
        this.redeemableProperties = redeemableProperties;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean getApplicableAsLoyaltyRedemption() {
        return applicableAsLoyaltyRedemption;
    }

    public void setApplicableAsLoyaltyRedemption(Boolean applicableAsLoyaltyRedemption) {
        this.applicableAsLoyaltyRedemption = applicableAsLoyaltyRedemption;
    }

    public String getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(String discountAmount) {
        this.discountAmount = discountAmount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getImage() {
        if (URLUtil.isNetworkUrl(image))
            return image;
        else {
            // The two strings are joined as they are, with no separator added, so the stored path
            // must supply any slash it needs.
            return ApiConfig.getDefaultApiUrl() + image;
        }
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getThumbImage() {
        // Same rule as getImage: an absolute http or https value is kept, and anything else is
        // treated as a path under the default API base URL.
        if (URLUtil.isNetworkUrl(thumbImage))
            return thumbImage;
        else {
            return ApiConfig.getDefaultApiUrl() + thumbImage;
        }
    }
}
