/*
 * Reports entry into or exit from a beacon region. Entry is a POST that sends the beacon and
 * location fields as a form body. Exit is a DELETE that sends the same fields in the query string.
 * Both append client id and payload to the URL. getHeaders rebuilds that URL and signs it,
 * together with the POST body, using HMAC-SHA256, and the string reply goes directly to the
 * caller's listener.
 */
package com.galberia.request;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.StringRequest;
import com.galberia.R;
import com.galberia.app.GalberiaApplication;
import com.galberia.api.ApiConfig;
import com.galberia.auth.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BeaconRequest extends StringRequest {

  /**
   * IMMEDIATE is the highest Volley priority, so this request is dispatched ahead of queued
   * lower-priority requests.
   */
  private Priority priority = Priority.IMMEDIATE;
  private String locationId = null;
  private String beaconUuid = null;
  private String beaconMajor = null;
  private String beaconMinor = null;
  /**
   * Replaced with a new map on each getParams call.
   */
  private HashMap<String, String> params = new HashMap<String, String>();
  private boolean isEntry;
  private String payload;
  private Context context;

  public BeaconRequest(Context context, String locationId,
      String beaconUuid, String beaconMajor, String beaconMinor,
      boolean isEntry, Listener<String> listener,
      ErrorListener errorListener, String payload) {
    // Instance fields cannot be read before super returns, so the method and URL come from static
    // helpers that take every value as an argument.
    super(
        httpMethod(isEntry),
        buildBeaconUrl(getBeaconEndpoint(context, isEntry), isEntry,
            locationId, beaconUuid, beaconMajor, beaconMinor, payload),
        listener, errorListener);
    this.isEntry = isEntry;
    this.locationId = locationId;
    this.payload = payload;
    this.context = context;
    this.beaconUuid = beaconUuid;
    this.beaconMajor = beaconMajor;
    this.beaconMinor = beaconMinor;
    // Timeout comes from resources, with 3 retries and a backoff of 2.0. Volley adds timeout × 2.0
    // on each retry, so 10 s grows to 30 s and then 90 s.
    setRetryPolicy(new DefaultRetryPolicy(
        context.getResources().getInteger(R.integer.api_timeout),
        3,
        2.0F));
  }

  /**
   * For an exit, the query holds beacon_uuid, beacon_major, beacon_minor and location_id, each
   * only if non-null, followed by client and hash. For an entry it holds only client and hash, for
   * example ".../exit?beacon_uuid=u&location_id=7&client=c&hash=h" compared with
   * ".../entry?client=c&hash=h".
   */
  public static String buildBeaconUrl(String url, boolean isEntry,
      String locationId, String beaconUuid, String beaconMajor,
      String beaconMinor, String payload) {
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    // Only the exit request carries the beacon details in the query
    if (!isEntry) {
      if (beaconUuid != null) {
        params.add(new BasicNameValuePair("beacon_uuid", beaconUuid));
      }
      if (beaconMajor != null) {
        params.add(new BasicNameValuePair("beacon_major", beaconMajor));
      }
      if (beaconMinor != null) {
        params.add(new BasicNameValuePair("beacon_minor", beaconMinor));
      }
      if (locationId != null) {
        params.add(new BasicNameValuePair("location_id", locationId));
      }
    }

    String clientId = GalberiaApplication.getAppliation().getHMacClientId();
    params.add(new BasicNameValuePair("client", clientId));
    params.add(new BasicNameValuePair("hash", payload));
    return AppHelper.appendQueryParams(url, params);
  }

  /**
   * Joins the base API URL with the entry or exit path string resource.
   */
  private static String getBeaconEndpoint(Context context, boolean isEntry) {
    String endpoint = ApiConfig.getBaseApiUrl()
        + context.getString(isEntry ? R.string.API_BeaconEntry
        : R.string.API_BeaconExit);
    return endpoint;
  }

  @Override
  public Map<String, String> getHeaders() {
    String hmac = null;
    Map<String, String> params = AppHelper.addDefaultHeaders(null);
    try {
      params.put("Authorization", GalberiaApplication.getAppliation().getAuthToken());
      String url = buildBeaconUrl(
          GalberiaApplication.getAppliation()
              .getEndPoint(
                  (isEntry ? R.string.API_BeaconEntry : R.string.API_BeaconExit)),
          isEntry, locationId, beaconUuid, beaconMajor, beaconMinor,
          payload);

      // For POST, getBody form-encodes getParams, and the result is decoded as UTF-8 so that the
      // digest covers the body. A DELETE is signed with an empty body.
      String body = (httpMethod(isEntry) == Method.POST) ? new String(
          getBody(), "UTF-8") : "";
      hmac = AppHelper.computeHmacSha256(url, body);
      params.put("x-pch-hash", AppHelper.md5(
          GalberiaApplication.getAppliation().getHMacSecretId() + payload));
    } catch (Exception e) {
      if (!GalberiaApplication.getAppliation().isRelease()) {
        e.printStackTrace();
      }
    }
    // hmac stays null when the try block fails before the digest step.
    params.put("x-pch-digest", hmac);
    return params;
  }

  @Override
  protected Map<String, String> getParams() {
    // Holds the same non-null fields as the exit query; Volley sends them as the body only for the
    // POST entry request.
    params = new HashMap<String, String>();
    if (beaconUuid != null) {
      params.put("beacon_uuid", beaconUuid);
    }
    if (beaconMajor != null) {
      params.put("beacon_major", beaconMajor);
    }
    if (beaconMinor != null) {
      params.put("beacon_minor", beaconMinor);
    }
    if (locationId != null) {
      params.put("location_id", locationId);
    }
    return params;
  }

  @Override
  public Priority getPriority() {
    return priority;
  }

  /**
   * Entry maps to POST and exit to DELETE; the URL, body and signature all branch on this choice.
   */
  private static int httpMethod(boolean isEntry) {
    return isEntry ? Method.POST : Method.DELETE;
  }

}
