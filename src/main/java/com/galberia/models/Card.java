/*
 * Holds one business loyalty card's configuration, filled by Gson from a JSON object, and fetches
 * the list of such cards through a Volley request. getCardBasedOnKey is the entry point: it queues
 * a CardMetadataRequest typed as ArrayList<Card>, and on success passes the parsed list to the
 * caller's listener and then runs the marketing push subscription sync. Most members are plain
 * accessors over the parsed fields. A few derive values on each read: they resolve relative image
 * paths against the default API URL, treat the visit period as hours and return milliseconds, map
 * the validation string onto ValidationType, fill the placeholder in the score-sharing template,
 * and count how many punch-sized groups a check-in list fills.
 */
package com.galberia.models;

import android.content.Context;
import android.webkit.URLUtil;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.galberia.api.ApiConfig;
import com.galberia.app.GalberiaApplication;
import com.galberia.app.RequestQueueHolder;
import com.galberia.auth.AppHelper;
import com.galberia.request.CardMetadataRequest;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

/**
 * Gson fills each annotated field from the JSON key named in its SerializedName. A field without
 * the annotation gets its key from its own name under the naming policy of the Gson instance the
 * request uses, so renaming such a field changes which key fills it. The class is Serializable, so
 * every field value written by Java serialization must itself be serializable, or
 * ObjectOutputStream throws NotSerializableException.
 */
public class Card extends BusinessObject implements Serializable {
    /**
     * Java serialization checks this value when it reads back a stored Card. Changing it makes
     * instances written under the old value fail with InvalidClassException.
     */
    private static final long serialVersionUID = 2371327222170864216L;

    /**
     * cardId and businessId are primitive ints, so they read as 0 when the JSON omits them, never
     * null.
     */
    @SerializedName(value = "id")
    private int cardId;

    @SerializedName(value = "business_id")
    private int businessId;

    @SerializedName(value = "name")
    private String businessName;

    @SerializedName(value = "game_score_sharing_message")
    private String gameScoreSharingMessage;

    /**
     * Primitive float, so an absent max_redemption_amount reads as 0.0.
     */
    @SerializedName(value = "max_redemption_amount")
    private float maxRedemptionAmount;

    @SerializedName(value = "gaming_levels")
    private ArrayList<GamingLevel> gamingLevels;

    /**
     * This flag and the next two are boxed Booleans, so each stays null when the JSON omits its
     * key. Callers that unbox the getter results must allow for that null, or they get a
     * NullPointerException.
     */
    @SerializedName(value = "login_required")
    private Boolean isLoginRequired;

    @SerializedName(value = "has_redemption_countdown")
    private Boolean hasRedemptionCountdown;

    @SerializedName(value = "well_designed_card")
    private Boolean isCardWellDesigned;

    @SerializedName(value = "referred_punch_color")
    private String referedGalberiaColor;

    @SerializedName(value = "refer_friend_message")
    private String referFriendMessage;

    @SerializedName(value = "share_invite_code_title")
    private String sharePromoCodeTitle;

    @SerializedName(value = "share_invite_code_message")
    private String sharePromoCodeMessage;

    @SerializedName(value = "share_invite_code_description")
    private String shareInviteCodeDescription;

    @SerializedName(value = "marketing_info")
    private String marketingInfo;

    @SerializedName(value = "content_language")
    private String contentLanguage;

    /**
     * The disclaimer and disclaimer_color keys are bound to fields spelled declaimer, and their
     * getters and setters keep that spelling.
     */
    @SerializedName(value = "disclaimer")
    private String declaimer;

    @SerializedName(value = "disclaimer_color")
    private String declaimerColor;

    @SerializedName(value = "app_disclaimer")
    private String appDisclaimer;

    @SerializedName(value = "updated_at")
    private String updatedAt;

    @SerializedName(value = "marketing_title")
    private String marketingTitle;

    @SerializedName(value = "marketing_message")
    private String marketingMessage;

    @SerializedName(value = "marketing_link")
    private String marketingLink;

    /**
     * Kept exactly as the server sends it. getMarketingImageURL turns it into an absolute URL each
     * time it is read.
     */
    @SerializedName(value = "marketing_image_url")
    private String marketingImageURL;

    @SerializedName(value = "max_store_distance_radius")
    private int maxStoreDistanceRadius;

    @SerializedName(value = "description")
    private String businessDescription;

    @SerializedName(value = "base_redeemable_name")
    private String baseRedeemableName;

    @SerializedName(value = "base_redeemable_description")
    private String baseRedeemableDescription;

    @SerializedName(value = "base_redeemable_image")
    private String baseRedeemableImage;

    @SerializedName(value = "base_redeemable_properties")
    private String baseRedeemableProperties;

    @SerializedName(value = "promo_offer")
    private String promoOffer;

    /**
     * Only the first two row counts are bound to JSON keys. The third and fourth below have no
     * SerializedName, so Gson fills them only from keys that match their field names under the
     * active naming policy; otherwise they change only through their setters.
     */
    @SerializedName(value = "punches_on_first_row")
    private int punchesOnFirstRow;

    @SerializedName(value = "punches_on_second_row")
    private int punchesOnSecondRow;

    private int punchesOnThirdRow;

    private int punchesOnForthRow;

    /**
     * getNumberOfCardsToShow uses this as the group size and treats a value of 0 as 5.
     */
    @SerializedName(value = "required_punches")
    private int requiredPunches;

    private boolean supressFields;

    @SerializedName(value = "background_color")
    private String backgroundColor;

    @SerializedName(value = "background_url")
    private String backgroundUrl;

    /**
     * Unlike the background and punch fields, the logo URL is returned exactly as stored, with no
     * base-URL resolution.
     */
    @SerializedName(value = "logo_url")
    private String logoUrl;

    @SerializedName(value = "punch_url")
    private String punchUrl;

    @SerializedName(value = "menus_url")
    private String menuUrl;

    @SerializedName(value = "order_now_url")
    private String order_now_url;

    @SerializedName(value = "order_url_for_sso")
    private String order_url_for_sso;

    @SerializedName(value = "faq_url")
    private String faq_url;

    @SerializedName(value = "support_email_address")
    private String supportEmailAddress;

