/*
 * Runs one screen that switches between three panels (home, sign-in and sign-up) by changing their
 * visibility, and starts a Facebook sign-up through FacebookActivity. onCreate calls
 * performDefaultAction, which inflates the layout, looks up the panels and builds the
 * LoginManager, and every handler below relies on those fields. The Facebook button shows a
 * progress dialog, registers a login listener and launches FacebookActivity with request code
 * 8888. On success the same code goes to startSignupFacebookActivity, and the screen either closes
 * with RESULT_OK or refreshes the badge. Back from either form returns to the home panel instead
 * of leaving.
 */
package com.galberia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galberia.auth.AlertBanner;
import com.galberia.app.AnalyticsHelper;
import com.galberia.auth.AppHelper;
import com.galberia.auth.LoginManager;
import com.galberia.base.FacebookActivity;
import com.galberia.models.User;

public class LoginSignupActivity extends BaseActivity {

    protected View mLoginHome;
    protected View mSignUp;
    protected View mSignIn;
    protected LoginManager mGalberiaLogin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        performDefaultAction();
    }

    /**
     * Must run before any handler, because the three panels and mGalberiaLogin are assigned only
     * here.
     */
    protected void performDefaultAction() {
        setContentView(R.layout.activity_login_signup);
        mLoginHome = findViewById(R.id.LoginSignup_VIEW_Home);
        mSignIn = findViewById(R.id.LoginSignup_VIEW_Login);
        mSignUp = findViewById(R.id.LoginSignup_VIEW_SignUp);
        mGalberiaLogin = new LoginManager(this);
        AppHelper.hideKeyboard(this, mLoginHome);
    }

    @Override
    protected boolean finishOnAuthFail() {
        // false tells the base class not to close this screen on an authorization failure.
        return false;
    }

    @Override
    protected View addBottomBar() {
        // Returning null means this screen gets no bottom bar.
        return null;
    }

    /**
     * Each branch shows one panel and hides the other two. It clears the current focus before
     * calling requestFocus on the new panel, so focus and the toggled keyboard move to that panel.
     * Two different button ids both open the sign-in panel.
     */
    public void onclick_Handler(View v) {

        if (v.getId() == R.id.LoginHome_BTN_FBSignUp) {
            signupWithFB();

        } else if (v.getId() == R.id.LoginHome_BTN_CreateAccount) {
            mSignUp.setVisibility(View.VISIBLE);
            mLoginHome.setVisibility(View.GONE);
            mSignIn.setVisibility(View.GONE);
            if (getCurrentFocus() != null) {
                getCurrentFocus().clearFocus();
            }
            mSignUp.requestFocus(View.FOCUS_DOWN);
            AppHelper.toggleKeyboard(this, mSignUp);

        } else if (v.getId() == R.id.LoginHome_BTN_LoginExistingAccnt || v.getId() == R.id.LoginHome_btn_AlreadyAccntSignIn) {
            mSignIn.setVisibility(View.VISIBLE);
            mSignUp.setVisibility(View.GONE);
            mLoginHome.setVisibility(View.GONE);
            if (getCurrentFocus() != null) {
                getCurrentFocus().clearFocus();
            }
            mSignIn.requestFocus(View.FOCUS_DOWN);
            AppHelper.toggleKeyboard(this, mSignIn);
        }
    }

    /**
     * The progress dialog is shown before the listener is set and FacebookActivity is started. A
     * successful login is routed to galberiaFacebookLoginSucess.
     */
    protected void signupWithFB() {
        showProgressDialog(null, getString(R.string.str_FetchingData), false);

        mGalberiaLogin.setLoginListener(new LoginManager.LoginListener() {
            @Override
            public void onLoginSuccess(User user) {
                galberiaFacebookLoginSucess();
            }

            @Override
            public void onLoginFailure(String message) {

            }

        });
        connectwthfb();
    }

    protected void connectwthfb() {
        // 8888 is the request code; galberiaFacebookLoginSucess passes the same value to
        // startSignupFacebookActivity.
        startActivityForResult(new Intent(this, FacebookActivity.class), 8888);
    }

    @Override
    public void onBackPressed() {
        // If either form is visible, the user has left the home panel, so back returns there
        // rather than leaving the activity.
        if (mSignIn.getVisibility() == View.VISIBLE || mSignUp.getVisibility() == View.VISIBLE) {
            showCurrentView(mLoginHome);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Hides all three panels first, so only the given view is visible afterward. The view should
     * be one of the three panels.
     */
    protected void showCurrentView(View view) {
        mSignIn.setVisibility(View.GONE);
        mSignUp.setVisibility(View.GONE);
        mLoginHome.setVisibility(View.GONE);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * If startSignupFacebookActivity returns true, the screen closes with RESULT_OK. Otherwise the
     * user stays here and the badge is refreshed.
     */
    protected void galberiaFacebookLoginSucess() {
        if (startSignupFacebookActivity(8888)) {
            setResult(RESULT_OK);
            finish();
        } else {
            updateBadgeForUser();
        }
    }

    @Override
    protected void onGalberiaFBSignUpSuccess(User user) {
        // A new Facebook sign-up closes the screen with RESULT_OK and the
        // EXTRA_Intent_From_Invite_Code extra set to true for the caller. An existing account
        // stays here and has its badge refreshed.
        if (user.isNewFacebookSignUp()) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("EXTRA_Intent_From_Invite_Code", true);
            setResult(RESULT_OK, returnIntent);
            finish();

        } else {
            updateBadgeForUser();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // log the login screen for analytics
        AnalyticsHelper.logEvent(getString(R.string.ga_Screen_Login), null);
    }

    @Override
    protected void onDestroy() {
        // Removes any banner shown for this activity before the base teardown runs.
        AlertBanner.dismiss(this);
        super.onDestroy();
    }

    @Override
    protected void launchRewardScreen() {
        // Instead of opening a reward screen, this closes with RESULT_OK so the caller can
        // continue.
        setResult(RESULT_OK);
        finish();
    }
}
