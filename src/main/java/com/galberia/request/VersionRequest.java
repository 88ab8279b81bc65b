/*
 * Asks the server for version information with a signed GET. Its query describes the install:
 * client, hash, version code, OS, device model and preferred locale. The JSON reply is parsed into
 * the given Type and handed to a listener typed for Version_Notes. getHeaders rebuilds the query
 * the same way and signs it, and it sends no Authorization header.
 */
package com.galberia.request;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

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
import com.galberia.models.Version_Notes;
import com.galberia.auth.AppHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VersionRequest<T> extends Request<T> {

  private final Gson gson;
  private Priority priority = Priority.NORMAL;
  /**
   * Typed for Version_Notes whatever T is, so deliverResponse casts the parsed value.
   */
  private Listener<com.galberia.models.Version_Notes> listener;
  private Type type;
  private String payload;

  public VersionRequest(Context context, Type clazz,
      Listener<com.galberia.models.Version_Notes> listener,
      ErrorListener errorListener, Priority priority, String payload) {
    super(Method.GET, buildVersionUrl(EndpointUrls.getInstance().getVersionUrl(), payload),
        errorListener);
    this.priority = priority;
    this.listener = listener;
    this.gson = new Gson();
    this.priority = priority;
    this.type = clazz;
    this.payload = payload;
    setRetryPolicy(new DefaultRetryPolicy(
        context.getResources().getInteger(R.integer.api_timeout),
        context.getResources().getInteger(R.integer.api_max_retries),
        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
  }

  /**
   * Parameters are added in this order: client, hash, version (only when found), os, model and
   * preferred_locale (only when the context is non-null).
   */
  public static String buildVersionUrl(String url, String payload) {
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    String clientId = GalberiaApplication.getAppliation().getHMacClientId();
    params.add(new BasicNameValuePair("client", clientId));
    params.add(new BasicNameValuePair("hash", payload));
    String versionCode = null;
    try {
      Context context = GalberiaApplication.getAppliation().getApplicationContext();
      // Converts the integer to text, so version code 57 becomes "57".
      versionCode = "" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      // A missing package leaves versionCode null, and the version parameter is then left out.
      if (!GalberiaApplication.getAppliation().isRelease()) {
        e.printStackTrace();
      }
    }
    if (versionCode != null) {
      params.add(new BasicNameValuePair("version", versionCode));
    }
    params.add(new BasicNameValuePair("os", "android"));
    // Joins manufacturer and model with one space, for example "Acme X1".
    params.add(new BasicNameValuePair("model", Build.MANUFACTURER + " " + Build.MODEL));
    try {
      if (GalberiaApplication.getAppliation().getApplicationContext() != null) {
        Locale locale = GalberiaApplication.getAppliation().getApplicationContext()
            .getResources().getConfiguration().locale;
        // A non-blank country gives "language-country", such as "en-US"; otherwise Locale.toString
        // is used, so a language-only locale gives "fr".
        if (!AppHelper.isNullOrBlank(locale.getCountry())) {
          String localeText = locale.getLanguage() + "-" + locale.getCountry();
          params.add(new BasicNameValuePair("preferred_locale", localeText));
        } else {
          params.add(new BasicNameValuePair("preferred_locale", locale + ""));
        }
      }
    } catch (Exception e) {
      // Any failure here drops only the locale parameter; the URL is still built.
      if (!GalberiaApplication.getAppliation().isRelease()) {
        e.printStackTrace();
      }
    }
    return AppHelper.appendQueryParams(url, params);
  }

  @Override
  public Map<String, String> getHeaders() {
    Map<String, String> params = AppHelper.addDefaultHeaders(null);
    String hmac = null;
    try {
      // Calls the same builder as the constructor, so the version, model and locale are read again
      // when the headers are built.
      String url = buildVersionUrl(
          GalberiaApplication.getAppliation().getEndPoint(R.string.API_GetVersion),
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
    // The digest header may be null if building the URL or the HMAC threw.
    params.put("x-pch-digest", hmac);
    return params;
  }

  @Override
  public Priority getPriority() {
    return priority;
  }

  @Override
  protected void deliverResponse(T response) {
    if (listener != null) {
      // Precondition: the parsed Type must be Version_Notes, or this cast throws
      // ClassCastException.
      listener.onResponse((Version_Notes) response);
    }
  }

  @Override
  protected Response<T> parseNetworkResponse(NetworkResponse response) {
    try {
      String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
      return Response.success(gson.fromJson(json, type),
          HttpHeaderParser.parseCacheHeaders(response));
    } catch (Exception e) {
      if (!GalberiaApplication.getAppliation().isRelease()) {
        e.printStackTrace();
      }
      // JSON or charset failures reach the error listener as a ParseError.
      return Response.error(new ParseError(e));
    }
  }
}