    @SerializedName(value = "facebook_signup")
    private String facebook_signup;

    /**
     * The three redeem fields below have no SerializedName, so their JSON keys, if any, come from
     * the field names.
     */
    private String redeemCardMsg;

    private String redeemCardImageUrl;

    private String redeemTotalTime;

    @SerializedName(value = "facebook_page")
    private String fbpage;

    @SerializedName(value = "twitter_handle")
    private String twitter_handle;

    @SerializedName(value = "instagram_page_url")
    private String instagramPage;

    @SerializedName(value = "game_disclaimer")
    private String gameDisclaimer;

    @SerializedName(value = "misc1")
    private String misc1;

    @SerializedName(value = "misc2")
    private String misc2;

    @SerializedName(value = "misc3")
    private String misc3;

    @SerializedName(value = "misc4")
    private String misc4;

    @SerializedName(value = "facebook_gift_count")
    private int facebook_gift_count;

    @SerializedName(value = "android_ga_code")
    private String gaCode;

    @SerializedName(value = "android_newrelic_code")
    private String newrelicCode;

    @SerializedName(value = "aws_secret_access_key")
    private String awsSecretAccessKey;

    @SerializedName(value = "aws_access_key_id")
    private String awsAccessKeyId;

    @SerializedName(value = "aws_bucket_name")
    private String awsBucketName;

    @SerializedName(value = "checkin_verb")
    private String checkin_verb;

    @SerializedName(value = "galberia_signup_gift_count")
    private int galberia_signup_gift_count;

    @SerializedName(value = "min_checkin_amount")
    private String min_checkin_amt;

    @SerializedName(value = "business_timezone")
    private String businessTimezone;

    /**
     * Gson reads this JSON array into a String array. It stays null when facebook_permissions is
     * absent.
     */
    @SerializedName(value = "facebook_permissions")
    private String[] fbPermission;

    @SerializedName(value = "membership_programs")
    private ArrayList<MembershipProgram> arrListMembershipProgram;

    @SerializedName(value = "challenges")
    private ArrayList<Challenge> challenges;

    @SerializedName(value = "beacon_uuid")
    private String beaconUuid;

    /**
     * This String has no annotation. The key decrease_badge_count_when_offer_read fills the
     * boolean shouldDecreaseBadgeCount further down instead. The two fields are read through
     * different getters: shouldDecreaseBadgeCountWhenOfferRead returns this String, and
     * decreaseBadgeCount returns the boolean.
     */
    private String decreaseBadgeCountWhenOfferRead;

    @SerializedName(value = "reward_currency")
    private String reward_currency;

    @SerializedName(value = "decrease_badge_count_when_offer_read")
    private boolean shouldDecreaseBadgeCount;

    @SerializedName(value = "migration_allowed")
    private boolean migrationAllowed;

    /**
     * Not annotated, so it stays false unless setShowForceUpdate changes it or the JSON has a key
     * matching the field name.
     */
    private boolean showForceUpdate;

    @SerializedName(value = "facebook_sharing")
    private boolean facebookSharing;

    @SerializedName(value = "upgrade_disclaimer")
    private String upgradeDisclaimer;

    @SerializedName(value = "challenges_disclaimer")
    private String challengesDisclaimer;

    @SerializedName(value = "nutrition_url")
    private String nutritionUrl;

    @SerializedName(value = "catering_url")
    private String cateringUrl;

    @SerializedName(value = "careers_url")
    private String careersUrl;

    @SerializedName(value = "terms_and_conditions_url")
    private String termsAndConditionsUrl;

    @SerializedName(value = "privacy_url")
    private String privacyUrl;

    @SerializedName(value = "external_analytics_android")
    private String externalAnalyticsAndroid;

    @SerializedName(value = "external_analytics_provider")
    private String externalAnalyticsProvider;

    /**
     * Primitive double, so an absent gift_card_minimum_transaction_amount reads as 0.0.
     */
    @SerializedName(value = "gift_card_minimum_transaction_amount")
    private double giftCardMinimumTransactionAmount;

    @SerializedName(value = "require_passcode_for_gift_card")
    private boolean requirePasscodeForGiftCard;

    @SerializedName(value = "redemption_mark")
    private int redemptionMark;

    @SerializedName(value = "display_redemption_mark")
    private int displayRedemptionMark;

    @SerializedName(value = "mindbody_site_ids")
    private String mindbodySiteId;

    @SerializedName(value = "mindbody_password")
    private String mindbodyPassword;

    @SerializedName(value = "mindbody_user")
    private String mindbodyUser;

    @SerializedName(value = "profile_fields")
    private ArrayList<ProfileFields> arrPrfileFields;

    @SerializedName(value = "card_designs")
    private ArrayList<CardDesigns> arrCardDesigns;

    @SerializedName(value = "has_slot_machine_game")
    private boolean isSlotMachineGameEnabled;

    @SerializedName(value = "has_scratch_game")
    private boolean isScratchMatchGameEnabled;

    @SerializedName(value = "enable_gift_cards")
    private boolean enableGiftCards;

    @SerializedName(value = "enable_promotional_coupons")
    private boolean enablePromotionalCoupons;

    @SerializedName(value = "enable_social_cause")
    private boolean enableSocialCause;

    @SerializedName(value = "validation_type")
    private String validationType;

    @SerializedName(value = "pos_scanner_type")
    private String posScannerType;

    @SerializedName(value = "redemption_expiry")
    private String redemption_expiry;

    /**
     * Stored in the JSON's own unit. getVisitPeriod multiplies it by 3,600,000 on every read,
     * while setVisitPeriod stores its argument without converting it.
     */
    @SerializedName(value = "visit_period")
    private double visitPeriod;

    @SerializedName(value = "olo_api_key_android")
    private String olo_api_key_android;

    @SerializedName(value = "olo_base_url")
    private String oloBaseUrl;

    @SerializedName(value = "olo_provider_key")
    private String oloProviderKey;

    @SerializedName(value = "nu_order_base_url")
    private String nuOrderBaseUrl;

    @SerializedName(value = "nu_order_license_code")
    private String nuOrderLicenseCode;

    @SerializedName(value = "nu_order_requester_id")
    private String nuOrderRequesterId;

