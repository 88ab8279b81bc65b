/*
 * Models one check-in as returned by the server and offers static helpers that send check-in calls
 * through the shared Volley queue from RequestQueueHolder. getCheckins answers with null when no
 * auth token is set. It answers with the cached check-in list when the cache is not marked dirty
 * and holds text, and otherwise queues a CheckinsRequest. updateCheckins,
 * updateFeedbackRequestAmazon and getRefferalFriends each build one high-priority request and
 * queue it, with results going to the given listeners. Every request also gets the current time in
 * milliseconds, as a decimal string, as its last argument.
 */
package com.galberia.models;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.galberia.api.ApiConfig;
import com.galberia.app.GalberiaApplication;
import com.galberia.app.RequestQueueHolder;
import com.galberia.request.AuthorizedRequest;
import com.galberia.request.CheckinsRequest;
import com.galberia.request.FeedbackRequest;
import com.galberia.request.FeedbackRequest2;
import com.galberia.util.DeviceResourceStore;
import com.galberia.util.JsonParser;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * Business object used for check-in responses from the server. This object is
 * populated based on the response from a check-in request to the server.
 * 
 */
public class CheckinDetails extends BusinessObject {
    /**
     * Fixed serialization id; keep it stable so saved or passed instances still deserialize.
     */
    private static final long serialVersionUID = -3059253392760618781L;

    /**
     * Defines the possible state of a checkin
     * */
    public enum CheckinStatus {
        /**
         * getChekinStatus maps the raw status string to one of these; anything unrecognized
         * becomes LOYALTY.
         */
        REFERRAL, GIFT, LOYALTY;
    }

    @SerializedName("business_id")
    private String businessId;

    @SerializedName("created_at")
    private String createdAt;

    @SerializedName("for_referring_full_name")
    private String referralName;

    /**
     * The JSON key id fills chekinId, which is read and written through getCheckinId and
     * setCheckinId.
     */
    @SerializedName("id")
    private String chekinId;

    @SerializedName("location_id")
    private String locationId;

    @SerializedName("allows_rating")
    private boolean isRatingAllowed;

    /**
     * An absent max_rating leaves 0.
     */
    @SerializedName("max_rating")
    private int maxRating;

    @SerializedName("share_message")
    private String sharingMsg;

    @SerializedName("current_membership_level")
    private String currentMembershipLevel;

    /**
     * pending_refresh lands here and is read through isCheckinAmountPending().
     */
    @SerializedName("pending_refresh")
    private boolean isCheckinAmountPending;

    /**
     * Raw status text from the server; only getChekinStatus reads it, turning it into an enum.
     */
    @SerializedName("status")
    private String chekinStatus;

    @SerializedName("location_name")
    private String locationName;

    /**
     * points_available and points_earned are ints, so absent keys leave 0.
     */
    @SerializedName("points_available")
    private int pointsAvailable;

    @SerializedName("points_earned")
    private int pointsEarned;

    @SerializedName("receipt_picture_url")
    private String reciptPictureUrl;

    /**
     * Boxed Boolean, so isFirstGalberia() returns null when the key is absent. Callers that unbox it
     * need a null check.
     */
    @SerializedName("first_galberia_at_business")
    private Boolean first_galberia_at_business;

    @SerializedName("first_checkin_message")
    private String firstCheckinMsg;

    private String userId;

    private HttpURLConnection httpURLConnection;

    private String payloadMessage;

    /**
     * Survey link kept as plain text; no URL checks happen here.
     */
    @SerializedName("survey_url")
    private String surveyUrl;
	
	/**
	 * Expiry text kept as the server sent it; no parsing happens in this class.
	 */
	@SerializedName("scheduled_expiry_on")
	private String scheduled_expiry_on;

    @SerializedName("pending_checkin_message")
    private String pendingCheckinMessage;


