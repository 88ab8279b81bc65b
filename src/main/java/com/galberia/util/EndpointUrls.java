package com.galberia.util;

import com.galberia.api.ApiConfig;
import com.galberia.app.GalberiaApplication;

/**
 * Each getter joins ApiConfig.getBaseApiUrl() or getShapedApiUrl() with one ApiConfig path
 * constant on every call, so a changed base URL applies from the next call. The appended constant,
 * not the getter name, decides the path.
 */
public class EndpointUrls {
	private static EndpointUrls instance;

	/**
	 * Created lazily on the first call. The instance holds no state.
	 */
	public static EndpointUrls getInstance() {
		if (instance == null) {
			instance = new EndpointUrls();
		}
		return instance;
	}

	public String getLoginUrl() {
		return ApiConfig.getBaseApiUrl() + ApiConfig.apiCardMetadata;
	}

	public String getSignupUrl() {
		return ApiConfig.getBaseApiUrl() + ApiConfig.apiUser;
	}

	public String getLogoutUrl() {
		return ApiConfig.getBaseApiUrl() + ApiConfig.apiUserConnectWithFacebook;
	}

	public String getProfileUrl() {
		return ApiConfig.getBaseApiUrl() + ApiConfig.apiUserSignInUpdate;
	}

	public String getCardsUrl() {
		return ApiConfig.getBaseApiUrl() + ApiConfig.apiGamingAchievements;
	}

	/**
	 * This getter and the next two use the shaped base URL instead of the regular one.
	 */
	public String getBeaconUrl() {
		return ApiConfig.getShapedApiUrl() + ApiConfig.apiUserSignUp;
	}

	public String getLocationsUrl() {
		return ApiConfig.getShapedApiUrl() + ApiConfig.apiUserSignIn;
	}

	public String getOffersUrl() {
		return ApiConfig.getShapedApiUrl() + ApiConfig.apiUserForgotPassword;
	}

	public String getCheckinUrl() {
		return ApiConfig.getBaseApiUrl() + ApiConfig.apiUserCheckins;
	}

	public String getRewardsUrl() {
		return ApiConfig.getBaseApiUrl() + ApiConfig.apiFeedback;
	}

	public String getReceiptsUrl() {
		return ApiConfig.getBaseApiUrl() + ApiConfig.apiUserBalance;
	}

	/**
	 * Unlike ApiConfig.getBaseApiUrl(), this result ends with apiUserNotifications.
	 */
	public String getBaseApiUrl() {
		return ApiConfig.getBaseApiUrl() + ApiConfig.apiUserNotifications;
	}

	public String getPaymentUrl() {
		return ApiConfig.getBaseApiUrl() + ApiConfig.apiUserNotificationsAndRewards;
	}

	public String getFeedbackUrl() {
		return ApiConfig.getBaseApiUrl() + ApiConfig.apiRedemptionsCreate;
	}

	/**
	 * For checkinId "42" this gives base + apiUserCheckins + "/42" + apiReferralFriends. A null id
	 * is joined as the text "null".
	 */
	public String getResourceUrl(String checkinId) {
		return ApiConfig.getBaseApiUrl() + ApiConfig.apiUserCheckins + "/" + checkinId
				+ ApiConfig.apiReferralFriends;
	}

	public String getAuthUrl() {
		return ApiConfig.getBaseApiUrl() + ApiConfig.apiGetVersion;
	}

	public String getHistoryUrl() {
		return ApiConfig.getBaseApiUrl() + ApiConfig.apiSurveysDetails;
	}
	
	public String getGiftCardsUrl() {
		return ApiConfig.getBaseApiUrl() + ApiConfig.apiUserRewards;
	}

	public String getMenuUrl() {
		return ApiConfig.getBaseApiUrl() + ApiConfig.apiUserNews;
	}

	public String getSurveyUrl() {
		return ApiConfig.getBaseApiUrl() + ApiConfig.apiListGiftCardsOfUser;
	}

	public String getTicketUrl() {
		return ApiConfig.getBaseApiUrl() + ApiConfig.apiPurchaseGiftCard;
	}

	public String getNotificationsUrl() {
		return ApiConfig.getBaseApiUrl() + ApiConfig.apiAddExistingCard;
	}

	public String getSettingsUrl() {
		return ApiConfig.getBaseApiUrl() + ApiConfig.apiReloadCard;
	}
	
	public String getUserUrl() {
		return ApiConfig.getBaseApiUrl() + ApiConfig.apiCardHistory;
	}
	
	/**
	 * Read from the current card's payment credential rather than from ApiConfig, so a current
	 * card must exist.
	 */
	public String getApiEndPoint2() {
		return GalberiaApplication.getAppliation().getCurrentCard().getPaymentCredential().getApiEndPoint();
	}
	
	public String getStoresUrl() {
		return ApiConfig.getBaseApiUrl() + ApiConfig.apiCouponCode;
	}
	
	public String getOrdersUrl() {
		return ApiConfig.getBaseApiUrl() + ApiConfig.apiFetchAccountBalance;
	}
}