    @SerializedName(value = "nu_order_subscriber_id")
    private String nuOrderSubscriberId;

    @SerializedName(value = "nu_order_passcode")
    private String nuOrderPasscode;

    @SerializedName(value = "nu_order_bearer_token")
    private String nuOrderBearerToken;

    @SerializedName(value = "uber_client_id")
    private String uberClientId;

    @SerializedName(value = "facebook_invitees_limit")
    private int facebook_invitees_limit;

    @SerializedName(value = "membership_levels")
    private ArrayList<MembershipLevel> arrListMembershipLevel;

    @SerializedName(value = "locations")
    private ArrayList<BusinessLocation> businessLocation;

    @SerializedName(value = "banked_reward_value")
    private int banked_reward_value;

    @SerializedName(value = "redeemables")
    private ArrayList<RedeemableItem> redeemables;

    @SerializedName(value = "menu_categories")
    private ArrayList<MenuCategory> menuCategories;

    /**
     * A nested JSON object: each outer key maps to an inner object whose values are read as
     * strings.
     */
    @SerializedName(value = "menu_details")
    private Map<String, Map<String, String>> menuDetails;

    /**
     * Public and set to an empty list when the object is constructed, so it is non-null until the
     * JSON supplies null or setGames replaces it. Callers can reach it directly as well as through
     * getGames, and both see the same list.
     */
    @SerializedName(value = "games")
    public ArrayList<GameItem> games = new ArrayList<>();

    @SerializedName(value = "payment_credential")
    private PaymentCredentialItem paymentCredential;

    @SerializedName(value = "invite_friend_message")
    private String invite_friend_message;

    @SerializedName(value = "banking_rules")
    private ArrayList<BankingRule> bankingRules;

    /**
     * No SerializedName, so it keeps 0 unless setCardLastUpdatedOn or a key matching the field
     * name sets it.
     */
    private long cardLastUpdatedOn = 0;

    @SerializedName(value = "invite_friend_header_message")
    private String inviteFriendHeaderMessage;

    /**
     * Starts as true at construction and keeps that value unless the points_based key overwrites
     * it.
     */
    @SerializedName(value = "points_based")
    private Boolean points_based = true;

    /**
     * Queues one request for the card list and returns it immediately; results arrive later
     * through the listeners. The caller can keep the returned request to cancel it through Volley
     * before a response is delivered. Errors go straight to errorListener without passing through
     * the wrapper below, so the subscription sync runs only after a successful response.
     */
    public static CardMetadataRequest<ArrayList<Card>> getCardBasedOnKey(final Context context,
            final Response.Listener<ArrayList<Card>> listener, final Response.ErrorListener errorListener) {
        // Uses the shared queue from RequestQueueHolder, so this request runs alongside the app's
        // other Volley traffic.
        RequestQueue queue = RequestQueueHolder.getRequestQueue();


        // The anonymous TypeToken subclass keeps the generic type ArrayList<Card> at runtime,
        // which a plain class literal would lose. Without it, Gson would parse the elements as
        // generic maps instead of Card objects.
        final Type listType = new TypeToken<ArrayList<Card>>() {
        }.getType();

        // Wraps the caller's listener so the push subscription sync always follows a successful
        // fetch. Each step has its own try block, so an exception in either one is caught here
        // instead of reaching Volley's delivery thread.
        Response.Listener<ArrayList<Card>> businessListener = new Response.Listener<ArrayList<Card>>() {
            @Override
            public void onResponse(ArrayList<Card> cards) {
                try {
                    // The caller's listener runs first. If it throws, the exception is printed in
                    // non-release builds and the subscription sync below still runs.
                    listener.onResponse(cards);
                } catch (Exception e) {
                    // isRelease controls only the logging. In release builds the exception is
                    // dropped without output, and control continues to the sync.
                    if (!GalberiaApplication.getAppliation().isRelease()) {
                        e.printStackTrace();
                    }
                }
                try {
                    // Runs after every delivered response, including one with an empty list. Any
                    // exception it throws is printed in non-release builds.
                    AppHelper.syncMarketingPnSubscription(context);
                } catch (Exception e) {
                    if (!GalberiaApplication.getAppliation().isRelease()) {
                        e.printStackTrace();
                    }
                }
            }
        };

        //Loads the business card from the Endpoint
        CardMetadataRequest<ArrayList<Card>> request = new CardMetadataRequest(context, listType, businessListener, errorListener, String.valueOf(System.currentTimeMillis()), Request.Priority.NORMAL, false);

        // The request built above receives the current time in milliseconds as a string, so each
        // call passes a different value in that position, along with NORMAL priority and false as
        // the last argument. Adding it to the queue starts the network call.
        queue.add(request);
        return request;
    }

    public String getBusinessTimezone() {
        return businessTimezone;
    }

    public boolean isEnablePromotionalCoupons() {
        return enablePromotionalCoupons;
    }

    public void setEnablePromotionalCoupons(boolean enablePromotionalCoupons) {
        this.enablePromotionalCoupons = enablePromotionalCoupons;
    }

    /**
     * Returns the unannotated String field, not the boolean parsed from
     * decrease_badge_count_when_offer_read; decreaseBadgeCount returns that boolean.
     */
    public String shouldDecreaseBadgeCountWhenOfferRead() {
        return decreaseBadgeCountWhenOfferRead;
    }

    public String getNuOrderBaseUrl() {
        return nuOrderBaseUrl;
    }

    public void setNuOrderBaseUrl(String nuOrderBaseUrl) {
        this.nuOrderBaseUrl = nuOrderBaseUrl;
    }

    public String getNuOrderLicenseCode() {
        return nuOrderLicenseCode;
    }

    public void setNuOrderLicenseCode(String nuOrderLicenseCode) {
        this.nuOrderLicenseCode = nuOrderLicenseCode;
    }

    public String getNuOrderRequesterId() {
        return nuOrderRequesterId;
    }

    public void setNuOrderRequesterId(String nuOrderRequesterId) {
        this.nuOrderRequesterId = nuOrderRequesterId;
    }

    public String getNuOrderPasscode() {
        return nuOrderPasscode;
    }

    public void setNuOrderPasscode(String nuOrderPasscode) {
        this.nuOrderPasscode = nuOrderPasscode;
    }

