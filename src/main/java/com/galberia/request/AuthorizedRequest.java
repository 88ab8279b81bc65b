/*
 * Issues a signed GET for a referral-friends list under a user check-in path and hands back the
 * raw response text. The constructor turns the path into a URL and appends client and hash query
 * parameters. getHeaders rebuilds the same endpoint from ApiConfig pieces, signs it again, and
 * derives an HMAC digest from it with an empty body. It also adds the auth token and an MD5 hash
 * header. Retry timing comes from integer resources.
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
import com.android.volley.toolbox.StringRequest;
import com.galberia.R;
import com.galberia.api.ApiConfig;
import com.galberia.app.GalberiaApplication;
import com.galberia.auth.AppHelper;
import com.galberia.util.EndpointUrls;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AuthorizedRequest extends StringRequest {
	private Listener<String> listener;
	/**
	 * Read by getPriority to order this request in the Volley queue; the constructor replaces this
	 * default with its argument.
	 */
	private Priority priority = Priority.HIGH;
	private String hashSource;

	/**
	 * Path segment placed between the check-in and referral-friends parts of the endpoint; kept so
	 * getHeaders can rebuild the signed URL for the digest.
	 */
	private final String path;

	private final String authHeaderName = "Authorization";

	public AuthorizedRequest(Context context, boolean useDashboardUrl, String path,
			Type type, Listener<String> listener,
			ErrorListener errorListener, Priority priority, String hashSource) {
		// The URL must be final before super runs, so resolving and signing happen in static
		// helpers that do not touch instance fields.
		super(Method.GET, signUrl(resolveUrl(path), hashSource), listener,
				errorListener);

		this.priority = priority;

		this.listener = listener;
		this.path = path;

		this.priority = priority;

		this.hashSource = hashSource;

		// The first resource value is the initial socket timeout in milliseconds and the second is
		// the retry count; backoff uses Volley's default multiplier.
		this.setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(
				R.integer.api_timeout), context.getResources().getInteger(
				R.integer.api_max_retries), DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	private static String resolveUrl(String path) {
		
		String url = EndpointUrls.getInstance().getCheckinReferralFriendsUrl(path);

		return url;
	}
	
	/**
	 * Result is url with a client parameter holding the application's HMAC client id and a hash
	 * parameter holding hashSource. getHeaders computes the digest over this same signed form.
	 */
	public static String signUrl(String url, String hashSource) {
		List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
		queryParams.add(new BasicNameValuePair("client",
				GalberiaApplication.getAppliation().getHMacClientId()));
		queryParams.add(new BasicNameValuePair("hash", hashSource));
		return AppHelper.appendQueryParams(url, queryParams);
	}

	@Override
	public Map<String, String> getHeaders() {
		Map<String, String> headers = AppHelper.addDefaultHeaders(null);
		String digest = null;
		try {
			String authToken = GalberiaApplication.getAppliation().getAuthToken();
			// A null, empty or whitespace-only token such as "  " leaves the Authorization header
			// out entirely.
			if (authToken != null && authToken.trim().length() != 0) {
				headers.put(authHeaderName, authToken);
			}
			// The endpoint is assembled as check-in prefix, "/", path, then the referral-friends
			// suffix. For example, path "42" sits between the two constants as "/42".
			String api = ApiConfig.apiUserCheckins + "/" + path
							+ ApiConfig.apiReferralFriends;

			String queryParams = signUrl(GalberiaApplication.getAppliation()
					.getEndPoint(api),
							hashSource);
			// A GET carries no body, so the digest covers only the signed URL with an empty body
			// string.
			digest = AppHelper.computeHmacSha256(queryParams, "");

			headers.put("x-pch-hash", AppHelper.md5(GalberiaApplication
					.getAppliation().getHMacSecretId()
					+ hashSource));
		} catch (Exception exc) {
			if (!GalberiaApplication.getAppliation().isRelease())
				exc.printStackTrace();
		}
		// Put outside the try so the header is always present; if any step above threw, its value
		// is null.
		headers.put("x-pch-digest", digest);
		return headers;
	}

	@Override
	public Priority getPriority() {
		return priority;
	}

	@Override
	protected void deliverResponse(String response) {
		if (listener != null)
			listener.onResponse(response);
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		try {
			// The charset comes from the Content-Type header. parseCacheHeaders lets Volley cache
			// the reply, and any failure reaches the error listener as a ParseError.
			String json = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			return Response.success(json,
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}
}
