/*
 * Finishes a Facebook sign-up by collecting the profile fields, validating them and sending them
 * as a user update. onCreate fills in the phone number already stored on the current user, and
 * assignViewObjects binds the fields, treating the birthday and anniversary views as optional.
 * performSignUpValidation stops at the first failing check; only when all pass and the network is
 * up does it call editUserProfile. The overridden makeEditCall builds and queues the
 * UserUpdateRequest. Result dialogs then choose between the invite-code screen, home or closing.
 */
package com.galberia.toojays;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.galberia.FacebookSignUpActivity;
import com.galberia.app.GalberiaApplication;
import com.galberia.app.RequestQueueHolder;
import com.galberia.auth.AlertBanner;
import com.galberia.auth.AppHelper;
import com.galberia.models.User;
import com.galberia.request.UserUpdateRequest;
import com.galberia.util.DialogHelper;
import com.galberia.util.Validators;

import java.util.HashMap;
import java.util.Map;

public class CustomSignupFacebookActivity extends FacebookSignUpActivity {
    @Override protected void showInfoDialog(String title, String message) {
        // Confirming this info dialog always leads to the home screen; cancelling does nothing.
        mDialog.showConfirmDialog(title, message, false, new DialogHelper.ConfirmListener() {

            @Override public void onOkListner(String field) {
                proceedToHomeScreen();
            }

            @Override public void onCancelListner() {
            }
        });
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        User user = GalberiaApplication.getAppliation().getCurrentUser();

        // Only a non-empty stored number is copied, so an empty user phone leaves the field as it
        // is.
        if ((user.getPhoneNumber() != null) && (user.getPhoneNumber().length() > 0)) {
            editTxtPhoneNumber.setText(user.getPhoneNumber() + "");
        }
    }

    @Override protected void assignViewObjects() {
        mSignupButton = findViewById(R.id.LoginHome_btn_SignUp);

        editTxtEmailPunchAccnt = (EditText) findViewById(R.id.LoginHome_et_EmailPunchAcnt);
        editTxtFrstNamePunchAccnt = (EditText) findViewById(R.id.LoginHome_et_FirstNamePunchAcnt);
        editTxtLstNamePunchAccnt = (EditText) findViewById(R.id.LoginHome_et_LastNamePunchAcnt);
        editTxtPhoneNumber = (EditText) findViewById(R.id.LoginHome_et_PhonePunchAcnt);
        textViewBirthDate = (TextView) findViewById(R.id.LoginHome_et_Birthdate);

        // The birthday and anniversary views may be absent from the layout, so their pickers are
        // set up only when the views are found.
        if (textViewBirthDate != null) {
            setBirthDayObjects();
        }

        textViewAnniversary = (TextView) findViewById(R.id.LoginHome_et_Anniversarydate);

        if (textViewAnniversary != null) {
            setAnniversaryObjects();
        }
    }

    @Override public void performSignUpValidation() {
        // The checks run in order and only the first failure is reported: required fields, first
        // and last name format, the optional phone, email format, and then the anniversary against
        // the birthday.
        if (mValidator.isAnyFieldEmpty(editTxtEmailPunchAccnt, editTxtFrstNamePunchAccnt, editTxtLstNamePunchAccnt)) {
            mDialog.showErrorDialog(getResources().getString(R.string.info_text_enterallfld));
        } else if (!Validators.isValidName(editTxtFrstNamePunchAccnt.getText().toString())) {
            mDialog.showErrorDialog(getString(R.string.str_error_validfield, getString(R.string.str_fname_hint)));
        } else if (!Validators.isValidName(editTxtLstNamePunchAccnt.getText().toString())) {
            mDialog.showErrorDialog(getString(R.string.str_error_validfield, getString(R.string.str_lname_hint)));
        } else if ((editTxtPhoneNumber.getText().toString().length() > 0) && (!Validators.isValidPhone(editTxtPhoneNumber.getText().toString()) || (editTxtPhoneNumber.getText().toString().length() < 10))) {
            mDialog.showErrorDialog(getString(R.string.str_error_validfield, getString(R.string.str_phone_hint)));
        } else if (!Validators.isValidEmail(editTxtEmailPunchAccnt.getText().toString())) {
            mDialog.showErrorDialog(getString(R.string.str_error_email));
        } else if ((textViewAnniversary != null) && !Validators.isValidRange(getApplicationContext(), textViewAnniversary.getText() + "", textViewBirthDate.getText() + "", getApplicationContext().getResources().getString(R.string.dateFormat5))) {
            mDialog.showErrorDialog(getApplicationContext().getString(R.string.str_valid_anniversary));
        } else {
            if (AppHelper.isNetworkAvailable(this)) {
                editUserProfile();
            } else {
                AlertBanner.show(this);
            }
        }
    }

    private void proceedToHomeScreen() {
        Intent homeIntent = new Intent(getString(R.string.INTENT_HOME));
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(homeIntent);
        finish();
    }

    @Override protected void makeEditCall(Response.Listener<User> responseListener, Response.ErrorListener errorListener) {
        String firstname    = editTxtFrstNamePunchAccnt.getText().toString().trim();
        String lastname     = editTxtLstNamePunchAccnt.getText().toString().trim();
        String secondaryemail = editTxtEmailPunchAccnt.getText().toString().trim();
        // birthday is not a local here, so the reformatted value remains after this call. A
        // non-empty date is converted to the dateFormat6 pattern before it is sent.
        birthday             = textViewBirthDate.getText().toString().trim();

        if (birthday.length() > 0) {
            birthday = dateUtility.reformatDate(getApplicationContext(), birthday, getApplicationContext().getResources().getString(R.string.dateFormat6));
        }

        RequestQueue queue = RequestQueueHolder.getRequestQueue();
        Map<String, String> paramList = new HashMap<String, String>();
        UserUpdateRequest.putIfNotNull("first_name", firstname, paramList);
        UserUpdateRequest.putIfNotNull("last_name", lastname, paramList);
        UserUpdateRequest.putIfNotNull("secondary_email", secondaryemail, paramList);

        if (birthday.length() > 0) {
            UserUpdateRequest.putIfNotNull("birthday", birthday, paramList);
        }

        // Phone is passed whenever its view exists, even as an empty trimmed string, while
        // birthday is added only when non-empty.
        if (editTxtPhoneNumber != null) {
            UserUpdateRequest.putIfNotNull("phone", editTxtPhoneNumber.getText().toString().trim(), paramList);
        }

        // The request carries the current time in milliseconds as a string, and lRequest keeps a
        // reference to the queued request.
        lRequest = new UserUpdateRequest<User>(this, paramList, responseListener, errorListener, String.valueOf(System.currentTimeMillis()), null);
        queue.add(lRequest);
    }

    @Override protected void showResultDialog(final String title, String message) {
        mDialog.showConfirmDialog(title, message, false, new DialogHelper.ConfirmListener() {

            @Override public void onOkListner(String field) {
                // The title is lowercased before the search, so the error string must itself be
                // lowercase to match. For an error title, OK does nothing and the user stays on
                // this screen.
                if (!title.toLowerCase().contains(CustomSignupFacebookActivity.this.getString(R.string.error))) {
                    // A successful result goes to the invite-code screen when doShowInviteCode is
                    // true; otherwise this activity finishes.
                    if (getResources().getBoolean(R.bool.doShowInviteCode)) {
                        launchInviteCodeActivity();
                    } else {
                        finish();
                    }
                }
            }

            @Override public void onCancelListner() {
            }
        });
    }
}