    public String getNuOrderSubscriberId() {
        return nuOrderSubscriberId;
    }

    public void setNuOrderSubscriberId(String nuOrderSubscriberId) {
        this.nuOrderSubscriberId = nuOrderSubscriberId;
    }

    public String getNuOrderBearerToken() {
        return nuOrderBearerToken;
    }

    public void setNuOrderBearerToken(String nuOrderBearerToken) {
        this.nuOrderBearerToken = nuOrderBearerToken;
    }

    public boolean getEnableSocialCause() {
        return enableSocialCause;
    }

    public void setEnableSocialCause(boolean enableSocialCause) {
        this.enableSocialCause = enableSocialCause;
    }

    public String getNutritionUrl() {
        return nutritionUrl;
    }

    public void setNutritionUrl(String nutritionUrl) {
        this.nutritionUrl = nutritionUrl;
    }

    public String getCateringUrl() {
        return cateringUrl;
    }

    public void setCateringUrl(String cateringUrl) {
        this.cateringUrl = cateringUrl;
    }

    public String getCareersUrl() {
        return careersUrl;
    }

    public void setCareersUrl(String careersUrl) {
        this.careersUrl = careersUrl;
    }

    public String getOloApiKeyAndroid() {
        return olo_api_key_android;
    }

    public void setOloApiKeyAndroid(String olo_api_key_android) {
        this.olo_api_key_android = olo_api_key_android;
    }

    public String getMindbodySiteId() {
        return mindbodySiteId;
    }

    public String getMindbodyPassword() {
        return mindbodyPassword;
    }

    public String getMindbodyUser() {
        return mindbodyUser;
    }

    public String getRedemption_expiry() {
        return redemption_expiry;
    }

    public void setRedemption_expiry(String redemption_expiry) {
        this.redemption_expiry = redemption_expiry;
    }

    /**
     * The list getters in this class return the stored list itself, not a copy, so a caller's
     * changes show up in this Card. They return null when the JSON had no such key.
     */
    public ArrayList<BankingRule> getBankingRules() {
        return bankingRules;
    }

    public void setBankingRules(ArrayList<BankingRule> bankingRules) {
        this.bankingRules = bankingRules;
    }

    public String getExternalAnalyticsProvider() {
        return externalAnalyticsProvider;
    }

    public void setExternalAnalyticsProvider(String externalAnalyticsProvider) {
        this.externalAnalyticsProvider = externalAnalyticsProvider;
    }

    public ArrayList<ProfileFields> getArrPrfileFields() {
        return arrPrfileFields;
    }

    public void setArrPrfileFields(ArrayList<ProfileFields> arrPrfileFields) {
        this.arrPrfileFields = arrPrfileFields;
    }

    public ArrayList<CardDesigns> getArrCardDesigns() {
        return arrCardDesigns;
    }

    public void setArrCardDesigns(ArrayList<CardDesigns> arrCardDesigns) {
        this.arrCardDesigns = arrCardDesigns;
    }

    public boolean isSlotMachineGameEnabled() {
        return isSlotMachineGameEnabled;
    }

    public void setSlotMachineGameEnabled(boolean isSlotMachineGameEnabled) {
        this.isSlotMachineGameEnabled = isSlotMachineGameEnabled;
    }

    public String getFacebook_signup() {
        return facebook_signup;
    }

    public void setFacebook_signup(String facebook_signup) {
        this.facebook_signup = facebook_signup;
    }

    public float getMaxRedemptionAmount() {
        return maxRedemptionAmount;
    }

    public void setMaxRedemptionAmount(float maxRedemptionAmount) {
        this.maxRedemptionAmount = maxRedemptionAmount;
    }

    public String getGameDisclaimer() {
        return gameDisclaimer;
    }

    public void setGameDisclaimer(String gameDisclaimer) {
        this.gameDisclaimer = gameDisclaimer;
    }

    public ArrayList<MenuCategory> getMenuCategories() {
        return menuCategories;
    }

    public void setMenuCategories(ArrayList<MenuCategory> menuCategories) {
        this.menuCategories = menuCategories;
    }

    public ArrayList<GamingLevel> getGamingLevels() {
        return gamingLevels;
    }

    public void setGamingLevels(ArrayList<GamingLevel> gamingLevels) {
        this.gamingLevels = gamingLevels;
    }

    public Map<String, Map<String, String>> getMenuDetails() {
        return menuDetails;
    }

    public void setMenuDetails(Map<String, Map<String, String>> menuDetails) {
        this.menuDetails = menuDetails;
    }

    public String getTermsAndConditionsUrl() {
        return termsAndConditionsUrl;
    }

    public void setTermsAndConditionsUrl(String termsAndConditionsUrl) {
        this.termsAndConditionsUrl = termsAndConditionsUrl;
    }

    /**
     * Reads gamesRulesUrl, which is declared further down next to isEnableGiftCards rather than
     * with the other fields.
     */
    public String getGamesRulesUrl() {
        return gamesRulesUrl;
    }

    public void setGamesRulesUrl(String gamesRulesUrl) {
        this.gamesRulesUrl = gamesRulesUrl;
    }

    public boolean isEnableGiftCards() {
        return enableGiftCards;
    }

    public void setEnableGiftCards(boolean enableGiftCards) {
        this.enableGiftCards = enableGiftCards;
    }

    /**
     * Gson binds fields by reflection, so declaring this field among the methods has no effect on
     * parsing.
     */
    @SerializedName(value = "games_rules_url")
    private String gamesRulesUrl;

    public String getInviteFriendHeaderMessage() {
        return inviteFriendHeaderMessage;
    }

    public void setInviteFriendHeaderMessage(String inviteFriendHeaderMessage) {
        this.inviteFriendHeaderMessage = inviteFriendHeaderMessage;
    }

    public String getUberClientId() {
        return uberClientId;
    }

    public int getFacebookInviteesLimit() {
        return facebook_invitees_limit;
    }

    public String[] getFbPermission() {
        return fbPermission;
    }

    public void setFbPermission(String[] fbPermission) {
        this.fbPermission = fbPermission;
    }

