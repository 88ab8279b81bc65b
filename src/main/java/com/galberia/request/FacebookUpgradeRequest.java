/*
 * Sends a PUT to the user sign-up URL carrying Facebook credentials as form fields, signed like
 * the other requests in this package. The constructor stores the credentials and builds the URL
 * with a client id and hash query. getHeaders signs the API_User_SignUp path together with the
 * form body that getParams produces, and adds the hash header. parseNetworkResponse turns the JSON
 * reply into a User and saves it as a Facebook-upgraded login before delivery. deliverResponse
 * then marks the server as updated and hands the result to the base class.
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
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.galberia.app.GalberiaApplication;
import com.galberia.util.DeviceResourceStore;
import com.galberia.util.EndpointUrls;
import com.galberia.models.User;
import com.galberia.auth.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FacebookUpgradeRequest<T> extends BaseRequest<T>
{
    private String authToken = null;
    private String androidToken = null;
    private String secondaryEmail = null;
    private String accessToken = null;
    private String fbUid = null;
    /**
     * Nothing assigns this, so getPriority always returns LOW and Volley's queue takes this
     * request after waiting requests of higher priority.
     */
    private Priority priority = Priority.LOW;
    /**
     * The same hash goes into the sent query, the signed path and the x-pch-hash header, so
     * getHeaders must rebuild the query with this exact value.
     */
    private String hash;

    public FacebookUpgradeRequest(Context context, String authToken, String androidToken,
            String secondaryEmail, String accessToken, String fbUid,
            Listener<T> listener,
            ErrorListener errorListener,
            String hash)
    {
        super(Method.PUT, buildUrl(EndpointUrls.getInstance()
                .getUserSignUpUrl(), hash), errorListener);
        this.authToken = authToken;
        this.androidToken = androidToken;
        this.secondaryEmail = secondaryEmail;
        this.accessToken = accessToken;
        this.fbUid = fbUid;
        this.hash = hash;
        this.listener = listener;
        // Timeout and retry count come from integer resources. With a backoff multiplier of 1,
        // Volley doubles the timeout on each retry, e.g. 10000 ms, then 20000 ms.
        setRetryPolicy(new DefaultRetryPolicy(context.getResources()
                .getInteger(R.integer.api_timeout),
                context.getResources().getInteger(
                        R.integer.api_max_retries), 1f));
    }

    /**
     * The query holds client then hash. getHeaders calls this with a different base, so the sent
     * URL and the signed path differ only in their base.
     */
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
        // Only non-null values become form fields, so a null fbUid sends no fb_uid key. The auth
        // token is sent as a header instead.
        Map<String, String> params = new HashMap<String, String>();
        if (accessToken != null)
            params.put("access_token", accessToken);
        if (fbUid != null)
            params.put("fb_uid", fbUid);
        if (secondaryEmail != null)
            params.put("secondary_email", secondaryEmail);
        if (androidToken != null)
            params.put("android_token", androidToken);

        return params;
    }

    @Override
    public Map<String, String> getHeaders()
    {

        // If any step in the try throws, this stays null and is still put under x-pch-digest at
        // the end.
        String hmac_digest = null;
        Map<String, String> headers = AppHelper.addDefaultHeaders(null);
        try
        {
            headers.put("Authorization", authToken);
            // The signed path uses the API_User_SignUp endpoint with the same client and hash
            // query, not the full sign-up URL the request is sent to.
            String path = buildUrl(GalberiaApplication.getAppliation()
                    .getEndPoint(R.string.API_User_SignUp), hash);

            // Volley's getBody URL-encodes the map from getParams, so the digest covers the same
            // bytes that are sent as the body.
            String messageBody = new String(getBody(), "UTF-8");
            hmac_digest = AppHelper.computeHmacSha256(path, messageBody);

            // The hash header is an MD5 of the secret id with the hash appended, and it does not
            // depend on the body.
            String hmacSecretId = GalberiaApplication.getAppliation().getHMacSecretId() + hash;
            headers.put("x-pch-hash", AppHelper.md5(hmacSecretId));
        }
        catch (Exception e)
        {
            // Stack traces print only in non-release builds. Otherwise the exception is dropped
            // and the headers are returned without the missing values.
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }

        headers.put("x-pch-digest", hmac_digest);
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
            // Gson returns null for an empty body. In that case the save below is skipped and null
            // is still delivered as a success.
            User okUser = new Gson().fromJson(jsonString, User.class);

            if (okUser != null)
            {
                // This runs on Volley's worker thread, before delivery, and stores the fbUid and
                // access token given to the constructor alongside the user.
                User
                        .saveUser(okUser, User.LoginType.FB_UPGRADED, fbUid, accessToken);
            }

            return Response.success((T) okUser, HttpHeaderParser.parseCacheHeaders(response));
        }
        catch (Exception e)
        {
            // Any exception, including one thrown by saveUser, reaches the error listener as a
            // ParseError.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response)
    {

        // The flag is set before the base class delivers the response, so code reacting to the
        // response already sees it set.
        DeviceResourceStore.getInstance().saveBoolean(true,
                "IS_SERVER_UPDATED");

        super.deliverResponse(response);
    }

    @Override
    public Priority getPriority()
    {
        return priority;
    }

}
