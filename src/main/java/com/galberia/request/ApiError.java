/*
 * Wraps a Volley failure so callers can read its HTTP status and a readable error message, and can
 * log the user out when the server answers 401. Both readers swallow their own failures: the
 * status falls back to 0, and a body that cannot be decoded is replaced by a message from
 * ErrorUtils before AppHelper extracts the final text.
 */
package com.galberia.request;

import android.app.Activity;

import com.android.volley.VolleyError;
import com.galberia.app.GalberiaApplication;
import com.galberia.auth.AppHelper;

import java.io.Serializable;

public class ApiError implements Serializable {
	
	private static final long serialVersionUID = -8604774880615594403L;
	private VolleyError error;

	public ApiError(VolleyError error) {
		super();
		this.error = error;
	}
	
	/**
	 * Returns true only for status 401, after asking the application to log out from the given
	 * activity. Any other status, including the 0 fallback, returns false with no side effect.
	 */
	public boolean handleUnauthorized(Activity context) {
		boolean returnValue = false;
		if(this.getStatusCode()==401) {
			returnValue = true;
			GalberiaApplication.getAppliation().logout(context);
		}
		return returnValue;
	}

	public int getStatusCode() {
		int statusCode = 0;
		try {
			statusCode = ErrorUtils.getStatusCode(this.getVolleyError());
			
		} catch (Exception exc) {
			if(!GalberiaApplication.getAppliation().isRelease())
				exc.printStackTrace();
			statusCode = 0;
		}
		return statusCode;
	}

	public String getBodyText() {
		String body = null;
		try {
			// When networkResponse or its data is null, this throws, the catch leaves body null,
			// and ErrorUtils supplies a message instead.
			body = new String(error.networkResponse.data, "utf-8");
		} catch (Exception e1) {
			if(!GalberiaApplication.getAppliation().isRelease())
				e1.printStackTrace();
			body = null;
		}
		if(body == null) {
			body = ErrorUtils.getErrorMessage(this, GalberiaApplication.getAppliation());
		}
		return AppHelper.extractErrorMessage(body);
	}

	public VolleyError getVolleyError() {
		return error;
	}

}
