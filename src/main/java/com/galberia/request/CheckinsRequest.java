/*
 * Fetches the user's check-ins with a signed GET, saves the raw JSON through DeviceResourceStore,
 * clears the application's check-in dirty flag, and returns the check-ins regrouped into
 * card-sized batches. getHeaders adds the auth token when one is set, plus the digest and hash
 * headers built from the same parameters as the request URL. groupIntoCards takes the punches per
 * card and the number of cards to show from the application's current card, so a current card must
 * be set before a response is parsed.
 */
package com.galberia.request;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;
import com.galberia.R;
import com.galberia.app.GalberiaApplication;
import com.galberia.util.DeviceResourceStore;
import com.galberia.util.EndpointUrls;
import com.galberia.util.JsonParser;
import com.galberia.api.ApiConfig;
import com.galberia.models.CheckinDetails;
import com.galberia.auth.AppHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CheckinsRequest<T> extends Request<T> {
    private final String authHeader = "Authorization";
    private String hash;
    private Listener<T> listener;
    /**
     * Captured once in the constructor and reused for resources, the auth token and the dirty
     * flag.
     */
    private GalberiaApplication app = null;

    public CheckinsRequest(Listener<T> listener, ErrorListener listenerErrorListener, String hash) {
        super(Method.GET, buildSignedUrl(EndpointUrls.getInstance().getCheckinUrl(), hash), listenerErrorListener);
        this.listener = listener;
        this.hash = hash;
        this.app = GalberiaApplication.getAppliation();

        setRetryPolicy(new DefaultRetryPolicy(
                app.getResources().getInteger(R.integer.api_timeout),
                app.getResources().getInteger(R.integer.api_max_retries),
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    public static String buildSignedUrl(String url, String hash) {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("client", GalberiaApplication.getAppliation().getHMacClientId()));
        nvps.add(new BasicNameValuePair("hash", hash));
        return AppHelper.appendQueryParams(url, nvps);
    }

    /**
     * Signing URL with only hash. and access token in header
     */
    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = AppHelper.addDefaultHeaders(null);
        String digest = null;
        try {
            // A null or blank token is left out rather than sent as an empty header.
            if (null != app.getAuthToken() && app.getAuthToken().trim().length() != 0) {
                headers.put(authHeader, app.getAuthToken());
            }
            digest = AppHelper.computeHmacSha256(
                    buildSignedUrl(GalberiaApplication.getAppliation().getEndPoint(R.string.API_User_Checkins), hash), "");
            headers.put("x-pch-hash", AppHelper.md5(GalberiaApplication.getAppliation().getHMacSecretId() + hash));

        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
        headers.put("x-pch-digest", digest);
        return headers;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String str = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            //Saving the checkins response to data saver
            DeviceResourceStore.getInstance().saveString(str, ApiConfig.fileUserCheckins);
            // The raw reply is stored and the dirty flag cleared before grouping, so both happen
            // even when grouping or the cast fails afterwards and a ParseError is returned.
            app.setCheckinDirty(false);
            return Response
                    .success((T) groupIntoCards(JsonParser.parseCheckins(str)),
                            HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T r) {
        if (null != listener) {
            listener.onResponse(r);
        }
    }

    @SuppressWarnings("unchecked")
    private ArrayList<CheckinDetails> groupIntoCards(ArrayList<CheckinDetails> card) {
        ArrayList<CheckinDetails> groupedCollection = new ArrayList<CheckinDetails>();
        // Reversing the list.
        if (null != card) {
            Collections.reverse(card);
        }
        int punchesPerCard = GalberiaApplication.getAppliation().getCurrentCard().getRequiredPunches();
        // A required punch count of zero would make every batch empty, so 5 is used instead.
        if (punchesPerCard == 0) {
            punchesPerCard = 5;
        }

        int numberOfCardsToShow = GalberiaApplication
                .getAppliation().getCurrentCard().getNumberOfCardsToShow(card);
        int index = 0, i = 0;

        // Stops after numberOfCardsToShow batches even if check-ins remain, and any leftover
        // check-ins are dropped.
        while (i < numberOfCardsToShow) {
            try {
                ArrayList<CheckinDetails> group = new ArrayList<CheckinDetails>();
                for (int j = 0; j < punchesPerCard; j++) {
                    try {
                        // Reading past the end of the list throws. That ends the current batch
                        // early and keeps what was gathered so far.
                        CheckinDetails temp = card.get(index++);
                        group.add(temp);
                    } catch (Exception ex) {
                        if (!GalberiaApplication.getAppliation().isRelease()) {
                            ex.printStackTrace();
                        }
                        break;
                    }
                }
                // Prepending each later batch puts the last batch built first in the returned
                // list.
                groupedCollection.addAll(0, group);
                i++;
            } catch (Exception e) {
                if (!GalberiaApplication.getAppliation().isRelease()) {
                    e.printStackTrace();
                }
                break;
            }
        }
        return groupedCollection;
    }
}
