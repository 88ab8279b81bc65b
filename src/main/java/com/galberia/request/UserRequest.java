/*
 * Loads the current user with a signed GET and parses the JSON into a User with Gson. As a side
 * effect, it sends a GCM token that was held back earlier. A PreferenceStore flag marks the held
 * token. The flag is cleared before syncing, and syncGcmToken queues a UserUpdateRequest that
 * carries only the gcm_token field. Headers follow the same scheme as the other requests: stored
 * auth token, an HMAC digest of the signed endpoint with an empty body, and an MD5 hash header.
 */
package com.galberia.request;

import android.content.Context;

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
import com.galberia.app.RequestQueueHolder;
import com.galberia.auth.AppHelper;
import com.galberia.models.User;
import com.galberia.util.DeviceResourceStore;
import com.galberia.util.EndpointUrls;
import com.galberia.util.PreferenceStore;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserRequest<T> extends Request<T> {
    /**
     * Protected, so subclasses can deliver results or reuse the context for preferences.
     */
    protected Listener<T> listener = null;
    protected Context context = null;
    private String hashSource;
    /**
     * Must describe User or a subtype: the Gson result is assigned to a User, so any other type
     * throws ClassCastException, which the catch turns into a ParseError.
     */
    private final Type          type;
    
    public UserRequest(Context context, Type type, Listener<T>  listener,
            ErrorListener errorListener, String hashSource) {
        // No retry policy is set, so Volley's default policy applies to this request.
        super(Method.GET, signUrl(EndpointUrls.getInstance().getUserUrl(), hashSource), errorListener);
        this.listener = listener;
        this.context = context;
        this.hashSource = hashSource;
        this.type = type;
    }
	
	public static String signUrl(String url, String hashSource) {
		List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
		queryParams.add(new BasicNameValuePair("client", GalberiaApplication.getAppliation().getHMacClientId()));
		queryParams.add(new BasicNameValuePair("hash", hashSource));
		return AppHelper.appendQueryParams(url, queryParams);
	}
    
    @Override
    public Priority getPriority() {
        // Fixed at HIGH, so there is no caller choice here.
        return Priority.HIGH;
    }
    
    @Override
    public Map<String, String> getHeaders() {
    	Map<String, String> headers = AppHelper.addDefaultHeaders(null);
		String digest = null;
		try {
			// The stored token is put even when null.
			headers.put("Authorization", GalberiaApplication.getAppliation().getAuthToken());
			String queryParams = signUrl(GalberiaApplication.getAppliation().getEndPoint(R.string.API_User), hashSource);
			// Empty body, matching a GET.
			digest = AppHelper.computeHmacSha256(queryParams, "");
			headers.put("x-pch-hash", AppHelper.md5(GalberiaApplication.getAppliation().getHMacSecretId()+hashSource));
		} catch (Exception exc) {
			if(!GalberiaApplication.getAppliation().isRelease())
				exc.printStackTrace();
		}
        // Always present; null if anything in the try failed.
        headers.put("x-pch-digest", digest );
        return headers;
    }
    

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(
					response.data,
					HttpHeaderParser.parseCharset(response.headers));
			// Parsing runs on Volley's worker thread, so the GCM sync below starts there as well.
			User user = new Gson().fromJson(json, this.type);
            // a GCM token held back earlier is sent once the user is loaded
            if(PreferenceStore.getInstance(context).getBoolean("IS_GCM_TOKEN_HOLD", Boolean.valueOf(false)))
            {
                // The flag is cleared before syncing so later user loads do not send the token
                // again, even if this sync returns early.
                PreferenceStore.getInstance(context).putBoolean("IS_GCM_TOKEN_HOLD",false);
                syncGcmToken(PreferenceStore.getInstance(context).getString("GCM_TOKEN"), user);
            }
            
			// The cast is unchecked, so callers should declare T as User.
			return Response.success(
					(T)user,
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}
	
	@Override
    protected void deliverResponse(T response) {
        if(listener != null) {
        	listener.onResponse(response);
        }
    }
	
	protected void syncGcmToken(String gcmToken, User user) {
		// Marked false before any check, so the flag is reset even when the method returns without
		// sending.
		DeviceResourceStore.getInstance().saveBoolean(false, "IS_SERVER_UPDATED");
		try {
			// A missing user or user token means nothing is sent, and the held token is not
			// re-flagged.
			if (user == null || user.getAuthToken() == null) {
				return;
			}
			if(gcmToken == null)
				return;
			HashMap<String,String> params = new HashMap<String,String>();
			// putIfNotNull keeps the map free of null values; gcmToken is already non-null here.
			UserUpdateRequest.putIfNotNull("gcm_token", gcmToken, params);
			UserUpdateRequest checkin = new UserUpdateRequest(context, params, null, null, String.valueOf(System.currentTimeMillis()), null);

            // Queued on the shared request queue; it runs after this parse returns.
            RequestQueueHolder.getRequestQueue().add(checkin);
            

		} catch (Exception exc) {
			// Failures while building or queueing the update are printed outside release builds
			// and otherwise ignored, so the user load still succeeds.
			if(!GalberiaApplication.getAppliation().isRelease())
				exc.printStackTrace();
		}

    }
}