    public static void getCheckins(Context context,
                                   Listener<ArrayList<CheckinDetails>> listener,
                                   ErrorListener errorListener) {
        // Logs at error level on every call, before any branch.
        Log.e("Checkin Details","Checkin Details");
        // The cast requires the application context to be a GalberiaApplication, or it throws
        // ClassCastException.
        if (((GalberiaApplication) context.getApplicationContext()).getAuthToken() == null) {
            // No token means no request: the listener gets a null list rather than an error,
            // before getCheckins returns, so callers must handle null.
            listener.onResponse(null);
            return;
        }
        // serve cached check-ins unless they were marked dirty
        if (!GalberiaApplication.getAppliation().isCheckinDirty()) {
            // The cached JSON is read from DeviceResourceStore under ApiConfig.fileUserCheckins; a
            // null or empty string falls through to the network call.
            String cacheData = DeviceResourceStore.getInstance().getString(
                    ApiConfig.fileUserCheckins);
            if (cacheData != null && cacheData.length() > 0) {
                // Parses on the calling thread and answers at once, so the listener runs before
                // getCheckins returns.
                listener.onResponse(JsonParser.parseCheckins(cacheData));
                return;
            }
        }
        // Reached when the cache is dirty or empty; the same listener and errorListener are handed
        // to the request.
        RequestQueue volleyQueue = RequestQueueHolder.getRequestQueue();

        CheckinsRequest request = new CheckinsRequest(listener, errorListener,
                String.valueOf(System.currentTimeMillis()));

        volleyQueue.add(request);
    }

    /**
     * Queues a FeedbackRequest2 carrying the receipt URL, location, check-in id, path and rating;
     * the Feedback result is meant for feedbackListener.
     */
    public static void updateCheckins(Context context, String id,
                                      String receiptURL, String locationId, String checkingId,
                                      Listener<Feedback> feedbackListener,
                                      ErrorListener errorListener, String path, String rating) {

        RequestQueue volleyQueue = RequestQueueHolder.getRequestQueue();
        // The anonymous TypeToken subclass yields the runtime Type for Feedback that the request
        // is given.
        Type responseType = new TypeToken<Feedback>() {
        }.getType();
        // HIGH priority lets Volley dispatch this ahead of normal-priority requests waiting in the
        // queue.
        FeedbackRequest2 request = new FeedbackRequest2(context, id,
                receiptURL, locationId, checkingId, responseType,
                feedbackListener, errorListener, Request.Priority.HIGH, path, rating,
                String.valueOf(System.currentTimeMillis()));
        volleyQueue.add(request);
    }

    
    /**
     * Same flow as updateCheckins, but builds a FeedbackRequest and sends no check-in id, path or
     * rating.
     */
    public static void updateFeedbackRequestAmazon(Context context, String id,
            String receiptURL, String locationId,
            Listener<Feedback> feedbackListener, ErrorListener errorListener) {

        RequestQueue volleyQueue = RequestQueueHolder.getRequestQueue();
        // Same Feedback response type as in updateCheckins.
        Type responseType = new TypeToken<Feedback>() {
        }.getType();
        FeedbackRequest request = new FeedbackRequest(context, id, receiptURL, locationId,
        	    responseType, feedbackListener, errorListener, Request.Priority.HIGH, String.valueOf(System.currentTimeMillis()));
           
           volleyQueue.add(request);

        }

    public static void getRefferalFriends(Context context,
                                          String checkingId, Listener<String> listener,
                                          ErrorListener errorListener) {

        RequestQueue volleyQueue = RequestQueueHolder.getRequestQueue();

        // Declares a String reply type to match the Listener<String> passed in.
        Type responseType = new TypeToken<String>() {
        }.getType();

        // Passes the check-in id, with a true flag, to AuthorizedRequest at high priority.
        AuthorizedRequest request = new AuthorizedRequest(
                context, true, checkingId, responseType, listener,
                errorListener, Request.Priority.HIGH, String.valueOf(System.currentTimeMillis()));

        volleyQueue.add(request);
    }

    // getter/setter for rating details
    public int getMaxRating() {
        return maxRating;
    }

    public void setMaxRating(int maxRating) {
        this.maxRating = maxRating;
    }

    public boolean isRatingAllowed() {
        return isRatingAllowed;
    }

    public void setRatingAllowed(boolean isRatingAllowed) {
        this.isRatingAllowed = isRatingAllowed;
    }

