package com.galberia.util;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.galberia.app.GalberiaApplication;
import com.galberia.app.RequestQueueHolder;
import com.galberia.auth.AppHelper;
import com.galberia.request.ConnectFacebookRequest;
import com.galberia.request.ForgotPasswordRequest;
import com.galberia.request.SignInRequest;
import com.galberia.request.SignInUpdateRequest;
import com.galberia.request.SignUpRequest;
import com.galberia.models.User;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * This Class handles the methods for user Account creation/updation
 */
public class UserApi {

    /**
     * This sends sign-in again for the given login type. Like every request here, it carries the
     * current time in milliseconds as a string.
     */
    public static void loginUser(Context context, Listener<User> listener, ErrorListener errorListener, User.LoginType loginType) {
        SignInUpdateRequest request = new SignInUpdateRequest(context, listener, errorListener, loginType, String.valueOf(System.currentTimeMillis()));
        RequestQueueHolder.getRequestQueue().add(request);
    }

    /**
     * This method implements the Api call for Sign in the user if supplied Email and Password are valid
     *
     * @param context
     * @param email
     * @param password
     * @param gcmToken
     * @param listener
     * @param errorListener
     */
    public static void signInWithEmail(Context context, String email, String password, String gcmToken, Listener<User> listener, ErrorListener errorListener) {

        Map<String, String> params = new HashMap<>();
        // Email and password are put even when null, unlike the putIfNotNull calls used elsewhere.
        params.put("user[email]", email);
        params.put("user[password]", password);
        // A null or empty token is left out instead of being sent blank.
        if (!TextUtils.isEmpty(gcmToken))
            params.put("user[gcm_token]", gcmToken);

        // Any failure while reading the locale is swallowed, so the request is still sent, just
        // without preferred_locale.
        try {
            if (GalberiaApplication.getAppliation().getApplicationContext() != null) {
                Locale locale = GalberiaApplication.getAppliation().getApplicationContext().getResources().getConfiguration().locale;
                String locale_str = "";

                // The locale is sent as language-country, such as "en-US". With no country,
                // Locale.toString gives only the language, such as "en".
                if (!AppHelper.isNullOrBlank(locale.getCountry()))
                    locale_str = locale.getLanguage() + "-" + locale.getCountry();
                else
                    locale_str = "" + locale;
                params.put("user[preferred_locale]", locale_str);
            }
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }

        SignInRequest request = new SignInRequest(context, params, listener, errorListener, String.valueOf(System.currentTimeMillis()));
        RequestQueueHolder.getRequestQueue().add(request);
    }

    /**
     * This method implements the Api call for creating the user account if supplied details are valid
     *
     * @param context
     * @param firstName
     * @param lastName
     * @param email
     * @param password
     * @param birthday
     * @param anniversary
     * @param phone
     * @param addressLine1
     * @param zipcode
     * @param gender
     * @param gcmToken
     * @param listener
     * @param errorListener
     */
    public static void createAccount(Context context, String firstName, String lastName, String email, String password,
                                     String birthday, String anniversary, String phone, String addressLine1, String zipcode, String gender, String gcmToken, String cardNumber, Listener<User> listener, ErrorListener errorListener) {

        HashMap<String, String> params = new HashMap<String, String>();

        putIfNotNull("user[first_name]", firstName, params);
        putIfNotNull("user[last_name]", lastName, params);
        putIfNotNull("user[email]", email, params);
        putIfNotNull("user[password]", password, params);
        // The confirmation is always the same value as the password.
        putIfNotNull("user[password_confirmation]", password, params);
        putIfNotNull("user[birthday]", birthday, params);
        putIfNotNull("user[anniversary]", anniversary, params);
        putIfNotNull("user[phone]", phone, params);
        putIfNotNull("user[address_line1]", addressLine1, params);
        putIfNotNull("user[zip_code]", zipcode, params);
        putIfNotNull("user[gender]", gender, params);
        // Every new account is sent with the marketing email subscription set to "1".
        putIfNotNull("user[marketing_email_subscription]", "1", params);
        if (!TextUtils.isEmpty(gcmToken))
            putIfNotNull("user[gcm_token]", gcmToken, params);
        putIfNotNull("user[card_number]", cardNumber, params);

        // Locale handling is the same as in sign-in, and a failure only drops preferred_locale.
        try {
            if (GalberiaApplication.getAppliation().getApplicationContext() != null) {
                Locale locale = GalberiaApplication.getAppliation().getApplicationContext().getResources().getConfiguration().locale;
                String locale_str = "";

                if (!AppHelper.isNullOrBlank(locale.getCountry()))
                    locale_str = locale.getLanguage() + "-" + locale.getCountry();
                else
                    locale_str = "" + locale;
                putIfNotNull("user[preferred_locale]", locale_str, params);
            }
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }

        SignUpRequest request = new SignUpRequest(context, params, listener, errorListener, String.valueOf(System.currentTimeMillis()));
        RequestQueueHolder.getRequestQueue().add(request);
    }

