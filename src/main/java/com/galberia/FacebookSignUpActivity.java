/*
 * Runs a profile-completion form shown after a Facebook login. onCreate builds the screen, fills
 * the fields from the inherited user, and wires the sign-up button and the date pickers. Sign-up
 * runs performSignUpValidation and then editUserProfile, which calls makeEditCall to post a
 * UserUpdateRequest on the shared Volley queue. The success or error callback then shows a result
 * dialog whose OK button leads to the invite-code or home screen. The birthday and anniversary
 * strings are shared between the pickers and makeEditCall, and isNewFbUser is shared between
 * screen setup and the final navigation.
 */
package com.galberia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.app.GalberiaApplication;
import com.galberia.app.RequestQueueHolder;
import com.galberia.auth.AlertBanner;
import com.galberia.auth.AppHelper;
import com.galberia.auth.DateHelper;
import com.galberia.constants.AppConstants;
import com.galberia.models.User;
import com.galberia.request.ErrorUtils;
import com.galberia.request.UserUpdateRequest;
import com.galberia.util.DialogHelper;
import com.galberia.util.Validators;

import java.util.Calendar;
import java.util.HashMap;

public class FacebookSignUpActivity extends FormBaseActivity {

    protected EditText editTxtEmailPunchAccnt;
    protected EditText editTxtFrstNamePunchAccnt;
    protected EditText editTxtLstNamePunchAccnt;
    protected EditText editTxtPhoneNumber;
    protected View mSignupButton;
    protected TextView textViewBirthDate;
    protected TextView textViewAnniversary;
    /**
     * Captured from the user in setScreenForFacebookValidation and read later by
     * launchInviteCodeActivity to choose between the invite-code and home screens.
     */
    protected boolean isNewFbUser;
    protected Button btnBirthDateClearTxt, btnAnniversaryClearTxt;
    /**
     * The setters store a day-first "d/m/yyyy" value here, but makeEditCall overwrites it from the
     * text view before sending, so the value on screen is what gets submitted.
     */
    protected String birthday = "";
    protected String anniversary = "";
    /**
     * Holds the most recent update request; each submit replaces it.
     */
    protected UserUpdateRequest<User> lRequest;

    protected DialogHelper mDialog;

