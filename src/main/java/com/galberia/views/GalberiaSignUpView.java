/*
 * Collects sign-up details from an inflated form and submits them through LoginManager. The
 * sign-up button hides the keyboard and runs performGalberiaSignUp, which checks the fields in a
 * fixed order and stops at the first failure with an error dialog. Only when all checks pass does
 * it register a listener and call loginWithDetails, or show the offline banner. The optional birth
 * date is chosen in a dialog preset to thirteen years before today, filtered by setDate against
 * future dates and stored by setBirthDate in the birthday field that the submission reads. On
 * success the hosting activity finishes with RESULT_OK.
 */
package com.galberia.views;

import com.galberia.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galberia.auth.AlertBanner;
import com.galberia.auth.AppHelper;
import com.galberia.auth.LoginManager;
import com.galberia.facebook.FacebookUser;
import com.galberia.models.User;
import com.galberia.util.DialogHelper;
import com.galberia.util.Validators;

import java.util.Calendar;

public class GalberiaSignUpView extends LinearLayout {

	/**
	 * Must be an Activity, because the offline banner and the success path cast it.
	 */
	protected Context mContext = null;

	//UI Variables
	protected EditText editTxtEmailPunchAccnt, editTxtFrstNamePunchAccnt, editTxtLstNamePunchAccnt, editTxtPassword,
	editTxtConfirmPassword,editTxtPhone;
	protected TextView textViewBirthDate;
	protected View mSignupButton;
	protected Validators mValidator = null;
	protected DialogHelper mDialog;
	protected LoginManager mGalberiaLogin;
	/**
	 * Stays empty until a date is set and is sent as it is, so an unset birth date is submitted as
	 * an empty string.
	 */
	protected String birthday = "";
	protected FacebookUser fbUser = null;

