/*
 * Sends a form-encoded PUT of user fields to the base API URL plus the API_User resource, with
 * client and hash in the query and a signed digest over the body. getParams checks whether the
 * form turns on marketing pushes while the device has notifications disabled. If so, it cancels
 * the request and calls the NotificationPromptListener. On success the reply is parsed into a User
 * and saved with User.saveUpdatedUser. deliverResponse then sets IS_SERVER_UPDATED before calling
 * the listener. joinIds and putIfNotNull are static helpers for callers building the form map.
 */
package com.galberia.request;

import com.galberia.R;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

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
import com.galberia.util.DeviceResourceStore;
import com.galberia.models.User;
import com.galberia.auth.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserUpdateRequest<T> extends Request<T> {

    /**
     * The callback is called from getParams without a null check. It must be non-null whenever the
     * form may hold a true marketing_pn_subscription.
     */
    public interface NotificationPromptListener {
        void promptNotificationOff();
    }

    private Listener<T> listener;
    /**
     * Needed by NotificationManagerCompat in getParams to read whether notifications are enabled.
     */
    protected Context context = null;
    /**
     * The caller's map, held by reference. getParams returns it as the form that Volley encodes.
     */
    protected Map<String, String> params = null;
    /**
     * Nothing assigns this, so getPriority always returns LOW.
     */
    private Priority priority = Priority.LOW;
    private String hash;
    private NotificationPromptListener callback;

    public UserUpdateRequest(Context mContext, Map<String, String> params, Listener<T> listener,
                             ErrorListener errorListener, String hash, NotificationPromptListener callback) {
        super(Method.PUT, buildUrl(ApiConfig.getBaseApiUrl()
                + mContext.getString(R.string.API_User), hash), errorListener);
        this.context = mContext;
        this.params = params;
        this.listener = listener;
        this.hash = hash;
        this.callback = callback;
        setRetryPolicy(new DefaultRetryPolicy(mContext.getResources()
                .getInteger(R.integer.api_timeout),
                mContext.getResources().getInteger(R.integer.api_max_retries), 1f));
    }

    public static String buildUrl(String baseUrl, String hash) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("client", GalberiaApplication.getAppliation()
                .getHMacClientId()));
        params.add(new BasicNameValuePair("hash", hash));
        return AppHelper.appendQueryParams(baseUrl, params);
    }

    /**
     * The list must be non-empty, because the first element is read outside the try. Elements are
     * joined with commas and no spaces, e.g. [3, 5, 8] gives "3,5,8".
     */
    public static String joinIds(ArrayList<Integer> ids) {
        StringBuilder str = new StringBuilder(ids.get(0).toString());
        try {
            for (int i = 1; i < ids.size(); i++) {
                str.append(",");
                str.append(ids.get(i));
            }
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
        return str.toString();
    }

    /**
     * A null value leaves the key out of the map entirely instead of sending it empty.
     */
    public static void putIfNotNull(String key, String value, Map<String, String> map) {
        if (value != null)
            map.put(key, value);
    }

    @Override
    public Map<String, String> getHeaders() {
        String hmac_digest = null;
        Map<String, String> headers = AppHelper.addDefaultHeaders(null);
        try {
            // The token is read from the application when headers are built.
            headers.put("Authorization", GalberiaApplication.getAppliation()
                    .getAuthToken());
            String path = buildUrl(GalberiaApplication.getAppliation()
                    .getEndPoint(R.string.API_User), hash);

            // getBody calls getParams, so the notification check below also runs here. It runs
            // again when the body is written, on Volley's network thread; only the first run,
            // which cancels the request, calls back, and not on the main thread.
            String messageBody = new String(getBody(), "UTF-8");
            hmac_digest = AppHelper.computeHmacSha256(path, messageBody);

            String hmacSecretId = GalberiaApplication.getAppliation().getHMacSecretId() + hash;
            headers.put("x-pch-hash", AppHelper.md5(hmacSecretId));
        } catch (Exception ex) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                ex.printStackTrace();
            }
        }
        // If any step in the try threw, the digest header is put with a null value.
        headers.put("x-pch-digest", hmac_digest);
        return headers;
    }

    @Override
    protected Map<String, String> getParams() {
        // A null map is replaced by an empty one, and the subscription check is skipped for it.
        if (params == null) {
            params = new HashMap<String, String>();
        } else {
            // The value matches "true" in any case or "1", e.g. "TRUE" cancels the request while
            // "yes" does not. The isCanceled test lets the cancel and callback happen only once.
            if(params.get("marketing_pn_subscription") != null) {
                // Subscribing to marketing pushes while notifications are disabled: cancel and ask the user
                if ((params.get("marketing_pn_subscription").equalsIgnoreCase("true") || params.get("marketing_pn_subscription").equalsIgnoreCase("1")) && !NotificationManagerCompat.from(context).areNotificationsEnabled() && !isCanceled()) {
                    // Cancelling before the callback means Volley delivers neither a response nor
                    // an error for this request.
                    cancel();
                    callback.promptNotificationOff();
                }
            }
        }
        // The same map is returned, even after cancelling, so the body can still be encoded.
        return this.params;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            User userResponse = new Gson().fromJson(jsonString, User.class);
            // The save runs on Volley's worker thread, before deliverResponse.
            User.saveUpdatedUser(userResponse);
            return Response.success((T) userResponse, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception ex) {
            // Any exception, including one thrown by the save, reaches the error listener as a
            // ParseError.
            return Response.error(new ParseError(ex));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // The flag is set before the listener runs, so the listener already sees it set.
        DeviceResourceStore.getInstance().saveBoolean(true,
                "IS_SERVER_UPDATED");
        if (listener != null)
            listener.onResponse(response);
    }

    @Override
    public Priority getPriority() {
        return priority;
    }
}
