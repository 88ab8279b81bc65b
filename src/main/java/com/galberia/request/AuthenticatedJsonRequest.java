/*
 * Sends a JSON body by POST to the payment API endpoint and hands the parsed JSON object to the
 * caller's listener. Each send authenticates with HTTP Basic, built from the API key of the
 * application's current card's payment credential. Responses are decoded with the charset named in
 * the response headers and parsed into a JSONObject. Any failure becomes a ParseError for the
 * error listener. Timeout and retry count come from app resources.
 */
package com.galberia.request;

import android.util.Base64;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AuthenticatedJsonRequest extends JsonObjectRequest {
    private final Gson gson;
    private Response.Listener<JSONObject> listener;
    private Type responseType;
    private final String authHeaderName = "Authorization";

    public AuthenticatedJsonRequest(JSONObject requestBody, Type type, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Method.POST, com.galberia.util.EndpointUrls.getInstance().getPaymentApiEndPoint(), requestBody, listener, errorListener);
        this.listener = null;
        this.listener = listener;
        this.gson = new Gson();
        this.responseType = type;
        // Volley grows the timeout by the multiplier on each retry, so with 1.0f a timeout T
        // becomes 2T, then 4T.
        setRetryPolicy(new DefaultRetryPolicy(com.galberia.app.GalberiaApplication.getAppliation().getResources().getInteger(com.galberia.R.integer.api_timeout), com.galberia.app.GalberiaApplication.getAppliation().getResources().getInteger(com.galberia.R.integer.api_max_retries), 1.0f));
    }

    @Override
    public Map<String, String> getHeaders() {
        // The key is looked up each time headers are built, so a change of current card affects
        // later sends.
        String authHeader = encodeBasicAuth(com.galberia.app.GalberiaApplication.getAppliation().getCurrentCard().getPaymentCredential().getApiKey());
        Map<String, String> headers = new HashMap<>();
        if (authHeader != null && authHeader.trim().length() != 0) {
            headers.put("Authorization", authHeader);
        }
        return headers;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            return Response.success(new JSONObject(body), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            if (!com.galberia.app.GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
            // Any failure ends here as a ParseError delivered to the error listener, for example a
            // charset that cannot be mapped or a body that is not a JSON object.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public void deliverError(VolleyError volleyError) {
        super.deliverError(volleyError);
    }

    public String encodeBasicAuth(String str) {
        StringBuilder sb = new StringBuilder();
        sb.append("Basic ");
        // URL_SAFE writes '-' and '_' in place of '+' and '/'. NO_WRAP keeps the value on one line
        // for the header. getBytes() uses the platform charset, which is UTF-8 on Android.
        sb.append(Base64.encodeToString(str.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP));
        return sb.toString();
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        handleResponse(response);
    }

    protected void handleResponse(JSONObject response) {
        // A null response is dropped without calling either listener.
        if (response != null) {
            listener.onResponse(response);
        }
    }
}
