// Stand-in for the Facebook SDK's LoginManager (see com.facebook.FacebookSdkState): a login signs in
// the handed-over account with a new token and reports to every registered callback on the main
// thread, or reports a cancel when there is no account.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdkState;
import com.facebook.Profile;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private final List<FacebookCallback<LoginResult>> callbacks = new ArrayList<>();
    private CallbackManager callbackManager;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Callbacks belong to the screen that registered them last, as results go to the screen in front. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        if (callbackManager != this.callbackManager) {
            callbacks.clear();
            this.callbackManager = callbackManager;
        }
        callbacks.add(callback);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    private void logIn(Collection<String> permissions) {
        final List<FacebookCallback<LoginResult>> targets = new ArrayList<>(callbacks);
        final JSONObject account = FacebookSdkState.account();
        if (account != null) {
            AccessToken.setCurrentAccessToken(new AccessToken("EAA" + FacebookSdkState.newId(), account.optString("id"), permissions));
            String name = account.optString("name");
            String[] parts = name.split("\\s+");
            Profile.setCurrentProfile(new Profile(account.optString("id"), parts[0], parts.length > 1 ? parts[parts.length - 1] : "", name));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (FacebookCallback<LoginResult> callback : targets) {
                    if (account != null) {
                        callback.onSuccess(new LoginResult(AccessToken.getCurrentAccessToken()));
                    } else {
                        callback.onCancel();
                    }
                }
            }
        });
    }
}
