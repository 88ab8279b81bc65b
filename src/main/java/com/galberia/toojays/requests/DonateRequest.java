/*
 * Builds a Volley GET request for the "social_causes" endpoint and turns the JSON reply into a
 * list of ModelDonate. The epoch time given to the constructor goes both into the URL's "hash"
 * query parameter and into the signed headers. getHeaders adds the auth token, an HMAC digest of
 * the signed URL with an empty body, and an MD5 of the secret id joined with the epoch time.
 * parseNetworkResponse parses the reply, and deliverResponse hands the list to the success
 * listener.
 */
package com.galberia.toojays.requests;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galberia.api.ApiConfig;
import com.galberia.app.GalberiaApplication;
import com.galberia.auth.AppHelper;
import com.galberia.toojays.R;
import com.galberia.toojays.modal.ModelDonate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DonateRequest<T> extends Request<T> {
    private static final String PARAM_HASH = "hash";
    private static final String PARAM_CLIENT_ID = "client";
    private static final String PARAM_X_PCH_HASH = "x-pch-hash";
    private static final String PARAM_X_PCH_HEADER = "x-pch-digest";
    protected static final String Param_Authorization = "Authorization";
    protected final Gson mGson;
    protected Response.Listener<T> mSuccessListener;
    private String epochTime;

    public DonateRequest(Context context, Response.Listener<T> successListener, Response.ErrorListener errorListener, String epoch_time) {
        // getDetailedUrl is static because it is called inside the super constructor call, before
        // any instance field exists.
        super(Method.GET, getDetailedUrl(ApiConfig.getBaseApiUrl() + "social_causes", epoch_time), errorListener);
        mSuccessListener = successListener;
        mGson = new Gson();
        this.epochTime = epoch_time;
        setShouldCache(false);
        // The timeout and retry count come from integer resources. With a backoff multiplier of
        // 1.0, Volley doubles the timeout on each retry, for example 10000 ms, then 20000, then
        // 40000.
        setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout), context.getResources().getInteger(R.integer.api_max_retries), 1.0f));
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = AppHelper.addDefaultHeaders(null);
        String headerContentLength = null;
            try {
                headers.put(Param_Authorization, GalberiaApplication.getAppliation().getAuthToken());
                // The digest signs the URL built from getEndPoint("social_causes") together with
                // an empty body, since a GET sends none.
                headerContentLength = AppHelper.computeHmacSha256(getDetailedUrl(GalberiaApplication.getAppliation().getEndPoint("social_causes"), epochTime), "");
                headers.put(PARAM_X_PCH_HASH, AppHelper.md5(GalberiaApplication.getAppliation().getHMacSecretId() + epochTime));

            } catch (Exception e) {
                if (!GalberiaApplication.getAppliation().isRelease()) {
                    e.printStackTrace();
                }
            }
        // If any step in the try throws, the headers set before it remain, and the digest header
        // is put with null.
        headers.put(PARAM_X_PCH_HEADER, headerContentLength);

        return headers;
    }

    public static String getDetailedUrl(String baseUrl, String epochTime) {
        List<NameValuePair> details = new ArrayList<NameValuePair>();
        details.add(new BasicNameValuePair(PARAM_CLIENT_ID, GalberiaApplication.getAppliation().getHMacClientId()));
        details.add(new BasicNameValuePair(PARAM_HASH, epochTime));
        return AppHelper.appendQueryParams(baseUrl, details);
    }

    @Override
    public Priority getPriority() {
        return Priority.HIGH;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void deliverResponse(T response) {
        if (mSuccessListener != null) {
            mSuccessListener.onResponse(response);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {

        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // The reply is parsed as a list of ModelDonate and cast unchecked, so T must be
            // List<ModelDonate> for the listener to receive the right type.
            T result = (T) mGson.fromJson(json, new TypeToken<List<ModelDonate>>() {
            }.getType());
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
            // Any failure to decode or parse becomes a Volley error for the error listener; stack
            // traces print only in non-release builds.
            return Response.error(new VolleyError(e));
        }
    }

}
