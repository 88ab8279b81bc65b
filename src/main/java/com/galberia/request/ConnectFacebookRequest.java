/*
 * Posts a Facebook link request, signed with the client id and hash query, and turns the reply
 * into a stored User through superclass helpers. The constructor pulls fb_uid and card_number out
 * of the caller's params. getParams adds fixed flags to that same map before Volley encodes it,
 * and getHeaders signs the encoded body. On a reply, parseNetworkResponse saves the user, sets a
 * migration flag when a card number was given, registers the stored GCM token and starts beacon
 * tracking, in that order.
 */
package com.galberia.request;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;
import com.galberia.R;
import com.galberia.app.GalberiaApplication;
import com.galberia.util.EndpointUrls;
import com.galberia.util.PreferenceStore;
import com.galberia.models.User;
import com.galberia.auth.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ConnectFacebookRequest<T> extends BaseRequest<T> {
    protected String cardNumber = null;
    private String hash;

    public ConnectFacebookRequest(Context context, Map<String, String> params, Listener<T> listener, ErrorListener errorListener, String hash) {
        super(Method.POST, buildSignedUrl(EndpointUrls.getInstance().getUserConnectWithFacebookUrl(), hash), errorListener);

        this.context =  context;
        this.params = params;
        // A null params map leaves loginId and cardNumber unset; getParams still creates a map
        // later.
        if (params != null) {
            this.loginId = params.get("fb_uid");
            this.cardNumber = params.get("card_number");
        }
        this.listener = listener;
        this.hash = hash;
        // Retry values are read through the application object's resources rather than the context
        // argument.
        setRetryPolicy(new DefaultRetryPolicy(GalberiaApplication.getAppliation().getResources().getInteger(R.integer.api_timeout), GalberiaApplication.getAppliation().getResources().getInteger(R.integer.api_max_retries), 1.0F));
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
    protected Map<String, String> getParams() {
        // Creates a map when none was given, and otherwise writes into the caller's map. Since put
        // overwrites the same keys, repeated calls from getBody give the same entries, so the body
        // Volley sends matches the body signed in getHeaders.
        if (params == null) {
            params = new HashMap<String, String>();
        }
        params.put("exclude_root", "1");
        // gcm_token_readability is sent only when the doShowBadges boolean resource is true.
        if (GalberiaApplication.getAppliation().getResources().getBoolean(R.bool.doShowBadges)) {
            params.put("gcm_token_readability", "1");
        }
        return params;
    }

    @Override
    public Map<String, String> getHeaders() {
        // No Authorization header is added here, only the default headers plus the two signature
        // headers.
        Map<String, String> headers = AppHelper.addDefaultHeaders(null);

        String digest = null;
        try {
            digest = AppHelper.computeHmacSha256(buildSignedUrl(GalberiaApplication.getAppliation()
                    .getEndPoint(R.string.API_User_ConnectWithFacebook), hash), new String(getBody(), "UTF-8"));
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
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            User customerInfo = saveUser(json, User.LoginType.FB);
            // A blank or whitespace-only card number does not count, so FLAG_MIGRATION_DONE is set
            // to 1 only for a non-blank card number.
            if (this.cardNumber != null && !this.cardNumber.trim().isEmpty()) {
                PreferenceStore.getInstance(this.context).putInt("FLAG_MIGRATION_DONE", Integer.valueOf(1));
            }
            registerGcmToken(PreferenceStore.getInstance(context).getString("GCM_TOKEN"), customerInfo);
            trackBeacons();
            return Response.success((T) customerInfo, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // Any failure, including one in the saving, registration or tracking steps above,
            // becomes a ParseError, and nothing is logged.
            return Response.error(new ParseError(e));
        }
    }
}
