/*
 * Gson-mapped payment settings: an API endpoint, a JS security key, an API key and a token,
 * exposed through plain getters and setters.
 */
package com.galberia.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PaymentCredentialItem implements Serializable {

	/**
	 * Fixed serialization id; changing it makes streams written with the old value fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -6915460253405587168L;


	/**
	 * Each JSON key maps to the field under it: "api_end_point", "js_security_key", "api_key" and
	 * "ta_token".
	 */
	@SerializedName(value = "api_end_point")
	private String apiEndPoint;

	@SerializedName(value = "js_security_key")
	private String jsSecurityKey;

	@SerializedName(value = "api_key")
	private String apiKey;

	@SerializedName(value = "ta_token")
	private String taToken;

		public String getApiEndPoint() {
		return apiEndPoint;
	}

	public void setApiEndPoint(String apiEndPoint) {
		this.apiEndPoint = apiEndPoint;
	}

	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public String getJsSecurityKey() {
		return jsSecurityKey;
	}

	public void setJsSecurityKey(String jsSecurityKey) {
		this.jsSecurityKey = jsSecurityKey;
	}

	public String getTaToken() {
		return taToken;
	}

	public void setTaToken(String taToken) {
		this.taToken = taToken;
	}
}
