/*
 * Builds a Volley POST with form parameters to the "social_causes" endpoint, signed the same way
 * as the GET request. Volley builds the body from getParams. getHeaders signs that same body with
 * an HMAC over the URL and the UTF-8 body text, and adds an MD5 of the secret id and the epoch
 * time. The reply reaches the listener as the raw response string.
 */
package com.galberia.toojays.requests;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.galberia.api.ApiConfig;
import com.galberia.app.GalberiaApplication;
import com.galberia.auth.AppHelper;
import com.galberia.request.UserUpdateRequest;
import com.galberia.toojays.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DonateRequestPost<T> extends Request<T> {
    private static final String PARAM_HASH = "hash";
    private static final String PARAM_CLIENT_ID = "client";
    private static final String PARAM_X_PCH_HASH = "x-pch-hash";
    private static final String PARAM_X_PCH_HEADER = "x-pch-digest";
    Context context;
    protected final Gson mGson;
    protected static final String PARAM_Authorization = "Authorization";
    protected Response.Listener<T> listener;
    protected Map<String, String> params = null;
    private String epochTime;

    public DonateRequestPost(Context context, Map<String, String> params, Response.Listener<T> listener, Response.ErrorListener errorListener, String epoch_time, UserUpdateRequest.NotificationPromptListener notificationPromptListener) {
        // The URL carries the client id and the epoch time as the "hash" query parameter; the same
        // epoch time feeds the header hashes.
        super(Method.POST, getDetailedUrl(ApiConfig.getBaseApiUrl() + "social_causes", epoch_time), errorListener);
        this.params = params;
        this.context = context;
        this.listener = listener;
        mGson = new Gson();
        this.epochTime = epoch_time;
        setShouldCache(false);
        setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout), context.getResources().getInteger(R.integer.api_max_retries), 1.0f));
    }


    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = AppHelper.addDefaultHeaders(null);
        String headerContentLength = null;
            try {
                headers.put(PARAM_Authorization, GalberiaApplication.getAppliation().getAuthToken());
                // getBody encodes the map from getParams, so the digest is computed over the same
                // form body that Volley sends.
                headerContentLength = AppHelper.computeHmacSha256(getDetailedUrl(GalberiaApplication.getAppliation().getEndPoint("social_causes"), epochTime), new String(getBody(), "UTF-8"));
                headers.put(PARAM_X_PCH_HASH, AppHelper.md5(GalberiaApplication.getAppliation().getHMacSecretId() + epochTime));

            } catch (Exception e) {
                if (!GalberiaApplication.getAppliation().isRelease()) {
                    e.printStackTrace();
                }
            }
        // When anything in the try fails, the digest header is still put, with null.
        headers.put(PARAM_X_PCH_HEADER, headerContentLength);
        return headers;
    }

    @Override
    protected Map<String, String> getParams() {
        // A null map is replaced by an empty one, so Volley never receives null params.
        if (params == null) {
            params = new HashMap<>();
        }
        return params;
    }


    public static String getDetailedUrl(String baseUrl, String epochTime) {
        List<NameValuePair> details = new ArrayList<NameValuePair>();
        details.add(new BasicNameValuePair(PARAM_CLIENT_ID, GalberiaApplication.getAppliation().getHMacClientId()));
        details.add(new BasicNameValuePair(PARAM_HASH, epochTime));

        // Logs the base URL at error level on every call, including the call made from the
        // constructor.
        Log.e("baseApiUrl", baseUrl);

        return AppHelper.appendQueryParams(baseUrl, details);
    }

    /**
     * Lets callers build the body map while skipping null values, so optional fields are left out
     * instead of being stored as null.
     */
    public static void putParamInMap(String key, String value, Map<String, String> body) {
        if (value != null) {
            body.put(key, value);
        }
    }



    @Override
    public Priority getPriority() {
        return Priority.HIGH;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void deliverResponse(T response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        String parsed = "";
        try {
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            Log.e("tag", "response is :" + parsed);
            // The body is returned as a string and cast unchecked, so T must be String.
            return Response.success((T) parsed, HttpHeaderParser.parseCacheHeaders(response));

        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
            Log.e("called on error", String.valueOf(response.data));
            // The error wraps the NetworkResponse itself, so the error listener can read its
            // status code and data.
            return Response.error(new VolleyError(response));
        }
    }
}
