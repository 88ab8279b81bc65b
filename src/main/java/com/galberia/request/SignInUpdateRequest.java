/*
 * Refreshes the signed-in user's data with a GET to the sign-in update URL and stores the result
 * through saveUser under the login type given at construction. The saved User is returned as T.
 * Requests carry the application's current auth token plus the shared signing headers: an MD5
 * x-pch-hash of secret id plus hash input, and an HMAC-SHA256 x-pch-digest of the signed endpoint
 * URL over an empty body.
 */
package com.galberia.request;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.galberia.models.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SignInUpdateRequest<T> extends BaseRequest<T> {

    /**
     * Passed unchanged to saveUser for every response.
     */
    User.LoginType loginType;
    private String hashInput;

    public SignInUpdateRequest(Context context, Response.Listener<T> listener, Response.ErrorListener errorListener, User.LoginType loginType, String hashInput) {
        super(Method.GET, buildSignedUrl(com.galberia.util.EndpointUrls.getInstance().getUserSignInUpdateUrl(), hashInput), errorListener);
        this.loginType = loginType;
        this.context = context;
        this.listener = listener;
        this.hashInput = hashInput;
        setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(com.galberia.R.integer.api_timeout), context.getResources().getInteger(com.galberia.R.integer.api_max_retries), 1.0f));
    }

    // Appends the HMAC client id and the given hash as query parameters.
    public static String buildSignedUrl(String url, String hash) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("client", com.galberia.app.GalberiaApplication.getAppliation().getHMacClientId()));
        params.add(new BasicNameValuePair("hash", hash));
        return com.galberia.auth.AppHelper.appendQueryParams(url, params);
    }

    @Override
    public Map<String, String> getHeaders() {
        String digest = null;
        Map<String, String> headers = com.galberia.auth.AppHelper.addDefaultHeaders(null);
        try {
            // The token is read when headers are built, not at construction.
            headers.put("Authorization", com.galberia.app.GalberiaApplication.getAppliation().getAuthToken());
            digest = com.galberia.auth.AppHelper.computeHmacSha256(buildSignedUrl(com.galberia.app.GalberiaApplication.getAppliation().getEndPoint(com.galberia.R.string.API_User_SignIn_Update), this.hashInput), "");
            headers.put("x-pch-hash", com.galberia.auth.AppHelper.md5(com.galberia.app.GalberiaApplication.getAppliation().getHMacSecretId() + this.hashInput));
        } catch (Exception e) {
            if (!com.galberia.app.GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
        // If the digest or MD5 step throws, digest is null and is still written. Authorization
        // stays, since it was put first.
        headers.put("x-pch-digest", digest);
        return headers;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // The user payload may carry credentials, so it is only logged outside release builds.
            if (!com.galberia.app.GalberiaApplication.getAppliation().isRelease()) {
                Log.e("Services call Json Data", body + "");
            }
            // The cast to T is unchecked, so a listener expecting another type fails when the
            // response is delivered, not here.
            return Response.success((T) saveUser(body, this.loginType), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // Decoding or saveUser failures become a ParseError, and unlike the other request
            // types here nothing is printed.
            return Response.error(new ParseError(e));
        }
    }
}
