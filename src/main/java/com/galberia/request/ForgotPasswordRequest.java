/*
 * Sends a POST with a single email form field to the forgot-password endpoint and returns the raw
 * response text as T. The URL is signed with client and hash parameters. getHeaders computes an
 * HMAC digest over the signed endpoint plus the encoded form body, adds an MD5 hash header, then
 * passes the headers and signed URL through ApiGuardHelper. Both successful and failed responses
 * go through ApiGuardHelper.parseGuardResponse with the application's guard object before they
 * reach listeners.
 */
package com.galberia.request;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.galberia.R;
import com.galberia.app.GalberiaApplication;
import com.galberia.auth.ApiGuardHelper;
import com.galberia.auth.AppHelper;
import com.galberia.util.EndpointUrls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ForgotPasswordRequest<T> extends Request<T> {
	private Listener<T> listener = null;
	private String email = null;
	private final String emailParam = "email";
 
    private final String authHeaderName = "Authorization";
    private String hashSource;
  
    public ForgotPasswordRequest(String email, Listener<T>  listener,
            ErrorListener errorListener, String hashSource) {
        // The listener is not handed to super, because this class stores it and calls it itself in
        // deliverResponse.
        super(Method.POST, signUrl(EndpointUrls.getInstance().getUserForgotPasswordUrl(), hashSource) , errorListener);
        this.email = email;
        this.hashSource = hashSource;
        this.listener   = listener;
        this.setRetryPolicy(new DefaultRetryPolicy(
        		GalberiaApplication.getAppliation().getResources().getInteger(R.integer.api_timeout),
        		GalberiaApplication.getAppliation().getResources().getInteger(R.integer.api_max_retries),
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
    protected Map<String,String> getParams(){
            Map<String,String> params = new HashMap<String, String>();
            params.put(emailParam, email);
            return params;
    }
    
    @Override
    public Map<String, String> getHeaders() {
    	Map<String, String> headers = AppHelper.addDefaultHeaders(null);
		String digest = null;
		try {
			// Unlike AuthorizedRequest, the stored token is put here even when it is null or
			// blank.
			headers.put(authHeaderName, GalberiaApplication.getAppliation().getAuthToken());
			String queryParams = signUrl(GalberiaApplication.getAppliation().getEndPoint(R.string.API_User_ForgotPassword), hashSource);
			// Volley encodes params as UTF-8 by default, so decoding with UTF-8 gives back the
			// same text for the digest.
			String body = new String(this.getBody(), "UTF-8");
			// The digest covers the signed URL plus the form body, so changing getParams changes
			// the digest too.
			digest = AppHelper.computeHmacSha256(queryParams, body);
			headers.put("x-pch-hash", AppHelper.md5(GalberiaApplication.getAppliation().getHMacSecretId()+hashSource));
		} catch (Exception exc) {
			if(!GalberiaApplication.getAppliation().isRelease())
				exc.printStackTrace();
		}
        // Added after the try so the header always exists; if signing or encoding threw, its value
        // is null.
        headers.put("x-pch-digest", digest );
        // The guard step gets the signed URL built from EndpointUrls and the headers collected so
        // far; its return value is what Volley sends.
        return ApiGuardHelper.applyGuardHeaders(
        		signUrl(EndpointUrls.getInstance().getUserForgotPasswordUrl(), hashSource), headers,
        		GalberiaApplication.getAppliation().getApiGuard());
    }
    
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(
                    response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            // Guard parsing runs before success is built. If it throws, the catch turns the whole
            // reply into a ParseError.
            ApiGuardHelper.parseGuardResponse(response,
                    GalberiaApplication.getAppliation().getApiGuard());
            // The cast is unchecked, so callers must use String as T or the listener will fail
            // when it receives the value.
            return Response.success(
            		(T)json,
            		HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
    	// Null responses are dropped. The listener itself is not null-checked, so it must be
    	// supplied for any non-null reply.
    	if(response!=null) {
    		listener.onResponse(response);
    	}
    }

    @Override
    public void deliverError(VolleyError error) {
    	if(error != null) {
    		// error.networkResponse can be null, for example when no reply arrived; it is passed
    		// to the guard helper as is.
    		ApiGuardHelper.parseGuardResponse(error.networkResponse,
                    GalberiaApplication.getAppliation().getApiGuard());
    	}
      // The guard state is updated first, then the error listener is called through the inherited
      // path.
      super.deliverError(error);
    }
}
