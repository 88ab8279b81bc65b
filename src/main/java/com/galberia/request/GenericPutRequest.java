/*
 * Sends a signed PUT of form parameters to a caller-given base URL and reports success without
 * reading the reply. The URL that is requested and the URL that is signed are built separately.
 * baseUrl goes into the request, while endpoint, with the same client and hash query parameters,
 * goes into the digest in getHeaders together with the encoded body.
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
import com.galberia.R;
import com.galberia.app.GalberiaApplication;
import com.galberia.auth.AppHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GenericPutRequest<T> extends Request<T> {

    protected Map<String, String> params = null;
    private String hash;
    protected Context context = null;
    protected Listener<T> listener = null;
    private String endpoint;


    public GenericPutRequest(Context context, String baseUrl, String endpoint, Map<String, String> params,
                              Listener<T> listener, ErrorListener errorListener, String hash) {
        // buildSignedUrl runs inside the super call, before any field is set, which is why it is
        // static and takes the hash as an argument.
        super(Method.PUT, buildSignedUrl(baseUrl, hash), errorListener);
        this.listener = listener;
        this.context = context;
        this.hash = hash;
        this.params = params;
        // The endpoint is only used to compute the request digest.
        this.endpoint =  endpoint;
        setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout), context.getResources().getInteger(R.integer.api_max_retries), 1.0F));
    }


    // Appends the HMAC client id and the request hash as query parameters.
    public static String buildSignedUrl(String url, String hash) {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("client", GalberiaApplication.getAppliation()
                .getHMacClientId()));
        parameters.add(new BasicNameValuePair("hash", hash));

        url = AppHelper.appendQueryParams(url, parameters);
        return url;
    }

    @Override
    public Map<String, String> getParams() {
        // Volley encodes this map as the PUT body; a null or empty map gives no body, and the
        // signing step in getHeaders then throws and is caught.
        return params;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = AppHelper.addDefaultHeaders(null);

        String digest = null;
        try {
            // Put first, so the token survives a failure in the signing steps below.
            headers.put("Authorization", GalberiaApplication.getAppliation().getAuthToken());
            // The digest covers endpoint with the client and hash query, not baseUrl, so the
            // header reflects whatever endpoint the caller passed.
            digest = AppHelper.computeHmacSha256(buildSignedUrl(endpoint, hash), new String(getBody(), "UTF-8"));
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
        return Priority.HIGH;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The response body is ignored; a placeholder object is delivered instead.
            return Response.success((T) new Object(), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
            return Response.error(new ParseError(e));
        }
    }
    @Override
    protected void deliverResponse(T response) {
        // With a null listener the result is dropped without any error.
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