    /**
     * Treats the stored number as hours. 3600 * 1000 is the int 3,600,000, which is widened to
     * double for the multiplication. For example, a stored 1.5 returns 5,400,000, and 0 returns 0.
     * The result is computed from the raw field on each call and never stored back.
     */
    public double getVisitPeriod() {
        // Will convert into milliseconds
        return visitPeriod * (3600 * 1000);
    }

    /**
     * Expects the same unit as the JSON field, not milliseconds. Passing a getVisitPeriod result
     * back in here would make the next read multiply by 3,600,000 a second time.
     */
    public void setVisitPeriod(double visitPeriod) {
        this.visitPeriod = visitPeriod;
    }

    public ArrayList<RedeemableItem> getRedeemables() {
        return redeemables;
    }

    public void setRedeemables(ArrayList<RedeemableItem> redeemables) {
        this.redeemables = redeemables;
    }

    /**
     * Returns the same list object that the public games field holds.
     */
    public ArrayList<GameItem> getGames() {
        return games;
    }

    public void setGames(ArrayList<GameItem> games) {
        this.games = games;
    }

    public PaymentCredentialItem getPaymentCredential() {
        return paymentCredential;
    }

    public void setPaymentCredential(PaymentCredentialItem paymentCredential) {
        this.paymentCredential = paymentCredential;
    }

    public String getInvitationMessage() {
        return invite_friend_message;
    }

    public void setInvitationMessage(String invite_friend_message) {
        this.invite_friend_message = invite_friend_message;
    }

    public String getPOSScannerType() {
        return posScannerType;
    }

    public void setPosScannerType(String posScannerType) {
        this.posScannerType = posScannerType;
    }

    /**
     * Compares the raw string ignoring case. qrcode or QRCode maps to QR_CODE, image maps to
     * IMAGE, and the literal text validation_type maps to CODE. Anything else, including barcode
     * or an empty string, falls through to OTHERS. validationType must be non-null, because the
     * first equalsIgnoreCase call is made on it and would throw a NullPointerException.
     */
    public ValidationType getValidationType() {
        if (validationType.equalsIgnoreCase("qrcode")) {
            return ValidationType.QR_CODE;
        } else if (validationType.equalsIgnoreCase("image")) {
            return ValidationType.IMAGE;
        } else if (validationType.equalsIgnoreCase("validation_type")) {
            return ValidationType.CODE;
        } else {
            return ValidationType.OTHERS;
        }
    }

    /**
     * Stores the raw text; getValidationType maps it to the enum again on every call.
     */
    public void setValidationType(String validationType) {
        this.validationType = validationType;
    }

    public String getDeclaimer() {
        return declaimer;
    }

    public void setDeclaimer(String declaimer) {
        this.declaimer = declaimer;
    }

    public String getOloProviderKey() {
        return oloProviderKey;
    }

    /**
     * Returns the raw min_checkin_amount string; nothing here parses it as a number.
     */
    public String getMinCheckinAmt() {
        return min_checkin_amt;
    }

    public void setMincheckinAmt(String min_checkin_amt) {
        this.min_checkin_amt = min_checkin_amt;
    }

    public String getMarketingImageURL() {
        if (URLUtil.isNetworkUrl(marketingImageURL)) {
            return marketingImageURL;
        } else {
            return ApiConfig.getDefaultApiUrl() + marketingImageURL;
        }
    }

    public void setMarketingImageURL(String marketingImageURL) {
        this.marketingImageURL = marketingImageURL;
    }

    /**
     * Returns the boxed value, which is null when the JSON had no login_required key; unboxing it
     * in a condition then throws a NullPointerException.
     */
    public Boolean isLoginRequired() {
        return isLoginRequired;
    }

    public void setLoginRequiredInfo(Boolean loginRequiredInfo) {
        this.isLoginRequired = loginRequiredInfo;
    }

    /**
     * Null when has_redemption_countdown was absent, just as isLoginRequired can be.
     */
    public Boolean hasRedemptionCountdown() {
        return hasRedemptionCountdown;
    }

    public void setRedemptionCountdownInfo(Boolean redemptionCountdownInfo) {
        this.hasRedemptionCountdown = redemptionCountdownInfo;
    }

    /**
     * To indicate that the Business has a well designed card.
     */

    public Boolean isCardWellDesigned() {
        return isCardWellDesigned;
    }

