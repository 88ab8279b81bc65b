/*
 * The survey id arrives as promoCode and is kept as surveyId so that getHeaders can rebuild the
 * same query on the API_Surveys_Details endpoint. The digest signs that path with an empty body,
 * since a GET sends no form. The auth token passed in is sent as given, and the listener runs only
 * when one was supplied.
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
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galberia.app.GalberiaApplication;
import com.galberia.util.EndpointUrls;
import com.galberia.models.SurveyDetails;
import com.galberia.auth.AppHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * GET request for one survey's details, sent to the surveys-details URL with user_survey_id,
 * client and hash in the query. The result is parsed into SurveyDetails and cast to T.
 */
public class SurveyDetailsRequest<T> extends Request<T>
{
    protected Map<String, String>                                params       = null;
    private Listener<T>                                   listener;
    /**
     * A public static field. Changing it renames the first query key in both the sent URL and the
     * signed path, because both are built by buildUrl.
     */
    public static String surveyIdParam = "user_survey_id";
    private String                                        authToken;
    private final String                                  surveyId;
    /**
     * The constructor overwrites this default with the priority it is given.
     */
    private Priority                                      priority       = Priority.NORMAL;
    private String hash;

    public SurveyDetailsRequest(Context mContext, String authToken, Map<String, String> params, String promoCode,
            Listener<T> listener, ErrorListener errorListener, Priority priority,String hash
            )
    {
        super(Method.GET, buildUrl(EndpointUrls.getInstance().getSurveysDetailsUrl(),
                promoCode,hash), errorListener);

        this.surveyId = promoCode;
        this.priority = priority;
        this.params = params;
        this.listener = listener;
        this.authToken = authToken;
        this.hash = hash;
        setRetryPolicy(new DefaultRetryPolicy(mContext.getResources()
                .getInteger(R.integer.api_timeout),
                mContext.getResources().getInteger(
                        R.integer.api_max_retries), 1f));

    }

    /**
     * The query order is user_survey_id, client, hash, e.g. promoCode "7" gives
     * base?user_survey_id=7&client=…&hash=…, with encoding left to appendQueryParams.
     */
    public static String buildUrl(String baseUrl, String promoCode,String hash)
    {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(surveyIdParam, promoCode));
        params.add(new BasicNameValuePair("client", GalberiaApplication.getAppliation()
                .getHMacClientId()));
        params.add(new BasicNameValuePair("hash", hash));
        return AppHelper.appendQueryParams(baseUrl, params);
    }

    @Override
    public Map<String, String> getHeaders()
    {
        String hmac_digest = null;
        Map<String, String> headers = AppHelper.addDefaultHeaders(null);

        try
        {
            // The token is put exactly as passed to the constructor, with no blank check.
            headers.put("Authorization", authToken);
            String path = buildUrl(GalberiaApplication.getAppliation()
                    .getEndPoint(R.string.API_Surveys_Details), surveyId,hash);

            // The body is empty because a GET carries its data only in the query.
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
        // This stays null if the try failed, and it is still sent as the digest header.
        headers.put("x-pch-digest", hmac_digest);
        return headers;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response)
    {
        try
        {

            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

            // A TypeToken for a plain class resolves to SurveyDetails itself. The unchecked cast
            // below therefore means T must be SurveyDetails.
            Type listType = new TypeToken<SurveyDetails>() {}.getType();

            return Response.success((T) new Gson().fromJson(jsonString, listType),
                    HttpHeaderParser.parseCacheHeaders(response));
        }
        catch (Exception e)
        {
            // Charset or JSON failures reach the error listener as a ParseError.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public Priority getPriority()
    {
        return priority;
    }

    @Override
    protected void deliverResponse(T response)
    {
        // A null listener means the result is parsed and then dropped.
        if (listener != null)
            listener.onResponse(response);
    }
}
