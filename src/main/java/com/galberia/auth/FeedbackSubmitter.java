/*
 * Sends a feedback comment, rating and tag as an update to a check-in and reports the outcome
 * through a Callback. submitFeedback stores its arguments in fields, then sendFeedback picks the
 * check-in id and issues the request, whose Volley listeners call onSuccess or onFailure.
 */
package com.galberia.auth;

import com.galberia.R;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.base.FeedbackActivity;
import com.galberia.models.CheckinDetails;
import com.galberia.models.Feedback;
import com.galberia.models.User;
import com.galberia.app.GalberiaApplication;

public class FeedbackSubmitter {

    private Context context;
    private GalberiaApplication app;
    /**
     * Read once at construction, so a later change of current user is not seen by this instance.
     */
    private User user;
    private Callback listener;

    private FeedbackActivity.ContentType callback;
    private String comment;
    private String tag;
    private int rating = 0;

    public FeedbackSubmitter(Context context) {
        this.context = context;
        this.app = (GalberiaApplication) this.context.getApplicationContext();
        this.user = this.app.getCurrentUser();
    }

    public void submitFeedback(String comment, int rating, String tag, FeedbackActivity.ContentType callback) {

        this.comment = comment;
        this.rating = rating;
        this.tag = tag;
        this.callback = callback;
        sendFeedback();
    }

    /**
     * Must be called before submitFeedback, because every path in sendFeedback calls the listener
     * without a null check.
     */
    public void setListener(Callback listener) {
        this.listener = listener;
    }

    private void sendFeedback() {

        Response.Listener<Feedback> feedbackListener = new Response.Listener<Feedback>() {
            @Override
            public void onResponse(Feedback feedback) {
                if (feedback != null) {
                    // A non-null response stores its create-feedback id in the application before
                    // success is reported.
                    GalberiaApplication.getAppliation()
                            .setCreateFeedbackId(feedback.getCreateFeedbackId());
                    Log.e("create id:-", feedback.getCreateFeedbackId());
                    listener.onSuccess();
                } else {
                    listener.onFailure();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                if (!GalberiaApplication.getAppliation().isRelease()) {
                    e.printStackTrace();
                }
                listener.onFailure();
            }
        };

        // The id source is chosen in order: in game-based check-in mode with no last check-in on
        // the user, the application's check-in id; otherwise the user's last check-in; with
        // neither, failure is reported without any request. The rating is sent as text, so 4
        // becomes "4".
        if (GalberiaApplication.getAppliation().getResources()
                .getBoolean(R.bool.isGameBasedCheckin)
                && user.getLastCheckinDetails() == null
                && GalberiaApplication.getAppliation().getCheckinId() != null) {
            CheckinDetails.updateCheckins(context, GalberiaApplication.getAppliation().getCheckinId(),
                    comment, rating + "", tag, feedbackListener, errorListener, "", "");
        } else if (user.getLastCheckinDetails() != null) {
            CheckinDetails.updateCheckins(context, user.getLastCheckinDetails().getCheckinId(),
                    comment, rating + "", tag, feedbackListener, errorListener, "", "");
        } else {
            listener.onFailure();
        }

    }

    public interface Callback {
        void onSuccess();

        void onFailure();
    }

}
