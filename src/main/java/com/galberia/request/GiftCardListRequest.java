/*
 * Fetches the signed-in user's gift card list with a GET and turns the JSON reply into an object
 * of the caller-supplied type via Gson. The caller's param is attached to the URL as the hash
 * query parameter, next to the HMAC client id. The same string, prefixed with the HMAC secret id
 * and MD5-hashed, goes out as the x-pch-hash header. An x-pch-digest header carries an HMAC-SHA256
 * of the signed endpoint URL with an empty body, and the user's auth token, read when headers are
 * built, goes in Authorization. The priority given to the constructor decides the queue order.
 */
package com.galberia.request;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GiftCardListRequest<T> extends Request<T> {
    private final Gson gson;
    private Response.Listener<T> listener;
    private Type responseType;
    private final String authHeaderName = "Authorization";
    private Priority priority = Priority.HIGH;
    private String param;

    public GiftCardListRequest(Type type, Response.Listener<T> listener, Response.ErrorListener errorListener, Priority priority, String param) {
        // buildSignedUrl is static so it can run inside the super call, before any field of this
        // object is set.
        super(Method.GET, buildSignedUrl(com.galberia.util.EndpointUrls.getInstance().getListGiftCardsOfUserUrl(), param), errorListener);
        this.priority = priority;
        this.responseType = type;
        this.listener = listener;
        this.gson = new Gson();
        this.priority = priority;
        this.param = param;
        setRetryPolicy(new DefaultRetryPolicy(com.galberia.app.GalberiaApplication.getAppliation().getResources().getInteger(com.galberia.R.integer.api_timeout), com.galberia.app.GalberiaApplication.getAppliation().getResources().getInteger(com.galberia.R.integer.api_max_retries), 1.0f));
    }

    // Appends the HMAC client id and the given hash as query parameters.
    public static String buildSignedUrl(String url, String hash) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("client", com.galberia.app.GalberiaApplication.getAppliation().getHMacClientId()));
        params.add(new BasicNameValuePair("hash", hash));
        return com.galberia.auth.AppHelper.appendQueryParams(url, params);
    }

    @Override
    public Priority getPriority() {
        return this.priority;
    }

    @Override
    public Map<String, String> getHeaders() {
        String digest = null;
        Map<String, String> headers = com.galberia.auth.AppHelper.addDefaultHeaders(null);
        try {
            headers.put("Authorization", com.galberia.app.GalberiaApplication.getAppliation().getAuthToken());
            // The digest is computed over a URL rebuilt from getEndPoint's value, not over the
            // string passed to super. Both URLs go through buildSignedUrl with the same param. The
            // body is an empty string because a GET carries none.
            digest = com.galberia.auth.AppHelper.computeHmacSha256(buildSignedUrl(com.galberia.app.GalberiaApplication.getAppliation().getEndPoint(com.galberia.R.string.API_List_Gift_Cards_Of_User), this.param), "");
            headers.put("x-pch-hash", com.galberia.auth.AppHelper.md5(com.galberia.app.GalberiaApplication.getAppliation().getHMacSecretId() + this.param));
        } catch (Exception e) {
            if (!com.galberia.app.GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
        // If any step above throws, digest is still null here and the header is put with a null
        // value. Headers put before the failure stay in the map.
        headers.put("x-pch-digest", digest);
        return headers;
    }

    @Override
    protected void deliverResponse(T response) {
        Response.Listener<T> listener = this.listener;
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Gson maps the decoded body into responseType. Malformed JSON or a decoding failure
            // is caught below and becomes a ParseError.
            return Response.success(this.gson.fromJson(new String(response.data, HttpHeaderParser.parseCharset(response.headers)), this.responseType), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            if (!com.galberia.app.GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public void deliverError(VolleyError volleyError) {
        super.deliverError(volleyError);
    }
}
