/*
 * Models a loyalty account's balance as Gson reads it from a JSON object, with each snake_case key
 * tied to a field by @SerializedName. getAccountBalance builds a GsonRequest targeting this type,
 * adds it to the queue obtained from RequestQueueHolder and returns it at once, so any result
 * comes back later through the listeners. Two lists hold the nested Reward and Redeemable objects,
 * each an inner class with its own key mapping. Redeemable's two image getters resolve relative
 * paths against ApiConfig's default API URL at read time, while the fields keep the raw server
 * values.
 */
package com.galberia.models;

import android.webkit.URLUtil;

import com.android.volley.Request.Priority;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.galberia.api.ApiConfig;
import com.galberia.app.RequestQueueHolder;
import com.galberia.request.GsonRequest;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Counters are boxed Integers, so a key the response omits reads back as null rather than 0;
 * unboxing one of these into an int without a null check throws NullPointerException.
 */
public class AccountBalance implements Serializable {


    /**
     * Returns as soon as the request is queued, before any response exists. The returned object is
     * the live Volley request, so callers can hold it to cancel it later. The two listeners are
     * handed to GsonRequest unchanged, and that class decides when each one is called.
     */
    public static GsonRequest<AccountBalance> getAccountBalance(Listener<AccountBalance> onSuccess, ErrorListener onError) {

        // Reuses the queue returned by RequestQueueHolder rather than creating a new RequestQueue
        // on each call.
        RequestQueue queue = RequestQueueHolder.getRequestQueue();
        // The anonymous TypeToken subclass yields the java.lang.reflect.Type that GsonRequest
        // receives as the target type for parsing.
        Type type = new TypeToken<AccountBalance>() {
        }.getType();
        // Priority.HIGH makes Volley take this request before lower-priority requests that are
        // waiting in the same queue. The last argument is the current time in milliseconds turned
        // into text, so calls made in different milliseconds pass different values.
        GsonRequest<AccountBalance> request = new GsonRequest<AccountBalance>(type, onSuccess, onError, Priority.HIGH,
                String.valueOf(System.currentTimeMillis()));
        // After add, Volley runs the request on its own network threads; this method does not
        // block or wait for it to finish.
        queue.add(request);
        return request;
    }

    /**
     * Declared as String, so Gson also accepts a JSON number here and stores its text; for
     * example, 12.5 in the response is read as "12.5".
     */
    @SerializedName("banked_rewards")
    @Expose
    private String bankedRewards;
    @SerializedName("membership_level")
    @Expose
    private String membershipLevel;
    @SerializedName("membership_level_id")
    @Expose
    private Integer membershipLevelId;
    /**
     * Typed as Object, so the runtime type follows the JSON value: a number becomes a Double (7
     * reads as 7.0), a string stays a String, an object becomes a map and null stays null. Check
     * the type before casting.
     */
    @SerializedName("membership_program_id")
    @Expose
    private Object membershipProgramId;
    @SerializedName("net_balance")
    @Expose
    private Integer netBalance;
    @SerializedName("net_debits")
    @Expose
    private Integer netDebits;
    @SerializedName("pending_points")
    @Expose
    private Integer pendingPoints;
    @SerializedName("points_balance")
    @Expose
    private Integer pointsBalance;
    /**
     * Kept as the raw string from the response; nothing in this class parses it into a date.
     */
    @SerializedName("signup_anniversary_day")
    @Expose
    private String signupAnniversaryDay;
    @SerializedName("total_credits")
    @Expose
    private Integer totalCredits;
    @SerializedName("total_debits")
    @Expose
    private Integer totalDebits;
    @SerializedName("total_point_credits")
    @Expose
    private Integer totalPointCredits;
    @SerializedName("total_redeemable_visits")
    @Expose
    private Integer totalRedeemableVisits;
    /**
     * Object for the same reason as membershipProgramId, so its runtime type depends on what the
     * server sends.
     */
    @SerializedName("expired_membership_level")
    @Expose
    private Object expiredMembershipLevel;
    @SerializedName("total_visits")
    @Expose
    private Integer totalVisits;
    /**
     * Also an Object, unlike the Integer visit counters beside it, so a numeric value arrives as a
     * Double rather than an Integer.
     */
    @SerializedName("initial_visits")
    @Expose
    private Object initialVisits;
    @SerializedName("unredeemed_cards")
    @Expose
    private Integer unredeemedCards;
    /**
     * When the response leaves out the key, this list keeps its empty initial value. An explicit
     * JSON null replaces it with null, so callers cannot assume it is non-null.
     */
    @SerializedName("rewards")
    @Expose
    private List<Reward> rewards = new ArrayList<Reward>();
    /**
     * Same rule as rewards: an omitted key leaves an empty list, and a JSON null leaves null.
     */
    @SerializedName("redeemables")
    @Expose
    private List<Redeemable> redeemables = new ArrayList<Redeemable>();

