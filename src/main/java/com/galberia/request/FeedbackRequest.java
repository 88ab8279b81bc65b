/*
 * Sends a PUT that attaches feedback to a check-in. All its data travels in the query string:
 * check-in id, an optional feedback id from the application, and photo and video URLs. The request
 * has no body. buildUrl runs twice: once in the constructor on the feedback URL to build the sent
 * URL, and once in getHeaders on the API_Feedback endpoint to build the signed path, so both carry
 * the same query in the same order. The JSON reply is parsed with Gson into the Type given to the
 * constructor and handed to a listener typed for Feedback.
 */
package com.galberia.request;

import com.galberia.R;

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
import com.galberia.app.GalberiaApplication;
import com.galberia.util.EndpointUrls;
import com.galberia.models.Feedback;
import com.galberia.auth.AppHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FeedbackRequest<T> extends Request<T>
{

    /**
     * Typed for Feedback while the request is generic. deliverResponse casts T to Feedback, so T
     * must be Feedback or a subtype, or the cast throws a ClassCastException.
     */
    private Listener<Feedback> listener;
    /**
     * Gson's target type. It has to produce a Feedback for the cast in deliverResponse to succeed.
     */
    private Type                                          type;
    private final String                                  authHeader     = "Authorization";
    private Priority                                      priority       = Priority.HIGH;
    private Gson                                          gson;
    private String                                        checkinId;
    private String                                        photoUrl;
    private String                                        videoUrl;
    private String hash;

    public FeedbackRequest(Context mContext, String checkinId, String photoUrl, String videoUrl,
            Type type, Listener<Feedback> listener, ErrorListener errorListener,
            Priority priority, String hash)
    {
        super(Method.PUT, buildUrl(EndpointUrls.getInstance()
                .getFeedbackUrl(), checkinId, photoUrl, videoUrl, hash), errorListener);
        this.listener = listener;
        this.type = type;
        this.gson = new Gson();

        this.checkinId = checkinId;
        this.photoUrl = photoUrl;
        this.videoUrl = videoUrl;
        this.hash = hash;

        setRetryPolicy(new DefaultRetryPolicy(mContext.getResources()
                .getInteger(R.integer.api_timeout),
                mContext.getResources().getInteger(
                        R.integer.api_max_retries), 1f));

    }

    /**
     * The check-in id appears twice, as a path segment and as a query value. Query order is
     * client, hash, checkin_id, then optional feedback_id, photo_url and video_url. An empty photo
     * or video URL leaves its key out, e.g. checkinId "42", photoUrl "" and videoUrl "v" give
     * base/42 with checkin_id=42 and video_url=v but no photo_url.
     */
    private static String buildUrl(String baseUrl, String checkinId,
            String photoUrl, String videoUrl, String hash)
    {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("client", GalberiaApplication.getAppliation()
                .getHMacClientId()));
        params.add(new BasicNameValuePair("hash", hash));
        params.add(new BasicNameValuePair("checkin_id", checkinId));

        // The application's feedback id is read on each call. The signed path therefore matches
        // the sent URL only if that value is unchanged between construction and getHeaders.
        if (GalberiaApplication.getAppliation() != null
                && GalberiaApplication.getAppliation().getCreateFeedbackId().length() > 0)
        {
            params.add(new BasicNameValuePair("feedback_id", GalberiaApplication.getAppliation()
                    .getCreateFeedbackId()));
        }
        if (photoUrl.length() > 0)
        {
            params.add(new BasicNameValuePair("photo_url", photoUrl));
        }
        if (videoUrl.length() > 0)
        {
            params.add(new BasicNameValuePair("video_url", videoUrl));
        }
        return AppHelper.appendQueryParams(baseUrl + "/" + checkinId, params);
    }

    @Override
    public Map<String, String> getHeaders()
    {
        String hmac_digest = null;
        Map<String, String> headers = AppHelper.addDefaultHeaders(null);

        // The token is read from the application when headers are built, not when the request is
        // made. Authorization is added only when the token is non-blank.
        String authToken = GalberiaApplication.getAppliation().getAuthToken();
        try
        {

            if (authToken != null && authToken.trim().length() != 0)
            {
                headers.put(authHeader, authToken);
            }
            String path = buildUrl(GalberiaApplication.getAppliation()
                    .getEndPoint(R.string.API_Feedback), checkinId, photoUrl, videoUrl, hash);

            // The digest signs an empty body because every value already sits in the signed query.
            String messageBody = "";
            hmac_digest = AppHelper.computeHmacSha256(path, messageBody);

            String hmacSecretId = GalberiaApplication.getAppliation().getHMacSecretId() + hash;
            headers.put("x-pch-hash", AppHelper.md5(hmacSecretId));
        }
        catch (Exception ex)
        {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                ex.printStackTrace();
            }
        }
        // If any step in the try threw, the digest header is put with a null value.
        headers.put("x-pch-digest", hmac_digest);

        return headers;
    }

    @Override
    public Priority getPriority()
    {
        return priority;
    }

    @Override
    protected void deliverResponse(T response)
    {
        if (listener != null)
            listener.onResponse((Feedback)response);
    }

    @Override
    public void deliverError(VolleyError error)
    {

        // This adds nothing of its own; the base class passes the error to the error listener.
        super.deliverError(error);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response)
    {

        try
        {
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // Gson returns null for an empty body, and that null is delivered as a success.
            return Response.success((T) gson.fromJson(jsonString, (Type)type),
                    HttpHeaderParser.parseCacheHeaders(response));
        }
        catch (Exception ex)
        {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                ex.printStackTrace();
            }
            return Response.error(new ParseError(ex));
        }
    }

}
