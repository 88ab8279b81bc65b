/*
 * Holds the server's version info: a note, a force-upgrade flag and a notification style.
 * getServerVersion() builds a VersionRequest parsed into this class with HIGH priority and the
 * current time in milliseconds as its final argument. It adds the request to the shared queue and
 * returns it.
 */
package com.galberia.models;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.annotations.SerializedName;
import com.galberia.app.RequestQueueHolder;
import com.galberia.request.VersionRequest;

import java.io.Serializable;

public class Version_Notes implements Serializable{
	
	private static final long serialVersionUID = 1733938274974231539L;
	@SerializedName("note")
	private String versionNote;
	
	/**
	 * A response without this key leaves the flag false.
	 */
	@SerializedName("force_upgrade")
	private boolean forceUpgrade;
	
	@SerializedName("notification_style")
	private String notificationStyle;
	
	/**
	 * No URL is passed here, unlike the helpers in UserNotificationAndRewards. The result arrives
	 * only through the listeners, and the returned, already queued request can be cancelled.
	 */
	public static VersionRequest<Version_Notes> getServerVersion(Context ctx,
															  Response.Listener<Version_Notes> listener, Response.ErrorListener errorListener) {

		RequestQueue mRequestQueue = RequestQueueHolder.getRequestQueue();
		VersionRequest<Version_Notes> jsObjRequest = new VersionRequest<Version_Notes>(ctx,
				Version_Notes.class, listener, errorListener, Request.Priority.HIGH,
				String.valueOf(System.currentTimeMillis()));

		mRequestQueue.add(jsObjRequest);
		return jsObjRequest;
	}
		
	public boolean isForceUpgrade() {
		return forceUpgrade;
	}

	public void setForceUpgrade(boolean forceUpgrade) {
		this.forceUpgrade = forceUpgrade;
	}

	public String getVersionNote() {
		return versionNote;
	}

	public void setVersionNote(String versionNote) {
		this.versionNote = versionNote;
	}

	public String getNotificationStyle() {
		return notificationStyle;
	}

	public void setNotificationStyle(String notificationStyle) {
		this.notificationStyle = notificationStyle;
	}
	

}
