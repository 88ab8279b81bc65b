/*
 * Cancels a redemption by sending a DELETE with the redemption id as the last path segment, signed
 * with client and hash query parameters. The headers carry the auth token, an HMAC-SHA256 digest
 * of the rebuilt URL with an empty body, and an MD5 of the secret id joined with the payload. The
 * raw string reply goes to the listener.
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
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CancelRedemptionRequest extends StringRequest {

  private final String authHeader = "Authorization";
  private String redemptionId;
  private Priority priority = Priority.NORMAL;
  private String payload;

  /**
   * Timeout comes from resources, with 3 retries and a backoff multiplier of 2.0.
   */
  public CancelRedemptionRequest(Context context, String redemptionId,
      Listener<String> listener, ErrorListener errorListener,
      String payload) {
    super(
        Method.DELETE,
        signUrl(buildCancelUrl(context, redemptionId), payload),
        listener, errorListener);
    this.redemptionId = redemptionId;
    this.payload = payload;
    setRetryPolicy(new DefaultRetryPolicy(
        context.getResources().getInteger(R.integer.api_timeout),
        3,
        2.0F));
  }

  /**
   * For example, id "r42" gives base + path + "/r42"; a null id becomes the text "null" through
   * string concatenation.
   */
  private static String buildCancelUrl(Context context, String redemptionId) {
    String endpoint = ApiConfig.getBaseApiUrl()
        + context.getString(R.string.API_Cancel_Redemption) + "/"
        + redemptionId;
    return endpoint;
  }

  /**
   * Appends "client" and then "hash"; getHeaders builds the same layout so that the digest covers
   * a URL of matching shape.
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
    String hmac = null;
    Map<String, String> params = AppHelper.addDefaultHeaders(null);
    try {
      params.put("Authorization", GalberiaApplication.getAppliation().getAuthToken());
      String url = signUrl(
          GalberiaApplication.getAppliation()
              .getEndPoint(R.string.API_Cancel_Redemption)
              + "/" + redemptionId, payload);
      // Signed with an empty body because the DELETE sends no body.
      hmac = AppHelper.computeHmacSha256(url, "");
      params.put("x-pch-hash", AppHelper.md5(
          GalberiaApplication.getAppliation().getHMacSecretId() + payload));
    } catch (Exception e) {
      if (!GalberiaApplication.getAppliation().isRelease()) {
        e.printStackTrace();
      }
    }
    // The digest header is put even when it is still null after a failure in the try block.
    params.put("x-pch-digest", hmac);
    return params;
  }

  @Override
  public Priority getPriority() {
    return priority;
  }

}