	/**
	 * Passes a date chosen through a standard DatePickerDialog through the same future-date check
	 * as the custom dialog.
	 */
	protected DatePickerDialog.OnDateSetListener datelistner = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker picker, int year, int month, int day) {
			setDate(year, month, day);
		}
	};

	public GalberiaSignUpView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		LayoutInflater inflater = LayoutInflater.from(mContext);
		inflater.inflate(R.layout.view_galberia_signup, this);

		mSignupButton = findViewById(R.id.LoginHome_btn_SignUp);
		mSignupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideKeypad();
				performGalberiaSignUp();
			}
		});

		mValidator = new Validators();
		mDialog = new DialogHelper(mContext);

		mGalberiaLogin = new LoginManager(mContext);

		editTxtEmailPunchAccnt = (EditText) findViewById(R.id.LoginHome_et_EmailPunchAcnt);
		editTxtFrstNamePunchAccnt = (EditText) findViewById(R.id.LoginHome_et_FirstNamePunchAcnt);
		editTxtLstNamePunchAccnt = (EditText) findViewById(R.id.LoginHome_et_LastNamePunchAcnt);
		editTxtPassword = (EditText) findViewById(R.id.LoginHome_et_Password);
		editTxtConfirmPassword = (EditText) findViewById(R.id.LoginHome_et_ConfirmPassword);
		textViewBirthDate = (TextView) findViewById(R.id.LoginHome_et_Birthdate);
		editTxtPhone = (EditText) findViewById(R.id.LoginHome_et_Phone);
		// The birth date view is optional in the layout; without it no date picker is reachable
		// and birthday stays empty.
		if (textViewBirthDate != null) {
			textViewBirthDate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDatePickerDialog();
				}
			});
		}
	}

	//Date picker
	protected void showDatePickerDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.layout_datepicker, null);

		builder.setView(dialogView);
		final DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.datePicker1);

		Calendar calendar = Calendar.getInstance();

		// Today is the latest pickable date, while the initial selection is the same day and month
		// thirteen years earlier.
		datePicker.setMaxDate(calendar.getTimeInMillis());

		int year = calendar.get(Calendar.YEAR) - 13;
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		// Blocking descendant focus keeps the picker's child views from taking focus.
		datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
		datePicker.updateDate(year, month, day);

		builder.setPositiveButton(R.string.str_set_date, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The values are read only when the positive button is pressed; cancel leaves the
				// current birth date unchanged.
				int year = datePicker.getYear();
				int month = datePicker.getMonth();
				int day = datePicker.getDayOfMonth();
				setDate(year, month, day);
			}
		});
		builder.setNegativeButton(R.string.str_cancel_date, null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	protected void setDate(int y, int m, int d) {
		Calendar c = Calendar.getInstance();
		int currentYear = c.get(Calendar.YEAR);
		int currentMonth = c.get(Calendar.MONTH);
		int currentDay = c.get(Calendar.DAY_OF_MONTH);

		// Rejects only dates after today: a later year, a later month in this year, or a later day
		// in this month; today itself passes. Months are 0-based on both sides, matching Calendar
		// and DatePicker.
		if (y > currentYear || (m > currentMonth && y == currentYear) || (d > currentDay && y == currentYear && m == currentMonth)) {
			Toast.makeText(mContext, mContext.getResources().getString(R.string.str_valid_date), Toast.LENGTH_LONG).show();
		} else {
			setBirthDate(y, m, d);
		}
	}

	//Galberia Account Actions

	public void performGalberiaSignUp() {
		// Phone and birth date are optional, so only these five fields are checked for emptiness.
		if (mValidator.isAnyFieldEmpty(editTxtEmailPunchAccnt, editTxtFrstNamePunchAccnt, editTxtLstNamePunchAccnt, editTxtPassword, editTxtConfirmPassword)) {
			mDialog.showErrorDialog(getResources().getString(R.string.info_text_enterallfld));
			return;
		}

		if (!Validators.isValidName(editTxtFrstNamePunchAccnt.getText().toString())) {
			mDialog.showErrorDialog(
			mContext.getString(
			R.string.str_error_validfield,
			mContext.getString(R.string.str_fname_hint))
			);
			return;
		}

		if (!Validators.isValidName(editTxtLstNamePunchAccnt.getText().toString())) {
			mDialog.showErrorDialog(
			mContext.getString(
			R.string.str_error_validfield,
			mContext.getString(R.string.str_lname_hint)));
			return;
		}

		String email = editTxtEmailPunchAccnt.getText().toString();

		if (!Validators.isValidEmail(email)) {
			mDialog.showErrorDialog(mContext.getString(R.string.str_error_email));
			return;
		}

		String password = editTxtPassword.getText().toString();
		String confirmPasswword = editTxtConfirmPassword.getText().toString();

		// Length and the match below are checked on the raw text, and the password is sent
		// untrimmed. For example, "abc   " passes the six-character check.
		if (password.length() < 6) {
			mDialog.showErrorDialog(getResources().getString(R.string.info_text_password_short));
			return;
		}

		// compareTo returns 0 only for identical strings, so this is an exact, case-sensitive
		// match.
		if (password.compareTo(confirmPasswword) != 0) {
			mDialog.showErrorDialog(getResources().getString(R.string.info_text_password_mismatch));
			return;
		}

		// An absent or empty phone skips both phone checks; a non-empty one must pass the
		// validator and be at least R.integer.Phone_Number_Length characters long.
		if (editTxtPhone != null && editTxtPhone.getText().toString().length() > 0 && !Validators.isValidPhone(editTxtPhone.getText().toString())) {
			mDialog.showErrorDialog(getResources().getString(R.string.str_error_phone));
			return;
		}
		if(editTxtPhone != null && editTxtPhone.getText().toString().length() > 0 && editTxtPhone.getText().toString().length()<getResources().getInteger(R.integer.Phone_Number_Length))
		{
			mDialog.showErrorDialog(getResources().getString(R.string.str_error_phone_invalid));
			return;
		}

		LoginManager.LoginListener loginListener = new LoginManager.LoginListener() {
			@Override
			public void onLoginSuccess(User user) {
				galberiaSignUpSuccess();
			}

			@Override
			public void onLoginFailure(String errorMessage) {
				mDialog.showErrorDialog(errorMessage);
			}
		};

		mGalberiaLogin.setLoginListener(loginListener);

		// Without a network the banner is shown and nothing is sent; otherwise an empty phone is
		// sent as null rather than as an empty string.
		if (AppHelper.isNetworkAvailable(mContext))

			mGalberiaLogin.loginWithDetails(
			editTxtFrstNamePunchAccnt.getText().toString(),
			editTxtLstNamePunchAccnt.getText().toString(),
			email,
			password,
			birthday,
			null,
			editTxtPhone != null && editTxtPhone.getText().toString().length() > 0 ? editTxtPhone.getText().toString() : null,
			null);
		else
			AlertBanner.show((Activity) mContext);
	}

	protected void galberiaSignUpSuccess() {
		Intent intent = new Intent();
		// The calling activity receives RESULT_OK together with this boolean extra set to true.
		intent.putExtra("EXTRA_Intent_From_Invite_Code", true);
		((Activity) mContext).setResult(Activity.RESULT_OK, intent);
		((Activity) mContext).finish();
	}

	protected void hideKeypad() {
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Any view's window token identifies the same window, so the keyboard hides whatever field
		// has focus.
		imm.hideSoftInputFromWindow(editTxtEmailPunchAccnt.getWindowToken(), 0);
	}

	public void setBirthDate(int y, int m, int d) {
		// DatePicker months are 0-based, so one is added. The stored value is year/month/day and
		// the shown text month/day/year, both unpadded; for example year Y, month index 0 and day
		// 5 store "Y/1/5" and show "1/5/Y".
		int month = m + 1;
		birthday = y + "/" + month + "/" + d;
		textViewBirthDate.setText(month + "/" + d + "/" + y);
	}
}
