/*
 * Refreshes the user's session in the background whenever a broadcast arrives. onReceive stores
 * the context and starts a RefreshThread, which signs in again through UserApi.loginUser with the
 * current user's login type.
 */
package com.galberia.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.galberia.app.GalberiaApplication;
import com.galberia.models.User;

/**
 * This Broadcastreceiver serves for refreshing the User token and session details
 */
public class SessionRefreshReceiver extends BroadcastReceiver {

    /**
     * Set by onReceive before the thread starts, and read by RefreshThread.run when it queues the
     * request.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        Log.e("BroadcastReceiver call", "BroadcastReceiver call");
        RefreshThread refreshThread = new RefreshThread();
        refreshThread.start();
    }

    class RefreshThread extends Thread {

        public void run() {
            Listener<User> listener;
            ErrorListener errorListener;

            // The response user goes to onUser, which is empty, and errors are dropped, so nothing
            // here acts on the result.
            listener = new Listener<User>() {
                @Override
                public void onResponse(User user) {
                    onUser(user);
                }

                public void onUser(User user) {
                }
            };
            errorListener = new ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            };
            // No request is sent when there is no current user or that user has no login type.
            if (GalberiaApplication.getAppliation().getCurrentUser() != null && GalberiaApplication.getAppliation().getCurrentUser().getLoginType() != null) {
                UserApi.loginUser(context, listener, errorListener, GalberiaApplication.getAppliation().getCurrentUser().getLoginType());
            }
        }
    }
}
