/*
 * Fetches the user's balance with a signed GET and parses the JSON reply with Gson into the Type
 * given by the caller. The constructor builds the request URL by appending client id and payload
 * as query parameters. getHeaders builds a signed URL again from the application's endpoint and
 * computes an HMAC digest over it. It also sends an MD5 hash of the secret id joined with the
 * payload. After parsing, deliverResponse stores the result as the application's balance, clears
 * the check-in dirty flag and passes it on to the listener.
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
import com.galberia.models.BalanceDetails;
import com.galberia.auth.AppHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BalanceRequest<T> extends Request<T> {

  /**
   * Shared by every parse of this request; parseNetworkResponse turns the body into the type
   * field's Type with it.
   */
  private final Gson gson;
  private Type type;
  private Listener<T> listener;
  private Priority priority = Priority.HIGH;
  /**
   * Sent as the "hash" query value and also appended to the secret id for the x-pch-hash header,
   * so one value feeds both.
   */
  private String payload;

  public BalanceRequest(Context context, Type clazz,
      Listener<T> listener, ErrorListener errorListener, Priority priority,
      String payload) {
    super(Method.GET,
        signUrl(EndpointUrls.getInstance().getUserBalanceUrl(), payload),
        errorListener);
    this.payload = payload;
    this.priority = priority;
    this.type = clazz;
    this.listener = listener;
    this.gson = new Gson();
    this.priority = priority;

    setRetryPolicy(new DefaultRetryPolicy(
        context.getResources().getInteger(R.integer.api_timeout),
        context.getResources().getInteger(R.integer.api_max_retries),
        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
  }

  /**
   * Adds "client" and then "hash" through AppHelper.appendQueryParams. The constructor and
   * getHeaders both call this, so the digested URL has the same query layout as the request URL.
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
    // Starts as null, so if any step in the try block throws before the HMAC is computed,
    // x-pch-digest is still put, with a null value.
    String hmac = null;
    Map<String, String> params = AppHelper.addDefaultHeaders(null);
    try {
      params.put("Authorization", GalberiaApplication.getAppliation().getAuthToken());
      String url = signUrl(
          GalberiaApplication.getAppliation().getEndPoint(R.string.API_User_Balance),
          payload);
      // Signed with an empty body because this GET sends none.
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
    // Precondition: the Type passed to the constructor must deserialize to BalanceDetails, or this
    // cast throws ClassCastException.
    BalanceDetails balanceDetails = (BalanceDetails) response;
    GalberiaApplication.getAppliation().setBalanceDetails(balanceDetails);
    // BaseRequest deliveries set this flag to true; a fresh balance reply clears it.
    GalberiaApplication.getAppliation().setCheckinDirty(false);
    if (listener != null) {
      listener.onResponse((T) balanceDetails);
    }
  }

  @Override
  protected Response<T> parseNetworkResponse(NetworkResponse response) {
    try {
      // Decodes the bytes with the charset named in the Content-Type header, or Volley's default
      // when none is given.
      String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
      return Response.success(gson.fromJson(json, type),
          HttpHeaderParser.parseCacheHeaders(response));
    } catch (Exception e) {
      if (!GalberiaApplication.getAppliation().isRelease()) {
        e.printStackTrace();
      }
      // Any failure, such as malformed JSON, reaches the error listener as a ParseError instead of
      // a success.
      return Response.error(new ParseError(e));
    }
  }
}
