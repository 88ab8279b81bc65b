/*
 * Logs the user out with a DELETE to the base API URL plus the logout path. It is signed like the
 * other request types here: client id and hash go in as query parameters, an MD5 of secret id plus
 * hash goes in x-pch-hash, and an HMAC-SHA256 of the signed URL over an empty body goes in
 * x-pch-digest. The auth token is passed in by the caller rather than read from the application.
 */
package com.galberia.request;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LogoutRequest extends StringRequest {

    private Priority priority = Priority.NORMAL;
    private String hashInput;
    private String authToken = null;
    private final String authHeaderName = "Authorization";

    public LogoutRequest(Context context, String authToken, Response.Listener<String> listener, Response.ErrorListener errorListener, String hashInput) {
        super(Method.DELETE, buildSignedUrl(com.galberia.api.ApiConfig.getBaseApiUrl() + context.getString(com.galberia.R.string.API_User_Logout), hashInput), listener, errorListener);
        this.authToken = authToken;
        this.hashInput = hashInput;
        // Up to 3 retries with multiplier 2.0 triple the timeout each time, giving T, 3T, 9T, 27T.
        setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(com.galberia.R.integer.api_timeout), 3, 2.0f));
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
            headers.put("Authorization", this.authToken);
            // This URL is built from getEndPoint, while the constructor used ApiConfig's base URL
            // with context.getString, so the two strings come from different sources.
            digest = com.galberia.auth.AppHelper.computeHmacSha256(buildSignedUrl(com.galberia.app.GalberiaApplication.getAppliation().getEndPoint(com.galberia.R.string.API_User_Logout), this.hashInput), "");
            headers.put("x-pch-hash", com.galberia.auth.AppHelper.md5(com.galberia.app.GalberiaApplication.getAppliation().getHMacSecretId() + this.hashInput));
        } catch (Exception e) {
            if (!com.galberia.app.GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
        // A failure above leaves digest null, and it is still written.
        headers.put("x-pch-digest", digest);
        return headers;
    }
}
