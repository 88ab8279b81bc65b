/*
 * Fetches the details of one check-in transaction with a signed GET and parses the reply into a
 * TransactionDetail, regardless of T. The path comes from a string resource formatted with the
 * transaction id and prefixed with the base API URL. getHeaders formats the same resource again
 * and passes it to getEndPoint to compute the digest. The context and id are kept only for that
 * header step.
 */
package com.galberia.request;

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
import com.galberia.R;
import com.galberia.app.GalberiaApplication;
import com.galberia.api.ApiConfig;
import com.galberia.models.TransactionDetail;
import com.galberia.auth.AppHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TransactionDetailRequest<T> extends Request<T> {
    private final String authHeader = "Authorization";
    private Context context;
    private String transactionId;
    private String hash;
    private Listener<T> listener;

    public TransactionDetailRequest(Context context, String transactionId, Listener<T> listener, ErrorListener listenerErrorListener, String hash) {
        // For an id of 77, the resource is formatted with 77 and appended to
        // ApiConfig.getBaseApiUrl(), and then the client and hash parameters are added.
        super(Method.GET, buildSignedUrl(ApiConfig.getBaseApiUrl() + context.getString(R.string.API_User_Checkins_Transaction, transactionId), hash), listenerErrorListener);
        this.listener = listener;
        this.hash = hash;

        setRetryPolicy(new DefaultRetryPolicy(
                context.getResources().getInteger(R.integer.api_timeout),
                context.getResources().getInteger(R.integer.api_max_retries),
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // These are set after the super call but before the request can run, so getHeaders, which
        // Volley calls when it performs the request, sees them.
        this.context = context;
        this.transactionId = transactionId;
    }

    public static String buildSignedUrl(String url, String hash) {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("client", GalberiaApplication.getAppliation().getHMacClientId()));
        nvps.add(new BasicNameValuePair("hash", hash));
        return AppHelper.appendQueryParams(url, nvps);
    }

    /**
     * Signing URL with only hash. and access token in header
     */
    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = AppHelper.addDefaultHeaders(null);
        String digest = null;
        try {
            GalberiaApplication app = GalberiaApplication.getAppliation();
            // A null or blank token is left out of the headers.
            if (null != app.getAuthToken() && app.getAuthToken().trim().length() != 0) {
                headers.put(authHeader, app.getAuthToken());
            }
            // The body string is empty for a GET. The digest covers the formatted path as resolved
            // by getEndPoint, with the client and hash parameters added.
            digest = AppHelper.computeHmacSha256(
                    buildSignedUrl(GalberiaApplication.getAppliation()
                            .getEndPoint(context.getString(R.string.API_User_Checkins_Transaction, transactionId)), hash), "");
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
            String str = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            Gson gson = new Gson();
            // The reply is always parsed as TransactionDetail, so T must accept that type, since
            // it is returned through an unchecked cast.
            TransactionDetail details = gson.fromJson(str, TransactionDetail.class);
            return Response
                    .success((T) details,
                            HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
            // Decoding or JSON failures reach the error listener as a ParseError.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T r) {
        if (null != listener) {
            listener.onResponse(r);
        }
    }
}