    public String getBankedRewards() {
        return bankedRewards;
    }

    public void setBankedRewards(String bankedRewards) {
        this.bankedRewards = bankedRewards;
    }

    public String getMembershipLevel() {
        return membershipLevel;
    }

    public void setMembershipLevel(String membershipLevel) {
        this.membershipLevel = membershipLevel;
    }

    public Integer getMembershipLevelId() {
        return membershipLevelId;
    }

    public void setMembershipLevelId(Integer membershipLevelId) {
        this.membershipLevelId = membershipLevelId;
    }

    public Object getMembershipProgramId() {
        return membershipProgramId;
    }

    public void setMembershipProgramId(Object membershipProgramId) {
        this.membershipProgramId = membershipProgramId;
    }

    public Integer getNetBalance() {
        return netBalance;
    }

    public void setNetBalance(Integer netBalance) {
        this.netBalance = netBalance;
    }

    public Integer getNetDebits() {
        return netDebits;
    }

    public void setNetDebits(Integer netDebits) {
        this.netDebits = netDebits;
    }

    public Integer getPendingPoints() {
        return pendingPoints;
    }

    public void setPendingPoints(Integer pendingPoints) {
        this.pendingPoints = pendingPoints;
    }

    public Integer getPointsBalance() {
        return pointsBalance;
    }

    public void setPointsBalance(Integer pointsBalance) {
        this.pointsBalance = pointsBalance;
    }

    public String getSignupAnniversaryDay() {
        return signupAnniversaryDay;
    }

    public void setSignupAnniversaryDay(String signupAnniversaryDay) {
        this.signupAnniversaryDay = signupAnniversaryDay;
    }

    public Integer getTotalCredits() {
        return totalCredits;
    }

    public void setTotalCredits(Integer totalCredits) {
        this.totalCredits = totalCredits;
    }

    public Integer getTotalDebits() {
        return totalDebits;
    }

    public void setTotalDebits(Integer totalDebits) {
        this.totalDebits = totalDebits;
    }

    public Integer getTotalPointCredits() {
        return totalPointCredits;
    }

    public void setTotalPointCredits(Integer totalPointCredits) {
        this.totalPointCredits = totalPointCredits;
    }

    public Integer getTotalRedeemableVisits() {
        return totalRedeemableVisits;
    }

    public void setTotalRedeemableVisits(Integer totalRedeemableVisits) {
        this.totalRedeemableVisits = totalRedeemableVisits;
    }

    public Object getExpiredMembershipLevel() {
        return expiredMembershipLevel;
    }

    public void setExpiredMembershipLevel(Object expiredMembershipLevel) {
        this.expiredMembershipLevel = expiredMembershipLevel;
    }

    public Integer getTotalVisits() {
        return totalVisits;
    }

    public void setTotalVisits(Integer totalVisits) {
        this.totalVisits = totalVisits;
    }

    public Object getInitialVisits() {
        return initialVisits;
    }

    public void setInitialVisits(Object initialVisits) {
        this.initialVisits = initialVisits;
    }

    public Integer getUnredeemedCards() {
        return unredeemedCards;
    }

    public void setUnredeemedCards(Integer unredeemedCards) {
        this.unredeemedCards = unredeemedCards;
    }

    public List<Reward> getRewards() {
        return rewards;
    }

    public void setRewards(List<Reward> rewards) {
        this.rewards = rewards;
    }

    public List<Redeemable> getRedeemables() {
        return redeemables;
    }

