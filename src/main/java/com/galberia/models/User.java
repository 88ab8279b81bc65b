/*
 * Holds the signed-in user's profile, mapped from the server's JSON by the Gson field names, plus
 * local state such as login type, redeem info and last check-in, and provides the static helpers
 * that make a user current. JSON or an already parsed User goes through saveUser, which stamps the
 * login type and Facebook fields, passes the object to the application's initCurrentUser and, when
 * the favourite-selection resource flag is on, marks the current card's favourite locations and
 * preferred menu items as selected. resetCardContentOnLogout clears those marks and needs the user
 * to still be current, while the logout helpers only queue a Volley LogoutRequest. Badge counts
 * are kept per user id in a SharedPreferences file, and getAuthToken builds the Basic or Bearer
 * credential string sent with requests.
 */
package com.galberia.models;

import com.galberia.R;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.URLUtil;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.annotations.SerializedName;
import com.galberia.api.ApiConfig;
import com.galberia.app.GalberiaApplication;
import com.galberia.app.RequestQueueHolder;
import com.galberia.constants.AppConstants;
import com.galberia.facebook.FacebookUser;
import com.galberia.request.ApiError;
import com.galberia.request.FacebookUpgradeRequest;
import com.galberia.request.LogoutRequest;
import com.galberia.util.JsonParser;
import com.galberia.util.SerializationHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The Class User.
 */
public class User extends BusinessObject {

    /**
     * Fixed version id for Java serialization; changing it makes User objects serialized under the
     * old value fail to deserialize.
     */
    private static final long serialVersionUID = -5653977660142345896L;
    /**
     * Whether user is currently logged in or not
     */
    private Boolean isLogined = false;
    /**
     * Whether user has migrated or not
     */
    @SerializedName("migrate_status")
    private Boolean hasMigrated;
    /**
     * Besides identifying the user, this id is the key under which readWriteBadge stores the badge
     * count.
     */
    @SerializedName("id")
    private String userId;
    private String userName;
    @SerializedName("email")
    private String emailId;
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("avatar_remote_url")
    private String profileImageUrl;
    /**
     * saveUser writes this only for the FB and FB_UPGRADED cases; saveUpdatedUser passes the
     * incoming object's own value back in, so it is kept.
     */
    @SerializedName("fb_uid")
    private String fbUserId = null;
    @SerializedName("city")
    private String city;
    @SerializedName("state")
    private String state;

    /**
     * Used by getAuthToken only while authorisationToken is null, and then wrapped as Basic
     * credentials unless it already starts with "Basic ".
     */
    @SerializedName("authentication_token")
    private String authToken;

    /**
     * When present this takes precedence over authToken, and getAuthToken returns a Bearer string
     * built from it.
     */
    @SerializedName("auth_token")
    private AuthToken authorisationToken;
    @SerializedName("user_as_barcode")
    private String barcodeValidator;

    @SerializedName("user_as_qrcode")
    private String qrcodeValidator;
    @SerializedName("phone")
    private String phoneNumber;
    @SerializedName("title")
    private String title;

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("allow_multiple")
    private boolean allowMultiple;
    @SerializedName("mindbody_client_id")
    private String mindBodyClientId;
    /**
     * Kept as one comma-separated string of location ids; getFavouriteLocations splits it and
     * updateSelectedLocations parses each piece with Integer.parseInt.
     */
    @SerializedName("favourite_locations")
    private String favouriteLocations = null;

    @SerializedName("marketing_pn_subscription")
    private boolean marketingPnSubscription;

    @SerializedName("preferred_locale")
    private String preferredLocale;

    /**
     * Each entry is looked up as a key in the current card's menu details map when the selected
     * flags are set or cleared.
     */
    @SerializedName("preferred_menu_items")
    private String[] preferredMenuItems;

    @SerializedName("wants_menu_notifications")
    private boolean wantsMenuNotifications;

    @SerializedName("anniversary")
    private String weddingAnniversary;

    @SerializedName("email_verified")
    private boolean emailVerified;

    @SerializedName("marketing_email_subscription")
    private boolean emailSubscription;

    @SerializedName("gender")
    private String gender;

    @SerializedName("referral_code")
    private String referralCode;

    @SerializedName("referral_path")
    private String referralPath;

