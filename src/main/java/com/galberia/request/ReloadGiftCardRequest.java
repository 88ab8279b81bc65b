/*
 * Posts a reload of one gift card, whose id is written into the ':gift_card_id' slot of the reload
 * URL template. The same substitution is applied to the getEndPoint path that getHeaders signs, so
 * the digest names the same card. Card details are kept in fields and turned into form parameters
 * by getParams. Gson parses the JSON reply into the caller's responseType, and only non-null
 * results go to the listener.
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
import com.galberia.util.EndpointUrls;
import com.galberia.auth.AppHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ReloadGiftCardRequest<T> extends Request<T> {
    private final String tokenKey = "transaction_token";
    private final String amountKey = "amount";
    private final String authKey = "Authorization";
    private final String typeKey = "type";
    private final String cardholderKey = "cardholder_name";
    private final String expDateKey = "exp_date";
    private Listener<T> listener;
    private Type responseType;
    private final Gson gson;
    private String transactionToken;
    /**
     * Kept after construction because getHeaders repeats the template substitution when it builds
     * the digest.
     */
    private String giftCardId;
    private String amount;
    private String type;
    private String cardholderName;
    private String expDate;
    private Priority priority;
    private String hash;

    public ReloadGiftCardRequest(Context context, Type responseType, String giftCardId, String transactionToken, String amount, String type, String cardholderName, String expDate, Listener<T> listener, final ErrorListener errorListener, Priority priority, String hash) {
        // String.replace swaps every ':gift_card_id' in the template, so a giftCardId of 42 puts
        // 42 in that slot. A null giftCardId throws here, so no request is created.
        super(Method.POST, buildSignedUrl(EndpointUrls.getInstance().getReloadCardUrl().replace(":gift_card_id", giftCardId), hash), errorListener);
        // Overwritten two lines down by the priority argument.
        this.priority = Priority.HIGH;
        this.giftCardId = giftCardId;
        this.priority = priority;

        this.responseType = responseType;
        this.listener = listener;
        gson = new Gson();
        this.transactionToken = transactionToken;
        this.amount = amount;
        this.type = type;
        this.cardholderName = cardholderName;
        this.expDate = expDate;
        this.hash = hash;
        setRetryPolicy(new DefaultRetryPolicy(GalberiaApplication.getAppliation().getResources()
                .getInteger(R.integer.api_timeout), GalberiaApplication
                .getAppliation()
                .getResources()
                .getInteger(R.integer.api_max_retries),
                1.0F));
    }

    // Appends the HMAC client id and the request hash as query parameters.
    public static String buildSignedUrl(String url, String hash) {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("client", GalberiaApplication.getAppliation()
                .getHMacClientId()));
        parameters.add(new BasicNameValuePair("hash", hash));
        url = AppHelper.appendQueryParams(url, parameters);
        return url;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = AppHelper.addDefaultHeaders(null);

        String digest = null;
        try {
            // Put before signing, so the token is sent even if building the digest throws.
            headers.put("Authorization", GalberiaApplication.getAppliation().getAuthToken());
            digest = AppHelper.computeHmacSha256(buildSignedUrl(GalberiaApplication.getAppliation()
                    .getEndPoint(R.string.API_Reload_A_Card).replace(":gift_card_id", giftCardId), hash), new String(getBody(), "UTF-8"));
            headers.put("x-pch-hash", AppHelper.md5(GalberiaApplication.getAppliation()
                    .getHMacSecretId() + hash));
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
    protected Map<String, String> getParams() {
        // Five entries, with no design id. A null value makes Volley's form encoding throw in
        // getBody, and getHeaders catches that, leaving digest null.
        Map<String, String> params = new HashMap<String, String>();
        params.put(this.tokenKey, transactionToken);
        params.put(this.amountKey, amount);
        params.put(this.typeKey, type);
        params.put(this.cardholderKey, cardholderName);
        params.put(this.expDateKey, expDate);
        return params;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // The result class comes from responseType; a null parse still counts as success.
            T data = gson.fromJson(json, responseType);
            return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        if (response != null) {
            // Null results are dropped, so the listener never receives null.
            listener.onResponse(response);
        }

    }

    @Override
    public void deliverError(VolleyError error) {
        // Forwards to Volley's default, which calls the ErrorListener from the constructor.
        super.deliverError(error);
    }
}
