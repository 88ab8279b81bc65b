/*
 * Sends a GET to a URL chosen by the caller and parses the JSON reply into the given Type, which
 * delivery expects to be UserProfileLookupDetails. Only the default headers are sent, with no auth
 * token or signature. Errors pass through Volley's standard error delivery.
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.galberia.R;
import com.galberia.app.GalberiaApplication;
import com.galberia.models.UserProfileLookupDetails;
import com.galberia.auth.AppHelper;

import java.lang.reflect.Type;
import java.util.Map;

public class ProfileLookupRequest<T> extends Request<T> {

  private final Gson gson;
  private Type type;
  private Listener<T> listener;
  private Priority priority = Priority.HIGH;

  /**
   * The url is used as given; no client, hash or other query parameters are added.
   */
  public ProfileLookupRequest(Context context, Type clazz,
      Listener<T> listener, ErrorListener errorListener, Priority priority,
      String url) {
    super(Method.GET, url, errorListener);
    this.priority = priority;
    this.type = clazz;
    this.listener = listener;
    this.gson = new Gson();
    this.priority = priority;
    // Timeout and retry count come from resources, with Volley's default backoff multiplier.
    setRetryPolicy(new DefaultRetryPolicy(
        context.getResources().getInteger(R.integer.api_timeout),
        context.getResources().getInteger(R.integer.api_max_retries),
        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
  }

  @Override
  public Map<String, String> getHeaders() {
    // Only AppHelper's default headers are sent; nothing request-specific is added.
    Map<String, String> params = AppHelper.addDefaultHeaders(null);
    return params;
  }

  @Override
  public Priority getPriority() {
    return priority;
  }

  @SuppressWarnings("unchecked")
  @Override
  protected void deliverResponse(T response) {
    // Precondition: the Type must deserialize to UserProfileLookupDetails, or this cast throws
    // ClassCastException.
    UserProfileLookupDetails lookupDetails = (UserProfileLookupDetails) response;
    if (listener != null) {
      listener.onResponse((T) lookupDetails);
    }
  }

  @Override
  protected Response<T> parseNetworkResponse(NetworkResponse response) {
    try {
      // Decodes the body with the charset from the response headers and lets Gson build the Type.
      String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
      return Response.success(gson.fromJson(json, type),
          HttpHeaderParser.parseCacheHeaders(response));
    } catch (Exception e) {
      if (!GalberiaApplication.getAppliation().isRelease()) {
        e.printStackTrace();
      }
      // Any decoding or JSON failure becomes a ParseError for the error listener.
      return Response.error(new ParseError(e));
    }
  }

  @Override
  public void deliverError(VolleyError error) {
    // Only delegates, so the error reaches the ErrorListener given to the constructor.
    super.deliverError(error);
  }
}
