/*
 * Sign-up form built on GalberiaSignUpView. It adds a birth-date clear button, checks the fields
 * in a fixed order and submits them as request parameters through mGalberiaLogin. A click runs
 * hideKeypad, then a network check, then validate, then performGalberiaSignUp. validate must run
 * first because it fills the email and password fields that the request reads. The birthday string
 * is set by setDate/setBirthDate and emptied by the clear button. On success the invite-code
 * screen opens and the activity finishes.
 */
package com.galberia.toojays.views;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.galberia.auth.AppHelper;
import com.galberia.auth.DateHelper;
import com.galberia.auth.LoginManager;
import com.galberia.models.User;
import com.galberia.toojays.CustomGalberiaLoginActivity;
import com.galberia.toojays.R;
import com.galberia.util.Validators;
import com.galberia.views.GalberiaSignUpView;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.HashMap;

public class CustomGalberiaSignupView extends GalberiaSignUpView implements View.OnClickListener {

    /**
     * Kept so that activity casts and string lookups can use the constructing context.
     */
    private Context mContext;

    public CustomGalberiaSignupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        mSignupButton.requestFocus();
        // The clear button is shown only while the birth-date text is non-empty, and the watcher
        // below keeps it that way.
        btnBirthDateClearTxt = (Button) findViewById(R.id.view_button_clear_birthdate_text);
        dateUtility = new DateHelper(mContext);
        btnBirthDateClearTxt.setOnClickListener(this);

        textViewBirthDate.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                if (sequence.length() > 0) {
                    btnBirthDateClearTxt.setVisibility(View.VISIBLE);
                } else {
                    btnBirthDateClearTxt.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        mSignupButton.setVisibility(VISIBLE);
        // Replaces the parent's sign-up click handling with network and form checks.
        mSignupButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideKeypad();
                // sign up only when the network is available and the form is valid
                if (AppHelper.isNetworkAvailable(mContext)) {
                    // validate also stores email and password, which performGalberiaSignUp sends.
                    if (validate()) {
                        performGalberiaSignUp();
                    }
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.no_network_access), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Written by validate and read by performGalberiaSignUp; calling sign-up without validating
     * would send stale or null values.
     */
    String email, password;
    private Button btnBirthDateClearTxt;
    protected DateHelper dateUtility = null;

    /**
     * cal holds today's date for the check in setDate; calSelected holds the picked date.
     */
    Calendar cal;
    Calendar calSelected;

    /**
     * Called from the login listener set in performGalberiaSignUp.
     */
    @Override
    protected void galberiaSignUpSuccess() {
        startInviteCode();
    }

    /**
     * CLEAR_TOP drops activities above the invite-code screen if it is already in the stack. The
     * cast requires the context to be a CustomGalberiaLoginActivity.
     */
    private void startInviteCode() {
        Intent i = new Intent(mContext.getString(R.string.INTENT_INVITE_CODE));
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ((CustomGalberiaLoginActivity) mContext).startActivity(i);
        ((CustomGalberiaLoginActivity) mContext).finish();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_button_clear_birthdate_text:
                // Clearing the text also hides the clear button through the watcher. The empty
                // birthday makes performGalberiaSignUp leave out the birthday parameter.
                textViewBirthDate.setText("");
                birthday = "";
                break;
        }

    }

