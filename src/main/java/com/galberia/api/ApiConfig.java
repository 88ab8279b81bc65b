/*
 * Holds the endpoints in static fields shared by the whole process, so loadConfig must run before
 * any request reads them. A later change to the stored server settings takes effect only when
 * loadConfig runs again. getBaseApiUrl and getShapedApiUrl both return the chosen base, and
 * getDefaultApiUrl cuts it down to its scheme, host and port.
 */
package com.galberia.api;

import android.content.Context;
import android.text.TextUtils;

import com.galberia.R;
import com.galberia.util.PreferenceStore;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The API endpoint settings. loadConfig reads the base URL and every API path from the string
 * resources; the base URL is the admin URL when one is set, else a saved cached server, else the
 * production URL. Paths are relative to the base URL, which already holds the API version.
 */
public class ApiConfig {

    /** Preference key under which the user's check-ins are cached. */
    public static final String fileUserCheckins = "user_checkins";

    /**
     * Null until loadConfig fills them from the matching API_ string resources.
     */
    public static String apiCardMetadata;
    public static String apiGetVersion;
    public static String apiUser;
    public static String apiUserSignUp;
    public static String apiUserSignIn;
    public static String apiUserSignInUpdate;
    public static String apiUserForgotPassword;
    public static String apiUserConnectWithFacebook;
    public static String apiUserBalance;
    public static String apiUserCheckins;
    public static String apiUserNotifications;
    public static String apiUserNotificationsAndRewards;
    public static String apiRedemptionsCreate;
    public static String apiCouponCode;
    public static String apiFeedback;
    public static String apiSurveysDetails;
    public static String apiGamingAchievements;
    public static String apiFetchAccountBalance;
    public static String apiCardHistory;
    public static String apiListGiftCardsOfUser;
    public static String apiPurchaseGiftCard;
    public static String apiReloadCard;
    /**
     * These four keep their built-in values; loadConfig never assigns them.
     */
    public static String apiUserRewards = "rewards";
    public static String apiUserNews = "news";
    public static String apiAddExistingCard = "gift_cards/add_existing";
    public static String apiReferralFriends = "/referrals";

    /**
     * Null until loadConfig runs; every getter below reads it.
     */
    private static String baseApiUrl;

    public static void loadConfig(Context context) {
        PreferenceStore store = PreferenceStore.getInstance(context);
        String adminUrl = store.getString("GALBERIA_ADMIN_URL");
        // A non-empty admin URL takes precedence over both the saved server and production.
        if (!TextUtils.isEmpty(adminUrl)) {
            baseApiUrl = adminUrl;
        } else if (store.getBoolean("SP_CACHE_IS_SERVER_SAVED", false) && !TextUtils.isEmpty(store.getString("SP_CACHE_SERVER"))) {
            baseApiUrl = store.getString("SP_CACHE_SERVER");
        } else {
            // Falls back to the production URL, the same value that AppHelper.isProductionEndpoint
            // compares against.
            baseApiUrl = context.getString(R.string.BASE_PRODUCTION_API);
        }
        apiCardMetadata = context.getString(R.string.API_Card_Metadata);
        apiGetVersion = context.getString(R.string.API_GetVersion);
        apiUser = context.getString(R.string.API_User);
        apiUserSignUp = context.getString(R.string.API_User_SignUp);
        apiUserSignIn = context.getString(R.string.API_User_SignIn);
        apiUserSignInUpdate = context.getString(R.string.API_User_SignIn_Update);
        apiUserForgotPassword = context.getString(R.string.API_User_ForgotPassword);
        apiUserConnectWithFacebook = context.getString(R.string.API_User_ConnectWithFacebook);
        apiUserBalance = context.getString(R.string.API_User_Balance);
        apiUserCheckins = context.getString(R.string.API_User_Checkins);
        apiUserNotifications = context.getString(R.string.API_User_Notifications);
        apiUserNotificationsAndRewards = context.getString(R.string.API_User_Notifications_And_Rewards);
        apiRedemptionsCreate = context.getString(R.string.API_Redemptions_create);
        apiCouponCode = context.getString(R.string.API_Coupon_Code);
        apiFeedback = context.getString(R.string.API_Feedback);
        apiSurveysDetails = context.getString(R.string.API_Surveys_Details);
        apiGamingAchievements = context.getString(R.string.API_Gaming_Achievements);
        apiFetchAccountBalance = context.getString(R.string.API_Fetch_Account_Balance);
        apiCardHistory = context.getString(R.string.API_Card_History);
        apiListGiftCardsOfUser = context.getString(R.string.API_List_Gift_Cards_Of_User);
        apiPurchaseGiftCard = context.getString(R.string.API_Purchase_Gift_Card);
        apiReloadCard = context.getString(R.string.API_Reload_A_Card);
    }

    public static String getBaseApiUrl() {
        return baseApiUrl;
    }

    /** The base URL of the APIGuard-protected calls (sign-up, sign-in, forgot password). */
    public static String getShapedApiUrl() {
        // There is no separate host: the protected calls use the same base URL as every other
        // call.
        return baseApiUrl;
    }

    /** Scheme, host and port of the base URL, to which relative image paths are appended. */
    public static String getDefaultApiUrl() {
        try {
            URL url = new URL(baseApiUrl);
            return url.getProtocol() + "://" + url.getAuthority();
        } catch (MalformedURLException e) {
            // A base that does not parse as a URL is returned whole.
            return baseApiUrl;
        }
    }
}
