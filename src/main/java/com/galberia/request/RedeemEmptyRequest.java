/*
 * Defines a signed redemption request whose digest covers the signed redemptions-create path and
 * an empty string instead of a body. Gson parses the reply into responseType, and the result is
 * passed to the listener when one is set. Authorization comes from the authToken field rather than
 * from the application's stored token.
 */
package com.galberia.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.galberia.R;
import com.galberia.app.GalberiaApplication;
import com.galberia.auth.AppHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RedeemEmptyRequest<T> extends Request<T> {
    private String hash;
    private Gson gson;
    private Priority priority;
    private Type responseType;
    private String authToken;
    private Listener<T> listener;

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
    public Map<String, String> getHeaders() {
        Map<String, String> headers = AppHelper.addDefaultHeaders(null);

        String digest = null;
        try {
            // Uses this object's own authToken field, not the application-wide token.
            headers.put("Authorization", authToken);
            digest = AppHelper.computeHmacSha256(buildSignedUrl(GalberiaApplication.getAppliation()
                    .getEndPoint(R.string.API_Redemptions_create), hash), "");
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
        // Returns the priority field as is; Volley uses it to order waiting requests.
        return priority;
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
            // Gson picks the class of the result from responseType.
            T genericReward = gson.fromJson(json, responseType);
            return Response.success(genericReward, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
            return Response.error(new ParseError(e));
        }
    }

    /**
     * Passes null for both the URL and the error listener to Volley's two-argument Request
     * constructor.
     */
    protected RedeemEmptyRequest() {
        super(null, null);
    }
}
