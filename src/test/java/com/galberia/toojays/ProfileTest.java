/*
 * Tests the edit-profile screen: saving names, phone, a child entry, a profile answer and the
 * birthday to the server; refusing an empty name, a malformed email and a short phone without
 * saving; opening the favourite-location picker; and uploading a new avatar through
 * AmazonUploadService. openProfile waits for the PUT to users that the screen sends while opening,
 * so any later count of that request starts at one. Fields are filled through the type helper and
 * dialogs answered through press.
 */
package com.galberia.toojays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galberia.service.AmazonUploadService;
import com.galberia.support.AppTest;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class ProfileTest extends AppTest {

    private CustomEditProfileActivity openProfile() {
        CustomEditProfileActivity profile = Robolectric.buildActivity(CustomEditProfileActivity.class).setup().get();
        // Waiting here keeps the opening PUT from landing after the test's own edits, and the
        // count of 1 in the bad-input test rests on it.
        waitFor(() -> server.requests().contains("PUT /api2/mobile/users"));
        return profile;
    }

    @Test
    public void savingTheProfileStoresNamesPhoneKidsAndTheAnswerOnTheServer() {
        JsonObject account = regularUser("ann@example.com");
        CustomEditProfileActivity profile = openProfile();
        assertEquals("Ann", ((EditText) profile.findViewById(R.id.editTxt_edit_FirstNamePunchAcnt)).getText().toString());
        type(profile, R.id.editTxt_edit_FirstNamePunchAcnt, "Annie");
        type(profile, R.id.editTxt_edit_PhonePunchAcnt, "5615550101");
        type(profile, R.id.edit_children_name_1, "Sam");
        // "5/6/2015" is stored as "2015-5-6": reordered year first, without zero padding.
        type(profile, R.id.editText_birthday_1, "5/6/2015");
        LinearLayout answers = profile.findViewById(R.id.view_profile_fields);
        // Three answer rows; the radio in the third makes favorite_meal "Dinner".
        assertEquals(3, answers.getChildCount());
        answers.getChildAt(2).findViewById(R.id.radio_profile_answer).performClick();
        profile.findViewById(R.id.LoginHome_et_Birthdate).performClick();
        ((DatePicker) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.datePicker1)).updateDate(1990, 2, 14);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        profile.findViewById(R.id.btnUpdateUser).performClick();

        // The profile_updted dialog marks the save as finished.
        waitFor(() -> profile.getString(R.string.profile_updted).equals(dialogMessage()));
        assertEquals("Annie", account.get("first_name").getAsString());
        assertEquals("5615550101", account.get("phone").getAsString());
        JsonObject kid = account.getAsJsonArray("user_relations").get(0).getAsJsonObject();
        assertEquals("Sam", kid.get("name").getAsString());
        assertEquals("2015-5-6", kid.get("birthday").getAsString());
        assertEquals("Dinner", account.getAsJsonObject("profile_field_answers").get("favorite_meal").getAsString());
        assertEquals("1990-03-14", account.get("birthday").getAsString());
        // A fresh profile screen reads the saved birthday back.
        assertEquals("14/03/1990", ((TextView) openProfile().findViewById(R.id.LoginHome_et_Birthdate)).getText().toString());
    }

    @Test
    public void badInputIsRefusedAndTheStoreFieldOpensTheChooser() {
        regularUser("ann@example.com");
        CustomEditProfileActivity profile = openProfile();
        // Each bad value is fixed before the next is tried, so only one check fails per click:
        // empty name, then "ann@", then a five-digit phone.
        type(profile, R.id.editTxt_edit_FirstNamePunchAcnt, "");
        profile.findViewById(R.id.btnUpdateUser).performClick();
        assertEquals(profile.getString(R.string.info_text_enterallfld), dialogMessage());
        type(profile, R.id.editTxt_edit_FirstNamePunchAcnt, "Ann");
        type(profile, R.id.editTxt_edit_EmailPunchAcnt, "ann@");
        profile.findViewById(R.id.btnUpdateUser).performClick();
        assertEquals(profile.getString(R.string.str_error_email), dialogMessage());
        type(profile, R.id.editTxt_edit_EmailPunchAcnt, "ann@example.com");
        type(profile, R.id.editTxt_edit_PhonePunchAcnt, "56155");
        profile.findViewById(R.id.btnUpdateUser).performClick();
        assertEquals(profile.getString(R.string.str_error_phone), dialogMessage());
        // Only the opening PUT: none of the refused saves reached the server.
        assertEquals(1, server.requests().stream().filter(r -> r.equals("PUT /api2/mobile/users")).count());

        profile.findViewById(R.id.LoginHome_et_Fav_Location).performClick();
        assertEquals(FavLocationActivity.class.getName(), nextStarted(profile).getComponent().getClassName());
    }

    @Test
    public void aNewAvatarIsUploadedAndSavedOnTheUser() throws Exception {
        JsonObject account = regularUser("ann@example.com");
        // Both permissions are granted before the screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CustomEditProfileActivity profile = openProfile();
        profile.findViewById(R.id.imgEditProfile).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.Dialog_tv_takePhoto).performClick();
        // The for-result record is taken first; nextStarted then drains the same launch from the
        // plain started-activity queue.
        ShadowActivity.IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
        nextStarted(profile);
        // The photo is set up against the camera intent before the result arrives, since the
        // result carries null data.
        takePhoto(profile, camera.intent);
        shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // Robolectric does not run started services, so the service is built from the started
        // intent and its command run by hand.
        Robolectric.buildService(AmazonUploadService.class, shadowOf(profile).getNextStartedService()).create().startCommand(0, 1);
        waitFor(() -> profile.getString(R.string.str_profile_img_update_success).equals(dialogMessage()));
        assertTrue(account.get("avatar_remote_url").getAsString().startsWith("http://127.0.0.1:8765/toojays-uploads/Android "));
        // Exactly one upload reaches the server.
        assertEquals(1, server.uploads().size());
    }
}
