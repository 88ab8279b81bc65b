/*
 * Sends a signed POST of form parameters to the check-in URL and turns the JSON reply into a
 * CheckinDetails object. The constructor fixes the request URL with the client id and hash as
 * query parameters. getHeaders signs a URL built the same way from getEndPoint, together with the
 * encoded body, and adds an md5 of the secret id plus the hash. parseNetworkResponse stores the
 * parsed check-in in application state through saveCheckinDetails before Volley hands the object
 * to the listener.
 */
package com.galberia.request;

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
import com.google.gson.reflect.TypeToken;
import com.galberia.R;
import com.galberia.app.GalberiaApplication;
import com.galberia.util.DeviceResourceStore;
import com.galberia.util.EndpointUrls;
import com.galberia.models.CheckinDetails;
import com.galberia.auth.AppHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * T is filled by an unchecked cast of a CheckinDetails in parseNetworkResponse.
 */
public class CheckinRequest<T> extends Request<T> {

    protected final Gson gson;
    protected Map<String, String> params = null;
    protected Listener<T> listener = null;
    protected Context context = null;

    /**
     * The hash goes into the URL query, into the signed URL and into the x-pch-hash header, so one
     * value set at construction serves all three.
     */
    private String hash;


    public CheckinRequest(Context context, Map<String, String> params, Listener<T> listener, ErrorListener errorListener, String hash) {
        super(Method.POST, buildSignedUrl(EndpointUrls.getInstance().getCheckinUrl(), hash), errorListener);

        this.context = context;
        this.params = params;
        this.listener = listener;
        this.hash = hash;
        gson = new Gson();
        // Timeout and retry count come from integer resources. With backoff multiplier 1.0, Volley
        // adds the current timeout to itself on each retry, so an api_timeout of 10000 ms would
        // become 20000 and then 40000.
        setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout), context.getResources().getInteger(R.integer.api_max_retries), 1.0F));

    }


    // Appends the HMAC client id and the request hash as query parameters.
    public static String buildSignedUrl(String url, String hash) {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("client", GalberiaApplication.getAppliation()
                .getHMacClientId()));
        parameters.add(new BasicNameValuePair("hash", hash));

        // The same helper builds both the real request URL and the string that getHeaders signs,
        // which keeps the query part of both identical for a given hash.
        url = AppHelper.appendQueryParams(url, parameters);
        return url;
    }

    @Override
    public Map<String, String> getParams() {
        // Returns the caller's map as is; Volley's getBody encodes it as the form body, and
        // getHeaders signs that same encoding.
        return params;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = AppHelper.addDefaultHeaders(null);

        String digest = null;
        try {
            // Authorization is put before the signing steps, so it is present even when signing
            // throws.
            headers.put("Authorization", GalberiaApplication.getAppliation().getAuthToken());
            // If params is null or empty, Volley's getBody returns null and the String constructor
            // throws. The catch then leaves digest null and x-pch-hash unset, while x-pch-digest
            // is still put below.
            digest = AppHelper.computeHmacSha256(buildSignedUrl(GalberiaApplication.getAppliation()
                    .getEndPoint(R.string.API_User_Checkins), hash), new String(getBody(), "UTF-8"));
            headers.put("x-pch-hash", AppHelper.md5(GalberiaApplication.getAppliation()
                    .getHMacSecretId() + hash));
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
        // HIGH moves this request ahead of lower-priority ones waiting in the same Volley queue.
        return Priority.HIGH;
    }

    @Override
    protected void deliverResponse(T response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset is taken from the response Content-Type header, with Volley's default
            // when none is named.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            Type t = new TypeToken<CheckinDetails>() {
            }.getType();

            CheckinDetails checkinInfo = gson.fromJson(json, t);
            // Runs on Volley's worker thread before delivery, so stored state is updated before
            // the listener sees the result.
            saveCheckinDetails(checkinInfo);
            
            return Response.success((T) checkinInfo, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
            return Response.error(new ParseError(e));
        }
    }
    
    /**
     * Records the check-in time and marks check-ins dirty even when the parsed object is null.
     * Only a non-null object sets the location and is appended to the stored list, which is
     * created when none exists yet. Every exception is caught here, so a failure while storing
     * never turns a parsed reply into a ParseError.
     */
    private void saveCheckinDetails(CheckinDetails checinInfo){
        try {
            DeviceResourceStore.getInstance().saveCheckinTime();
            GalberiaApplication.getAppliation().setCheckinDirty(true);
            if (checinInfo != null) {
                GalberiaApplication.getAppliation().setCheckinLocation(checinInfo.getLocationId());
                ArrayList<CheckinDetails> lstRewards = GalberiaApplication.getAppliation().getCheckinDetails();
                if (lstRewards == null) {
                    lstRewards = new ArrayList<CheckinDetails>();
                }
                lstRewards.add(checinInfo);
                GalberiaApplication.getAppliation().setCheckinDetails(lstRewards);
            }
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
    }
}
