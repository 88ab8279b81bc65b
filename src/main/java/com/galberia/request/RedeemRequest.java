/*
 * Posts a redemption to the redemptions-create URL and parses the JSON reply into a RedeemInfo,
 * which reaches the listener cast to T. Headers sign the getEndPoint path with the same client and
 * hash query, together with the form body, or with an empty string when there are no params. A
 * successful parse also marks check-ins dirty in application state.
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
import com.galberia.util.EndpointUrls;
import com.galberia.models.RedeemInfo;
import com.galberia.auth.AppHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RedeemRequest<T> extends Request<T> {

    protected final Gson gson;
    protected Map<String, String> params = null;
    protected Listener<T> listener = null;
    protected Context context = null;

    private String hash;

    public RedeemRequest(Context context, Map<String, String> params, final Listener<T> listener, ErrorListener errorListener, String hash) {
        super(Method.POST, buildSignedUrl(EndpointUrls.getInstance().getRedemptionsCreateUrl(), hash), errorListener);

        this.context =  context;
        this.params = params;
        this.listener = listener;
        this.hash = hash;
        gson = new Gson();
        // With backoff multiplier 1.0, Volley doubles the timeout on each retry, for example 5000
        // ms, then 10000, then 20000.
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
        // Returned unchanged; Volley form-encodes it as the POST body.
        return params;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = AppHelper.addDefaultHeaders(null);

        String digest = null;
        try {
            headers.put("Authorization", GalberiaApplication.getAppliation().getAuthToken());
            // The size check matches Volley's getBody, which returns null for a null or empty map.
            // For params {} the digest is taken over the path and an empty string instead of the
            // String constructor throwing.
            digest = AppHelper.computeHmacSha256(buildSignedUrl(GalberiaApplication.getAppliation()
                    .getEndPoint(R.string.API_Redemptions_create), hash), (params != null && params.size() > 0) ? new String(getBody(), "UTF-8") : "");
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
        // HIGH puts this request ahead of lower-priority ones in the queue.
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
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            Type t = new TypeToken<RedeemInfo>() {
            }.getType();
            // If Gson yields null, the dirty flag is still set and a null RedeemInfo is delivered.
            RedeemInfo redeemInfo = gson.fromJson(json, t);

            // Reached only after parsing succeeded; a malformed reply throws above and leaves the
            // flag unchanged.
            GalberiaApplication.getAppliation().setCheckinDirty(true);

            return Response.success((T) redeemInfo, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
            // Any read or parse failure reaches the error listener as a ParseError.
            return Response.error(new ParseError(e));
        }
    }
}