    /**
     * Stores the caller's list reference as is, and getRedeemables returns that same reference, so
     * changes made through either one are visible in both.
     */
    public void setRedeemables(List<Redeemable> redeemables) {
        this.redeemables = redeemables;
    }

    /**
     * Holds one element of the redeemables array. Apart from the two image getters, every accessor
     * returns or stores its field without change.
     */
    public class Redeemable implements Serializable {

        @SerializedName("applicable_as_loyalty_redemption")
        @Expose
        private Boolean applicableAsLoyaltyRedemption;
        @SerializedName("description")
        @Expose
        private String description;
        /**
         * Boxed Integer, so a missing discount_amount reads as null rather than zero.
         */
        @SerializedName("discount_amount")
        @Expose
        private Integer discountAmount;
        @SerializedName("discount_channel")
        @Expose
        private String discountChannel;
        @SerializedName("expire_redemption_code_with_reward_end_date")
        @Expose
        private Boolean expireRedemptionCodeWithRewardEndDate;
        @SerializedName("id")
        @Expose
        private Integer id;
        @SerializedName("image")
        @Expose
        private String image;
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("points")
        @Expose
        private Integer points;
        @SerializedName("redeemable_id")
        @Expose
        private Integer redeemableId;
        /**
         * Declared as String, so the value is whatever text the server sends under
         * redeemable_properties; this class does not parse it further.
         */
        @SerializedName("redeemable_properties")
        @Expose
        private String redeemableProperties;
        /**
         * Boxed like the other numeric fields here; null means the key was absent or null in the
         * response.
         */
        @SerializedName("redemption_expiry")
        @Expose
        private Integer redemptionExpiry;
        @SerializedName("thumb_image")
        @Expose
        private String thumbImage;

        public Boolean getApplicableAsLoyaltyRedemption() {
            return applicableAsLoyaltyRedemption;
        }

