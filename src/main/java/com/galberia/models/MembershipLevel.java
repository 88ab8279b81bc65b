/*
 * Gson-mapped tier of a membership program. It holds the tier name and description, the points
 * range, the points multiplier, the banked reward value, the redemption mark and the id of the
 * owning program. The only logic is in getBGImageUrl, which turns a relative background image path
 * into a full URL on every read. The setter stores the raw value as received.
 */
package com.galberia.models;

import android.webkit.URLUtil;

import com.google.gson.annotations.SerializedName;
import com.galberia.api.ApiConfig;

import java.io.Serializable;

public class MembershipLevel implements Serializable {
    private static final long serialVersionUID = -3224231855422490410L;

    @SerializedName(value = "level")
    private String level;

    @SerializedName(value = "background_image_url")
    private String bgImageUrl;

    @SerializedName(value = "min_points")
    private int minPoints;

    @SerializedName(value = "max_points")
    private int maxPoints;

    @SerializedName(value = "id")
    private int membershipId;

    /**
     * The JSON key "meta_data1" is what fills cashBack; renaming the key on either side breaks
     * that link.
     */
    @SerializedName(value = "meta_data1")
    private String cashBack;

    @SerializedName(value = "description")
    private String description;

    @SerializedName(value = "banked_reward_value")
    private int bankedRewardValue;

    @SerializedName(value = "points_multiplier")
    private float pointsMultiplier;

    /**
     * Held as a String here, while MembershipProgram keeps its own id as an int, so comparing the
     * two needs a conversion.
     */
    @SerializedName(value = "membership_program_id")
    private String membershipProgramId;

    @SerializedName(value = "redemption_mark")
    private int redemptionMark;

    public int getRedemptionMark() {
        return redemptionMark;
    }

    public void setRedemptionMark(int redemptionMark) {
        this.redemptionMark = redemptionMark;
    }

    public String getMembershipProgramId() {
        return membershipProgramId;
    }

    public void setMembershipProgramId(String membershipProgramId) {
        this.membershipProgramId = membershipProgramId;
    }

    public float getPointsMultiplier() {
        return pointsMultiplier;
    }

    public void setPointsMultiplier(float pointsMultiplier) {
        this.pointsMultiplier = pointsMultiplier;
    }

    public int getBankedRewardValue() {
        return bankedRewardValue;
    }

    public void setBankedRewardValue(int bankedRewardValue) {
        this.bankedRewardValue = bankedRewardValue;
    }

    public String getCashBack() {
        return cashBack;
    }

    public void setCashBack(String cashBack) {
        this.cashBack = cashBack;
    }

    public int getMembershipId() {
        return membershipId;
    }

    public void setMembershipId(int membershipId) {
        this.membershipId = membershipId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public int getMinPoints() {
        return minPoints;
    }

    public void setMinPoints(int minPoints) {
        this.minPoints = minPoints;
    }

    public int getMaxPoints() {
        return maxPoints;
    }

    public void setMaxPoints(int maxPoints) {
        this.maxPoints = maxPoints;
    }

    /**
     * A value that URLUtil treats as an http or https URL is returned unchanged. Any other value
     * is appended straight to the default API URL with no separator added, so the base or the path
     * must supply the slash. For example, a base ending in "/" plus "img/gold.png" gives the base
     * followed by img/gold.png.
     */
    public String getBGImageUrl() {
        if (URLUtil.isNetworkUrl(bgImageUrl)) {
            return bgImageUrl;
        } else {
            return ApiConfig.getDefaultApiUrl() + bgImageUrl;
        }
    }

    /**
     * Stores the raw value; the URL is resolved again on each getBGImageUrl call.
     */
    public void setBGImageUrl(String bgImageUrl) {
        this.bgImageUrl = bgImageUrl;
    }
}
