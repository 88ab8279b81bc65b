/*
 * Holds one member's loyalty balance and profile fields as named by the JSON keys in the balance
 * response, and starts the request that fetches them. getBalance builds a BalanceRequest typed to
 * this class, passes it both listeners and adds it to the shared Volley queue. The results come
 * back through those listeners. The other methods read and write fields, with two exceptions.
 * Banked rewards go through AppHelper rounding on both read and write.
 * getMembershipLevelDetailObject picks the matching entry from a caller-supplied list of
 * MembershipLevel objects.
 */
package com.galberia.models;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.galberia.app.GalberiaApplication;
import com.galberia.app.RequestQueueHolder;
import com.galberia.auth.AppHelper;
import com.galberia.request.BalanceRequest;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class BalanceDetails implements Serializable {
    /**
     * Fixed stream version, so serialized instances stay readable while the field layout stays
     * compatible. Changing it makes earlier serialized forms fail to load.
     */
    private static final long serialVersionUID = 6574130888428548417L;

    @SerializedName("membership_level_id")
    private int membershipLevelId;

    @SerializedName("membership_program_id")
    private int membershipProgramId;

    @SerializedName("banked_reward_value")
    private int bankedRewardValue;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("birthday")
    private String birthday;

    @SerializedName("email")
    private String email;

    @SerializedName("membership_level")
    private String membershipLevel;

    @SerializedName("expired_membership_level")
    private String expiredMembershipLevel;

    @SerializedName("signup_anniversary_day")
    private String signUpAnniversaryDay;

    @SerializedName("points_balance")
    private double pointsBalance;

    @SerializedName("banked_rewards")
    private double bankedRewards;

    /**
     * The JSON key and the field name differ here and on the next field. totalCredits is filled
     * from net_balance and pointsEarned from total_credits, so getTotalCredits returns the
     * net_balance value.
     */
    @SerializedName("net_balance")
    private double totalCredits;

    @SerializedName("total_credits")
    private double pointsEarned;

    @SerializedName("total_point_credits")
    private double totalPointCredits;

    @SerializedName("pending_points")
    private double pendingPoints;

    /**
     * totalVisits comes from total_redeemable_visits, while totalLifeTimeVisits comes from
     * total_visits. Keep the two apart when reading visit counts.
     */
    @SerializedName("total_redeemable_visits")
    private int totalVisits;
    
    @SerializedName("initial_visits")
    private int initialVisits;

    @SerializedName("total_visits")
    private int totalLifeTimeVisits;

    @SerializedName("freebirds_old_program")
    private boolean isFreeBirdsOldProgram;
    
    @SerializedName("earliest_expiring_points")
	private double earliestExpiringPoints;

	@SerializedName("earliest_expiry_date")
	private String earliestExpiryDate;

    /**
     * Queues the balance request and returns it, so the caller can keep a handle to it, for
     * example to cancel it. The result arrives later through listener or errorListener, not
     * through the return value.
     */
    public static BalanceRequest<BalanceDetails> getBalance(Context context,
                                                            Response.Listener<BalanceDetails> listener,
                                                            Response.ErrorListener errorListener) {
        RequestQueue queue = RequestQueueHolder.getRequestQueue();
        // The anonymous TypeToken subclass captures BalanceDetails as a reflective Type, which
        // BalanceRequest receives as the target type.
        Type type = new TypeToken<BalanceDetails>() {
        }.getType();
        // HIGH is handed to BalanceRequest as the request priority. The current time in
        // milliseconds, as a decimal string, is the last argument.
        BalanceRequest<BalanceDetails> request = new BalanceRequest<>(
                context, type, listener, errorListener, Request.Priority.HIGH, String.valueOf(System.currentTimeMillis()));
        queue.add(request);
        return request;
    }

    public int getMembershipLevelId() {
        return membershipLevelId;
    }

    public void setMembershipLevelId(int membershipLevelId) {
        this.membershipLevelId = membershipLevelId;
    }

    public int getMembershipProgramId() {
        return membershipProgramId;
    }

    public void setMembershipProgramId(int membershipProgramId) {
        this.membershipProgramId = membershipProgramId;
    }

    public int getBankedRewardValue() {
        return bankedRewardValue;
    }

    public void setBankedRewardValue(int bankedRewardValue) {
        this.bankedRewardValue = bankedRewardValue;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMembershipLevel() {
        return membershipLevel;
    }

    public void setMembershipLevel(String membershipLevel) {
        this.membershipLevel = membershipLevel;
    }

    public String getSignUpAnniversaryDay() {
        return signUpAnniversaryDay;
    }

    public void setSignUpAnniversaryDay(String signUpAnniversaryDay) {
        this.signUpAnniversaryDay = signUpAnniversaryDay;
    }

    /**
     * Returns the first list entry whose getLevel equals this member's membershipLevel, ignoring
     * case; for example, "gold" picks the entry with level "Gold". When membershipLevel is null,
     * the first non-null entry is returned instead. A null list or no match gives null.
     */
    public MembershipLevel getMembershipLevelDetailObject(ArrayList<MembershipLevel> arrMembershipLevel) {
        MembershipLevel membershipLevel = null;
        if (arrMembershipLevel != null) {
            try {
                for (MembershipLevel _membershipLevel : arrMembershipLevel) {
                    if (this.membershipLevel != null) {
                        if (_membershipLevel.getLevel().equalsIgnoreCase(this.membershipLevel)) {
                            membershipLevel = _membershipLevel;
                            break;
                        }
                    } else {
                        if (_membershipLevel != null) {
                            membershipLevel = _membershipLevel;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                if (!GalberiaApplication.getAppliation().isRelease())
                    e.printStackTrace();
            }
        }
        return membershipLevel;
    }

    public String getExpiredMembershipLevel() {
        return expiredMembershipLevel;
    }

    public void setExpiredMembershipLevel(String expiredMembershipLevel) {
        this.expiredMembershipLevel = expiredMembershipLevel;
    }

    public double getPointsBalance() {
        return pointsBalance;
    }

    public void setPointsBalance(double pointsBalance) {
        this.pointsBalance = pointsBalance;
    }

    /**
     * Rounded on read as well as in the setter. A value written straight into the field, as Gson's
     * reflective parsing does, skips setBankedRewards, and rounding here still covers it.
     */
    public double getBankedRewards() {
        return AppHelper.roundToTwoDecimals(bankedRewards);
    }

    public void setBankedRewards(double bankedRewards) {
        this.bankedRewards = AppHelper.roundToTwoDecimals(bankedRewards);
    }

    public double getTotalCredits() {
        return totalCredits;
    }

    public void setTotalCredits(double totalCredits) {
        this.totalCredits = totalCredits;
    }

    public double getPointsEarned() {
        return pointsEarned;
    }

    public void setPointsEarned(double pointsEarned) {
        this.pointsEarned = pointsEarned;
    }

    public double getTotalPointCredits() {
        return totalPointCredits;
    }

    public void setTotalPointCredits(double totalPointCredits) {
        this.totalPointCredits = totalPointCredits;
    }

    public double getPendingPoints() {
        return pendingPoints;
    }

    public void setPendingPoints(double pendingPoints) {
        this.pendingPoints = pendingPoints;
    }

    public int getTotalVisits() {
        return totalVisits;
    }

    public void setTotalVisits(int totalVisits) {
        this.totalVisits = totalVisits;
    }

    public int getTotalLifeTimeVisits() {
        return totalLifeTimeVisits;
    }

    public void setTotalLifeTimeVisits(int totalLifeTimeVisits) {
        this.totalLifeTimeVisits = totalLifeTimeVisits;
    }


    public int getInitialVisits() {
        return initialVisits;
    }

    public void setInitialVisits(int initialVisits) {
        this.initialVisits = initialVisits;
    }

    public boolean isFreeBirdsOldProgram() {
        return isFreeBirdsOldProgram;
    }

    public void setFreeBirdsOldProgram(boolean freeBirdsOldProgram) {
        isFreeBirdsOldProgram = freeBirdsOldProgram;
    }

    public double getEarliestExpiringPoints() {
        return earliestExpiringPoints;
    }

    public void setEarliestExpiringPoints(double earliestExpiringPoints) {
        this.earliestExpiringPoints = earliestExpiringPoints;
    }

    public String getEarliestExpiryDate() {
        return earliestExpiryDate;
    }

    public void setEarliestExpiryDate(String earliestExpiryDate) {
        this.earliestExpiryDate = earliestExpiryDate;
    }
}