    @SerializedName("passcode_configured")
    private boolean isPasscodeConfigured;

    @SerializedName("zip_code")
    private String zipCode;

    @SerializedName("address_line1")
    private String address;

    @SerializedName("user_code")
    private String userCode;

    @SerializedName("birthday")
    private String birthday;

    @SerializedName("secondary_email")
    private String secondaryEmail;

    @SerializedName("user_relations")
    private ArrayList<UserRelation> userRelationList;

    @SerializedName("membership_program_id")
    private int membershipProgramId;

    @SerializedName("facebook_signup")
    private boolean isNewFacebookSignUp;

    @SerializedName("terms_and_conditions")
    private boolean isTermsAndConditionsEnabled;

    @SerializedName("force_password_reset")
    private boolean forcePasswordReset;

    @SerializedName("privacy_policy")
    private boolean isPrivacyPolicyEnabled;

    @SerializedName("verification_mode")
    private String verificationMode;

    @SerializedName("profile_field_answers")
    private HashMap<String, String> profileFieldAnswers;

    /**
     * Used only for storing data in local, it don't have any usage over API
     */
    private LoginType loginType;
    /**
     * Redeem info
     */
    private RedeemInfo redeemInfo;
    /**
     * Its setter also serializes the whole user and stores it under "current_user".
     */
    private CheckinDetails lastCheckinDetails;
    /**
     * Facebook access token.
     */
    private String fbAccessToken = null;

    private HTTPMessenger httpMessanger;


    /**
     * make an api call to update the user information from facebook
     */
    public static void updateUserForFacebookUser(FacebookUser facebookUser, Activity activity) {

        // The returned user is only logged, so the stored current user is not updated from this
        // response here.
        Response.Listener<User> responseListener = new Response.Listener<User>() {

            @Override
            public void onResponse(User responseUser) {

                Log.v("USER UPDATE", "user updated");
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // getMessage can be null for a VolleyError, so only a non-empty message is logged.
                if (error.getMessage() != null && error.getMessage().length() > 0) {
                    Log.v("USER UPDATE", error.getMessage());
                }
            }
        };

        // Requires a current user: getAuthToken is called on it before the request is built, and
        // nothing in this method catches a NullPointerException.
        RequestQueueHolder.getRequestQueue().add(new FacebookUpgradeRequest(activity,
                GalberiaApplication.getAppliation().getCurrentUser().getAuthToken(), null, facebookUser.getFacebookId(),
                facebookUser.getAccessToken(), facebookUser.getEmail(), responseListener, errorListener,
                String.valueOf(System.currentTimeMillis())));
    }

    /**
     * In saveUser only FB, FB_UPGRADED and GALBERIA have a case; DEVICE and UPDATE fall through
     * the switch and leave the object's existing loginType unchanged.
     */
    public static enum LoginType {
        FB, GALBERIA, DEVICE, FB_UPGRADED, UPDATE
    }

    /**
     * save User obj. into current device
     */
    public static void saveUpdatedUser(User updatedObj) {
        // UPDATE is the default, so the login type copied from the current user survives the save.
        saveUpdatedUser(updatedObj, LoginType.UPDATE);
    }


    /**
     * save updated user obj as the current user, keeping the current login type
     */
    public static void saveUpdatedUser(User updatedObj, LoginType userType) {

        User currentUser = GalberiaApplication.getAppliation().getCurrentUser();
        // Nothing is saved when either the incoming object or the current user is null.
        if (updatedObj != null && currentUser != null) {

            if (currentUser != null) {
                // Copying the current user's login type onto the incoming object means that, with
                // UPDATE, isFbUser and isGalberiaUser answer the same after the swap.
                updatedObj.setLoginType(currentUser.getLoginType());
                currentUser = updatedObj;
            }
            // The Facebook access token argument is null, so calling this with FB_UPGRADED sets
            // fbAccessToken to null on the saved object.
            saveUser(currentUser, userType, updatedObj.getFbUserId(), null);

        }
    }

    /**
     * parse the user json object and store it to user object
     *
     * @param resultJsonStr user json
     */
    public static User saveUser(String resultJsonStr, LoginType userType, String fbUserId) {
        // Parsing is left to JsonParser.parseUser; no Facebook access token is available on this
        // path, so null is passed.
        return saveUser(JsonParser.parseUser(resultJsonStr), userType, fbUserId, null);
    }


