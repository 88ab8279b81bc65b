/*
 * Signs the user in by POSTing form params to the sign-in URL. On success it stores the returned
 * user, registers the push token and starts beacon tracking, then hands the User to the listener
 * as T. getParams adds fixed fields and records the push token the caller put under
 * user[gcm_token], which parseNetworkResponse later registers. The x-pch-digest HMAC covers the
 * signed URL and the UTF-8 request body, and the header map is passed through the API guard
 * helper. Guard data in the reply is read on both success and error.
 */
package com.galberia.request;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.galberia.models.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SignInRequest<T> extends BaseRequest<T> {
    /**
     * Only set inside getParams, so it stays null until that runs or when the caller gave no
     * params.
     */
    protected String gcmToken = null;
    private String hashInput;

    public SignInRequest(Context context, Map<String, String> params, Response.Listener<T> listener, Response.ErrorListener errorListener, String hashInput) {
        super(Method.POST, buildSignedUrl(com.galberia.util.EndpointUrls.getInstance().getUserSignInUrl(), hashInput), errorListener);
        this.context = context;
        this.params = params;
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
    protected Map<String, String> getParams() {
        // A null params map gets a fresh one, so only a caller-given map can supply the push
        // token.
        if (this.params == null) {
            this.params = new HashMap<>();
        } else {
            this.gcmToken = this.params.get("user[gcm_token]");
        }
        // put overwrites, so repeated calls yield the same entries.
        this.params.put("user[exclude_root]", "1");
        if (com.galberia.app.GalberiaApplication.getAppliation().getResources().getBoolean(com.galberia.R.bool.doShowBadges)) {
            this.params.put("user[gcm_token_readability]", "1");
        }
        return this.params;
    }

    @Override
    public Map<String, String> getHeaders() {
        String digest = null;
        Map<String, String> headers = com.galberia.auth.AppHelper.addDefaultHeaders(null);
        try {
            // The body bytes are read as UTF-8 and hashed together with the URL, so the digest
            // depends on the request content as well as the path.
            digest = com.galberia.auth.AppHelper.computeHmacSha256(buildSignedUrl(com.galberia.app.GalberiaApplication.getAppliation().getEndPoint(com.galberia.R.string.API_User_SignIn), this.hashInput), new String(getBody(), "UTF-8"));
            headers.put("x-pch-hash", com.galberia.auth.AppHelper.md5(com.galberia.app.GalberiaApplication.getAppliation().getHMacSecretId() + this.hashInput));
        } catch (Exception e) {
            if (!com.galberia.app.GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
        headers.put("x-pch-digest", digest);
        // The guard helper receives the signed sign-in URL, the headers built above and the
        // application's API guard, and its result is what Volley sends.
        return com.galberia.auth.ApiGuardHelper.applyGuardHeaders(buildSignedUrl(com.galberia.util.EndpointUrls.getInstance().getUserSignInUrl(), this.hashInput), headers, com.galberia.app.GalberiaApplication.getAppliation().getApiGuard());
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // If saveUser throws, token registration, beacon tracking and guard parsing are all
            // skipped and a ParseError is returned.
            User user = saveUser(new String(response.data, HttpHeaderParser.parseCharset(response.headers)), User.LoginType.GALBERIA);
            registerGcmToken(this.gcmToken, user);
            trackBeacons();
            com.galberia.auth.ApiGuardHelper.parseGuardResponse(response, com.galberia.app.GalberiaApplication.getAppliation().getApiGuard());
            return Response.success((T) user, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public void deliverError(VolleyError volleyError) {
        if (volleyError != null) {
            // networkResponse can be null, for example on a timeout, and is passed on as is.
            com.galberia.auth.ApiGuardHelper.parseGuardResponse(volleyError.networkResponse, com.galberia.app.GalberiaApplication.getAppliation().getApiGuard());
        }
        super.deliverError(volleyError);
    }
}
