/*
 * Drives the account screens end to end against an in-process test server (`server`) and checks
 * two kinds of evidence: the intents each screen starts and the JSON records the server keeps. The
 * flows covered are sign-up, log-in, forgotten password, completing a profile, invite codes and
 * choosing a favourite store. Robolectric only records activity starts, so a test that follows a
 * flow onto the next screen builds that screen itself. Most outcomes depend on a server round
 * trip, so tests `waitFor` a condition instead of asserting right after a click. `openLogin` and
 * `fillSignUp` are shared setup for the log-in and sign-up tests.
 */
package com.galberia.toojays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.galberia.app.GalberiaApplication;
import com.galberia.models.User;
import com.galberia.support.AppTest;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

public class AccountTest extends AppTest {

    /**
     * The "From" extra decides which panel the login screen shows. The tests here pass either
     * "SignUp" or "LogIn".
     */
    private CustomGalberiaLoginActivity openLogin(String from) {
        return Robolectric.buildActivity(CustomGalberiaLoginActivity.class,
                new Intent().putExtra("From", from)).setup().get();
    }

    /**
     * All five sign-up fields are filled on every call. Only the two passwords vary, so one call
     * can set up the too-short case, the mismatch case or a valid form.
     */
    private void fillSignUp(Activity login, String password, String confirm) {
        type(login, R.id.LoginHome_et_FirstNamePunchAcnt, "Rose");
        type(login, R.id.LoginHome_et_LastNamePunchAcnt, "Park");
        type(login, R.id.LoginHome_et_EmailPunchAcnt, "rose@example.com");
        type(login, R.id.LoginHome_et_Password, password);
        type(login, R.id.LoginHome_et_ConfirmPassword, confirm);
    }

