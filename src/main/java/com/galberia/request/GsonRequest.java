/*
 * Fetches the account balance with a signed GET and turns the JSON reply into an object of the
 * caller-given Type using Gson. Construction signs the account-balance URL. getHeaders adds the
 * stored auth token, an HMAC digest over the signed endpoint with an empty body, and an MD5 hash
 * header. Parse failures are printed outside release builds and then delivered as a ParseError.
 */
package com.galberia.request;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.galberia.R;
import com.galberia.app.GalberiaApplication;
import com.galberia.auth.AppHelper;
import com.galberia.util.EndpointUrls;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Whatever T is, the URL is always the account-balance endpoint; only the result type varies.
 */
public class GsonRequest<T> extends Request<T> {
    /**
     * One Gson instance per request, used only in parseNetworkResponse.
     */
    private final Gson gson;
    private Response.Listener<T> listener;
    /**
     * Target type for Gson. A generic type such as one from a TypeToken lets fromJson build
     * parameterized results that a plain Class cannot express.
     */
    private Type          type;
	private Priority priority = Priority.HIGH;
	private String hashSource;
	
    public GsonRequest(Type type, Response.Listener<T> listener,
                       Response.ErrorListener errorListener, Priority priority, String hashSource) {
        // The listener is kept in a field instead of going to super, because deliverResponse calls
        // it.
        super(Method.GET, signUrl(EndpointUrls.getInstance().getFetchAccountBalanceUrl(), hashSource), errorListener);
        this.priority = priority;
        this.type = type;
        this.listener = listener;
        gson = new Gson();
        this.hashSource = hashSource;
        this.priority = priority;
        // Timeout in milliseconds and retry count both come from integer resources, with Volley's
        // default backoff multiplier.
        this.setRetryPolicy(new DefaultRetryPolicy(
        		GalberiaApplication.getAppliation().getResources().getInteger(R.integer.api_timeout),
        		GalberiaApplication.getAppliation().getResources().getInteger(R.integer.api_max_retries),
        		DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        );
    }
    
    /**
     * Appends a client parameter with the HMAC client id and a hash parameter with hashSource;
     * getHeaders signs its endpoint the same way before digesting it.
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
			String queryParams = signUrl(GalberiaApplication.getAppliation().getEndPoint(R.string.API_Fetch_Account_Balance), hashSource);
			// A GET has no body, so the digest uses an empty string for it.
			digest = AppHelper.computeHmacSha256(queryParams, "");
			
			headers.put("x-pch-hash", AppHelper.md5(GalberiaApplication.getAppliation().getHMacSecretId()+hashSource));
		} catch (Exception exc) {
			if(!GalberiaApplication.getAppliation().isRelease())
				exc.printStackTrace();
		}
        // Always set, holding null if any step above threw.
        headers.put("x-pch-digest", digest );
        return headers;
    }
    
    @Override
    public Priority getPriority() {
    	return priority;
    }
    

    @Override
    protected void deliverResponse(T response) {
    	if(listener != null)
    		listener.onResponse(response);
    }


    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(
                    response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            // The Gson result is returned as T without a check, so type and T must describe the
            // same class.
            return Response.success(
                    gson.fromJson(json, type),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
        	// Logging is limited to non-release builds; the error still reaches the listener as a
        	// ParseError.
        	if(!GalberiaApplication.getAppliation().isRelease())
        		e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }
    
    @Override
    public void deliverError(VolleyError error) {
      // Behaves exactly like the inherited method.
      super.deliverError(error);
    }    

}