    /**
     * Checks run in a fixed order and stop at the first failure, showing a single error dialog.
     * Empty-field failures also move focus to that field; format failures do not. The phone number
     * is optional.
     */
    private boolean validate() {
        email = editTxtEmailPunchAccnt.getText().toString();
        password = editTxtPassword.getText().toString();
        String cnfPassword = editTxtConfirmPassword.getText().toString();

        if (mValidator.isAnyFieldEmpty(editTxtFrstNamePunchAccnt)) {
            this.mDialog.showErrorDialog(getResources().getString(R.string.str_empty_field, getResources().getString(R.string.str_fname_hint)));
            editTxtFrstNamePunchAccnt.requestFocus();
            return false;
        } else if (!Validators.isValidName(editTxtFrstNamePunchAccnt.getText().toString())) {
            this.mDialog.showErrorDialog(mContext.getString(R.string.str_error_validfield, mContext.getString(R.string.str_fname_hint)));
            return false;
        } else if (mValidator.isAnyFieldEmpty(editTxtLstNamePunchAccnt)) {
            this.mDialog.showErrorDialog(getResources().getString(R.string.str_empty_field, getResources().getString(R.string.str_lname_hint)));
            editTxtLstNamePunchAccnt.requestFocus();
            return false;
        } else if (!Validators.isValidName(editTxtLstNamePunchAccnt.getText().toString())) {
            this.mDialog.showErrorDialog(mContext.getString(R.string.str_error_validfield, mContext.getString(R.string.str_lname_hint)));
            return false;
        } else if (mValidator.isAnyFieldEmpty(editTxtEmailPunchAccnt)) {
            this.mDialog.showErrorDialog(getResources().getString(R.string.str_empty_field, getResources().getString(R.string.str_email_hint)));
            editTxtEmailPunchAccnt.requestFocus();
            return false;
        } else if (!Validators.isValidEmail(email)) {
            this.mDialog.showErrorDialog(mContext.getString(R.string.str_error_email));
            return false;
        } else if (mValidator.isAnyFieldEmpty(editTxtPassword)) {
            this.mDialog.showErrorDialog(getResources().getString(R.string.str_empty_field, getResources().getString(R.string.str_password)));
            editTxtPassword.requestFocus();
            return false;
        } else if (mValidator.isAnyFieldEmpty(editTxtConfirmPassword)) {
            this.mDialog.showErrorDialog(getResources().getString(R.string.str_empty_field, getResources().getString(R.string.str_confirm_password)));
            editTxtConfirmPassword.requestFocus();
            return false;
        } else if (password.length() < 6) {
            this.mDialog.showErrorDialog(getResources().getString(R.string.info_text_password_short));
            return false;
        } else if (password.trim().compareTo(cnfPassword.trim()) != 0) {
            this.mDialog.showErrorDialog(getResources().getString(R.string.info_text_password_mismatch));
            return false;
        } else if (editTxtPhone != null && editTxtPhone.getText().toString().length() > 0) {
            if (!Validators.isValidPhone(editTxtPhone.getText().toString())) {
                this.mDialog.showErrorDialog(getResources().getString(R.string.str_error_phone));
                return false;
            } else {
                if (editTxtPhone != null
                        && editTxtPhone.getText().toString().length() > 0
                        && editTxtPhone.getText().toString().length() < getResources().getInteger(R.integer.Phone_Number_Length)) {
                    this.mDialog.showErrorDialog(getResources().getString(R.string.str_error_phone_invalid));
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * month is zero-based, as in Calendar. A date is rejected if its year is later than today's,
     * its month is later in the same year, or its day is later in the same month; today itself is
     * accepted.
     */
    @Override
    protected void setDate(int year, int month, int day) {
        cal = Calendar.getInstance();
        int cyear = cal.get(Calendar.YEAR);
        int cmonth = cal.get(Calendar.MONTH);
        int cday = cal.get(Calendar.DAY_OF_MONTH);

        calSelected = Calendar.getInstance();
        calSelected.set(year, month, day);

        // only dates up to today are accepted
        if (!(year > cyear || (month > cmonth && year == cyear) || (day > cday && year == cyear && month == cmonth))) {
            // Looks up the month name by the zero-based index in the default locale.
            String[] months = new DateFormatSymbols().getMonths();
            String monthName = months[month];
            setBirthDate(year, monthName, month, day);
        } else {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.str_valid_date), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Converts the month to one-based and builds an unpadded year/month/day birthday string. Month
     * index 2 and day 5 give a birthday ending in "/3/5".
     */
    public void setBirthDate(int year, String monthName, int month, int day) {
        month = month + 1;
        birthday = year + "/" + month + "/" + day;
        textViewBirthDate.setText(dateUtility.reformatDate(mContext, birthday, getResources().getString(R.string.dateFormat6)));
        // This second setText replaces the reformatted text, so the field shows month/day/year,
        // such as "3/5/" followed by the year.
        textViewBirthDate.setText(month + "/" + day + "/" + year);
    }

    /**
     * The listener is set before loginWithParams so the result reaches this view. Birthday is
     * added only when non-empty, and the marketing subscription is always sent as "1".
     */
    @Override
    public void performGalberiaSignUp() {
        mGalberiaLogin.setLoginListener(new LoginManager.LoginListener() {
            @Override
            public void onLoginSuccess(User pLoginUser) {
                galberiaSignUpSuccess();
            }

            @Override
            public void onLoginFailure(String error) {
                // Shows the failure text from the login manager as it is.
                CustomGalberiaSignupView.this.mDialog.showErrorDialog(error);
            }
        });

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user[first_name]", editTxtFrstNamePunchAccnt.getText().toString());
        params.put("user[last_name]", editTxtLstNamePunchAccnt.getText().toString());
        params.put("user[email]", email);
        params.put("user[password]", password);
        params.put("user[phone]", editTxtPhone.getText().toString());
        if (birthday != null && birthday.length() > 0) {
            params.put("user[birthday]", birthday);
        }
        params.put("user[marketing_email_subscription]", "1");
        mGalberiaLogin.loginWithParams(params);
    }
}
