/*
 * Fetches the user's notifications with a signed GET and parses the JSON reply into the caller's
 * Type, then delivers it to the listener as a list. It uses the auth token passed in by the
 * caller, not one read from the application. Delivery changes no application state.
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
import com.galberia.util.EndpointUrls;
import com.galberia.auth.AppHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NotificationsRequest<T> extends Request<T> {

  private final Gson gson;
  private Type type;
  private Listener<T> listener;
  private Priority priority = Priority.NORMAL;
  /**
   * Sent verbatim as the Authorization header.
   */
  private String authToken;
  /**
   * Used both as the "hash" query value and in the MD5 for x-pch-hash.
   */
  private String payload;

  public NotificationsRequest(Context context,
      boolean c2dm, String authToken, Type clazz, Listener<T> listener,
      ErrorListener errorListener, Priority priority,
      String payload) {
    // The URL is built before any field is assigned, so signUrl takes the payload as an argument.
    super(Method.GET, signUrl(EndpointUrls.getInstance().getUserNotificationsUrl(), payload), errorListener);
    this.priority = priority;
    this.type = clazz;
    this.listener = listener;
    this.gson = new Gson();
    this.priority = priority;
    this.authToken = authToken;
    this.payload = payload;
    setRetryPolicy(new DefaultRetryPolicy(
        context.getResources().getInteger(R.integer.api_timeout),
        context.getResources().getInteger(R.integer.api_max_retries),
        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
  }

  /**
   * Appends "client" and then "hash", for example "...?client=c&hash=h".
   */
  public static String signUrl(String url, String payload) {
    List<NameValuePair> params = new ArrayList<>();
    String clientId = GalberiaApplication.getAppliation().getHMacClientId();
    params.add(new BasicNameValuePair("client", clientId));
    params.add(new BasicNameValuePair("hash", payload));
    return AppHelper.appendQueryParams(url, params);
  }

  @Override
  public Map<String, String> getHeaders() {
    Map<String, String> params = AppHelper.addDefaultHeaders(null);
    String hmac = null;
    try {
      // Uses the token given to the constructor, so a stale token stays fixed for the life of this
      // request.
      params.put("Authorization", authToken);
      String url = signUrl(
          GalberiaApplication.getAppliation().getEndPoint(R.string.API_User_Notifications),
          payload);
      // The GET sends no body, so the HMAC covers only the rebuilt URL.
      hmac = AppHelper.computeHmacSha256(url, "");
      params.put("x-pch-hash", AppHelper.md5(
          GalberiaApplication.getAppliation().getHMacSecretId() + payload));
    } catch (Exception e) {
      if (!GalberiaApplication.getAppliation().isRelease()) {
        e.printStackTrace();
      }
    }
    params.put("x-pch-digest", hmac);
    return params;
  }

  @Override
  public Priority getPriority() {
    return priority;
  }

  @SuppressWarnings("unchecked")
  @Override
  protected void deliverResponse(T response) {
    // Precondition: T must deserialize to an ArrayList. A Gson type for List<X> qualifies because
    // Gson creates an ArrayList by default; any other Type throws ClassCastException here.
    ArrayList<?> userNotificationDetails = (ArrayList<?>) response;
    if (listener != null) {
      listener.onResponse((T) userNotificationDetails);
    }
  }

  @Override
  protected Response<T> parseNetworkResponse(NetworkResponse response) {
    try {
      // Decodes the body with the response's charset before Gson parses it.
      String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
      return Response.success(gson.fromJson(json, type),
          HttpHeaderParser.parseCacheHeaders(response));
    } catch (Exception e) {
      if (!GalberiaApplication.getAppliation().isRelease()) {
        e.printStackTrace();
      }
      // Parse failures reach the error listener as a ParseError.
      return Response.error(new ParseError(e));
    }
  }
}
