/*
 * Builds the full URLs the app calls by appending path constants from ApiConfig to a base URL.
 * Most endpoints use getBaseApiUrl, while sign-up, sign-in and forgot-password use getShapedApiUrl
 * instead. The payment endpoint comes from the current card's payment credential rather than from
 * ApiConfig. The base is looked up on every call rather than stored, and the singleton holds no
 * state.
 */
package com.galberia.util;

import com.galberia.api.ApiConfig;
import com.galberia.app.GalberiaApplication;

public class EndpointUrls {
	private static EndpointUrls instance;

	/**
	 * Created lazily without locking; because the class has no fields, two racing callers at worst
	 * build two interchangeable instances.
	 */
	public static EndpointUrls getInstance() {
		if (instance == null) {
			instance = new EndpointUrls();
		}
		return instance;
	}

	public String getCardMetadataUrl() {
		return ApiConfig.getBaseApiUrl() + ApiConfig.apiCardMetadata;
	}

	public String getUserUrl() {
		return ApiConfig.getBaseApiUrl() + ApiConfig.apiUser;
	}

	public String getUserConnectWithFacebookUrl() {
		return ApiConfig.getBaseApiUrl() + ApiConfig.apiUserConnectWithFacebook;
	}

	public String getUserSignInUpdateUrl() {
		return ApiConfig.getBaseApiUrl() + ApiConfig.apiUserSignInUpdate;
	}

	public String getGamingAchievementsUrl() {
		return ApiConfig.getBaseApiUrl() + ApiConfig.apiGamingAchievements;
	}

	/**
	 * This and the next two methods use the other base URL, from getShapedApiUrl.
	 */
	public String getUserSignUpUrl() {
		return ApiConfig.getShapedApiUrl() + ApiConfig.apiUserSignUp;
	}

	public String getUserSignInUrl() {
		return ApiConfig.getShapedApiUrl() + ApiConfig.apiUserSignIn;
	}

	public String getUserForgotPasswordUrl() {
		return ApiConfig.getShapedApiUrl() + ApiConfig.apiUserForgotPassword;
	}

	public String getCheckinUrl() {
		return ApiConfig.getBaseApiUrl() + ApiConfig.apiUserCheckins;
	}

	public String getFeedbackUrl() {
		return ApiConfig.getBaseApiUrl() + ApiConfig.apiFeedback;
	}

	public String getUserBalanceUrl() {
		return ApiConfig.getBaseApiUrl() + ApiConfig.apiUserBalance;
	}

	public String getUserNotificationsUrl() {
		return ApiConfig.getBaseApiUrl() + ApiConfig.apiUserNotifications;
	}

	public String getUserNotificationsAndRewardsUrl() {
		return ApiConfig.getBaseApiUrl() + ApiConfig.apiUserNotificationsAndRewards;
	}

	public String getRedemptionsCreateUrl() {
		return ApiConfig.getBaseApiUrl() + ApiConfig.apiRedemptionsCreate;
	}

	public String getCheckinReferralFriendsUrl(String checkinId) {
		// The check-in id goes between two path parts: id 123 gives the base, the check-ins path,
		// "/123", then the referral path.
		return ApiConfig.getBaseApiUrl() + ApiConfig.apiUserCheckins + "/" + checkinId
				+ ApiConfig.apiReferralFriends;
	}

	public String getVersionUrl() {
		return ApiConfig.getBaseApiUrl() + ApiConfig.apiGetVersion;
	}

	public String getSurveysDetailsUrl() {
		return ApiConfig.getBaseApiUrl() + ApiConfig.apiSurveysDetails;
	}
	
	public String getUserRewardsUrl() {
		return ApiConfig.getBaseApiUrl() + ApiConfig.apiUserRewards;
	}

	public String getUserNewsUrl() {
		return ApiConfig.getBaseApiUrl() + ApiConfig.apiUserNews;
	}

	public String getListGiftCardsOfUserUrl() {
		return ApiConfig.getBaseApiUrl() + ApiConfig.apiListGiftCardsOfUser;
	}

	public String getPurchaseGiftCardUrl() {
		return ApiConfig.getBaseApiUrl() + ApiConfig.apiPurchaseGiftCard;
	}

	public String getAddExistingCardUrl() {
		return ApiConfig.getBaseApiUrl() + ApiConfig.apiAddExistingCard;
	}

	public String getReloadCardUrl() {
		return ApiConfig.getBaseApiUrl() + ApiConfig.apiReloadCard;
	}
	
	public String getCardHistoryUrl() {
		return ApiConfig.getBaseApiUrl() + ApiConfig.apiCardHistory;
	}
	
	public String getPaymentApiEndPoint() {
		// Needs a current card with a payment credential; the URL is whatever that credential
		// holds, with no base prepended.
		return GalberiaApplication.getAppliation().getCurrentCard().getPaymentCredential().getApiEndPoint();
	}
	
	public String getCouponCodeUrl() {
		return ApiConfig.getBaseApiUrl() + ApiConfig.apiCouponCode;
	}
	
	public String getFetchAccountBalanceUrl() {
		return ApiConfig.getBaseApiUrl() + ApiConfig.apiFetchAccountBalance;
	}
}