    /**
     * Only FB, FB_UPGRADED and GALBERIA change the login type. DEVICE and UPDATE leave whatever
     * loginType the object already carries. fbAccessToken is read only for FB_UPGRADED, and
     * fbUserId only for the two FB cases.
     */
    public static User saveUser(User currentUser, LoginType userType, String fbUserId, String fbAccessToken) {

        // update user type
        switch (userType) {
            // userType must be non-null, because switching on a null enum throws
            // NullPointerException before any of the try blocks is entered.
            case FB:
                // A null currentUser throws inside these try blocks and is caught, so control
                // still reaches initCurrentUser with the null value.
                try {
                    currentUser.setLoginType(LoginType.FB);
                    currentUser.setFbUserId(fbUserId);
                } catch (Exception ex) {
                    if (!GalberiaApplication.getAppliation().isRelease()) {
                        ex.printStackTrace();
                    }
                }
                break;

            case FB_UPGRADED:
                try {
                    currentUser.setLoginType(LoginType.FB_UPGRADED);
                    currentUser.setFbAccessToken(fbAccessToken);
                    currentUser.setFbUserId(fbUserId);
                } catch (Exception ex) {
                    // Unlike the other two cases, this stack trace is printed in release builds
                    // too.
                    ex.printStackTrace();
                }
                break;
            case GALBERIA:
                try {
                    currentUser.setLoginType(LoginType.GALBERIA);
                } catch (Exception ex) {
                    if (!GalberiaApplication.getAppliation().isRelease()){
                        ex.printStackTrace();
                    }
                }
                break;
        }


        // Must come before the two update calls, because they read preferred items and favourite
        // locations from getCurrentUser rather than from the parameter.
        GalberiaApplication.getAppliation().initCurrentUser(currentUser, true);
        // The card selection is synced only when the enableFavroiteMenuItemSelection resource flag
        // is true.
        if (GalberiaApplication.getAppliation().getResources().getBoolean(R.bool.enableFavroiteMenuItemSelection)) {
            updateSelectedLocations();
            updateSelectedMenu();
        }
        return currentUser;
    }