        public void setApplicableAsLoyaltyRedemption(Boolean applicableAsLoyaltyRedemption) {
            this.applicableAsLoyaltyRedemption = applicableAsLoyaltyRedemption;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getRedeemableProperties() {
            return this.redeemableProperties;
        }

        public void setRedeemableProperties(String redeemableProperties) {
            this.redeemableProperties = redeemableProperties;
        }

        public Integer getDiscountAmount() {
            return discountAmount;
        }

        public void setDiscountAmount(Integer discountAmount) {
            this.discountAmount = discountAmount;
        }

        public String getDiscountChannel() {
            return discountChannel;
        }

        public void setDiscountChannel(String discountChannel) {
            this.discountChannel = discountChannel;
        }

        public Boolean getExpireRedemptionCodeWithRewardEndDate() {
            return expireRedemptionCodeWithRewardEndDate;
        }

        public void setExpireRedemptionCodeWithRewardEndDate(Boolean expireRedemptionCodeWithRewardEndDate) {
            this.expireRedemptionCodeWithRewardEndDate = expireRedemptionCodeWithRewardEndDate;
        }

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        /**
         * Resolves the stored path on each call instead of once. A null value or an http/https URL
         * comes back unchanged, and any other value is treated as a path relative to the default
         * API URL.
         */
        public String getImage() {
            if (image == null || URLUtil.isNetworkUrl(image)) {
                return image;
            }
            return ApiConfig.getDefaultApiUrl() + image;
        }

        /**
         * Stores the value unresolved, so after setImage("img/a.png") a call to getImage returns
         * the prefixed form, not the string that was set.
         */
        public void setImage(String image) {
            this.image = image;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Integer getPoints() {
            return points;
        }

        public void setPoints(Integer points) {
            this.points = points;
        }

        public Integer getRedeemableId() {
            return redeemableId;
        }

        public void setRedeemableId(Integer redeemableId) {
            this.redeemableId = redeemableId;
        }

        public Integer getRedemptionExpiry() {
            return redemptionExpiry;
        }

        public void setRedemptionExpiry(Integer redemptionExpiry) {
            this.redemptionExpiry = redemptionExpiry;
        }

        public String getThumbImage() {
            if (thumbImage == null || URLUtil.isNetworkUrl(thumbImage)) {
                return thumbImage;
            }
            // Same rule as getImage: null and network URLs pass through, and other values get the
            // default API URL prepended.
            return ApiConfig.getDefaultApiUrl() + thumbImage;
        }

        /**
         * Stores the raw value, as setImage does; the prefix is added only when getThumbImage
         * reads it.
         */
        public void setThumbImage(String thumbImage) {
            this.thumbImage = thumbImage;
        }

    }

    /**
     * Holds one element of the rewards array. Several of its fields are typed as Object or
     * List<Object>, so their runtime types follow the JSON values instead of a fixed Java type.
     */
    public class Reward implements Serializable {

        @SerializedName("business_id")
        @Expose
        private Integer businessId;
        /**
         * Object-typed, unlike startDate, which is a String: a string end_date arrives as a String
         * and a null stays null, so callers must test the type before treating it as a date.
         */
        @SerializedName("end_date")
        @Expose
        private Object endDate;
        @SerializedName("end_date_tz")
        @Expose
        private Object endDateTz;
        @SerializedName("gaming_level_id")
        @Expose
        private Object gamingLevelId;
        @SerializedName("gift_reason")
        @Expose
        private String giftReason;
        @SerializedName("gifted_for_type")
        @Expose
        private String giftedForType;
        @SerializedName("id")
        @Expose
        private Integer id;
        /**
         * Elements are plain Objects, so numeric ids arrive as Doubles; for example, 12 in the
         * JSON becomes 12.0, and comparing against Integer 12 with equals fails.
         */
        @SerializedName("location_ids")
        @Expose
        private List<Object> locationIds = new ArrayList<Object>();
        /**
         * Object-typed, so the runtime type depends on what the server sends under read_at.
         */
        @SerializedName("read_at")
        @Expose
        private Object readAt;
        @SerializedName("redeemable_id")
        @Expose
        private Integer redeemableId;
        @SerializedName("start_date")
        @Expose
        private String startDate;
        @SerializedName("start_date_tz")
        @Expose
        private String startDateTz;
        /**
         * Same element typing as locationIds: numbers become Doubles and strings stay Strings,
         * depending on what the server sends.
         */
        @SerializedName("external_store_numbers")
        @Expose
        private List<Object> externalStoreNumbers = new ArrayList<Object>();

        public Integer getBusinessId() {
            return businessId;
        }

        public void setBusinessId(Integer businessId) {
            this.businessId = businessId;
        }

        public Object getEndDate() {
            return endDate;
        }

        public void setEndDate(Object endDate) {
            this.endDate = endDate;
        }

        public Object getEndDateTz() {
            return endDateTz;
        }

        public void setEndDateTz(Object endDateTz) {
            this.endDateTz = endDateTz;
        }

        public Object getGamingLevelId() {
            return gamingLevelId;
        }

        public void setGamingLevelId(Object gamingLevelId) {
            this.gamingLevelId = gamingLevelId;
        }

        public String getGiftedForType() {
            return giftedForType;
        }

        public void setGiftedForType(String giftedForType) {
            this.giftedForType = giftedForType;
        }

        public String getGiftReason() {
            return giftReason;
        }

        public void setGiftReason(String giftReason) {
            this.giftReason = giftReason;
        }

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public List<Object> getLocationIds() {
            return locationIds;
        }

        public void setLocationIds(List<Object> locationIds) {
            this.locationIds = locationIds;
        }

        public Object getReadAt() {
            return readAt;
        }

        public void setReadAt(Object readAt) {
            this.readAt = readAt;
        }

        public Integer getRedeemableId() {
            return redeemableId;
        }

        public void setRedeemableId(Integer redeemableId) {
            this.redeemableId = redeemableId;
        }

        public String getStartDate() {
            return startDate;
        }

        public void setStartDate(String startDate) {
            this.startDate = startDate;
        }

        public String getStartDateTz() {
            return startDateTz;
        }

        public void setStartDateTz(String startDateTz) {
            this.startDateTz = startDateTz;
        }

        public List<Object> getExternalStoreNumbers() {
            return externalStoreNumbers;
        }

        public void setExternalStoreNumbers(List<Object> externalStoreNumbers) {
            this.externalStoreNumbers = externalStoreNumbers;
        }

    }
}
