/*
 * Carries a survey's status and URL as parsed from JSON. Its static method sends the lookup: it
 * creates a SurveyDetailsRequest from the survey key, query parameters and auth token, and adds it
 * to the shared Volley queue at HIGH priority. The parsed SurveyDetails, or the error, reaches the
 * caller later through the supplied listeners.
 */
package com.galberia.models;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.annotations.SerializedName;
import com.galberia.app.RequestQueueHolder;
import com.galberia.request.SurveyDetailsRequest;

import java.io.Serializable;
import java.util.Map;

public class SurveyDetails implements Serializable {

	@SerializedName(value = "status")
	private String status;

	@SerializedName(value = "survey_url")
	private String survey_url;

	/**
	 * Returns right after queuing; params and authToken are handed on to the request as given, and
	 * no response type is passed here.
	 */
	public static SurveyDetailsRequest<SurveyDetails> getSurveyDetails(Context context, String surveyKey,
			Map<String, String> params, String authToken, Response.Listener<SurveyDetails> successListener,
			Response.ErrorListener errorListener) {
		RequestQueue requestQueue = RequestQueueHolder.getRequestQueue();
		SurveyDetailsRequest<SurveyDetails> request = new SurveyDetailsRequest<SurveyDetails>(context, surveyKey, params, authToken,
				successListener, errorListener, Request.Priority.HIGH, String.valueOf(System.currentTimeMillis()));
		// Until it is added to the queue, nothing is sent.
		requestQueue.add(request);
		return request;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSurvey_url() {
		return survey_url;
	}

	public void setSurvey_url(String survey_url) {
		this.survey_url = survey_url;
	}

}
