/*
 * Gson-mapped response that carries notification, reward, redeemable and badge lists plus a pinned
 * message. Its two static helpers each build a Volley request, add it to the shared
 * RequestQueueHolder queue and return it. Results reach the caller only through the supplied
 * listeners. Both pass the current time in milliseconds as the final string argument.
 */
package com.galberia.models;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.annotations.SerializedName;
import com.galberia.app.RequestQueueHolder;
import com.galberia.request.NotificationsRequest2;
import com.galberia.request.UserNotificationsRequest;

import java.util.ArrayList;

public class UserNotificationAndRewards {
	
	/**
	 * Each field is filled from the JSON key in its annotation. A key missing from the response
	 * leaves that field null rather than an empty list.
	 */
	@SerializedName("notifications")
	private ArrayList<UserNotification> userNotificationList;
	@SerializedName("rewards")
	private ArrayList<UserReward> rewardList;
	@SerializedName("redeemables")
	private ArrayList<RedeemableItem> redeemables;
	@SerializedName("badges")
	private ArrayList<Badge> badgesList;
	@SerializedName("pinned_message")
	private String pinnedMessage;

	/**
	 * The request is typed to this class, created with the flag true and HIGH priority, and is
	 * already queued when returned. Volley's cancel() on it stops listener delivery.
	 */
	public static UserNotificationsRequest<UserNotificationAndRewards> getNewsOffersAndRewards(Context ctx, String url, 
			Response.Listener<UserNotificationAndRewards> listener, 
			Response.ErrorListener errorListener) {

		RequestQueue mRequestQueue = RequestQueueHolder.getRequestQueue();
		UserNotificationsRequest<UserNotificationAndRewards> jsObjRequest = new UserNotificationsRequest<>(ctx, true, url, listener, errorListener,
			Request.Priority.HIGH, String.valueOf(System.currentTimeMillis()));

		// The request is added before it is returned, so callers always receive a request that is
		// already in the queue.
		mRequestQueue.add(jsObjRequest);
		return jsObjRequest;
	}

	/**
	 * The listener gets the raw String body instead of a parsed object, and no priority is passed,
	 * unlike getNewsOffersAndRewards.
	 */
	public static NotificationsRequest2 deleteNews(Context ctx, String url,
												   Response.Listener<String> listener,
												   Response.ErrorListener errorListener) {

		RequestQueue mRequestQueue = RequestQueueHolder.getRequestQueue();
		NotificationsRequest2 jsObjRequest = new NotificationsRequest2(ctx,  url, listener, errorListener,
				String.valueOf(System.currentTimeMillis()));

		mRequestQueue.add(jsObjRequest);
		return jsObjRequest;
	}

	public ArrayList<UserNotification> getUserNotificationList() {
		return userNotificationList;
	}

	public void setUserNotificationList(ArrayList<UserNotification> userNotificationList) {
		this.userNotificationList = userNotificationList;
	}

	public ArrayList<UserReward> getRewardList() {
		return rewardList;
	}

	public void setRewardList(ArrayList<UserReward> rewardList) {
		this.rewardList = rewardList;
	}

	public ArrayList<RedeemableItem> getRedeemables() {
		return redeemables;
	}

	public void setRedeemables(ArrayList<RedeemableItem> redeemables) {
		this.redeemables = redeemables;
	}

	public ArrayList<Badge> getBadgesList() {
		return badgesList;
	}

	public void setBadgesList(ArrayList<Badge> badgesList) {
		this.badgesList = badgesList;
	}
}
