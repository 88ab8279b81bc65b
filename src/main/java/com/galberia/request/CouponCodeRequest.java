/*
 * Submits a coupon code as a signed POST and passes the raw response text to the listener. The
 * code goes in the form body through getParams, while the client id and hash go in the query
 * string. getHeaders signs the endpoint URL together with the encoded body, so the digest depends
 * on the code being sent.
 */
package com.galberia.request;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;
import com.galberia.R;
import com.galberia.app.GalberiaApplication;
import com.galberia.util.EndpointUrls;
import com.galberia.auth.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CouponCodeRequest<T> extends Request<T> {
    private final String codeParam = "code";
    private final String authHeader = "Authorization";
    private String code;
    private String hash;
    private Listener<T> listener = null;

    /**
     * T must be String or a supertype of it, since parseNetworkResponse returns the body text cast
     * to T.
     */
    public CouponCodeRequest(String code, Listener<T> listener, ErrorListener errorListener, String hash) {
        super(Method.POST, buildSignedUrl(EndpointUrls.getInstance().getCouponCodeUrl(), hash), errorListener);
        this.code = code;
        this.listener = listener;
        this.hash = hash;

        setRetryPolicy(new DefaultRetryPolicy(
                GalberiaApplication.getAppliation().getResources().getInteger(R.integer.api_timeout),
                GalberiaApplication.getAppliation().getResources().getInteger(R.integer.api_max_retries),
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    public static String buildSignedUrl(String url, String hash) {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("client", GalberiaApplication.getAppliation().getHMacClientId()));
        nvps.add(new BasicNameValuePair("hash", hash));
        return AppHelper.appendQueryParams(url, nvps);
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put(codeParam, code);
        return params;
    }

    /**
     * Signing URL with only hash. and access token in header
     */
    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = AppHelper.addDefaultHeaders(null);
        String digest = null;
        try {
            String authToken = GalberiaApplication.getAppliation().getAuthToken();
            if (null != authToken && authToken.trim().length() != 0) {
                headers.put(authHeader, authToken);
            }
            digest = AppHelper.computeHmacSha256(
                    buildSignedUrl(GalberiaApplication.getAppliation().getEndPoint(R.string.API_Coupon_Code), hash), new String(this.getBody(), "UTF-8"));
            headers.put("x-pch-hash", AppHelper.md5(GalberiaApplication.getAppliation().getHMacSecretId() + hash));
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
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            // No JSON parsing happens here; the listener receives the decoded text as it is.
            return Response
                    .success((T) jsonString,
                            HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // A decoding failure becomes a ParseError, and no stack trace is printed.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T r) {
        // A null result is not forwarded, so the listener only sees non-null text.
        if (null != r) {
            listener.onResponse(r);
        }
    }
}
