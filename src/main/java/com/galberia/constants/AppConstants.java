/*
 * Holds shared string constants: preference keys, broadcast action names and the keys of their
 * extras, and one validation-type value.
 */
package com.galberia.constants;

/**
 * Preference keys, broadcast actions and fixed values shared across the app.
 */
public class AppConstants {

    // Preference keys
    public static final String KEY_LOGIN_TYPE = "key_login_type";
    /**
     * Has the same value as KEY_LOGIN_TYPE, so both names read and write one preference.
     */
    public static final String checkForCurrentUserPref = "key_login_type";
    public static final String verifiedDetailsPref = "verified_details";
    /**
     * The badge keys below are kept apart from the record key; each count is stored under its own
     * name.
     */
    public static final String badgeRecordPref = "badge_record";
    public static final String rewardBadgeKey = "reward_badge_count";
    public static final String newsBadgeKey = "news_badge_count";
    public static final String totalOffersKey = "total_offers_count";
    public static final String readMarkEventTypePref = "read_mark_event_type";
    public static final String emptyPref = "push_message";
    public static final String ratingsPref = "ratings";
    public static final String ratingsValuePref = "ratings_value";
    public static final String feedbackValuesPref = "feedback_values";
    /**
     * Each push kind has its own received-flag key, so one flag can be cleared without affecting
     * the others.
     */
    public static final String checkinPushReceivedPref = "checkin_push_received";
    public static final String checkinPushModelPref = "checkin_push_model";
    public static final String scanSuccessfulPushReceivedPref = "scan_successful_push_received";
    public static final String transactionPushReceivedPref = "transaction_push_received";
    public static final String transactionIdPref = "transaction_id";
    public static final String userIdPref = "push_user_id";
    public static final String LOCATION_DENIED_PERMISSION = "location_denied_permission";
    /**
     * Has the same value as LOCATION_DENIED_PERMISSION; either name reaches the same preference.
     */
    public static final String locationDeniedPermission = "location_denied_permission";
    public static final String cameraStateDeniedPermission = "camera_denied_permission";
    public static final String phoneStateDeniedPermission = "phone_state_denied_permission";

    // Broadcast actions and their extras
    public static final String checkinReceiverIntentFilter = "com.galberia.toojays.CHECKIN_RECEIVED";
    /**
     * Action names must match the IntentFilter that a receiver registers exactly, so changing one
     * of these values affects only the senders and receivers that use these constants.
     */
    public static final String pushNotificationReceiverIntentFilter = "com.galberia.toojays.PUSH_NOTIFICATION_RECEIVED";
    public static final String awsImageUrlReceiverIntentFilter = "com.galberia.toojays.AWS_IMAGE_URL";
    public static final String beaconDetectorReceiverIntentFilter = "com.galberia.toojays.BEACON_DETECTED";
    public static final String awsImageKey = "aws_image_url";
    public static final String awsImageErrorPermission = "aws_image_error";

    // A location whose validation type is this takes a receipt photo instead of a barcode
    public static final String imageKey = "image";
}
