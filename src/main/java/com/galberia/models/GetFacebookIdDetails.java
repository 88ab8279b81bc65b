/*
 * Queues one InviteFriendsRequest carrying a Facebook id on the shared RequestQueueHolder queue
 * and hands the request back, so the caller keeps a handle on it, for example to cancel it through
 * Volley.
 */
package com.galberia.models;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.google.gson.reflect.TypeToken;
import com.galberia.app.RequestQueueHolder;
import com.galberia.request.InviteFriendsRequest;

import java.util.ArrayList;

public class GetFacebookIdDetails {

    public static InviteFriendsRequest<ArrayList<String>> getFacebookId(Context context,
                                    String facebookId, Listener<String> facebookIdListener,
                                    ErrorListener errorListner) {
        RequestQueue volleyQueue = RequestQueueHolder.getRequestQueue();
        new TypeToken<ArrayList<String>>() {
        }.getType();

        // facebookIdListener is typed for a String reply; the last argument is the current time in
        // milliseconds as text.
        InviteFriendsRequest<ArrayList<String>> request = new InviteFriendsRequest<ArrayList<String>>(
                context, facebookId, facebookIdListener, errorListner, String.valueOf(System.currentTimeMillis())
        );
        volleyQueue.add(request);
        return request;
    }
}
