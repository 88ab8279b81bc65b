/*
 * Posts a gift card purchase to the purchase URL. The card details are held in fields and turned
 * into form parameters only when Volley asks for them. Gson parses the JSON reply into whatever
 * responseType the caller gave, and only a non-null result reaches the listener. Headers carry the
 * auth token, an md5 of the secret id plus hash, and a digest over the signed getEndPoint path and
 * the body built from getParams.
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

public class PurchaseGiftCardRequest<T> extends Request<T> {
    private final String tokenKey = "transaction_token";
    private final String designIdKey = "design_id";
    private final String amountKey = "amount";
    private final String authKey = "Authorization";
    private final String typeKey = "type";
    private final String cardholderKey = "cardholder_name";
    private final String expDateKey = "exp_date";
    private Listener<T> listener;
    /**
     * Passed to Gson in parseNetworkResponse; it decides the run-time class of the result handed
     * over as T.
     */
    private Type responseType;
    private final Gson gson;
    private String transactionToken;
    private String designId;
    private String amount;
    private String cardType;
    private String cardholderName;
    private String expDate;
    private Priority priority;
    private String hash;

    public PurchaseGiftCardRequest(Context context, Type responseType, String transactionToken, String designId, String amount, String cardType, String cardholderName, String expDate, Listener<T> listener, final ErrorListener errorListener, Priority priority, String hash) {
        super(Method.POST, buildSignedUrl(EndpointUrls.getInstance().getPurchaseGiftCardUrl(), hash), errorListener);
        // Overwritten on the next line, so getPriority returns the priority argument, whatever
        // value the caller passed.
        this.priority = Priority.HIGH;
        this.priority = priority;

        this.responseType = responseType;
        this.listener = listener;
        gson = new Gson();
        this.transactionToken = transactionToken;
        this.designId = designId;
        this.amount = amount;
        this.cardType = cardType;
        this.cardholderName = cardholderName;
        this.expDate = expDate;
        this.hash = hash;
        // Timeout and retry count are read from the application's resources, not from the context
        // argument.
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
            headers.put("Authorization", GalberiaApplication.getAppliation().getAuthToken());
            // getParams always holds six entries, so Volley never skips the body as empty. A null
            // field value makes Volley's form encoding throw, and the catch then leaves digest
            // null.
            digest = AppHelper.computeHmacSha256(buildSignedUrl(GalberiaApplication.getAppliation()
                    .getEndPoint(R.string.API_Purchase_Gift_Card), hash), new String(getBody(), "UTF-8"));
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
        // Returns the value from the constructor argument; Volley uses it to order waiting
        // requests.
        return priority;
    }

    @Override
    protected Map<String, String> getParams() {
        // Builds a new map from the fields on every call; both getBody and the signing in
        // getHeaders go through here.
        Map<String, String> params = new HashMap<String, String>();
        params.put(this.tokenKey, transactionToken);
        params.put(this.designIdKey, designId);
        params.put(this.amountKey, amount);
        params.put(this.typeKey, cardType);
        params.put(this.cardholderKey, cardholderName);
        params.put(this.expDateKey, expDate);
        return params;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // If the reply parses to null, success is still returned and deliverResponse drops the
            // result.
            T data = gson.fromJson(json, responseType);
            return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // Null results are dropped here, so neither the listener nor the error listener is called
        // for them.
        if (response != null) {
            listener.onResponse(response);
        }

    }

    @Override
    public void deliverError(VolleyError error) {
        // Forwards to Volley's default, which passes the error to the ErrorListener given in the
        // constructor.
        super.deliverError(error);
    }
}