    /**
     * Created in performDefaultAction before the form is filled, because
     * setScreenForFacebookValidation uses it to reformat stored dates.
     */
    protected DateHelper dateUtility = null;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The whole screen setup is delegated here, so the layout and views exist only after this
        // call.
        performDefaultAction();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the hardware back key, and onBackPressed below is empty, so back
        // cannot leave this form.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
    }

    /**
     * The order matters: views must be looked up before inflateDefaultValue fills them, and
     * dateUtility must exist before that fill reformats dates.
     */
    protected void performDefaultAction() {
        setContentView(R.layout.activity_facebook_signup);

        context = this;
        dateUtility = new DateHelper(context);
        mDialog = new DialogHelper(context);
        assignViewObjects();
        inflateDefaultValue();

        mSignupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeypad();
                performSignUpValidation();
            }
        });
        // The birthdate picker is wired only when the layout contains a birthdate view.
        if (textViewBirthDate != null) {
            textViewBirthDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    showDatePickerDialog();
                }
            });
        }
        // Focuses the email field and toggles the soft keyboard for it as soon as the form opens.
        AppHelper.toggleKeyboard(FacebookSignUpActivity.this,
                editTxtEmailPunchAccnt);
    }

    /**
     * Builds a custom dialog around a DatePicker, which limits the date to today at most and opens
     * on the same month and day thirteen years back.
     */
    protected void showDatePickerDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(
                R.layout.layout_datepicker, null);
        dialogBuilder.setView(dialogView);

        final DatePicker datePicker = (DatePicker) dialogView
                .findViewById(R.id.datePicker1);

        Calendar today = Calendar.getInstance();
        final int todayYear = today.get(Calendar.YEAR);
        final int todayMonth = today.get(Calendar.MONTH);
        final int todayDay = today.get(Calendar.DAY_OF_MONTH);
        datePicker.setMaxDate(today.getTimeInMillis());
        // default to 13 years ago
        int defaultYear = today.get(Calendar.YEAR) - 13;
        // Blocking descendant focus stops the picker's inner fields from taking focus, so the
        // keyboard does not open over the dialog.
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        datePicker.updateDate(defaultYear, today.get(Calendar.MONTH),
                today.get(Calendar.DAY_OF_MONTH));
        dialogBuilder.setPositiveButton(R.string.str_set_date, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                int year = datePicker.getYear();
                int month = datePicker.getMonth();
                int day = datePicker.getDayOfMonth();
                // Rejects a future date as a second guard beside setMaxDate. For example, if today
                // is month 3, day 10 of year Y, then picking Y, 3, 11 fails only the third clause
                // and shows the toast. The month values use Calendar's zero-based numbering.
                if (year > todayYear || (month > todayMonth && year == todayYear)
                        || (day > todayDay && (year == todayYear && month == todayMonth))) {
                    // user is born in future
                    Toast.makeText(FacebookSignUpActivity.this,
                            getResources().getString(R.string.str_valid_date),
                            Toast.LENGTH_LONG).show();
                } else {
                    setBirthDate(year, month, day);
                }
            }
        }).setNegativeButton(R.string.str_cancel_date, null);
        AlertDialog b = dialogBuilder.create();
        b.show();
    }

    /**
     * The two date views are looked up with null checks, so their clear buttons and listeners are
     * attached only when the current layout has them.
     */
    protected void assignViewObjects() {
        mSignupButton = (View) findViewById(R.id.LoginHome_btn_SignUp);
        editTxtEmailPunchAccnt = (EditText) findViewById(R.id.LoginHome_et_EmailPunchAcnt);
        editTxtFrstNamePunchAccnt = (EditText) findViewById(R.id.LoginHome_et_FirstNamePunchAcnt);
        editTxtLstNamePunchAccnt = (EditText) findViewById(R.id.LoginHome_et_LastNamePunchAcnt);
        editTxtPhoneNumber = (EditText) findViewById(R.id.LoginHome_et_PhonePunchAcnt);
        textViewBirthDate = (TextView) findViewById(R.id.LoginHome_et_Birthdate);
        if (textViewBirthDate != null) {
            setBirthDayObjects();
        }
        textViewAnniversary = (TextView) findViewById(R.id.LoginHome_et_Anniversarydate);
        if (textViewAnniversary != null) {
            setAnniversaryObjects();
        }
    }

    /**
     * The clear button's visibility follows the text: it shows whenever the birthdate text is
     * non-empty and hides when it becomes empty. Clearing empties both the view and the stored
     * birthday string.
     */
    protected void setBirthDayObjects() {
        btnBirthDateClearTxt = (Button) findViewById(R.id.view_button_clear_birthdate_text);
        if (btnBirthDateClearTxt != null) {
            textViewBirthDate.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    if (s.length() > 0)
                        btnBirthDateClearTxt.setVisibility(View.VISIBLE);
                    else
                        btnBirthDateClearTxt.setVisibility(View.GONE);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
        if (btnBirthDateClearTxt != null) {
            btnBirthDateClearTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    textViewBirthDate.setText("");
                    birthday = "";
                }
            });
        }
    }

    protected void setAnniversaryObjects() {
        // Opens the platform DatePickerDialog at today's date. anniversaryDatelistner is an
        // instance field set when the activity is constructed, so it is already assigned by the
        // time this click can happen.
        textViewAnniversary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Calendar cal = Calendar.getInstance();
                DatePickerDialog dpDialog = new DatePickerDialog(
                        FacebookSignUpActivity.this, anniversaryDatelistner,
                        cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH));
                dpDialog.show();
            }
        });

        // The watcher and the clear listener are attached only when the layout has an anniversary
        // clear button; without one, a chosen anniversary cannot be cleared from this screen.
        btnAnniversaryClearTxt = (Button) findViewById(R.id.view_button_clear_anniversary_text);
        if (btnAnniversaryClearTxt != null) {
            textViewAnniversary.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    if (s.length() > 0)
                        btnAnniversaryClearTxt.setVisibility(View.VISIBLE);
                    else
                        btnAnniversaryClearTxt.setVisibility(View.GONE);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            btnAnniversaryClearTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    textViewAnniversary.setText("");
                    anniversary = "";
                }
            });
        }
    }

    private void inflateDefaultValue() {
        setScreenForFacebookValidation(user);
    }

    /**
     * Fills the form from the given user and also stores that user on the activity. Each text
     * value is skipped when it is null or the literal string "null", so a serialized null never
     * appears in a field.
     */
    public void setScreenForFacebookValidation(User user) {
        this.user = user;
        isNewFbUser = this.user.isNewFacebookSignUp();

        if (User.getPresentableEmail(user) != null && !User.getPresentableEmail(user).equalsIgnoreCase("null")) {
            editTxtEmailPunchAccnt.setText(User.getPresentableEmail(user));
        }
        // Galberia users and upgraded Facebook users can always edit their email. For other
        // Facebook users, the email field stays editable only when the address contains the
        // configured Facebook email domain; any other address is locked.
        if (user.isGalberiaUser() || user.isUpgradedFbUser()) {// Galberia or upgraded Facebook user
            editTxtEmailPunchAccnt.setEnabled(true);
            editTxtEmailPunchAccnt.setVisibility(View.VISIBLE);
        } else {// new facebook user case
            if(user != null && !user.getEmailId().contains(GalberiaApplication.getAppliation().getString(R.string.facebook_email_domain))){
                disableNonEditableFields(editTxtEmailPunchAccnt);
            }else {
                editTxtEmailPunchAccnt.setEnabled(true);
            }
        }
        if (user.getFirstName() != null && !user.getFirstName().equalsIgnoreCase("null")) {
            editTxtFrstNamePunchAccnt.setText(user.getFirstName());
        }
        if (user.getLastName() != null && !user.getLastName().equalsIgnoreCase("null")) {
            editTxtLstNamePunchAccnt.setText(user.getLastName());
        }

        // An existing birthday is shown in dateFormat5 and then locked, and its clear button is
        // hidden, so a birthday already on the account cannot be changed here.
        if (user.getBirthday() != null && !user.getBirthday().equalsIgnoreCase("null")) {
            textViewBirthDate.setText(dateUtility.reformatDate(context,
                    user.getBirthday(), context.getResources().getString(
                            R.string.dateFormat5)));
            disableNonEditableFields(textViewBirthDate);

            if (btnBirthDateClearTxt != null) {
                btnBirthDateClearTxt.setVisibility(View.GONE);
            }
        }
        // An existing anniversary stays editable, and its clear button is shown because a value is
        // already present.
        if (textViewAnniversary != null
                && user.getWeddingAnniversary() != null
                && !user.getWeddingAnniversary().equalsIgnoreCase("null")) {
            textViewAnniversary.setText(dateUtility.reformatDate(context,
                    user.getWeddingAnniversary(), context.getResources()
                            .getString(R.string.dateFormat5)));
            if (btnAnniversaryClearTxt != null) {
                btnAnniversaryClearTxt.setVisibility(View.VISIBLE);
            }
        }
        if (editTxtPhoneNumber != null
                && user.getPhoneNumber() != null
                && !user.getPhoneNumber().equalsIgnoreCase("null")) {
            editTxtPhoneNumber.setText(user.getPhoneNumber());
        }
    }

    /**
     * Runs the checks in a fixed order and shows only the first failure in an error dialog:
     * required fields, first name, last name, email, anniversary range, then phone. The network is
     * checked only after every field passes.
     */
    public void performSignUpValidation() {
        if (mValidator.isAnyFieldEmpty(editTxtEmailPunchAccnt,
                editTxtFrstNamePunchAccnt, editTxtLstNamePunchAccnt)) {
            String text = getResources().getString(
                    R.string.info_text_enterallfld);
            mDialog.showErrorDialog(text);
        } else if (!Validators.isValidName(editTxtFrstNamePunchAccnt.getText().toString())) {
            mDialog.showErrorDialog(getString(R.string.str_error_validfield,getString(R.string.str_fname_hint)));
        } else if (!Validators.isValidName(editTxtLstNamePunchAccnt.getText().toString())) {
            mDialog.showErrorDialog(getString(R.string.str_error_validfield,getString(R.string.str_lname_hint)));
        } else if (!Validators.isValidEmail(editTxtEmailPunchAccnt.getText().toString())) {
            mDialog.showErrorDialog(getString(R.string.str_error_email));
        } else if (textViewAnniversary != null
                && !Validators.isValidRange(
                getApplicationContext(),
                textViewAnniversary.getText() + "",
                textViewBirthDate.getText() + "",
                getApplicationContext().getResources().getString(
                        R.string.dateFormat5))) {
            mDialog.showErrorDialog(getApplicationContext().getString(
                    R.string.str_valid_anniversary));
        } else if (editTxtPhoneNumber != null
                && editTxtPhoneNumber.getText().toString().length() > 0
                && editTxtPhoneNumber.getText().toString().length() < getResources()
                .getInteger(R.integer.Phone_Number_Length)) {
            mDialog.showErrorDialog(getResources().getString(
                    R.string.str_error_phone_invalid));
        } else {
            if (AppHelper.isNetworkAvailable(this)) {
                editUserProfile();
            } else {
                AlertBanner.show(this);
            }
        }
    }

    protected void galberiaSignUpSuccess() {
        setResult(Activity.RESULT_OK);
        finish();

    }

    /**
     * Uses the email field's window token, which belongs to the activity window, so the keyboard
     * hides no matter which field has focus.
     */
    protected void hideKeypad() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editTxtEmailPunchAccnt.getWindowToken(), 0);
    }

    /**
     * Stores the date day-first and displays it month-first. For example, month index 2, day 7 and
     * year Y store "7/3/Y" and display "3/7/Y". The monthOfYear + 1 turns Calendar's zero-based
     * month into a calendar month.
     */
    public void setBirthDate(int year, int monthOfYear, int dayOfMonth) {
        // Show selected date
        birthday = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
        textViewBirthDate.setText((monthOfYear + 1) + "/" + dayOfMonth + "/"
                + year);
    }

    /**
     * Uses the same day-first storage and month-first display as setBirthDate, for the anniversary
     * field.
     */
    public void setAnniversaryDate(int year, int monthOfYear, int dayOfMonth) {
        // Show selected date
        anniversary = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
        textViewAnniversary.setText((monthOfYear + 1) + "/" + dayOfMonth + "/"
                + year);
    }

    /**
     * Uses the same future-date rejection as the custom birthdate dialog, then hands a valid date
     * to setBirthDate.
     */
    private DatePickerDialog.OnDateSetListener datelistner = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            final Calendar cal = Calendar.getInstance();
            final int todayYear = cal.get(Calendar.YEAR);
            final int todayMonth = cal.get(Calendar.MONTH);
            final int todayDay = cal.get(Calendar.DAY_OF_MONTH);
            if (year > todayYear || (monthOfYear > todayMonth && year == todayYear)
                    || (dayOfMonth > todayDay && year == todayYear && monthOfYear == todayMonth)) {
                // user is born in future
                Toast.makeText(
                        FacebookSignUpActivity.this,
                        getResources().getString(R.string.str_valid_date),
                        Toast.LENGTH_LONG).show();
            } else {
                setBirthDate(year, monthOfYear, dayOfMonth);
            }
        }
    };

    /**
     * Rejects anniversaries later than today with a toast. Dates on or before today go to
     * setAnniversaryDate.
     */
    private DatePickerDialog.OnDateSetListener anniversaryDatelistner = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            final Calendar cal = Calendar.getInstance();
            final int todayYear = cal.get(Calendar.YEAR);
            final int todayMonth = cal.get(Calendar.MONTH);
            final int todayDay = cal.get(Calendar.DAY_OF_MONTH);
            if (year > todayYear || (monthOfYear > todayMonth && year == todayYear)
                    || (dayOfMonth > todayDay && year == todayYear && monthOfYear == todayMonth)) {
                // date lies in the future
                Toast.makeText(
                        FacebookSignUpActivity.this,
                        getResources().getString(R.string.str_valid_date),
                        Toast.LENGTH_LONG).show();
            } else {
                setAnniversaryDate(year, monthOfYear, dayOfMonth);
            }
        }
    };

    /**
     * Starts the update request through makeEditCall. Success replaces the activity's user with
     * the returned one before performEditProfileSuccess saves it. Failure marks the details as not
     * verified and shows an error dialog.
     */
    protected void editUserProfile() {
        showProgressDialog("", getString(R.string.updating_profile), false);
        makeEditCall(new Response.Listener() {
            @Override
            public void onResponse(Object user) {
                handleUserResponse((User) user);
            }


            public void handleUserResponse(User user) {
                FacebookSignUpActivity.this.user = user;
                performEditProfileSuccess(FacebookSignUpActivity.this.user);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                GalberiaApplication.getAppliation().getDeviceResourceHandler().putString(AppConstants.verifiedDetailsPref, getString(R.string.str_not_verified));
                String errorResponseMsg = null;
                // When the error has no network response, this line throws. The exception is
                // caught, errorResponseMsg stays null, and the message comes from ErrorUtils
                // instead of the raw body.
                try {
                    errorResponseMsg = new String(error.networkResponse.data, "utf-8");
                } catch (Exception e) {
                    if (!GalberiaApplication.getAppliation().isRelease()) {
                        e.printStackTrace();
                    }
                }

                final String errorMsg;
                if (errorResponseMsg == null) {
                    errorMsg = ErrorUtils.getErrorMessage(error,
                            FacebookSignUpActivity.this);
                } else {
                    errorMsg = errorResponseMsg;
                }
                showResultDialog(getString(R.string.str_Error), getErrorMsg(errorMsg));
            }
        });
    }

    /**
     * The user is saved before the progress dialog closes. The verified preference is set before
     * the result dialog opens, whose OK button starts the onward navigation.
     */
    protected void performEditProfileSuccess(User user) {
        // There are three outcomes. A missing preference saves the user as an FB login. A
        // preference equal to the Galberia-login string saves as GALBERIA. Any other value saves
        // nothing here.
        if(GalberiaApplication.getAppliation().getDeviceResourceHandler().getString(AppConstants.checkForCurrentUserPref) != null){
            if(GalberiaApplication.getAppliation().getDeviceResourceHandler().getString(AppConstants.checkForCurrentUserPref).equals(getResources().getString(R.string.str_galberia_user_login))){
                User.saveUpdatedUser(user, User.LoginType.GALBERIA);
            }
        }else {
            User.saveUpdatedUser(user, User.LoginType.FB);
        }

        dismissProgressDialog();
        setResult(Activity.RESULT_OK);
        GalberiaApplication.getAppliation().getDeviceResourceHandler().putString(AppConstants.verifiedDetailsPref, getString(R.string.str_verified));
        showResultDialog(getString(R.string.str_Message),
                getString(R.string.profile_updted));
    }

    /**
     * Builds the parameters from the trimmed form values. The dates are read back from their text
     * views and reformatted to dateFormat6, so the displayed text, not the setter-stored string,
     * decides what is sent.
     */
    protected void makeEditCall(Response.Listener<User> listener,
                                Response.ErrorListener errorListener) {

        String firstName = editTxtFrstNamePunchAccnt.getText().toString()
                .trim();
        String lastName = editTxtLstNamePunchAccnt.getText().toString().trim();
        String emailId = editTxtEmailPunchAccnt.getText().toString().trim();
        birthday = textViewBirthDate.getText().toString().trim();

        if (textViewAnniversary != null) {
            anniversary = textViewAnniversary.getText().toString().trim();
        }

        if (birthday.length() > 0)
            birthday = dateUtility.reformatDate(context, birthday, context
                    .getResources().getString(R.string.dateFormat6));

        if (anniversary.length() > 0)
            anniversary = dateUtility.reformatDate(context, anniversary,
                    context.getResources().getString(
                            R.string.dateFormat6));

        // Hit the API
        RequestQueue queue = RequestQueueHolder.getRequestQueue();

        // Parameters
        HashMap<String, String> params = new HashMap<String, String>();
        UserUpdateRequest.putIfNotNull("first_name", firstName, params);
        UserUpdateRequest.putIfNotNull("last_name", lastName, params);
        // The email goes under "secondary_email" when the application's current user has an
        // address in the Facebook email domain, and under "email" otherwise. This check uses the
        // application's current user, not the activity's user field.
        if(GalberiaApplication.getAppliation().getCurrentUser().getEmailId().contains(GalberiaApplication.getAppliation().getString(R.string.facebook_email_domain))){
            UserUpdateRequest.putIfNotNull("secondary_email", emailId, params);
        }else {
            UserUpdateRequest.putIfNotNull("email", emailId, params);
        }
        UserUpdateRequest.putIfNotNull("birthday", birthday, params);

        if (textViewAnniversary != null && anniversary != null) {
            UserUpdateRequest.putIfNotNull("anniversary", anniversary, params);
        }

        // The phone is added only when its trimmed text is not blank, but the value sent is the
        // untrimmed text.
        if (editTxtPhoneNumber != null && !AppHelper.isNullOrBlank(editTxtPhoneNumber.getText().toString().trim())){
            UserUpdateRequest.putIfNotNull("phone",editTxtPhoneNumber.getText().toString(),params);
        }
        // Build the request and add it to the queue
        lRequest = new UserUpdateRequest<User>(this,
                params, listener, errorListener, String.valueOf(System.currentTimeMillis()), null);

        // The request runs asynchronously on the shared queue, and the listeners from
        // editUserProfile receive its result.
        queue.add(lRequest);

    }

    /**
     * On OK, a title whose lowercase form contains "error" does nothing, which leaves the user on
     * the form. Any other title either opens the invite or home screen or simply finishes,
     * depending on the doShowInviteCode flag.
     */
    protected void showResultDialog(final String title, String message) {
        mDialog.showConfirmDialog(title, message, false,
                new DialogHelper.ConfirmListener() {

                    @Override
                    public void onOkListner(String msg) {
                        if (!title.toLowerCase().contains("error")) {
                            if(getResources().getBoolean(R.bool.doShowInviteCode))
                            {
                                launchInviteCodeActivity();
                            }
                            else {
                                finish();
                            }

                        }
                    }

                    @Override
                    public void onCancelListner() {
                    }
                });
    }

    /**
     * For a new Facebook user, the new-sign-up flag is cleared and saved before the invite-code
     * screen opens. Both branches start an intent built from a string-resource action with
     * FLAG_ACTIVITY_CLEAR_TOP, then finish this activity.
     */
    protected void launchInviteCodeActivity() {
        // This condition will be true only for new Facebook user.
        if (isNewFbUser) {
            user.setNewFacebookSignUp(false);
            User.saveUpdatedUser(user, User.LoginType.FB);
            Intent intent = new Intent(getString(R.string.INTENT_INVITE_CODE));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(getString(R.string.INTENT_HOME));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        // Dismisses any offline banner shown by performSignUpValidation before the activity is
        // torn down.
        AlertBanner.dismiss(this);
        super.onDestroy();
    }

    /**
     * Disables the field and applies the disabled background and text colors, so a locked field
     * looks different from an editable one.
     */
    protected void disableNonEditableFields(TextView textView) {
        textView.setEnabled(false);
        textView.setBackgroundColor(getResources().getColor(R.color.Editprofile_disable_bg));
        textView.setTextColor(getResources().getColor(R.color.Editprofile_disable_text));
    }
}
