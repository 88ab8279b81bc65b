/*
 * Loads gaming level data with a signed GET and decodes the JSON reply into the caller-given Type
 * using Gson. The URL is the base API URL plus a level-path resource, signed with client and hash
 * parameters. getHeaders adds the stored auth token, an HMAC digest over the signed endpoint with
 * an empty body, and an MD5 hash header. Priority is chosen by the caller, and retry settings come
 * from integer resources.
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
import com.galberia.api.ApiConfig;
import com.galberia.app.GalberiaApplication;
import com.galberia.auth.AppHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LevelRequest<T> extends Request<T> {
	private final Gson             gson;
	private Listener<T> listener;
	private Type                   type;
	/**
	 * NORMAL is only the field default; the constructor replaces it with its priority argument.
	 */
	private Priority priority = Priority.NORMAL;//setting the default priority to normal
	private String hashSource;

	public LevelRequest(Context context, boolean useDashboardUrl, Type type, Listener<T> listener, 
			ErrorListener errorListener, Priority priority, String hashSource) {
		// The listener is kept locally rather than passed to super, because deliverResponse calls
		// it.
		super(Method.GET, signUrl(buildLevelUrl(context), hashSource), errorListener);
		this.priority = priority;
		this.listener = listener;
		gson = new Gson();
		this.priority = priority;
		this.type = type;
		this.hashSource = hashSource;
		// Timeout in milliseconds and retry count come from integer resources, with Volley's
		// default backoff multiplier.
		this.setRetryPolicy(new DefaultRetryPolicy(
				context.getResources().getInteger(R.integer.api_timeout),
				context.getResources().getInteger(R.integer.api_max_retries),
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
				);
	}

	private static String buildLevelUrl(Context context) {
		// The base URL and the resource path are joined directly, so the resource must supply any
		// separator needed.
		String dashboardUrl = ApiConfig.getBaseApiUrl() + context.getString(R.string.API_Gaming_Level);

		return dashboardUrl;
	}
	
	/**
	 * Adds the HMAC client id and hashSource as client and hash query parameters; getHeaders signs
	 * the endpoint the same way for the digest.
	 */
	public static String signUrl(String url, String hashSource) {
		List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
		queryParams.add(new BasicNameValuePair("client", GalberiaApplication.getAppliation().getHMacClientId()));
		queryParams.add(new BasicNameValuePair("hash", hashSource));
		return AppHelper.appendQueryParams(url, queryParams);
	}

	@Override
	public Map<String, String> getHeaders() {
		Map<String, String> headers = AppHelper.addDefaultHeaders(null);
		String digest = null;
		try {
			// The stored token is put even when null or blank.
			headers.put("Authorization", GalberiaApplication.getAppliation().getAuthToken());
			String queryParams = signUrl(GalberiaApplication.getAppliation().getEndPoint(R.string.API_Gaming_Level), hashSource);
			// The digest covers the signed endpoint and an empty body, matching a body-less GET.
			digest = AppHelper.computeHmacSha256(queryParams, "");
			
			headers.put("x-pch-hash", AppHelper.md5(GalberiaApplication.getAppliation().getHMacSecretId()+hashSource));
		} catch (Exception exc) {
			if(!GalberiaApplication.getAppliation().isRelease())
				exc.printStackTrace();
		}
		// Always present; null if any step above threw.
		headers.put("x-pch-digest", digest );
		return headers;
	}
	
	@Override
	public Priority getPriority() {
		return priority;
	}

	@Override
	protected void deliverResponse(T response) {
		// A null listener means the decoded result is discarded without error.
		if(listener != null)
			listener.onResponse(response);
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(
					response.data,
					HttpHeaderParser.parseCharset(response.headers));
			// Gson output is returned as T without a check, so type must match T.
			return Response.success(
					gson.fromJson(json, type),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			// The stack trace is printed only outside release builds; the caller still gets a
			// ParseError.
			if(!GalberiaApplication.getAppliation().isRelease())
				e.printStackTrace();
			return Response.error(new ParseError(e));
		}
	}

}
