/*
 * Fetches the user's account with a GET to the base API URL plus the API_User_Account resource,
 * with client and hash in the query. getHeaders reads the auth token from the application and
 * signs the path rebuilt on the API_User_Account endpoint with an empty body. The JSON reply is
 * parsed into the caller's Type and passed to the listener. There is no getPriority override, so
 * Volley's default NORMAL priority applies.
 */
package com.galberia.request;

import com.galberia.R;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.galberia.app.GalberiaApplication;
import com.galberia.api.ApiConfig;
import com.galberia.auth.AppHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserAccountRequest<T> extends Request<T> {

    private Listener<T> listener;
    /**
     * The Gson target type. The unchecked cast to T in parseNetworkResponse relies on it matching
     * the listener's type.
     */
    private Type type;
    private final String authHeader = "Authorization";
    private final Gson gson;
    private String hash;

    public UserAccountRequest(Context mContext, Type type, Listener<T> listener,
            ErrorListener errorListener, String hash) {

        // The sent URL joins the base API URL with the resource string, while the signed path
        // comes from getEndPoint for the same resource. Only the query is shared by construction.
        super(Method.GET, buildUrl(ApiConfig.getBaseApiUrl()
                + mContext.getString(R.string.API_User_Account), hash), errorListener);
        this.type = type;
        this.listener = listener;
        this.gson = new Gson();
        this.hash = hash;
        setRetryPolicy(new DefaultRetryPolicy(mContext.getResources()
                .getInteger(R.integer.api_timeout),
                mContext.getResources().getInteger(R.integer.api_max_retries), 1f));
    }

    /**
     * The query order is client, then hash, the same as the other requests in this package.
     */
    public static String buildUrl(String baseUrl,String hash)
    {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("client", GalberiaApplication.getAppliation()
                .getHMacClientId()));
        params.add(new BasicNameValuePair("hash", hash));
        return AppHelper.appendQueryParams(baseUrl, params);
    }


    @Override
    public Map<String, String> getHeaders() {
        String hmac_digest = null;
        Map<String, String> headers = AppHelper.addDefaultHeaders(null);
        try {

            // The token is read from the application when headers are built, so a token refreshed
            // after construction is still used.
            headers.put(authHeader, GalberiaApplication.getAppliation()
                    .getAuthToken());
            String path = buildUrl(GalberiaApplication.getAppliation().getEndPoint(
                    R.string.API_User_Account),hash);

            // The body is empty because a GET sends none.
            String messageBody = "";
            hmac_digest = AppHelper.computeHmacSha256(path, messageBody);

            String hmacSecretId = GalberiaApplication.getAppliation().getHMacSecretId() + hash;
            headers.put("x-pch-hash", AppHelper.md5(hmacSecretId));
        } catch (Exception ex) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                ex.printStackTrace();
            }
        }

        // If the try failed, the digest header is still put, with a null value.
        headers.put("x-pch-digest", hmac_digest);
        return headers;
    }

    @Override
    protected void deliverResponse(T response) {
        if (listener != null)
            listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

            // Gson returns null for an empty body, and that null is delivered as a success.
            return Response.success((T) gson.fromJson(jsonString, (Type) type),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception ex) {
            // Stack traces print only in non-release builds; the failure still reaches the error
            // listener.
            if (!GalberiaApplication.getAppliation().isRelease()) {
                ex.printStackTrace();
            }
            return Response.error(new ParseError(ex));
        }
    }

}