    /**
     * Sets the boxed flag that isCardWellDesigned reads; a null argument is stored as is.
     */
    public void setCardDesignInfo(Boolean cardDesignInfo) {
        this.isCardWellDesigned = cardDesignInfo;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getReferedGalberiaColor() {
        return referedGalberiaColor;
    }

    public void setReferedGalberiaColor(String referedGalberiaColor) {
        this.referedGalberiaColor = referedGalberiaColor;
    }

    public String getReferFriendMessage() {
        return referFriendMessage;
    }

    public void setReferFriendMessage(String referFriendMessage) {
        this.referFriendMessage = referFriendMessage;
    }

    public String getSharePromoCodeMessage() {
        return sharePromoCodeMessage;
    }

    public String getSharePromoCodeTitle() {
        return sharePromoCodeTitle;
    }

    public void setSharePromoCodeTitle(String sharePromoCodeTitle) {
        this.sharePromoCodeTitle = sharePromoCodeTitle;
    }

    public String getShareInviteCodeDescription() {
        return shareInviteCodeDescription;
    }

    public void setShareInviteCodeDescription(String shareInviteCodeDescription) {
        this.shareInviteCodeDescription = shareInviteCodeDescription;
    }

    public String getDeclaimerColor() {
        return declaimerColor;
    }

    public void setDeclaimerColor(String declaimerColor) {
        this.declaimerColor = declaimerColor;
    }

    public String getAppDisclaimer() {
        return appDisclaimer;
    }

    public void setAppDisclaimer(String appDisclaimer) {
        this.appDisclaimer = appDisclaimer;
    }

    public int getCardId() {
        return cardId;
    }

    public void setCardId(int cardId) {
        this.cardId = cardId;
    }

    public int getMaxStoreDistanceRadius() {
        return maxStoreDistanceRadius;
    }

    public void setMaxStoreDistanceRadius(int maxStoreDistanceRadius) {
        this.maxStoreDistanceRadius = maxStoreDistanceRadius;
    }

    public String getMarketingInfo() {
        return marketingInfo;
    }

    public void setMarketingInfo(String marketingInfo) {
        this.marketingInfo = marketingInfo;
    }

    public String getContentLanguage() {
        return contentLanguage;
    }

    public void setContentLanguage(String contentLanguage) {
        this.contentLanguage = contentLanguage;
    }

    public String getMarketingTitle() {
        return marketingTitle;
    }

    public void setMarketingTitle(String marketingTitle) {
        this.marketingTitle = marketingTitle;
    }

    public String getMarketingMessage() {
        return marketingMessage;
    }

    public void setMarketingMessage(String marketingMessage) {
        this.marketingMessage = marketingMessage;
    }

    public String getMarketingLink() {
        return marketingLink;
    }

    public void setMarketingLink(String marketingLink) {
        this.marketingLink = marketingLink;
    }

    public int getBusinessId() {
        return businessId;
    }

    public void setBusinessId(int businessId) {
        this.businessId = businessId;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public int getRedemptionMark() {
        return redemptionMark;
    }

    public void setRedemptionMark(int redemptionMark) {
        this.redemptionMark = redemptionMark;
    }

    /**
     * Returns 0.0 when the server omitted the minimum, since the field is a primitive double.
     */
    public double getGiftCardMinimumTransactionAmount() {
        return giftCardMinimumTransactionAmount;
    }

    public void setGiftCardMinimumTransactionAmount(double giftCardMinimumTransactionAmount) {
        this.giftCardMinimumTransactionAmount = giftCardMinimumTransactionAmount;
    }

    public boolean isRequirePasscodeForGiftCard() {
        return requirePasscodeForGiftCard;
    }

    public void setRequirePasscodeForGiftCard(boolean requirePasscodeForGiftCard) {
        this.requirePasscodeForGiftCard = requirePasscodeForGiftCard;
    }

    public int getDisplayRedemptionMark() {
        return displayRedemptionMark;
    }

    public void setDisplayRedemptionMark(int displayRedemptionMark) {
        this.displayRedemptionMark = displayRedemptionMark;
    }

    public String getBusinessDescription() {
        return businessDescription;
    }

    public void setBusinessDescription(String businessDescription) {
        this.businessDescription = businessDescription;
    }

    /**
     * The name of the base redeemable
     */

    public String getBaseRedeemableName() {
        return baseRedeemableName;
    }

    public void setBaseRedeemableName(String baseRedeemableName) {
        this.baseRedeemableName = baseRedeemableName;
    }

    /**
     * Description of base redeemable
     */

    public String getBaseRedeemableDescription() {
        return baseRedeemableDescription;
    }

    public void setBaseRedeemableDescription(String baseRedeemableDescription) {
        this.baseRedeemableDescription = baseRedeemableDescription;
    }

    /**
     * Image of base redeemable
     */

    public String getBaseRedeemableImage() {
        return baseRedeemableImage;
    }

    public void setBaseRedeemableImage(String baseRedeemableImage) {
        this.baseRedeemableImage = baseRedeemableImage;
    }

    /**
     * Promotional offer text.
     */
    public String getPromoOffer() {
        return promoOffer;
    }

    public void setPromoOffer(String promoOffer) {
        this.promoOffer = promoOffer;
    }

    /**
     * Indicates how many punches should display in first row of the card.
     */

    public int getPunchesOnFirstRow() {
        return punchesOnFirstRow;
    }

    public void setPunchesOnFirstRow(int punchesOnFirstRow) {
        this.punchesOnFirstRow = punchesOnFirstRow;
    }

    /**
     * Indicates how many punches should display in second row of the card.
     */

    public int getPunchesOnSecondRow() {
        return punchesOnSecondRow;
    }

    public void setPunchesOnSecondRow(int punchesOnSecondRow) {
        this.punchesOnSecondRow = punchesOnSecondRow;
    }

    public int getPunchesOnThirdRow() {
        return punchesOnThirdRow;
    }

    public void setPunchesOnThirdRow(int punchesOnThirdRow) {
        this.punchesOnThirdRow = punchesOnThirdRow;
    }

    public int getPunchesOnForthRow() {
        return punchesOnForthRow;
    }

    public void setPunchesOnForthRow(int punchesOnForthRow) {
        this.punchesOnForthRow = punchesOnForthRow;
    }

    /**
     * Indicates the number of required punches to redeem a reward
     */
    public int getRequiredPunches() {
        // A value of 0 here makes getNumberOfCardsToShow fall back to groups of 5.
        return requiredPunches;
    }

    public void setRequiredPunches(int requiredPunches) {
        this.requiredPunches = requiredPunches;
    }

    /**
     * Indicates whether standard fields are suppressed
     */
    public boolean isSupressFields() {
        return supressFields;
    }

    public void setSupressFields(boolean supressFields) {
        this.supressFields = supressFields;
    }

    /**
     * Returns the background URL. If it is a network URL, returns it.
     * Otherwise makes a complete URL using the default API URL
     */
    public String getBackgroundUrl() {
        // Same resolution as getMarketingImageURL: no separator is inserted between the base URL
        // and a relative value, and a null field gives the base URL followed by the text null.
        if (URLUtil.isNetworkUrl(backgroundUrl)) {
            return backgroundUrl;
        } else {
            return ApiConfig.getDefaultApiUrl() + backgroundUrl;
        }
    }

    public void setBackgroundUrl(String backgroundImage) {
        this.backgroundUrl = backgroundImage;
    }

    /**
     * Unlike the background and punch getters, this returns the stored value without resolving it
     * against the default API URL, so callers receive a relative logo path unchanged.
     */
    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getOloBaseUrl() {
        return oloBaseUrl;
    }

    /**
     * Returns the punch URL. If punch URL is a network URL, returns it.
     * Otherwise makes a complete URL using the default API URL
     *
     * @return punch URL
     */
    public String getPunchUrl() {
        // A value beginning with https is returned as is, while a stored punch.png becomes the
        // default API URL immediately followed by punch.png.
        if (URLUtil.isNetworkUrl(punchUrl)) {
            return punchUrl;
        } else {
            return ApiConfig.getDefaultApiUrl() + punchUrl;
        }
    }

    public void setPunchUrl(String punchUrl) {
        this.punchUrl = punchUrl;
    }

    public String getMenuUrl() {
        return menuUrl;
    }

    public void setMenuUrl(String menuUrl) {
        this.menuUrl = menuUrl;
    }

    public String getOrderNowUrl() {
        return order_now_url;
    }

    public void setOrderNowUrl(String order_now_url) {
        this.order_now_url = order_now_url;
    }

    /**
     * This class has no setter for this field; the value comes from parsing the order_url_for_sso
     * key.
     */
    public String getOrderUrlForSSO() {
        return this.order_url_for_sso;
    }

    public String getFaqUrl() {
        return faq_url;
    }

    public void setFaqUrl(String faq_url) {
        this.faq_url = faq_url;
    }

    /**
     * @return the backgroundColor
     */
    public String getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * @param backgroundColor the backgroundColor to set
     */
    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * The redeem message, image URL and total time have no SerializedName. The image URL is
     * returned without the base-URL resolution that the punch and background getters apply.
     */
    public String getRedeemCardMsg() {
        return redeemCardMsg;
    }

    public void setRedeemCardMsg(String redeemCardMsg) {
        this.redeemCardMsg = redeemCardMsg;
    }

    public String getRedeemCardImageUrl() {
        return redeemCardImageUrl;
    }

    public void setRedeemCardImageUrl(String redeemCardImageUrl) {
        this.redeemCardImageUrl = redeemCardImageUrl;
    }

    /**
     * @return the redeemTotalTime
     */
    public String getRedeemTotalTime() {
        return redeemTotalTime;
    }

    /**
     * @param redeemTotalTime the redeemTotalTime to set
     */
    public void setRedeemTotalTime(String redeemTotalTime) {
        this.redeemTotalTime = redeemTotalTime;
    }

    public ArrayList<MembershipLevel> getArrListMembershipLevel() {
        return arrListMembershipLevel;
    }

    public void setArrListMembershipLevel(ArrayList<MembershipLevel> arrListMembershipLevel) {
        this.arrListMembershipLevel = arrListMembershipLevel;
    }

    public ArrayList<BusinessLocation> getBusinessLocation() {
        return businessLocation;
    }

    public void setBusinessLocation(ArrayList<BusinessLocation> businessLocation) {
        this.businessLocation = businessLocation;
    }

    /**
     * @return the fbpage
     */
    public String getFbPage() {
        return fbpage;
    }

    /**
     * @param fbpage the fbpage to set
     */
    public void setFbPage(String fbpage) {
        this.fbpage = fbpage;

    }

    /**
     * @return the twitter handle
     */
    public String getTwitterHandle() {
        return twitter_handle;
    }

    /**
     * @param twitterHandle the twitter handle to set
     */
    public void setTwitterHandle(String twitterHandle) {
        this.twitter_handle = twitterHandle;

    }

    public String getMisc1() {
        return misc1;
    }

    public void setMisc1(String misc1) {
        this.misc1 = misc1;
    }

    public String getMisc2() {
        return misc2;
    }

    public void setMisc2(String misc2) {
        this.misc2 = misc2;
    }

    public String getMisc3() {
        return misc3;
    }

    public void setMisc3(String misc3) {
        this.misc3 = misc3;
    }

    public String getMisc4() {
        return misc4;
    }

    public void setMisc4(String misc4) {
        this.misc4 = misc4;

    }

    public String getInstagramPage() {
        return instagramPage;
    }

    public void setInstagramPage(String instagramPage) {
        this.instagramPage = instagramPage;
    }

    /**
     * Returns the verb or phrase used for checking in.
     */
    public String getCheckinVerb() {
        return checkin_verb;
    }

    public int getFbGiftCount() {
        return facebook_gift_count;
    }

    public int getGalberiaSignupGiftCount() {
        return galberia_signup_gift_count;
    }

    public String getBeaconUuid() {
        return beaconUuid;
    }

    public String getRewardCurrency() {

        return reward_currency;
    }

    /**
     * Returns the boxed flag, which is true unless parsing or other code replaced the initial
     * value.
     */
    public Boolean isBusinessPointsBased() {
        return points_based;
    }

    /**
     * Counts how many groups of requiredPunches entries the check-in list fills. A partial group
     * counts as one, and the result is never below 1 for the cases traced below.
     */
    public int getNumberOfCardsToShow(ArrayList<CheckinDetails> allCard) {
        int visits = 1;
        try {

            // This local copy shadows the field. A 0 from the server is replaced by 5, so the
            // modulo and division below never divide by zero.
            int requiredPunches = getRequiredPunches();
            if (requiredPunches == 0) {
                requiredPunches = 5;
            }

            // A null list counts as 0 entries instead of throwing.
            int total = 0;
            if (allCard != null) {
                total = allCard.size();
            }

            // Ceiling division. With 5 required, 10 entries leave no remainder and give 10 / 5 =
            // 2, while 12 entries leave remainder 2 and give 12 / 5 + 1 = 3.
            if (total % requiredPunches == 0) {
                visits = total / requiredPunches;
            } else {
                visits = total / requiredPunches + 1;
            }
        } catch (Exception ex) {
            // Any exception in the block sets the result to one group.
            visits = 1;
            if (!GalberiaApplication.getAppliation().isRelease()) {
                ex.printStackTrace();
            }
        }
        // An empty or null list gives 0 / 5 = 0, which is raised to 1 so at least one group is
        // shown.
        if (visits == 0) {
            visits = 1;
        }
        return visits;
    }

    public int getBankedRewardValue() {
        return banked_reward_value;
    }

    public void setBankedRewardValue(int valueInCents) {
        banked_reward_value = valueInCents;

    }

    public boolean isScratchMatchGameEnabled() {
        return isScratchMatchGameEnabled;
    }

    public void setScratchMatchGameEnabled(boolean isScratchMatchGameEnabled) {
        this.isScratchMatchGameEnabled = isScratchMatchGameEnabled;
    }

    public String getGameScoreSharingMessage(String str) {
        if ((gameScoreSharingMessage == null) || (gameScoreSharingMessage.length() <= 0)) {
            return null;
        } else {
            String s1, s2;
            try {
                // If the template has no {, indexOf returns -1 and substring(0, -1) throws
                // StringIndexOutOfBoundsException, so the catch sets s1 to an empty string.
                s1 = gameScoreSharingMessage.substring(0, gameScoreSharingMessage.indexOf("{"));
            } catch (Exception ex) {
                s1 = "";
                if (!GalberiaApplication.getAppliation().isRelease()) {
                    ex.printStackTrace();
                }
            }
            try {
                // If the template has no }, indexOf returns -1 and substring starts at 0, so s2
                // becomes the whole template. A template with no braces and str 7 therefore
                // returns 7 followed by the full template.
                s2 = gameScoreSharingMessage.substring(gameScoreSharingMessage.indexOf("}") + 1);
            } catch (Exception ex) {
                s2 = "";
                if (!GalberiaApplication.getAppliation().isRelease()) {
                    ex.printStackTrace();
                }
            }

            // Both pieces are computed even when str is empty, but they are used only when str has
            // text.
            if ((str != null) && (str.length() > 0)) {
                String noString = s1 + str + s2;
                return noString;
            } else {
                return this.gameScoreSharingMessage;
            }
        }
    }

    public void setGameScoreSharingMessage(String gameScoreSharingMessage) {
        this.gameScoreSharingMessage = gameScoreSharingMessage;
    }

    public String getGaCode() {
        return gaCode;
    }

    public void setGaCode(String gaCode) {
        this.gaCode = gaCode;
    }

    public String getSupportEmailAddress() {
        return supportEmailAddress;
    }

    public void setSupportEmailAddress(String supportEmailAddress) {
        this.supportEmailAddress = supportEmailAddress;
    }

    /**
     * Not bound to any annotated key, so it keeps 0 until setCardLastUpdatedOn runs or a key
     * matching the field name fills it.
     */
    public long getCardLastUpdatedOn() {
        return cardLastUpdatedOn;
    }

    public void setCardLastUpdatedOn(long cardLastUpdatedOn) {
        this.cardLastUpdatedOn = cardLastUpdatedOn;
    }

    public String getAwsBucketName() {
        return awsBucketName;
    }

    public void setAwsBucketName(String awsBucketName) {
        this.awsBucketName = awsBucketName;
    }

    public String getAwsAccessKeyId() {
        return awsAccessKeyId;
    }

    public void setAwsAccessKeyId(String awsAccessKeyId) {
        this.awsAccessKeyId = awsAccessKeyId;
    }

    public String getAwsSecretAccessKey() {

        return awsSecretAccessKey;
    }

    public void setAwsSecretAccessKey(String awsSecretAccessKey) {
        this.awsSecretAccessKey = awsSecretAccessKey;
    }

    public String getNewrelicCode() {
        return newrelicCode;
    }

    public void setNewrelicCode(String newrelicCode) {
        this.newrelicCode = newrelicCode;
    }

    /**
     * @return the challenges
     */
    public ArrayList<Challenge> getChallenges() {
        return challenges;
    }

    /**
     * @param challenges the challenges to set
     */
    public void setChallenges(ArrayList<Challenge> challenges) {
        this.challenges = challenges;
    }

    public ArrayList<MembershipProgram> getArrListMembershipProgram() {
        return arrListMembershipProgram;
    }

    public void setArrListMembershipProgram(ArrayList<MembershipProgram> arrListMembershipProgram) {
        this.arrListMembershipProgram = arrListMembershipProgram;
    }

    /**
     * @return the upgradeDisclaimer
     */
    public String getUpgradeDisclaimer() {
        return upgradeDisclaimer;
    }

    /**
     * @param upgradeDisclaimer the upgradeDisclaimer to set
     */
    public void setUpgradeDisclaimer(String upgradeDisclaimer) {
        this.upgradeDisclaimer = upgradeDisclaimer;
    }

    public String getChallengesDisclaimer() {
        return challengesDisclaimer;
    }

    public void setChallengesDisclaimer(String challengesDisclaimer) {
        this.challengesDisclaimer = challengesDisclaimer;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public void setPrivacyUrl(String privacyUrl) {
        this.privacyUrl = privacyUrl;
    }

    /**
     * @return the externalAnalyticsAndroid
     */
    public String getExternalAnalyticsAndroid() {
        return externalAnalyticsAndroid;
    }

    /**
     * @param externalAnalyticsAndroid the externalAnalyticsAndroid to set
     */
    public void setExternalAnalyticsAndroid(String externalAnalyticsAndroid) {
        this.externalAnalyticsAndroid = externalAnalyticsAndroid;
    }

    public String getBaseRedeemableProperties() {
        return baseRedeemableProperties;
    }

    public void setBaseRedeemableProperties(String baseRedeemableProperties) {
        this.baseRedeemableProperties = baseRedeemableProperties;
    }

    /**
     * Returns the boolean parsed from decrease_badge_count_when_offer_read, which is false when
     * the key is absent. shouldDecreaseBadgeCountWhenOfferRead reads a different, unannotated
     * String field.
     */
    public boolean decreaseBadgeCount() {
        return shouldDecreaseBadgeCount;
    }

    /**
     * @return true - if force update flag needs to be shown else false
     */
    public boolean showForceUpdate() {
        // Backed by the unannotated showForceUpdate field, so it is false unless
        // setShowForceUpdate or a key matching the field name sets it.
        return showForceUpdate;
    }

    public void setShowForceUpdate(boolean showForceUpdate) {
        this.showForceUpdate = showForceUpdate;
    }

    /**
     * @return true - if migration is allowed else false
     */
    public boolean isMigrationAllowed() {
        return migrationAllowed;
    }

    public void setMigrationAllowed(boolean migrationAllowed) {
        this.migrationAllowed = migrationAllowed;
    }

    /**
     * @return facebookSharing
     */
    public boolean isFacebookSharing() {
        return facebookSharing;
    }

    /**
     * Validation types of a card.
     */
    public enum ValidationType {
        QR_CODE,
        /**
         * getValidationType never returns this constant or iBEACON; a Card reports them only if
         * other code assigns them directly.
         */
        BAR_CODE,
        IMAGE,
        CODE,
        iBEACON,
        OTHERS
    }

}
