package com.galberia;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.galberia.app.GalberiaApplication;
import com.galberia.auth.IntPrefs;
import com.galberia.auth.LoginManager;
import com.galberia.base.FacebookActivity;
import com.galberia.facebook.FacebookUser;
import com.galberia.models.User;
import com.galberia.models.UserNotification;
import com.galberia.models.UserReward;
import com.galberia.request.NotificationAndRewardFetcher;

import java.util.ArrayList;

/**
 * Base of the app's screens below BaseAuthActivity. It adds the optional bottom bar (placed in the
 * layout's llParentFooter), the Facebook sign-in round trip (request 8888), the badge refresh
 * before home is opened, and the location selector.
 */
public abstract class BaseActivity extends BaseAuthActivity {

    protected static final int FACEBOOK_LOGIN_REQUEST = 8888;

    protected GalberiaApplication mAppState;

    /** How friends are invited: through the app's share popup, or by a Facebook post. */
    public enum InviteType {
        SHARE_POPUP, FACEBOOK
    }

    /** Why a location is chosen, which decides the request code its result returns under. */
    public enum LocationSelectorType {
        CHECKIN, REDEEM
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mAppState = (GalberiaApplication) getApplicationContext();
        super.onCreate(savedInstanceState);
    }

    /** A screen of the signed-in user, unless the subclass says otherwise. */
    @Override
    protected boolean finishOnAuthFail() {
        return true;
    }

    /** The bottom bar of this screen, or null for none. */
    protected View addBottomBar() {
        return null;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        View bottomBar = addBottomBar();
        ViewGroup footer = (ViewGroup) findViewById(R.id.llParentFooter);
        if (bottomBar != null && footer != null) {
            footer.addView(bottomBar);
        }
    }

    protected InviteType getInviteFrinedType(InviteType inviteType) {
        return inviteType;
    }

    /** Opens the store list; the choice comes back under 7006 for a check-in, 7007 for a redemption. */
    protected void startLocationSelectorActivity(LocationSelectorType type) {
        startActivityForResult(new Intent(getString(R.string.INTENT_STORE_LIST)),
                type == LocationSelectorType.CHECKIN ? 7006 : 7007);
    }

    protected void loginWithFacebook() {
        showProgressDialog(null, getString(R.string.str_FetchingData), false);
        startActivityForResult(new Intent(this, FacebookActivity.class), FACEBOOK_LOGIN_REQUEST);
    }

    /**
     * After a sign-in: a user with missing details completes them first; a new Facebook account
     * enters an invite code; everyone else goes on through the badge refresh.
     */
    protected void onGalberiaFBSignUpSuccess(User user) {
        if (startSignupFacebookActivity(FACEBOOK_LOGIN_REQUEST)) {
            if (user.isNewFacebookSignUp() && getResources().getBoolean(R.bool.doShowInviteCode)) {
                startActivity(new Intent(getString(R.string.INTENT_INVITE_CODE)));
                finish();
            } else {
                updateBadgeForUser();
            }
        }
    }

    /**
     * Loads the user's unread news count for the badges (when badges are shown on other tabs),
     * then opens the reward screen.
     */
    protected void updateBadgeForUser() {
        if (!getResources().getBoolean(R.bool.allowBadgeforOtherTab)) {
            launchRewardScreen();
            return;
        }
        final boolean[] loaded = {false, false};
        showProgressDialog(null, getString(R.string.str_logging_in), false);
        new NotificationAndRewardFetcher(this, new NotificationAndRewardFetcher.DataLoadListener() {
            @Override
            public void onNotificationsLoaded(ArrayList<UserNotification> notifications) {
                int unread = 0;
                for (UserNotification notification : notifications) {
                    if (notification.getReadAt() == null) {
                        unread++;
                    }
                }
                IntPrefs.setCounterU(BaseActivity.this, unread);
                loaded[1] = true;
                if (loaded[0]) {
                    dismissProgressDialog();
                    launchRewardScreen();
                }
            }

            @Override
            public void onRewardsLoaded(ArrayList<UserReward> rewards) {
                loaded[0] = true;
                if (loaded[1]) {
                    dismissProgressDialog();
                    launchRewardScreen();
                }
            }
        }).loadData();
    }

    protected void launchRewardScreen() {
        startActivity(new Intent(getString(R.string.INTENT_HOME)));
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != FACEBOOK_LOGIN_REQUEST) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        dismissProgressDialog();
        FacebookUser facebookUser = data == null ? null
                : (FacebookUser) data.getSerializableExtra(getString(R.string.facebook_user));
        if (resultCode != RESULT_OK || facebookUser == null) {
            showFacebookLoginFailedToast();
        } else if (TextUtils.isEmpty(facebookUser.getEmail())) {
            showFacebookLoginEmailNotReceivedToast();
        } else {
            showProgressDialog(null, getString(R.string.str_logging_in), false);
            LoginManager facebookLogin = new LoginManager(this);
            facebookLogin.setLoginListener(new LoginManager.LoginListener() {
                @Override
                public void onLoginSuccess(User user) {
                    dismissProgressDialog();
                    onGalberiaFBSignUpSuccess(user);
                }

                @Override
                public void onLoginFailure(String errorMessage) {
                    dismissProgressDialog();
                    showAlertDialog(BaseActivity.this, null, errorMessage, null);
                }
            });
            facebookLogin.loginWithFacebook(facebookUser);
        }
    }
}