    public static void updateAccount(Context context, Map<String, String> params, Listener<User> listener, ErrorListener errorListener) {

        // Updates reuse SignUpRequest with the caller's params as given. Nothing is added here,
        // not even the locale.
        SignUpRequest request = new SignUpRequest(context, params, listener, errorListener, String.valueOf(System.currentTimeMillis()));
        RequestQueueHolder.getRequestQueue().add(request);
    }

    /**
     * This method implements the Api call for connecting the user account with the supplied Facebook details
     *
     * @param context
     * @param firstName
     * @param lastName
     * @param email
     * @param birthday
     * @param accessToken
     * @param fbUid
     * @param gcmToken
     * @param cardNumber
     * @param listener
     * @param errorListener
     */
    public static void connectFacebook(Context context, String firstName, String lastName, String email, String birthday,
                                       String accessToken, String fbUid, String gcmToken, String cardNumber, Listener<User> listener, ErrorListener errorListener) {

        HashMap<String, String> params = new HashMap<String, String>();

        // These keys have no user[...] prefix, unlike sign-in and sign-up. Null names become empty
        // strings, so both name keys are always sent.
        String lastNameValue = lastName == null ? "" : lastName;
        putIfNotNull("first_name", firstName == null ? "" : firstName, params);
        putIfNotNull("last_name", lastNameValue, params);
        if (!TextUtils.isEmpty(gcmToken))
            putIfNotNull("gcm_token", gcmToken, params);
        putIfNotNull("email", email, params);
        putIfNotNull("fb_uid", fbUid, params);
        putIfNotNull("access_token", accessToken, params);
        putIfNotNull("birthday", birthday, params);
        putIfNotNull("card_number", cardNumber, params);

        try {
            if (GalberiaApplication.getAppliation().getApplicationContext() != null) {
                Locale locale = GalberiaApplication.getAppliation().getApplicationContext().getResources().getConfiguration().locale;
                String locale_str = "";

                if (!AppHelper.isNullOrBlank(locale.getCountry()))
                    locale_str = locale.getLanguage() + "-" + locale.getCountry();
                else
                    locale_str = "" + locale;
                putIfNotNull("preferred_locale", locale_str, params);
            }
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }

        ConnectFacebookRequest request = new ConnectFacebookRequest(context, params, listener, errorListener, String.valueOf(System.currentTimeMillis()));
        RequestQueueHolder.getRequestQueue().add(request);
    }


    /**
     * This method adds the key and the value in the params hashmap if the value is not null
     *
     * @param key
     * @param value
     * @param params
     */
    private static void putIfNotNull(String key, String value, Map<String, String> params) {
        // Only null is filtered out, so an empty string is still put.
        if (value != null) {
            params.put(key, value);
        }
    }

    /**
     * This method implements the Api call for requesting for resetting the password for the supplied user account by server API
     *
     * @param email
     * @param listener
     * @param errorListener
     */
    public static void requestPasswordReset(String email, Listener<String> listener, ErrorListener errorListener) {
        ForgotPasswordRequest request = new ForgotPasswordRequest(email, listener, errorListener, String.valueOf(System.currentTimeMillis()));
        RequestQueueHolder.getRequestQueue().add(request);
    }

}
