/*
 * Performs a signed GET against the network invite endpoint and returns the reply as text through
 * StringRequest's inherited parsing and delivery. The endpoint is built from the base API URL plus
 * a string resource. getHeaders adds the stored auth token, an HMAC digest over the signed
 * endpoint with an empty body, and an MD5 hash header.
 */
package com.galberia.request;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.StringRequest;
import com.galberia.R;
import com.galberia.api.ApiConfig;
import com.galberia.app.GalberiaApplication;
import com.galberia.auth.AppHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class InviteFriendsRequest<T> extends StringRequest {
    

	private String hashSource;

	public InviteFriendsRequest(Context context, String url, Listener<String> listener,
                       ErrorListener errorListener, String hashSource) {
        // The target URL comes from resources through buildInviteUrl and is signed before super
        // runs.
        super(Method.GET, signUrl(buildInviteUrl(context), hashSource), listener, errorListener);
        this.hashSource = hashSource;
        // Timeout in milliseconds and retry count come from integer resources.
        this.setRetryPolicy(new DefaultRetryPolicy(
        		context.getResources().getInteger(R.integer.api_timeout),
        		context.getResources().getInteger(R.integer.api_max_retries),
        		DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        );
    }
	
	/**
	 * Adds client and hash query parameters; the same helper signs the endpoint that getHeaders
	 * digests.
	 */
	public static String signUrl(String url, String hashSource) {
		List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
		queryParams.add(new BasicNameValuePair("client", GalberiaApplication.getAppliation().getHMacClientId()));
		queryParams.add(new BasicNameValuePair("hash", hashSource));
		return AppHelper.appendQueryParams(url, queryParams);
	}
	
	private static String buildInviteUrl(Context context) {
		// Plain concatenation, so the resource string must carry its own leading separator if the
		// base URL lacks a trailing one.
		String dashboardUrl = ApiConfig.getBaseApiUrl()+context.getString(R.string.API_Invite_FB_Friends_On_Network);

		return dashboardUrl;
	}
	
	@Override
	public Map<String, String> getHeaders() {
		Map<String, String> headers = AppHelper.addDefaultHeaders(null);
		String digest = null;
		try {
			// Put even when the stored token is null.
			headers.put("Authorization", GalberiaApplication.getAppliation().getAuthToken());
			String queryParams = signUrl(GalberiaApplication.getAppliation().getEndPoint(R.string.API_Invite_FB_Friends_On_Network), hashSource);
			// Empty body, since this is a GET.
			digest = AppHelper.computeHmacSha256(queryParams, "");
			
			headers.put("x-pch-hash", AppHelper.md5(GalberiaApplication.getAppliation().getHMacSecretId()+hashSource));
		} catch (Exception exc) {
			if(!GalberiaApplication.getAppliation().isRelease())
				exc.printStackTrace();
		}
        // Always present, with a null value if signing or hashing threw above.
        headers.put("x-pch-digest", digest );
        return headers;
	}

}
