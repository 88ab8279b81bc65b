/*
 * Wraps either a notification or an offer as one list entry, and the setters derive its Kind.
 * setNotifications copies the notification's kind string, and setOffers forces OFFER after merging
 * redeemable details into the reward. The isNews flag is stored on its own and is not tied to
 * kind.
 */
package com.galberia.models;

import com.galberia.app.GalberiaApplication;

import java.io.Serializable;
import java.util.HashMap;

public class UserNotificationV2 implements Serializable {

	/**
	 * No string branch in setKind(String) compares against this value, so such a kind string
	 * leaves kind unchanged.
	 */
	public static String KindString_PinnedMessage = "pined_message";
	private String KindString_News = "news";
	private String KindString_System = "system";
	private String KindString_Campaign = "campaign";

	private static final long serialVersionUID = -6884194700367428404L;
	private boolean isNews = true;
	/**
	 * Stays NEWS until a setter changes it.
	 */
	private Kind kind = Kind.NEWS;
	private UserNotification notifications = null;
	private UserReward offers = null;

    public enum Kind {
		SYSTEM, NEWS, CAMPAIGN, OFFER
	}

	public boolean isNews() {
		return isNews;
	}

	public void setNews(boolean isNews) {
		this.isNews = isNews;
	}

	public UserNotification getNotifications() {
		return notifications;
	}

	public void setNotifications(UserNotification notifications) {
		// A null notification is stored without touching kind.
		if (notifications != null) {
			this.setKind(notifications.getKind());
		}

		this.notifications = notifications;
	}

	public UserReward getOffers() {
		return offers;
	}

	/**
	 * A non-null offer forces the kind to OFFER, and redeemable details are merged into it before
	 * it is stored.
	 */
	public void setOffers(UserReward offers, HashMap<String, RedeemableItem> redeemablesMap) {
		if (offers != null) {
			this.setKind(UserNotificationV2.Kind.OFFER);
			UserReward.updateRewardListWithDetails(offers, redeemablesMap);
		}

		this.offers = offers;
	}

	public Kind getKind() {
		return kind;
	}

	/**
	 * It will allow to set Kind from string values.
	 */
	public void setKind(String newKindString) {
		try {
			// Trimming and lowercasing let " News " match "news". An unrecognised string keeps the
			// previous kind. A null string throws inside the try block, and kind stays unchanged.
			newKindString = newKindString.trim().toLowerCase();
			if (newKindString.equals(KindString_News)) {
				this.kind = UserNotificationV2.Kind.NEWS;
			} else if (newKindString.equals(KindString_Campaign)) {
				this.kind = UserNotificationV2.Kind.CAMPAIGN;
			} else if (newKindString.equals(KindString_System)) {
				this.kind = UserNotificationV2.Kind.SYSTEM;
			}
		} catch (Exception ex) {
			if (!GalberiaApplication.getAppliation().isRelease()) {
				ex.printStackTrace();
			}
		}
	}

	public void setKind(Kind kind) {
		this.kind = kind;
	}

}
