/*
 * Covers Facebook sign-up, a cancelled Facebook login, and Facebook log-in to an existing account.
 * `FacebookSdkState.signInAs` sets the profile the Facebook screen receives; a test that skips it
 * gets a cancelled login. `continueWithFacebook` runs the shared part of each flow: tap the
 * button, run the Facebook screen built from the captured request, and return its result to the
 * caller.
 */
package com.galberia.toojays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookSdkState;
import com.galberia.app.GalberiaApplication;
import com.galberia.base.FacebookActivity;
import com.galberia.models.User;
import com.galberia.support.AppTest;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class FacebookTest extends AppTest {

    /** Taps a screen's Facebook button and runs the Facebook screen it opens to its end. */
    private static <T extends Activity> T continueWithFacebook(T screen, int button) {
        // The generic return hands back the same screen so a test can keep inspecting it. The
        // assertion below makes sure the button really opened the Facebook screen.
        screen.findViewById(button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        nextStarted(screen);
        assertEquals(FacebookActivity.class.getName(), request.intent.getComponent().getClassName());
        FacebookActivity facebook = Robolectric.buildActivity(FacebookActivity.class, request.intent).setup().get();
        // The Facebook screen finishes by itself with either the profile or a cancellation. Its
        // result code and intent are then delivered to the caller.
        waitFor(facebook::isFinishing);
        shadowOf(screen).receiveResult(request.intent, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
        return screen;
    }

    private static CustomHomeActivity signUpWithFacebookOnHome() {
        return continueWithFacebook(Robolectric.buildActivity(CustomHomeActivity.class, new Intent()).setup().get(), R.id.FBSignUp);
    }

    @Test
    public void facebookSignUpCreatesTheAccountAndOpensInviteCode() throws Exception {
        // "Cara Diaz" is split into a first and a last name. The birthday "07/19/1990" is stored
        // as "1990-07-19" and shown back in the profile form in its original form.
        FacebookSdkState.signInAs(new JSONObject().put("id", "10001").put("name", "Cara Diaz")
                .put("email", "cara@example.com").put("birthday", "07/19/1990"));
        CustomHomeActivity home = signUpWithFacebookOnHome();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(home.getString(R.string.INTENT_INVITE_CODE), nextStarted(home).getAction());
        JsonObject account = server.userByEmail("cara@example.com");
        assertEquals("10001", account.get("fb_uid").getAsString());
        assertEquals("Diaz", account.get("last_name").getAsString());
        assertEquals("1990-07-19", account.get("birthday").getAsString());
        User user = GalberiaApplication.getAppliation().getCurrentUser();
        assertEquals("cara@example.com", user.getEmailId());
        assertTrue(server.hasSession(account));
        CustomSignupFacebookActivity form = Robolectric.buildActivity(CustomSignupFacebookActivity.class).setup().get();
        assertEquals("07/19/1990", text(form, R.id.LoginHome_et_Birthdate));
    }

    @Test
    public void cancelledFacebookLoginLeavesTheUserLoggedOut() {
        // No profile was set with `signInAs`, so the login counts as failed. This gives a toast,
        // no user and no server request.
        CustomHomeActivity home = signUpWithFacebookOnHome();
        assertEquals(home.getString(R.string.str_login_with_facebook_failed), ShadowToast.getTextOfLatestToast());
        assertNull(GalberiaApplication.getAppliation().getCurrentUser());
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void facebookLogInOfAKnownAccountReturnsSignedIn() throws Exception {
        // The account exists before any Facebook login and has no "fb_uid". Logging in with the
        // same email links Facebook id 10001 to it.
        JsonObject account = server.createUser("cara@example.com", "secret1", "Cara", "Diaz");
        FacebookSdkState.signInAs(new JSONObject().put("id", "10001").put("name", "Cara Diaz").put("email", "cara@example.com"));
        CustomGalberiaLoginActivity login = continueWithFacebook(Robolectric.buildActivity(CustomGalberiaLoginActivity.class,
                new Intent().putExtra("From", "LogIn")).setup().get(), R.id.LoginHome_BTN_FBSignUp);
        waitFor(login::isFinishing);
        // The login screen returns RESULT_OK to whatever opened it instead of starting a new
        // screen.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("10001", account.get("fb_uid").getAsString());
        assertEquals("Cara", GalberiaApplication.getAppliation().getCurrentUser().getFirstName());
    }
}
