/*
 * getHeaders signs the path rebuilt on the endpoint with an empty body and adds the x-pch-hash
 * header from the secret id and hash. parseNetworkResponse always parses into
 * UserNotificationAndRewards and casts the result to T. deliverResponse passes the result to the
 * listener when one is set. Priority and auth token come from the caller, not from the
 * application.
 */
package com.galberia.request;

import com.galberia.R;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.galberia.app.GalberiaApplication;
import com.galberia.util.EndpointUrls;
import com.galberia.models.UserNotificationAndRewards;
import com.galberia.auth.AppHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * GET request for the user's notifications and rewards. It is sent to the notifications-and-rewards
 * URL with client and hash in the query.
 */
public class UserNotificationsRequest<T> extends Request<T> {

    protected Listener<T> listener;
    /**
     * The constructor replaces this default with the caller's priority, which getPriority returns.
     */
    protected Priority priority = Priority.NORMAL;
    /**
     * A single Gson instance is created per request and used only by parseNetworkResponse.
     */
    protected final Gson gson;
    /**
     * Sent unchanged as the Authorization header, with no blank check.
     */
    protected String authToken;
    private String hash;

    public UserNotificationsRequest(Context mContext, boolean duringStart_Up, String authToken,
                                    Listener<T> listener, ErrorListener errorListener,
                                    Priority priority, String hash) {
        // The request URL is the notifications-and-rewards URL. The signed path comes from the
        // API_User_Notifications_And_Rewards endpoint with the same client and hash query.
        super(Method.GET, buildUrl(EndpointUrls.getInstance()
                .getUserNotificationsAndRewardsUrl(), hash), errorListener);
        this.listener = listener;
        this.gson = new Gson();
        this.priority = priority;
        this.authToken = authToken;
        this.hash = hash;
        setRetryPolicy(new DefaultRetryPolicy(mContext.getResources()
                .getInteger(R.integer.api_timeout),
                mContext.getResources().getInteger(
                        R.integer.api_max_retries), 1f));
    }

    /**
     * The query order is client, then hash. The constructor and getHeaders call this with
     * different bases but the same hash.
     */
    public static String buildUrl(String baseUrl, String hash)
    {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("client", GalberiaApplication.getAppliation()
                .getHMacClientId()));
        params.add(new BasicNameValuePair("hash", hash));
        return AppHelper.appendQueryParams(baseUrl, params);
    }

    @Override
    public Map<String, String> getHeaders() {
        String hmac_digest = null;
        Map<String, String> headers = AppHelper.addDefaultHeaders(null);
        try {

            headers.put("Authorization", authToken);
            String path = buildUrl(GalberiaApplication
                    .getAppliation()
                    .getEndPoint(R.string.API_User_Notifications_And_Rewards), hash);

            // The body is empty because the request is a GET.
            String messageBody = "";
            hmac_digest = AppHelper.computeHmacSha256(path, messageBody);

            String hmacSecretId = GalberiaApplication.getAppliation().getHMacSecretId() + hash;
            headers.put("x-pch-hash", AppHelper.md5(hmacSecretId));
        } catch (Exception ex) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                ex.printStackTrace();
            }
        }
        // This is null when any step in the try threw.
        headers.put("x-pch-digest", hmac_digest);
        return headers;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    @Override
    protected void deliverResponse(T response) {
        if (listener != null)
            listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {

        try {
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // The target class is fixed whatever T is. The unchecked cast does not check T here,
            // so a listener expecting another type fails when it uses the value.
            return Response.success(
                    (T) gson.fromJson(jsonString, UserNotificationAndRewards.class),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception ex) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                ex.printStackTrace();
            }
            // Any parse failure reaches the error listener as a ParseError.
            return Response.error(new ParseError(ex));
        }
    }
}
