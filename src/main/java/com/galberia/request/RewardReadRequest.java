/*
 * Sends a PUT to the user-notifications endpoint with a reward id, notification ids, or both, plus
 * an event type, as form parameters. It is signed the same way as GenericPostRequest. Callers pass
 * null for an id they are not marking, and getParams leaves that key out.
 */
package com.galberia.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.StringRequest;
import com.galberia.R;
import com.galberia.api.ApiConfig;
import com.galberia.app.GalberiaApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Marks a reward, or a comma-separated list of news items, as read on the server, with how it was
 * read (in the app or from a push). PUT to the user's notifications.
 */
public class RewardReadRequest extends StringRequest {

    private final String rewardId;
    private final String notificationIds;
    private final String eventType;
    private final String hash;

    public RewardReadRequest(Context context, String rewardId, String notificationIds, String eventType,
                             Listener<String> listener, ErrorListener errorListener, String hash) {
        super(Method.PUT, GenericPostRequest.buildSignedUrl(ApiConfig.getBaseApiUrl() + ApiConfig.apiUserNotificationsAndRewards, hash),
                listener, errorListener);
        this.rewardId = rewardId;
        this.notificationIds = notificationIds;
        this.eventType = eventType;
        this.hash = hash;
        setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout),
                context.getResources().getInteger(R.integer.api_max_retries), 1.0F));
    }

    @Override
    protected Map<String, String> getParams() {
        // The map is built fresh on each call, so getBody and the body digest made in getHeaders
        // see the same fields.
        Map<String, String> params = new HashMap<>();
        // Both ids may be given, and each non-null one is sent, so one request can mark a reward
        // and news items together.
        if (rewardId != null) {
            params.put("reward_id", rewardId);
        }
        if (notificationIds != null) {
            params.put("notification_ids", notificationIds);
        }
        // Unlike the ids, event_type is put on every request.
        params.put("event_type", eventType);
        return params;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // signedHeaders gets the body from getBody, which in turn calls getParams.
        return GenericPostRequest.signedHeaders(GalberiaApplication.getAppliation().getEndPoint(R.string.API_User_Notifications_And_Rewards), hash, getBody());
    }
}