    public String getCurrentMembershipLevel() {
        return currentMembershipLevel;
    }

    public void setCurrentMembershipLevel(String currentMembershipLevel) {
        this.currentMembershipLevel = currentMembershipLevel;
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getReferralName() {
        return referralName;
    }

    public void setReferralName(String referalName) {
        this.referralName = referalName;
    }

    public String getCheckinId() {
        return chekinId;
    }

    public void setCheckinId(String chekinId) {
        this.chekinId = chekinId;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getSharingMsg() {
        return sharingMsg;
    }

    public void setSharingMsg(String sharingMsg) {
        this.sharingMsg = sharingMsg;
    }

    public boolean isCheckinAmountPending() {
        return isCheckinAmountPending;
    }

    public void setCheckinAmountPending(boolean isCheckinAmountPending) {
        this.isCheckinAmountPending = isCheckinAmountPending;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Compares the lowercased status first with referral and then with gift, so matching ignores
     * case. Example: Gift becomes gift and returns GIFT, while null, an empty string or redeemed
     * all return LOYALTY.
     */
    public CheckinStatus getChekinStatus() {
        if ((chekinStatus != null)
                && (chekinStatus.toString().toLowerCase().compareTo("referral")) == 0) {
            return CheckinStatus.REFERRAL;
        } else if ((chekinStatus != null)
                && (chekinStatus.toString().toLowerCase().compareTo("gift")) == 0) {
            return CheckinStatus.GIFT;
        } else {
            return CheckinStatus.LOYALTY;
        }
    }

    /**
     * Accepts any string; mapping to the enum happens only on read.
     */
    public void setChekinStatus(String chekinStatus) {
        this.chekinStatus = chekinStatus;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getReciptPictureUrl() {
        return reciptPictureUrl;
    }

    public void setReciptPictureUrl(String reciptPictureUrl) {
        this.reciptPictureUrl = reciptPictureUrl;
    }

    public int getPointsAvailable() {
        return pointsAvailable;
    }

    public void setPointsAvailable(int pointsAvailable) {
        this.pointsAvailable = pointsAvailable;
    }

    public int getPointsEarned() {
        return pointsEarned;
    }

    public void setPointsEarned(int pointsEarned) {
        this.pointsEarned = pointsEarned;
    }

    /**
     * Returns null, not false, when the server omitted first_galberia_at_business.
     */
    public Boolean isFirstGalberia() {
        return first_galberia_at_business;
    }

    public void setFirstGalberiaAtBusiness(Boolean first_galberia_at_business) {
        this.first_galberia_at_business = first_galberia_at_business;
    }

    public String getFirstCheckinMsg() {
        return firstCheckinMsg;
    }

    public void setFirstCheckinMsg(String firstCheckinMsg) {
        this.firstCheckinMsg = firstCheckinMsg;
    }

    /**
     * Holds a connection object set by callers; nothing in this class opens or closes it.
     */
    public HttpURLConnection getHttpURLConnection() {
        return httpURLConnection;
    }

    public void setHttpURLConnection(HttpURLConnection httpURLConnection) {
        this.httpURLConnection = httpURLConnection;
    }

    public String getPayloadMessage() {
        return payloadMessage;
    }

    public void setPayloadMessage(String payloadMessage) {
        this.payloadMessage = payloadMessage;
    }

    public String getSurveyUrl() {
		return surveyUrl;
	}

	public void setSurveyUrl(String surveyUrl) {
		this.surveyUrl = surveyUrl;
	}

	/**
	 * Accessor names keep the underscore used by the field and the JSON key.
	 */
	public String getScheduled_expiry_on() {
		return scheduled_expiry_on;
	}

	public void setScheduled_expiry_on(String scheduled_expiry_on) {
		this.scheduled_expiry_on = scheduled_expiry_on;
	}

    public String getPendingCheckinMessage() {
        return pendingCheckinMessage;
    }

    public void setPendingCheckinMessage(String pendingCheckinMessage) {
        this.pendingCheckinMessage = pendingCheckinMessage;
    }
}
