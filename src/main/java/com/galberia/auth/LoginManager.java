/*
 * Wraps UserApi calls for email sign-in, account creation, Facebook connect and password reset,
 * adding the stored push token to each call that takes one. Each login-style call builds new
 * Volley listeners that forward to whatever LoginListener is set when the response arrives, so the
 * listener can be set or replaced after the request starts; if none is set, the outcome is
 * dropped. Password reset reports through its own ResultCallback instead. Error text comes from
 * the response body when there is one, and otherwise from the generic error string.
 */
package com.galberia.auth;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.R;
import com.galberia.app.GalberiaApplication;
import com.galberia.facebook.FacebookUser;
import com.galberia.models.User;
import com.galberia.request.ApiError;
import com.galberia.util.PreferenceStore;
import com.galberia.util.UserApi;

import java.util.HashMap;

/**
 * Signs the user in and out: email login, sign-up, Facebook connect and password reset, through
 * UserApi. The outcome of a login or sign-up goes to the listener that was set.
 */
public class LoginManager {

    /**
     * Receives the outcome of login, loginWithDetails, loginWithParams and loginWithFacebook; the
     * failure message is never empty because errorMessage falls back to the generic error string.
     */
    public interface LoginListener {
        void onLoginSuccess(User user);

        void onLoginFailure(String errorMessage);
    }

    /**
     * Outcome of submitRequest: onEmpty for a blank answer body, onResult for a non-blank one, and
     * onError when the request itself fails.
     */
    public interface ResultCallback {
        void onResult(String result);

        void onError(String error);

        void onEmpty();
    }

    private final Context context;
    /**
     * Read when a response arrives, not when the request is made, and may be null.
     */
    private LoginListener loginListener;

    public LoginManager(Context context) {
        this.context = context;
    }

    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public void login(String email, String password) {
        UserApi.signInWithEmail(context, email, password, getGcmToken(), successListener(), errorListener());
    }

    public void loginWithDetails(String firstName, String lastName, String email, String password, String birthday,
                                 String anniversary, String phone, String cardNumber) {
        // Passes null for the three positional arguments this form has no values for; the push
        // token and card number go in after them.
        UserApi.createAccount(context, firstName, lastName, email, password, birthday, anniversary, phone,
                null, null, null, getGcmToken(), cardNumber, successListener(), errorListener());
    }

    /** Creates the account from ready-made "user[...]" sign-up fields. */
    public void loginWithParams(HashMap<String, String> params) {
        String gcmToken = getGcmToken();
        // The token is added only when it is non-empty, so an empty one leaves any user[gcm_token]
        // entry already in the caller's map untouched; the caller's map itself is changed.
        if (!TextUtils.isEmpty(gcmToken)) {
            params.put("user[gcm_token]", gcmToken);
        }
        UserApi.updateAccount(context, params, successListener(), errorListener());
    }

    /** Signs in with the Facebook account, creating the app account on first use. */
    public void loginWithFacebook(FacebookUser facebookUser) {
        UserApi.connectFacebook(context, facebookUser.getFirstName(), facebookUser.getLastName(), facebookUser.getEmail(),
                facebookUser.getBirthday(), facebookUser.getAccessToken(), facebookUser.getFacebookId(), getGcmToken(),
                null, successListener(), errorListener());
    }

    /** Asks the server to mail a password reset; its answer text goes to the callback. */
    public void submitRequest(String email, final ResultCallback callback) {
        UserApi.requestPasswordReset(email, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (TextUtils.isEmpty(response)) {
                    callback.onEmpty();
                } else {
                    // A non-blank body goes through AppHelper.extractErrorMessage before onResult,
                    // so the callback gets the extracted text rather than the raw body.
                    callback.onResult(AppHelper.extractErrorMessage(response));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(errorMessage(error));
            }
        });
    }

    public void logout() {
        // Passes the Activity only when this manager was built with one; any other kind of context
        // sends null.
        GalberiaApplication.getAppliation().logout(context instanceof Activity ? (Activity) context : null);
    }

    public static void logOutFacebook(Activity activity) {
        // Signs out of the Facebook SDK only when it holds a current access token.
        if (com.facebook.AccessToken.getCurrentAccessToken() != null) {
            com.facebook.login.LoginManager.getInstance().logOut();
        }
    }

    private String getGcmToken() {
        return PreferenceStore.getInstance(context).getString("GCM_TOKEN");
    }

    private String errorMessage(VolleyError error) {
        // The body is read only when a response came back; Volley errors with no networkResponse,
        // such as a lost connection, therefore give the generic string, as does an empty body.
        String message = error.networkResponse != null ? new ApiError(error).getBodyText() : null;
        return TextUtils.isEmpty(message) ? context.getString(R.string.generic_error) : message;
    }

    private Response.Listener<User> successListener() {
        return new Response.Listener<User>() {
            @Override
            public void onResponse(User user) {
                // A new listener is made for each request, but each one checks the shared field,
                // so the most recently set listener gets the result.
                if (loginListener != null) {
                    loginListener.onLoginSuccess(user);
                }
            }
        };
    }

    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (loginListener != null) {
                    loginListener.onLoginFailure(errorMessage(error));
                }
            }
        };
    }
}
