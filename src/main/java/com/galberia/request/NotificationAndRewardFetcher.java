/*
 * Fetches the user's notifications and rewards in one call and splits the answer into two listener
 * callbacks. Both success and failure end in report, which calls onNotificationsLoaded and then
 * onRewardsLoaded, in that order.
 */
package com.galberia.request;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.app.GalberiaApplication;
import com.galberia.models.UserNotification;
import com.galberia.models.UserNotificationAndRewards;
import com.galberia.models.UserReward;

import java.util.ArrayList;

/**
 * Loads the user's news and rewards for the badge counts. A failed load reports empty lists, so
 * the callers' flows go on.
 */
public class NotificationAndRewardFetcher {

    public interface DataLoadListener {
        void onNotificationsLoaded(ArrayList<UserNotification> notifications);

        void onRewardsLoaded(ArrayList<UserReward> rewards);
    }

    private final Context context;
    private final DataLoadListener listener;

    public NotificationAndRewardFetcher(Context context, DataLoadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void loadData() {
        // The application's auth token is read at call time, so a token that changed after
        // construction is used.
        UserNotificationAndRewards.getNewsOffersAndRewards(context, GalberiaApplication.getAppliation().getAuthToken(),
                new Response.Listener<UserNotificationAndRewards>() {
                    @Override
                    public void onResponse(UserNotificationAndRewards response) {
                        report(response.getUserNotificationList(), response.getRewardList());
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request reports two empty lists, the same as a user with
                        // nothing to show.
                        report(null, null);
                    }
                });
    }

    private void report(ArrayList<UserNotification> notifications, ArrayList<UserReward> rewards) {
        // Null lists from either path are replaced with fresh empty ones, so the listener never
        // receives null.
        listener.onNotificationsLoaded(notifications == null ? new ArrayList<UserNotification>() : notifications);
        listener.onRewardsLoaded(rewards == null ? new ArrayList<UserReward>() : rewards);
    }
}