    /**
     * Each validation failure is raised before any request is sent. The test proves this by
     * checking, before the valid submit, that the server has received nothing.
     */
    @Test
    public void signUpValidatesThenCreatesTheAccountAndOpensInviteCode() {
        CustomGalberiaLoginActivity login = openLogin("SignUp");
        assertEquals(View.VISIBLE, login.findViewById(R.id.LoginSignup_VIEW_SignUp).getVisibility());
        View signUp = login.findViewById(R.id.LoginHome_btn_SignUp);

        // Submitting the empty form reports the first-name field, so the first-name check runs
        // before the others.
        signUp.performClick();
        assertEquals(login.getString(R.string.str_empty_field, login.getString(R.string.str_fname_hint)), dialogMessage());
        // "abc" (3 characters) is refused as too short, while "secret1" (7 characters) passes the
        // length check and reaches the mismatch check.
        fillSignUp(login, "abc", "abc");
        signUp.performClick();
        assertEquals(login.getString(R.string.info_text_password_short), dialogMessage());
        fillSignUp(login, "secret1", "secret2");
        signUp.performClick();
        assertEquals(login.getString(R.string.info_text_password_mismatch), dialogMessage());

        // Tapping the birthdate field opens a dialog containing a DatePicker. The max date is
        // raised to tomorrow so that the picker accepts a future day, which the screen must then
        // reject itself.
        login.findViewById(R.id.LoginHome_et_Birthdate).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        DatePicker datePicker = picker.findViewById(R.id.datePicker1);
        datePicker.setMaxDate(tomorrow.getTimeInMillis());
        datePicker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        press(picker, DialogInterface.BUTTON_POSITIVE);
        // A future birthday only raises a toast and leaves the field empty. A later sign-up
        // therefore goes ahead with no birthday.
        assertEquals(login.getString(R.string.str_valid_date), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) login.findViewById(R.id.LoginHome_et_Birthdate)).getText().toString());
        assertTrue(server.requests().isEmpty());

        fillSignUp(login, "secret1", "secret1");
        signUp.performClick();
        // Account creation goes through the server, so the test waits until a next screen has been
        // started before reading it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(login.getString(R.string.INTENT_INVITE_CODE), shadowOf(login).getNextStartedActivity().getAction());
        JsonObject account = server.userByEmail("rose@example.com");
        assertEquals("Rose", account.get("first_name").getAsString());
        assertEquals("rose@example.com", GalberiaApplication.getAppliation().getCurrentUser().getEmailId());
        // Sign-up both creates the record and leaves a live session for it, and the application's
        // current user is set from it.
        assertTrue(server.hasSession(account));
    }

    /**
     * An existing account with the same email makes the server refuse the sign-up. Its error text
     * is shown as is, and no current user is set.
     */
    @Test
    public void signUpWithTakenEmailShowsTheServerError() {
        server.createUser("rose@example.com", "other11", "Rose", "Park");
        CustomGalberiaLoginActivity login = openLogin("SignUp");
        fillSignUp(login, "secret1", "secret1");
        login.findViewById(R.id.LoginHome_btn_SignUp).performClick();
        waitFor(() -> dialogMessage() != null && dialogMessage().contains("taken"));
        assertEquals("email has already been taken", dialogMessage());
        assertNull(GalberiaApplication.getAppliation().getCurrentUser());
    }

    @Test
    public void logInWrongPasswordThenRightPasswordGoesHome() {
        server.createUser("ann@example.com", "secret1", "Ann", "Lee");
        CustomGalberiaLoginActivity login = openLogin("LogIn");
        type(login, R.id.LoginHome_et_EmailGalberiaSignIn, "ann@example.com");
        type(login, R.id.LoginHome_et_PasswordGalberiaSignIn, "wrong11");
        login.findViewById(R.id.LoginHome_btn_SignIn).performClick();
        // The wrong password yields the server's message and no signed-in user. The same screen is
        // then reused for the second attempt.
        waitFor(() -> "Incorrect email or password.".equals(dialogMessage()));
        assertNull(GalberiaApplication.getAppliation().getCurrentUser());

        // Retyping replaces only the password field; the email typed earlier stays in place.
        type(login, R.id.LoginHome_et_PasswordGalberiaSignIn, "secret1");
        login.findViewById(R.id.LoginHome_btn_SignIn).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(login.getString(R.string.INTENT_HOME), shadowOf(login).getNextStartedActivity().getAction());
        assertEquals("Ann", GalberiaApplication.getAppliation().getCurrentUser().getFirstName());
        // A successful log-in goes home and also finishes the login screen, so Back does not
        // return to it.
        assertTrue(login.isFinishing());
    }

    @Test
    public void logInWithIncompleteProfileGoesToCompleteProfile() {
        JsonObject account = server.createUser("ann@example.com", "secret1", "Ann", "Lee");
        // This short phone value is the only difference from the plain log-in test. With it,
        // log-in routes to the profile-completion screen instead of home.
        account.addProperty("phone", "555");
        CustomGalberiaLoginActivity login = openLogin("LogIn");
        type(login, R.id.LoginHome_et_EmailGalberiaSignIn, "ann@example.com");
        type(login, R.id.LoginHome_et_PasswordGalberiaSignIn, "secret1");
        login.findViewById(R.id.LoginHome_btn_SignIn).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(login.getString(R.string.INTENT_EDIT_FACEBOOK_DETAILS), shadowOf(login).getNextStartedActivity().getAction());

        // The profile form is built with no intent. It works from the current user that the log-in
        // just set on the application.
        CustomSignupFacebookActivity form = Robolectric.buildActivity(CustomSignupFacebookActivity.class).setup().get();
        type(form, R.id.LoginHome_et_PhonePunchAcnt, "5615550100");
        form.findViewById(R.id.LoginHome_btn_SignUp).performClick();
        waitFor(() -> form.getString(R.string.profile_updted).equals(dialogMessage()));
        assertEquals(User.LoginType.GALBERIA, GalberiaApplication.getAppliation().getCurrentUser().getLoginType());
    }

    @Test
    public void forgotPasswordShowsTheServersAnswer() {
        server.createUser("ann@example.com", "secret1", "Ann", "Lee");
        CustomGalberiaLoginActivity login = openLogin("LogIn");
        type(login, R.id.LoginHome_et_EmailGalberiaSignIn, "ann@example.com");
        login.findViewById(R.id.LoginHome_btn_ForgotPassword).performClick();
        waitFor(() -> dialogMessage() != null);
        assertTrue(dialogMessage().contains("reset your password at ann@example.com"));
    }

    @Test
    public void completeProfileSavesTheDetailsOnTheServer() {
        JsonObject account = signedInUser("ann@example.com");
        CustomSignupFacebookActivity form = Robolectric.buildActivity(CustomSignupFacebookActivity.class).setup().get();
        type(form, R.id.LoginHome_et_FirstNamePunchAcnt, "Anna");
        type(form, R.id.LoginHome_et_LastNamePunchAcnt, "Leigh");
        type(form, R.id.LoginHome_et_EmailPunchAcnt, "anna@example.com");
        type(form, R.id.LoginHome_et_PhonePunchAcnt, "5615550100");
        ((TextView) form.findViewById(R.id.LoginHome_et_Birthdate)).setText("03/04/1990");
        // The birthdate is set straight into the field, bypassing the picker. Month/day/year
        // "03/04/1990" must reach the server as "1990-03-04".
        form.findViewById(R.id.LoginHome_btn_SignUp).performClick();
        // The test waits only for "phone" and then checks the other fields. It relies on the
        // form's fields reaching the record in one update.
        waitFor(() -> account.has("phone"));
        assertEquals("Anna", account.get("first_name").getAsString());
        // The email typed in this form lands in "secondary_email", not in the login email.
        assertEquals("anna@example.com", account.get("secondary_email").getAsString());
        assertEquals("5615550100", account.get("phone").getAsString());
        assertEquals("1990-03-04", account.get("birthday").getAsString());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Confirming the success dialog sends the user home.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(form.getString(R.string.INTENT_HOME), shadowOf(form).getNextStartedActivity().getAction());
    }

    @Test
    public void inviteCodeOpensFavouriteStoreThenAppliesAKnownCode() {
        JsonObject friend = server.createUser("friend@example.com", "secret1", "Bo", "Friend");
        JsonObject account = signedInUser("ann@example.com");
        // Creating the invite-code screen at once launches the favourite-store screen, before any
        // code is entered.
        CustomInviteCode invite = Robolectric.buildActivity(CustomInviteCode.class).setup().get();
        assertEquals(FavLocationActivity.class.getName(), shadowOf(invite).getNextStartedActivity().getComponent().getClassName());

        // An unknown code shows the server's refusal and leaves the screen open for another try.
        type(invite, R.id.edittext_invite_code, "NOSUCHCODE");
        invite.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> "Invite code is invalid.".equals(dialogMessage()));

        // The friend's own referral code is the valid invite code. The account stores that same
        // value under "invite_code".
        type(invite, R.id.edittext_invite_code, friend.get("referral_code").getAsString());
        invite.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> account.has("invite_code"));
        assertEquals(friend.get("referral_code").getAsString(), account.get("invite_code").getAsString());
        waitFor(() -> invite.getString(R.string.str_invite_code_success).equals(dialogMessage()));
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(invite.getString(R.string.INTENT_HOME), shadowOf(invite).getNextStartedActivity().getAction());
    }

    @Test
    public void favouriteStoreSearchAndPickIsStoredOnTheServer() {
        JsonObject account = signedInUser("ann@example.com");
        // The "isFromInvite" extra opens the screen in the mode reached from the invite step.
        FavLocationActivity stores = Robolectric.buildActivity(FavLocationActivity.class,
                new Intent().putExtra("isFromInvite", true)).setup().get();
        ListView list = stores.findViewById(R.id.lv_fav_loc_list);
        // Three stores are listed before searching. Typing "Orlando" narrows the list to one,
        // after a wait.
        assertEquals(3, list.getAdapter().getCount());
        type(stores, R.id.editTextSearchText, "Orlando");
        waitFor(() -> list.getAdapter().getCount() == 1);
        // `populateItems` creates the list's child views so that the item click at position 0 has
        // something to hit.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        stores.findViewById(R.id.btn_fav_loc_done).performClick();
        waitFor(() -> account.has("favourite_locations"));
        // The pick is stored as a single string under "favourite_locations", and the screen
        // finishes once it is saved.
        assertEquals("13", account.get("favourite_locations").getAsString());
        waitFor(stores::isFinishing);
    }
}
