/*
 * Lets a user switch between a sign-in panel and a sign-up panel, or sign up through Facebook, and
 * then routes them onward. onCreate builds the page through performDefaultAction, where the "From"
 * extra picks the starting panel. Facebook sign-up shows a progress dialog, registers a login
 * listener and starts FacebookActivity for a result. On success the listener hands the user to
 * onGalberiaFBSignUpSuccess, which sends them to profile editing, invite code entry or a badge
 * update. Results for request code 10 open the invite code page or the home page.
 */
package com.galberia.toojays;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galberia.LoginSignupActivity;
import com.galberia.base.FacebookActivity;
import com.galberia.app.GalberiaApplication;
import com.galberia.models.User;
import com.galberia.auth.LoginManager;

public class CustomGalberiaLoginActivity extends LoginSignupActivity {
    /**
     * Request code whose result onActivityResult routes to the invite code page or the home page.
     */
    private static final int LOGIN_CODE = 10;
    private String from;
    TextView loginText, signUpText;

    private boolean isNewSignUp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        performDefaultAction();
    }

    @Override
    protected void performDefaultAction() {
        setContentView(R.layout.activity_login_signup);
        mSignIn = findViewById(R.id.LoginSignup_VIEW_Login);
        mSignUp = findViewById(R.id.LoginSignup_VIEW_SignUp);

        loginText = (TextView) findViewById(R.id.log_in);
        signUpText = (TextView) findViewById(R.id.sign_up);
        loginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSignIn.setVisibility(View.VISIBLE);
                mSignUp.setVisibility(View.GONE);
            }
        });
        signUpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSignIn.setVisibility(View.GONE);
                mSignUp.setVisibility(View.VISIBLE);
            }
        });

        mGalberiaLogin = new LoginManager(this);

        from = getIntent().getStringExtra("From");
        // A null "From" keeps the panel visibility from the layout; "SignUp" opens the sign-up
        // panel and any other value opens sign-in.
        if (from != null) {
            if (from.equals("SignUp")) {
                mSignUp.setVisibility(View.VISIBLE);
                mSignIn.setVisibility(View.GONE);
                // Clearing focus first lets requestFocus(FOCUS_DOWN) place it inside the panel
                // just shown.
                if (getCurrentFocus() != null)
                    getCurrentFocus().clearFocus();

                mSignUp.requestFocus(View.FOCUS_DOWN);
            } else {
                mSignIn.setVisibility(View.VISIBLE);
                mSignUp.setVisibility(View.GONE);
                if (getCurrentFocus() != null)
                    getCurrentFocus().clearFocus();

                mSignIn.requestFocus(View.FOCUS_DOWN);
            }

        }
    }

    @Override
    public void onclick_Handler(View v) {
        switch (v.getId()) {
            case R.id.LoginHome_BTN_FBSignUp:
                signupWithFB();
                break;
            case R.id.LoginHome_btn_AlreadyAccntSignIn:
                mSignIn.setVisibility(View.VISIBLE);
                mSignUp.setVisibility(View.GONE);
                if (getCurrentFocus() != null)
                    getCurrentFocus().clearFocus();

                mSignIn.requestFocus(View.FOCUS_DOWN);
                break;
        }
    }

    @Override
    protected void signupWithFB() {
        showProgressDialog(null, getString(R.string.str_FetchingData), false);

        // The listener is registered before the Facebook page is launched; on success it passes
        // the user to onGalberiaFBSignUpSuccess.
        mGalberiaLogin.setLoginListener(new LoginManager.LoginListener() {

            @Override
            public void onLoginSuccess(User currentUser) {
                onGalberiaFBSignUpSuccess(currentUser);
            }

            @Override
            public void onLoginFailure(String errMsgResId) {
            }
        });
        connectwthfbLogin();
    }

    protected void connectwthfbLogin() {

        Intent intent_facebookActivity = new Intent(CustomGalberiaLoginActivity.this, FacebookActivity.class);
        // Request code 8888 tags the Facebook page's result; onActivityResult here acts only on
        // code 10.
        startActivityForResult(intent_facebookActivity, 8888);
    }

    @Override
    public void onBackPressed() {
        // Back closes the page whenever either panel is showing; the default back handling runs
        // only when both are hidden.
        if (mSignIn.getVisibility() == View.VISIBLE) {
            finish();
        } else if (mSignUp.getVisibility() == View.VISIBLE) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    private void launchHomeActivity() {
        Intent detailIntent = new Intent(getString(R.string.INTENT_HOME));
        // CLEAR_TOP removes activities above an existing home page, and finish drops this login
        // page from the stack.
        detailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(detailIntent);
        finish();
    }

    public void launchInviteCodeActivity() {
        Intent detailIntent = new Intent(getString(R.string.INTENT_INVITE_CODE));
        detailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(detailIntent);
        finish();
    }

    @Override
    protected void performEditFacebookDetailActivityLaunch(int errMsgResId) {
        Intent joinNowIntent = new Intent(getString(R.string.INTENT_EDIT_FACEBOOK_DETAILS));
        startActivity(joinNowIntent);

        // Closing the login page means back from the edit page does not return here.
        this.finish();
    }

    @Override
    protected void onActivityResult(
            int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LOGIN_CODE) {
            // The invite-code branch needs both RESULT_OK and the "EXTRA_Intent_From_Invite_Code"
            // flag. RESULT_OK alone goes home, and any other result does nothing here.
            if (data != null && data.getBooleanExtra("EXTRA_Intent_From_Invite_Code", false) &&
                    resultCode == Activity.RESULT_OK) {
                launchInviteCodeActivity();
            } else if (resultCode == Activity.RESULT_OK) {
                launchHomeActivity();
            }
        }
    }

    @Override
    protected void onGalberiaFBSignUpSuccess(User currentUser) {
        // A user unknown to the app has the login-type preference saved and is then sent to edit
        // Facebook details. A known user goes to invite code entry if this was a new Facebook
        // sign-up, otherwise to updateBadgeForUser.
        if (GalberiaApplication.getAppliation().isUserNotExist(currentUser)) {
            GalberiaApplication.getAppliation().getDeviceResourceHandler()
                    .putString(com.galberia.constants.AppConstants.checkForCurrentUserPref, getResources().getString(R.string.str_galberia_user_login));
            startActivity(new Intent(getString(R.string.INTENT_EDIT_FACEBOOK_DETAILS)));
        } else {
            isNewSignUp = currentUser.isNewFacebookSignUp();
            if (isNewSignUp) {
                launchInviteCodeActivity();
            } else {
                updateBadgeForUser();
            }

        }
    }

}
