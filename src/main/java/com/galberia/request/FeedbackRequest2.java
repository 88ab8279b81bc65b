/*
 * Posts feedback for a check-in or redemption and parses the JSON reply with Gson into the given
 * type. Every field is sent as a query parameter on a signed URL rather than in a body.
 * buildFeedbackUrl also reads any stored rating from shared preferences and adds it when present.
 * getHeaders rebuilds the same URL from the endpoint resource to compute the digest. After a
 * successful parse, deliverResponse removes the stored rating before calling the listener, so the
 * next feedback request goes without one unless a new rating is saved.
 */
package com.galberia.request;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.galberia.R;
import com.galberia.app.GalberiaApplication;
import com.galberia.util.EndpointUrls;
import com.galberia.constants.AppConstants;
import com.galberia.models.Feedback;
import com.galberia.auth.AppHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FeedbackRequest2<T> extends Request<T> {
    private final String authHeader = "Authorization";
    private Priority priority = Priority.HIGH;
    private String checkinOrRedemptionId, message, republishable, facebookId, photoUrl;
    private String videoUrl;
    /**
     * Typed to Feedback rather than T, so each delivered value is cast to Feedback, and the parsed
     * object must therefore be a Feedback.
     */
    private Listener<Feedback> listener;
    private String hash;
    private Context context;
    private final Gson gson;
    /**
     * Static and reassigned by every buildFeedbackUrl and deliverResponse call, so all instances
     * share the last preferences handle.
     */
    private static SharedPreferences preferences;
    private Type responseType;

    public FeedbackRequest2(Context context, String checkinOrRedemptionId, String message, String republishable,
                            String facebookId, Type responseType, Listener<Feedback> listener,
                            ErrorListener listenerErrorListener, Priority priority, String photoUrl, String videoUrl, String hash) {
        // The URL is built in the super call, so the request sends whatever rating is stored at
        // construction time.
        super(Method.POST, buildFeedbackUrl(EndpointUrls.getInstance().getFeedbackUrl(), checkinOrRedemptionId,
                message, republishable, facebookId, photoUrl, videoUrl, hash), listenerErrorListener);

        this.checkinOrRedemptionId = checkinOrRedemptionId;
        this.message = message;
        this.republishable = republishable;
        this.facebookId = facebookId;
        this.photoUrl = photoUrl;
        this.videoUrl = videoUrl;
        this.hash = hash;
        this.priority = priority;
        this.listener = listener;
        this.context = context;
        this.gson = new Gson();
        this.responseType = responseType;

        setRetryPolicy(new DefaultRetryPolicy(
                context.getResources().getInteger(R.integer.api_timeout),
                context.getResources().getInteger(R.integer.api_max_retries),
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Parameters are added in this order: client, hash, the id under a name from a string
     * resource, message, republishable, then the optional photo_url, video_url, rating and fb_id.
     * photoUrl and videoUrl must not be null because their length is read directly, while
     * facebookId may be null.
     */
    private static String buildFeedbackUrl(String url, String checkinOrRedemptionId, String message,
                                           String republishable, String facebookId, String photoUrl, String videoUrl, String hash) {
        Context context = GalberiaApplication.getAppliation().getApplicationContext();
        preferences = context.getSharedPreferences(
                AppConstants.ratingsPref, Context.MODE_PRIVATE);

        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("client", GalberiaApplication.getAppliation().getHMacClientId()));
        nvps.add(new BasicNameValuePair("hash", hash));
        nvps.add(new BasicNameValuePair(
                context.getString(R.string.API_PARAM_CreateFeedback_checkinOrRedemptionId),
                checkinOrRedemptionId));
        nvps.add(new BasicNameValuePair("message", message));
        nvps.add(new BasicNameValuePair("republishable", republishable));

        // An empty string leaves the parameter out entirely.
        if (photoUrl.length() > 0) {
            nvps.add(new BasicNameValuePair("photo_url", photoUrl));
        }

        if (videoUrl.length() > 0) {
            nvps.add(new BasicNameValuePair("video_url", videoUrl));
        }

        // rating is included only while the preference holds a value, and deliverResponse clears
        // it.
        if (preferences.getString(AppConstants.ratingsValuePref, null) != null) {
            nvps.add(new BasicNameValuePair("rating", preferences.getString
                    (AppConstants.ratingsValuePref, null)));
        }

        if (null != facebookId && facebookId.length() > 0) {
            nvps.add(new BasicNameValuePair("fb_id", facebookId));
        }
        return AppHelper.appendQueryParams(url, nvps);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = AppHelper.addDefaultHeaders(null);
        String authToken = GalberiaApplication.getAppliation().getAuthToken();
        String digest = null;
        try {
            if (null != authToken && authToken.trim().length() != 0) {
                headers.put(authHeader, authToken);
            }

            // The body is passed as an empty string because all data sits in the query. Calling
            // buildFeedbackUrl again re-reads the rating preference, so the digested URL matches
            // the request URL only while that preference is unchanged.
            digest = AppHelper
                    .computeHmacSha256(
                            buildFeedbackUrl(GalberiaApplication.getAppliation()
                                            .getEndPoint(R.string.API_Feedback), checkinOrRedemptionId, message,
                                    republishable, facebookId, photoUrl, videoUrl, hash),
                            "");
            headers.put("x-pch-hash", AppHelper.md5(GalberiaApplication.getAppliation().getHMacSecretId() + hash));
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
        headers.put("x-pch-digest", digest);
        return headers;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    @Override
    protected void deliverResponse(T r) {
        // Putting null through SharedPreferences.Editor removes the key. apply writes it
        // asynchronously, and the removal happens whether or not a listener is set.
        preferences = this.context.getSharedPreferences(
                AppConstants.ratingsPref, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(AppConstants.ratingsValuePref, null);
        editor.apply();
        if (null != listener) {
            listener.onResponse((Feedback) r);
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String str = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // Gson builds the result from responseType, and a malformed reply becomes a ParseError
            // for the error listener.
            return Response
                    .success(gson.<T>fromJson(str, responseType), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
            return Response.error(new ParseError(e));
        }
    }
}
