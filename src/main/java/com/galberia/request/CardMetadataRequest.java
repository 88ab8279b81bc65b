/*
 * Loads card metadata with a signed GET, parses it into a list of Card, and stores the first card
 * as the application's current card before handing the list to the listener. parseNetworkResponse
 * also reads the x-max-android response header to flag whether the installed build is below the
 * version the server names. It keeps the raw response in lastResponse. deliverResponse, which
 * Volley runs after parsing, reads that stored response to decide whether to resync the Bluetooth
 * beacon service. The backgroundUpdate flag changes how an empty result and a successful refresh
 * affect application state.
 */
package com.galberia.request;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.galberia.R;
import com.galberia.app.GalberiaApplication;
import com.galberia.util.EndpointUrls;
import com.galberia.util.JsonParser;
import com.galberia.models.Card;
import com.galberia.auth.AppHelper;
import com.galberia.auth.BluetoothBeaconManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CardMetadataRequest<T> extends Request<T> {
    private String hash;
    private Response.Listener<T> listener;
    private Type responseType;
    private final Gson gson;
    private Priority priority = Priority.NORMAL;
    private Context context = null;
    /**
     * Written in parseNetworkResponse and read in deliverResponse, so it ties the two calls for
     * one response together.
     */
    private NetworkResponse lastResponse = null;
    /**
     * When true, an empty reply keeps the existing current card, and a non-empty reply marks the
     * metadata as updated in the background.
     */
    private boolean backgroundUpdate;

    public CardMetadataRequest(Context context, Type type, Response.Listener<T> listener,
                               Response.ErrorListener lisErrorListener, String hash,
                               Priority priority, boolean backgroundUpdate) {
        super(Request.Method.GET, buildSignedUrl(EndpointUrls.getInstance().getCardMetadataUrl(), hash), lisErrorListener);
        this.context = context;
        this.priority = priority;
        this.responseType = type;
        this.listener = listener;
        this.gson = new Gson();
        this.hash = hash;
        this.backgroundUpdate = backgroundUpdate;

        setRetryPolicy(new DefaultRetryPolicy(
                context.getResources().getInteger(R.integer.api_timeout),
                context.getResources().getInteger(R.integer.api_max_retries),
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    public static String buildSignedUrl(String url, String hash) {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("client", GalberiaApplication.getAppliation().getHMacClientId()));
        nvps.add(new BasicNameValuePair("hash", hash));
        return AppHelper.appendQueryParams(url, nvps);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = AppHelper.addDefaultHeaders(null);
        String digest = null;
        try {
            // No Authorization header is added here, only the digest and hash headers. The digest
            // covers the metadata URL with its client and hash parameters and an empty body.
            digest = AppHelper.computeHmacSha256(
                    buildSignedUrl(GalberiaApplication.getAppliation().getEndPoint(R.string.API_Card_Metadata), hash), "");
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
    public Priority getPriority() {
        return priority;
    }

    @Override
    protected void deliverResponse(T r) {
        // Runs before the listener, using the response saved during parsing.
        trackBeacons(lastResponse);
        if (null != listener) {
            listener.onResponse(r);
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        boolean showForceUpdate = false;
        Map<String, String> headers = response.headers;
        if (headers != null) {
            String max_android = headers.get("x-max-android");
            // Only a digits-only value is compared. For example, a header of 120 with an installed
            // version code of 118 gives showForceUpdate true, while 118, a missing header or a
            // non-numeric header leaves it false.
            if (!TextUtils.isEmpty(max_android) && TextUtils.isDigitsOnly(max_android)) {
                int appVersionCode = AppHelper.getAppVersionCode();
                showForceUpdate = appVersionCode < Integer.parseInt(max_android);
            }
        }
        try {
            lastResponse = response;
            String str = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // The reply is read as an ArrayList of Card whatever T is, so responseType must
            // describe such a list. A cast failure falls into the outer catch and becomes a
            // ParseError.
            ArrayList<Card> returnObj = gson.fromJson(str, responseType);
            // A null parse result, such as from an empty body, is replaced by an empty list so the
            // size checks below need no null test.
            if (returnObj == null) {
                returnObj = new ArrayList<Card>();
            }
            if (returnObj.size() > 0) {
                // The force-update flag travels on the first card only.
                returnObj.get(0).setShowForceUpdate(showForceUpdate);
            }
            // Failures while updating the current card are swallowed here, so the parsed list is
            // still returned as a success.
            try {
                GalberiaApplication.getAppliation().getDeviceResourceHandler().getBoolean("current_card", false);
                if (returnObj.size() > 0) {
                    if (null != returnObj.get(0).getBusinessLocation()) {
                        // The raw business location is replaced by the result of
                        // JsonParser.parsePolygonLocations before the card is stored.
                        returnObj.get(0).setBusinessLocation(JsonParser.parsePolygonLocations(returnObj.get(0).getBusinessLocation()));
                    }
                    // Stamps the card with the current time in milliseconds as its last update.
                    returnObj.get(0).setCardLastUpdatedOn(Calendar.getInstance().getTime().getTime());
                    GalberiaApplication.getAppliation().setCurrentCard(returnObj.get(0));
                    if(backgroundUpdate) {
                        GalberiaApplication.getAppliation().setMetadataUpdatedInBackground(true);
                    }
                } else {
                    // An empty list clears the current card only for a foreground load; a
                    // background refresh leaves it in place.
                    if (!backgroundUpdate) {
                        GalberiaApplication.getAppliation().setCurrentCard(null);
                    }
                }
            } catch (Exception e) {
                if (!GalberiaApplication.getAppliation().isRelease()) {
                    e.printStackTrace();
                }
            }
            return Response
                    .success((T) returnObj, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
            return Response.error(new ParseError(e));
        }
    }

    private void trackBeacons(NetworkResponse response) {
        // A 304 status means the cached copy was served, so the beacon sync is skipped. Otherwise
        // the sync runs only when the doTrackBeaconsForCampaign resource is true.
        if (response.statusCode != 304){
            if (context.getResources().getBoolean(R.bool.doTrackBeaconsForCampaign)) {
                new BluetoothBeaconManager(this.context).syncServiceState();
            }
        }
    }
}
