/*
 * Sends the type, number and CVV of a gift card the user already holds as a form body to the
 * add-existing-card endpoint. The client and hash go in the query string, and the headers are
 * signed by GenericPostRequest's helpers. Volley calls getParams to build the body, getHeaders to
 * sign it and getPriority to order it in its queue. Gson turns the JSON answer into T off the main
 * thread, and the result is then handed to the listener.
 */
package com.galberia.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;
import com.galberia.R;
import com.galberia.api.ApiConfig;
import com.galberia.app.GalberiaApplication;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * POST that adds a gift card the user already holds, by type, number and CVV. The response is
 * parsed into responseType, which must match T.
 */
public class AddExistingCardRequest<T> extends Request<T> {

    private final Listener<T> listener;
    private final Type responseType;
    private final Map<String, String> params = new HashMap<>();
    private final Priority priority;
    private final String hash;

    public AddExistingCardRequest(Context context, Type responseType, String type, String cardNumber, String cvv,
                                  Listener<T> listener, ErrorListener errorListener, Priority priority, String hash) {
        super(Method.POST, GenericPostRequest.buildSignedUrl(ApiConfig.getBaseApiUrl() + ApiConfig.apiAddExistingCard, hash),
                errorListener);
        this.responseType = responseType;
        this.listener = listener;
        this.priority = priority;
        this.hash = hash;
        params.put("type", type);
        params.put("card_number", cardNumber);
        params.put("cvv", cvv);
        // With a backoff multiplier of 1.0, Volley grows the timeout by its own size on each
        // retry, so a 5000 ms timeout becomes 10000 and then 20000.
        setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout),
                context.getResources().getInteger(R.integer.api_max_retries), 1.0F));
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // getBody encodes the same params map that getParams returns, so the digest covers exactly
        // the bytes that are sent.
        return GenericPostRequest.signedHeaders(GalberiaApplication.getAppliation().getEndPoint(ApiConfig.apiAddExistingCard), hash, getBody());
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // parseCharset takes the charset from the Content-Type header and falls back to
            // Volley's default when the header names none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            T data = new Gson().fromJson(json, responseType);
            return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
