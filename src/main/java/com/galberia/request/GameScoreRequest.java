/*
 * Posts a game result, made of name, level, kind and score, as form fields to the
 * gaming-achievements endpoint and returns the raw response text. The URL is signed with client
 * and hash parameters when the request is built. getHeaders uses the auth token the caller passed
 * in and computes an HMAC digest over the signed endpoint plus the body that getParams yields, so
 * the fields sent and the fields hashed come from the same map. Retry settings come from integer
 * resources.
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
import com.galberia.app.GalberiaApplication;
import com.galberia.auth.AppHelper;
import com.galberia.util.EndpointUrls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GameScoreRequest<T> extends StringRequest {
	
	@Override
	protected void deliverResponse(String response) {
    	if(response != null)
    		listener.onResponse(response);
	}
	
	/**
	 * Package-private; holds the same listener passed to StringRequest so deliverResponse can call
	 * it directly.
	 */
	Listener<String> listener = null;
    
    private String gameName = null;
    private String level = null;
    private String kind = null;
    private String score = null;
    private String hashSource;
    /**
     * Supplied per request and used as the Authorization header, rather than the application's
     * stored token.
     */
    private String authToken;
  
	public GameScoreRequest(Context context, String gameName, String level, String kind, String score, String authToken, 
                       Listener<String> listener, ErrorListener errorListener, String hashSource) {
        super(Method.POST, signUrl(EndpointUrls.getInstance().getGamingAchievementsUrl(), hashSource), listener, errorListener);

        this.gameName = gameName;
        this.level = level;
        this.kind = kind;
        this.score = score;
        this.listener = listener;
        
        this.authToken = authToken;
        this.hashSource = hashSource;
        
        this.setRetryPolicy(new DefaultRetryPolicy(
        		context.getResources().getInteger(R.integer.api_timeout),
        		context.getResources().getInteger(R.integer.api_max_retries),
        		DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        );
        
    }
	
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
			// No null check, so a null token becomes a null header value in the map.
			headers.put("Authorization", authToken);
			String queryParams = signUrl(GalberiaApplication.getAppliation().getEndPoint(R.string.API_Gaming_Achievements), hashSource);
			// getBody form-encodes getParams, so the digest covers exactly the fields that will be
			// sent.
			String body = new String(this.getBody(), "UTF-8");
			digest = AppHelper.computeHmacSha256(queryParams, body);
			headers.put("x-pch-hash", AppHelper.md5(GalberiaApplication.getAppliation().getHMacSecretId()+hashSource));
		} catch (Exception exc) {
			if(!GalberiaApplication.getAppliation().isRelease())
				exc.printStackTrace();
		}
        // Added after the try so it is always present, holding null if any step above threw.
        headers.put("x-pch-digest", digest);
        return headers;
    }
	
	@Override
	protected Map<String,String> getParams(){
		// Null fields are left out rather than sent empty. For example, game "g" and score "10"
		// with null level and kind give a body with only game and score.
		Map<String,String> params = new HashMap<String, String>();
		if(gameName != null) {
			params.put("game", gameName);
		}
		if(level != null) {
			params.put("level", level);
		}
		if(kind != null) {
			params.put("kind", kind);
		}
		if(score != null) {
			params.put("score", score);
		}
		return params;
	}
	
	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		try {
			// The charset is taken from Content-Type; a decoding failure becomes a ParseError for
			// the error listener.
			String json = new String(
					response.data,
					HttpHeaderParser.parseCharset(response.headers));
			return Response.success(
					json,
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}
	
}
