/*
 * Fetches the history for one card, identified by uuid, with a GET request and turns the JSON
 * reply into whatever type the caller passes in. The constructor fills the :uuid placeholder in
 * the history URL and appends the client id and hash as query parameters. getHeaders later
 * rebuilds the same path from the endpoint resource to compute the digest header. Volley then
 * calls parseNetworkResponse off the main thread and hands the parsed object to deliverResponse,
 * which forwards it to the listener.
 */
package com.galberia.request;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.galberia.R;
import com.galberia.app.GalberiaApplication;
import com.galberia.util.EndpointUrls;
import com.galberia.auth.AppHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The type argument T must match responseType, because the object Gson builds is returned as T
 * without any check.
 */
public class CardHistoryRequest<T> extends Request<T> {
    private String uuid;
    private String hash;
    private Response.Listener<T> listener;
    private Type responseType;
    private final Gson gson;
    private Priority priority = Priority.HIGH;

    public CardHistoryRequest(Context context, String uuid, Type type, Response.Listener<T> listener,
                              Response.ErrorListener lisErrorListener, Priority priority, String hash) {
        // The placeholder is replaced before the client and hash parameters are appended, so a
        // uuid of 42 puts 42 where :uuid stood in the path.
        super(Request.Method.GET, buildSignedUrl(EndpointUrls.getInstance().getCardHistoryUrl().replace(":uuid", uuid), hash), lisErrorListener);
        this.uuid = uuid;
        this.priority = priority;
        this.responseType = type;
        this.hash = hash;
        this.listener = listener;
        this.gson = new Gson();
        this.priority = priority;

        // The timeout and retry count come from integer resources, and the backoff multiplier is
        // Volley's default.
        setRetryPolicy(new DefaultRetryPolicy(
                context.getResources().getInteger(R.integer.api_timeout),
                context.getResources().getInteger(R.integer.api_max_retries),
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Adds the client id, then the hash, as query parameters. The constructor and getHeaders both
     * call it, so the requested URL and the digested URL carry the same parameters.
     */
    public static String buildSignedUrl(String url, String hash) {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("client", GalberiaApplication.getAppliation().getHMacClientId()));
        nvps.add(new BasicNameValuePair("hash", hash));
        return AppHelper.appendQueryParams(url, nvps);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = AppHelper.addDefaultHeaders(null);
        String digest = null;
        try {
            headers.put("Authorization", GalberiaApplication.getAppliation().getAuthToken());
            // The digest covers the rebuilt URL and an empty body string, since a GET sends no
            // body.
            digest = AppHelper.computeHmacSha256(
                    buildSignedUrl(GalberiaApplication.getAppliation().getEndPoint(R.string.API_Card_History).replace(":uuid", uuid), hash), "");
            // x-pch-hash is AppHelper.md5 of the secret id with the hash appended.
            headers.put("x-pch-hash", AppHelper.md5(GalberiaApplication.getAppliation().getHMacSecretId() + hash));
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
        // This sits outside the try, so if signing throws, the header is still added with a null
        // value.
        headers.put("x-pch-digest", digest);
        return headers;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    /**
     * Callback method that an error has been occurred with the provided error code and optional
     * user-readable message.
     */
    @Override
    public void deliverError(VolleyError error) {
        super.deliverError(error);
    }

    @Override
    protected void deliverResponse(T r) {
        if (null != listener) {
            listener.onResponse(r);
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes with the charset named in the response headers, falling back to
            // HttpHeaderParser's default when none is given.
            String str = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            return Response
                    .success(gson.<T>fromJson(str, responseType), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
            // Any decoding or Gson failure becomes a ParseError, which Volley routes to the error
            // listener instead of to deliverResponse.
            return Response.error(new ParseError(e));
        }
    }
}