    /**
     * Marks each of the current user's preferred menu items as selected in the current card's menu
     * details and stores the card back.
     */
    public static void updateSelectedMenu() {
        try {
            final Card card = GalberiaApplication.getAppliation().getCurrentCard();
            if (card != null && GalberiaApplication.getAppliation().getCurrentUser() != null) {
                if (GalberiaApplication.getAppliation().getCurrentUser().getPreferredMenuItems() != null
                        && GalberiaApplication.getAppliation().getCurrentUser().getPreferredMenuItems().length > 0) {
                    String[] str = GalberiaApplication.getAppliation().getCurrentUser().getPreferredMenuItems();
                    // Only sets flags to true; entries not in the preferred list keep whatever
                    // flag they already had, unlike the location sync, which clears first.
                    for (int i = 0; i < str.length; i++) {
                        // The per-item try lets one failing key be skipped while the remaining
                        // items are still processed.
                        try {
                            if (card.getMenuDetails().get(str[i]) != null) {
                                // The flag is stored in the entry map as the string "true", not as
                                // a boolean.
                                card.getMenuDetails().get(str[i]).put("selected", String.valueOf(true));
                            }
                        } catch (Exception ex) {
                            if (!GalberiaApplication.getAppliation().isRelease()) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
                // Runs whenever a card and a user exist, even if the user has no preferred items.
                GalberiaApplication.getAppliation().setCurrentCard(card);
            }
        } catch (Exception ex) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the selected flags of the current card's business locations from the user's
     * favourite location ids.
     */
    public static void updateSelectedLocations() {
        try {
            final Card card = GalberiaApplication.getAppliation().getCurrentCard();
            if (card != null && GalberiaApplication.getAppliation().getCurrentUser() != null) {

                // Clearing every location first means one dropped from the favourites loses its
                // mark.
                for (int i = 0; i < card.getBusinessLocation().size(); i++) {
                    card.getBusinessLocation().get(i).setSelected(false);
                }

                if (GalberiaApplication.getAppliation().getCurrentUser().getFavouriteLocations() != null
                        && GalberiaApplication.getAppliation().getCurrentUser().getFavouriteLocations().size() > 0) {

                    for (int i = 0; i < GalberiaApplication.getAppliation().getCurrentUser().getFavouriteLocations().size(); i++) {
                        for (int j = 0; j < card.getBusinessLocation().size(); j++) {

                            // Example: favourites "12,7" give the pieces "12" and "7", so the
                            // locations with ids 12 and 7 are selected; a piece such as " 7" or an
                            // empty string makes parseInt throw, the outer catch ends the loop and
                            // setCurrentCard is not reached.
                            if (GalberiaApplication.getAppliation().getCurrentCard().getBusinessLocation().get(j)
                                    .getLocationId() == Integer.parseInt(
                                    GalberiaApplication.getAppliation().getCurrentUser().getFavouriteLocations().get(i))) {

                                card.getBusinessLocation().get(j).setSelected(true);
                            }
                        }
                    }

                }

                // Stores the card with the rebuilt flags; skipped if any step above threw.
                GalberiaApplication.getAppliation().setCurrentCard(card);
            }
        } catch (Exception ex) {
            if (!GalberiaApplication.getAppliation().isRelease()){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Must run before the current user is cleared, since with no current user it does nothing and
     * the selections stay.
     */
    public static void resetCardContentOnLogout() {
        if (GalberiaApplication.getAppliation().getResources().getBoolean(R.bool.enableFavroiteMenuItemSelection)) {
            try {
                final Card card = GalberiaApplication.getAppliation().getCurrentCard();
                if (card != null && GalberiaApplication.getAppliation().getCurrentUser() != null) {

                    // Every location is unmarked, not only the favourites.
                    for (int i = 0; i < card.getBusinessLocation().size(); i++) {
                        card.getBusinessLocation().get(i).setSelected(false);
                    }

                    if (GalberiaApplication.getAppliation().getCurrentUser().getPreferredMenuItems() != null
                            && GalberiaApplication.getAppliation().getCurrentUser().getPreferredMenuItems().length > 0) {
                        String[] str = GalberiaApplication.getAppliation().getCurrentUser().getPreferredMenuItems();
                        for (int i = 0; i < str.length; i++) {
                            if (str[i] != null) {
                                // There is no null check on the menu entry here, so a key missing
                                // from the card throws; the outer catch then skips the remaining
                                // items and setCurrentCard.
                                card.getMenuDetails().get(str[i]).put("selected", String.valueOf(false));
                            }

                        }
                    }
                    GalberiaApplication.getAppliation().setCurrentCard(card);
                }
            } catch (Exception ex) {
                if (!GalberiaApplication.getAppliation().isRelease()){
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * send logout info to server
     */
    public static void notifyServerForLogout(Context context, String userToken) {
        // Fire-and-forget: both listeners only log, and the caller gets no result.
        try {
            Response.Listener<String> responseListener = new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.e("RESPONSE", "Logout Success:" + response);

                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    ApiError errorObj = new ApiError(error);
                    Log.e("RESPONSE", "Logout Error:" + errorObj.getBodyText());
                }
            };
            // Any exception while building or queuing the request is swallowed and printed only in
            // non-release builds.
            RequestQueueHolder.getRequestQueue().add(new LogoutRequest(context, userToken, responseListener, errorListener,
                    String.valueOf(System.currentTimeMillis())));

        } catch (Exception ex) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * send logout info to server, reporting the result to the given listeners
     */
    public static void notifyForLogoutWithCallBack(Context context, String userToken,
                                                   Response.Listener<String> responseListener, Response.ErrorListener errorListener) {
        try {

            // Same request as notifyServerForLogout, but the caller's listeners receive the
            // outcome.
            RequestQueueHolder.getRequestQueue().add(new LogoutRequest(context, userToken, responseListener,
                    errorListener, String.valueOf(System.currentTimeMillis())));
        } catch (Exception ex) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Never returns null: the primary email is preferred, then the secondary email, then an empty
     * string. currentUser must be non-null.
     */
    public static String getPresentableEmail(User currentUser) {
        String email = "";
        if (!TextUtils.isEmpty(currentUser.getEmailId()) && !currentUser.getEmailId().contains(
                GalberiaApplication.getAppliation().getString(R.string.facebook_email_domain))) {
            email = currentUser.getEmailId();
        } else if (!TextUtils.isEmpty(currentUser.getSecondaryEmail())) {
            email = currentUser.getSecondaryEmail();
        }
        return email;
    }

    /**
     * Joins trimmed first and last names with one space, and returns null only when both are null.
     */
    public static String getCompleteUsername(User currentUser) {
        String userName = null;
        if (currentUser.getFirstName() != null) {
            userName = currentUser.getFirstName().trim();
        }
        if (currentUser.getLastName() != null) {
            // Examples: "Ann " and null give "Ann"; null and " Lee" give "Lee"; "Ann" and "Lee"
            // give "Ann Lee"; an empty first name with "Lee" gives " Lee".
            userName = userName == null ? currentUser.getLastName().trim()
                    : userName + " " + currentUser.getLastName().trim();
        }
        return userName;
    }

    public static void saveBadgeCount(final Context context, final int badgeDisplayCount,
                                      final String currentUserId) {
        // Write path; the 0 that readWriteBadge returns for writes is discarded.
        readWriteBadge(context, false, badgeDisplayCount, currentUserId);
    }

    // Reads the stored badge count when isReadOperation is set, otherwise stores badgeDisplayCount.
    private static synchronized int readWriteBadge(final Context context, final boolean isReadOperation,
                                                   final int badgeDisplayCount, String currentUserId) {

        // One preferences file holds the counts for all users, keyed by user id.
        SharedPreferences badgePref = context.getSharedPreferences(AppConstants.badgeRecordPref, Context.MODE_PRIVATE);
        if (isReadOperation) {
            // With the doShowBadges resource false, reads return 0 whatever is stored.
            if (context.getResources().getBoolean(R.bool.doShowBadges)) {
                return badgePref.getInt(currentUserId, 0);
            }
        } else {
            // A null id falls back to the current user's id when one exists.
            if (currentUserId == null && GalberiaApplication.getAppliation().getCurrentUser() != null) {
                currentUserId = GalberiaApplication.getAppliation().getCurrentUser().getUserId();
            }
            SharedPreferences.Editor editor = badgePref.edit();
            editor.putInt(currentUserId, badgeDisplayCount);
            // commit writes synchronously and blocks until the value is stored.
            editor.commit();
        }
        // Reached by every write and by reads when badges are disabled.
        return 0;
    }

    public static int fetchBadgeCount(final Context context) {
        // Without a current user the count is 0 and preferences are not read.
        if (GalberiaApplication.getAppliation().getCurrentUser() != null) {
            return readWriteBadge(context, true, 0, GalberiaApplication.getAppliation().getCurrentUser().getUserId());
        }
        return 0;
    }

    public static void updateBadgeCountForRewardRedemption(final Context context) {
        final User currentUser = GalberiaApplication.getAppliation().getCurrentUser();
        if (currentUser != null && currentUser.getUserId() != null) {
            // Reads and writes back one less: a stored 3 becomes 2, while a stored 0, or 0 read
            // because badges are disabled, is written as -1 since no floor is applied.
            saveBadgeCount(context, fetchBadgeCount(context) - 1, currentUser.getUserId());
        }
    }

    public String getPreferredLocale() {
        return preferredLocale;
    }

    public void setPreferredLocale(String preferredLocale) {
        this.preferredLocale = preferredLocale;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public HashMap<String, String> getProfileFieldAnswers() {
        return profileFieldAnswers;
    }

    public void setProfileFieldAnswers(HashMap<String, String> profileFieldAnswers) {
        this.profileFieldAnswers = profileFieldAnswers;
    }

    public ArrayList<UserRelation> getUserRelationList() {
        return userRelationList;
    }

    public void setUserRelationList(ArrayList<UserRelation> userRelationList) {
        this.userRelationList = userRelationList;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    public void setEmailVerified(boolean emailVerified) {
        this.emailVerified = emailVerified;
    }

    public boolean isEmailSubscription() {
        return emailSubscription;
    }

    public void setEmailSubscription(boolean emailSubscription) {
        this.emailSubscription = emailSubscription;
    }

    public boolean isAllowMultiple() {
        return allowMultiple;
    }

    public void setAllowMultiple(boolean allowMultiple) {
        this.allowMultiple = allowMultiple;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * Returns the credential string to send with API calls, built from whichever token form the
     * user carries.
     */
    public String getAuthToken() {

        if (this.authorisationToken == null) {
            // A token already prefixed "Basic " is returned unchanged so it is not encoded twice;
            // authToken must be non-null on this path or startsWith throws.
            if (this.authToken.startsWith("Basic ")) {
                return this.authToken;
            }
            // ":X" is appended as the password half of a user:password pair before encoding.
            String combined = this.authToken + ":X";
            // URL_SAFE swaps the "+" and "/" characters and NO_WRAP keeps the output on one line;
            // for example "abc" becomes "abc:X", encoded "YWJjOlg=", returned as "Basic YWJjOlg=".
            String base64 = Base64.encodeToString(combined.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);

            return "Basic " + base64;
        } else {
            // An AuthToken object always wins over the string token, even when authToken is also
            // set.
            return "Bearer " + this.authorisationToken.getToken();
        }

    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    /**
     * Returns the Boolean as stored, which stays null until set or filled from "migrate_status";
     * unboxing it into a boolean would then throw.
     */
    public Boolean isUserMigrated() {
        return hasMigrated;
    }

    /**
     * Writes the same field as setHasMigrated.
     */
    public void setMigrationStatus(Boolean isUserMigrated) {
        this.hasMigrated = isUserMigrated;
    }

    /**
     * @return the isLogined
     */
    public Boolean getLoginStatus() {
        return isLogined;
    }

    /**
     * @param isLogined the isLogined to set
     */
    public void setLoginStatus(Boolean isLogined) {
        this.isLogined = isLogined;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    public void setLoginType(LoginType loginType) {
        this.loginType = loginType;
    }

    /**
     * True for both FB and FB_UPGRADED; DEVICE, UPDATE and null count as neither a Facebook nor a
     * Galberia user.
     */
    public boolean isFbUser() {
        return (loginType == LoginType.FB || loginType == LoginType.FB_UPGRADED);
    }

    public boolean isUpgradedFbUser() {
        return loginType == LoginType.FB_UPGRADED;
    }

    /**
     * Only GALBERIA matches, so an FB_UPGRADED user is not counted here.
     */
    public boolean isGalberiaUser() {
        return loginType == LoginType.GALBERIA;
    }

    public RedeemInfo getRedeemInfo() {
        return redeemInfo;
    }

    public void setRedeemInfo(RedeemInfo redeemInfo) {
        this.redeemInfo = redeemInfo;
    }

    public CheckinDetails getLastCheckinDetails() {
        return lastCheckinDetails;
    }

    public void setLastCheckinDetails(CheckinDetails lastCheckinDetails) {
        this.lastCheckinDetails = lastCheckinDetails;
        // Besides setting the field, this serializes the whole user, including any other unsaved
        // field changes, and stores it under "current_user".
        GalberiaApplication.getAppliation().getDeviceResourceHandler().putString("current_user", SerializationHelper.serialize(this));
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public String getFbAccessToken() {
        return fbAccessToken;
    }

    public void setFbAccessToken(String fbAccessToken) {
        this.fbAccessToken = fbAccessToken;
    }

    public String getFbUserId() {
        return fbUserId;
    }

    public void setFbUserId(String fbUserId) {
        this.fbUserId = fbUserId;
    }

    public String getMindBodyClientId() {
        return mindBodyClientId;
    }

    public void setMindBodyClientId(String mindBodyClientId) {
        this.mindBodyClientId = mindBodyClientId;
    }

    /**
     * Returns the raw string field and ignores authorisationToken, so it can be null even when
     * getAuthToken returns a Bearer value.
     */
    public String getAuthTokenWithoutEncoding() {
        return authToken;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getUserState() {
        return state;
    }

    public void setUserState(String state) {
        this.state = state;
    }

    public boolean isNewFacebookSignUp() {
        return isNewFacebookSignUp;
    }

    public void setNewFacebookSignUp(boolean isNewFacebookSignUp) {
        this.isNewFacebookSignUp = isNewFacebookSignUp;
    }

    public String getBarcodeValidator() {
        return barcodeValidator;
    }

    public void setBarcodeValidator(String userValidationId) {
        this.barcodeValidator = userValidationId;
    }

    public String getQrcodeValidator() {
        return qrcodeValidator;
    }

    public void setQrcodeValidator(String qrcodeValidator) {
        this.qrcodeValidator = qrcodeValidator;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Boolean getHasMigrated() {
        return hasMigrated;
    }

    public void setHasMigrated(Boolean hasMigrated) {
        this.hasMigrated = hasMigrated;
    }

    public List<String> getFavouriteLocations() {
        // Example: "12,7" gives ["12","7"], and an empty string gives a one-element list holding
        // "". Arrays.asList returns a fixed-size list, so add or remove throws
        // UnsupportedOperationException.
        return favouriteLocations != null ? Arrays.asList(favouriteLocations.split(",")) : null;
    }

    public void setFavouriteLocations(String favouriteLocations) {
        this.favouriteLocations = favouriteLocations;
    }

    public boolean isMarketingPnSubscription() {
        return marketingPnSubscription;
    }

    public void setMarketingPnSubscription(boolean marketingPnSubscription) {
        this.marketingPnSubscription = marketingPnSubscription;
    }

    /**
     * Returns the unsplit string, null when unset.
     */
    public String getRawFavouriteLocations() {
        return favouriteLocations;
    }

    public boolean isWantsMenuNotifications() {
        return wantsMenuNotifications;
    }

    public void setWantsMenuNotifications(boolean wantsMenuNotifications) {
        this.wantsMenuNotifications = wantsMenuNotifications;
    }

    public String getWeddingAnniversary() {
        return weddingAnniversary;
    }

    public void setWeddingAnniversary(String weddingAnniversary) {
        this.weddingAnniversary = weddingAnniversary;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    public String getReferralPath() {
        // a relative path is prefixed with the API base URL
        if (referralPath != null && !URLUtil.isNetworkUrl(referralPath)) {
            // Example: "r/abc" becomes the default API URL followed directly by "r/abc", with no
            // separator added; an http or https URL is returned as is.
            return ApiConfig.getDefaultApiUrl() + referralPath;
        }
        return referralPath;
    }

    public void setReferralPath(String referralPath) {
        this.referralPath = referralPath;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isPasscodeConfigured() {
        return isPasscodeConfigured;
    }

    public void setIsPasscodeConfigured(boolean isPasscodeConfigured) {
        this.isPasscodeConfigured = isPasscodeConfigured;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    /**
     * The field itself is returned, so changes made to the array by a caller alter this user's
     * preferences.
     */
    public String[] getPreferredMenuItems() {
        return preferredMenuItems;
    }

    public void setPreferredMenuItems(String[] preferredMenuItems) {
        this.preferredMenuItems = preferredMenuItems;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public HTTPMessenger getHttpMessanger() {
        return httpMessanger;
    }

    public void setHttpMessanger(HTTPMessenger httpMessanger) {
        this.httpMessanger = httpMessanger;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getSecondaryEmail() {
        return secondaryEmail;
    }

    public void setSecondaryEmail(String secondaryEmail) {
        this.secondaryEmail = secondaryEmail;
    }

    public int getMembershipProgramId() {
        return membershipProgramId;
    }

    public void setMembershipProgramId(int membershipProgramId) {
        this.membershipProgramId = membershipProgramId;
    }

    public boolean isTermsAndConditionsEnabled() {
        return isTermsAndConditionsEnabled;
    }

    public void setTermsAndConditionsEnabled(boolean isTermsAndConditionsEnabled) {
        this.isTermsAndConditionsEnabled = isTermsAndConditionsEnabled;
    }

    public AuthToken getAuthorisationToken() {
        return authorisationToken;
    }

    public void setAuthorisationToken(AuthToken authorisationToken) {
        this.authorisationToken = authorisationToken;
    }

    public boolean isForcePasswordReset() {
        return forcePasswordReset;
    }

    public boolean isPrivacyPolicyEnabled() {
        return isPrivacyPolicyEnabled;
    }

    public void setPrivacyPolicyEnabled(boolean isPrivacyPolicyEnabled) {
        this.isPrivacyPolicyEnabled = isPrivacyPolicyEnabled;
    }

    public String getVerificationMode() {
        return verificationMode;
    }

    public void setVerificationMode(String verificationMode) {
        this.verificationMode = verificationMode;
    }
}
