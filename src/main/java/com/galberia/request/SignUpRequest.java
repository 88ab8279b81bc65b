/*
 * The constructor takes the caller's form map and keeps its GCM token and card number for later.
 * getParams adds fixed fields to that same map before Volley encodes it. getHeaders signs the
 * API_User_SignUp path with the encoded body, adds the hash header, and then passes all headers
 * through ApiGuardHelper with the sign-up URL. On success, parseNetworkResponse saves the user,
 * may set a migration flag, registers the GCM token, calls trackBeacons and hands the response to
 * ApiGuardHelper. deliverError hands failed responses to ApiGuardHelper as well.
 */
package com.galberia.request;

import com.galberia.R;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.galberia.app.GalberiaApplication;
import com.galberia.util.EndpointUrls;
import com.galberia.util.PreferenceStore;
import com.galberia.models.User;
import com.galberia.auth.ApiGuardHelper;
import com.galberia.auth.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Volley request that posts the sign-up form to the sign-up URL, with the client id and the
 * caller's hash in its query string. The form is signed with an HMAC digest, and guard headers are
 * added on top.
 */
public class SignUpRequest<T> extends BaseRequest<T>
{
    /**
     * Read from the "user[gcm_token]" form key at construction, then passed to registerGcmToken
     * after the user is saved.
     */
    protected String gcmToken = null;
    /**
     * A non-blank value sets FLAG_MIGRATION_DONE to 1 once the reply has been parsed and saved.
     */
    protected String cardNumber = null;
    /**
     * The caller's hash. It is used for the sent query, the signed path, the x-pch-hash header and
     * the URL given to the guard.
     */
    private String authKey;

    public SignUpRequest(Context mContext, Map<String, String> params,
            Listener<T> listener, ErrorListener errorListener, String hash)
            {
        super(Method.POST, buildUrl(EndpointUrls.getInstance()
                .getUserSignUpUrl(), hash), errorListener);
        this.context = mContext;
        this.params = params;
        // A null map is allowed. Both tokens then stay null, and getParams creates an empty map.
        if (params != null) {
            gcmToken = params.get("user[gcm_token]");
            cardNumber = params.get("user[card_number]");
        }
        this.listener = listener;
        this.authKey = hash;
        setRetryPolicy(new DefaultRetryPolicy(mContext.getResources()
                .getInteger(R.integer.api_timeout),
                mContext.getResources().getInteger(R.integer.api_max_retries), 1f));
    }

    public static String buildUrl(String baseUrl, String hash)
    {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("client", GalberiaApplication.getAppliation()
                .getHMacClientId()));
        params.add(new BasicNameValuePair("hash", hash));
        return AppHelper.appendQueryParams(baseUrl, params);
    }

    @Override
    protected Map<String, String> getParams()
    {
        // The fixed fields are put into the map the caller passed in, so the caller sees them
        // added. Repeated calls put the same values again and leave the map unchanged.
        if (params == null)
        {
            params = new HashMap<String, String>();
        }
        // user[exclude_root] is always sent as 1. user[gcm_token_readability] is added only when
        // the doShowBadges resource is true.
        params.put("user[exclude_root]", "1");
        if (GalberiaApplication.getAppliation().getResources()
                .getBoolean(R.bool.doShowBadges))
        {
            params.put("user[gcm_token_readability]", "1");
        }

        return params;
    }

    @Override
    public Map<String, String> getHeaders()
    {

        String hmac_digest = null;
        Map<String, String> headers = AppHelper.addDefaultHeaders(null);
        try
        {
            // The signed path comes from the API_User_SignUp endpoint with the same client and
            // hash query, while the request itself is built on the sign-up URL.
            String path = buildUrl(GalberiaApplication.getAppliation()
                    .getEndPoint(R.string.API_User_SignUp), authKey);

            // getBody encodes getParams, so the digest also covers the fixed fields added there.
            String messageBody = new String(getBody(), "UTF-8");
            hmac_digest = AppHelper.computeHmacSha256(path, messageBody);

            String hmacSecretId = GalberiaApplication.getAppliation().getHMacSecretId() + authKey;
            headers.put("x-pch-hash", AppHelper.md5(hmacSecretId));

        }
        catch (Exception e)
        {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
        headers.put("x-pch-digest", hmac_digest);
        // The guard receives the sign-up URL as sent, not the signed path. Its returned map
        // replaces the headers built so far.
        headers = ApiGuardHelper.applyGuardHeaders(buildUrl(EndpointUrls.getInstance()
                .getUserSignUpUrl(), authKey),headers,GalberiaApplication.getAppliation().getApiGuard());
        return headers;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response)
    {
        try
        {
            String jsonString = new String(
                    response.data,
                    HttpHeaderParser
                            .parseCharset(response.headers));
            User okUser = saveUser(jsonString, User.LoginType.GALBERIA);

            // A null or blank card number leaves the migration flag untouched.
            if(cardNumber != null && cardNumber.trim().length() != 0){
                PreferenceStore.getInstance(context).putInt("FLAG_MIGRATION_DONE", 1);
            }

            registerGcmToken(gcmToken, okUser);
            trackBeacons();
            // This is reached only if every earlier step succeeded. Otherwise a ParseError is
            // returned, which carries no network response, so deliverError then passes null to
            // parseGuardResponse.
            ApiGuardHelper.parseGuardResponse(response,GalberiaApplication.getAppliation().getApiGuard());
            return Response.success((T) okUser, HttpHeaderParser.parseCacheHeaders(response));
        }
        catch (Exception e)
        {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        // Only the error itself is checked. Its networkResponse can be null, for example on a
        // timeout, and is passed on as it is.
        if (error!=null){
            ApiGuardHelper.parseGuardResponse(error.networkResponse,GalberiaApplication.getAppliation().getApiGuard());
        }
        super.deliverError(error);
    }
}
