/*
 * Posts a form map given by the caller to a URL given by the caller, and passes the raw response
 * string to the listener. Its two static helpers are shared with the other request classes.
 * buildSignedUrl adds the client id and hash as query parameters, and signedHeaders builds the
 * authorization and signature headers. The endpoint that is signed is passed apart from the URL
 * that is posted to, so callers supply both.
 */
package com.galberia.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.StringRequest;
import com.galberia.R;
import com.galberia.app.GalberiaApplication;
import com.galberia.auth.AppHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Form POST to a URL given by the caller, signed over the given endpoint path like the other
 * requests. The listener gets the response body.
 */
public class GenericPostRequest extends StringRequest {

    private final Map<String, String> params;
    private final String endpoint;
    private final String hash;

    public GenericPostRequest(Context context, String baseUrl, String endpoint, Map<String, String> params,
                              Listener<String> listener, ErrorListener errorListener, String hash) {
        // The hash goes into the URL's query here and into the headers in getHeaders, so both
        // carry the same value.
        super(Method.POST, buildSignedUrl(baseUrl, hash), listener, errorListener);
        this.params = params;
        this.endpoint = endpoint;
        this.hash = hash;
        setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout),
                context.getResources().getInteger(R.integer.api_max_retries), 1.0F));
    }

    public static String buildSignedUrl(String url, String hash) {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("client", GalberiaApplication.getAppliation().getHMacClientId()));
        parameters.add(new BasicNameValuePair("hash", hash));
        return AppHelper.appendQueryParams(url, parameters);
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return signedHeaders(endpoint, hash, getBody());
    }

    /**
     * The default headers with the user's Authorization, x-pch-hash (md5 of secret + hash) and
     * x-pch-digest (HMAC of the signed endpoint path followed by the body).
     */
    static Map<String, String> signedHeaders(String endpoint, String hash, byte[] body) {
        Map<String, String> headers = AppHelper.addDefaultHeaders(null);
        String digest = null;
        try {
            headers.put("Authorization", GalberiaApplication.getAppliation().getAuthToken());
            // The digest input is the endpoint passed through buildSignedUrl, so it carries the
            // same client and hash parameters as the request URL. It is followed by the body
            // decoded as UTF-8.
            digest = AppHelper.computeHmacSha256(buildSignedUrl(endpoint, hash), new String(body, "UTF-8"));
            headers.put("x-pch-hash", AppHelper.md5(GalberiaApplication.getAppliation().getHMacSecretId() + hash));
        } catch (Exception e) {
            // Stack traces print only in non-release builds.
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
        headers.put("x-pch-digest", digest);
        return headers;
    }
}
