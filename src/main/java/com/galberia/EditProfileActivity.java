/*
 * Lets the current user edit name, email, phone, birthday, anniversary and profile picture, then
 * sends the changes to the server. performDefaultAction fills the form from the inherited user
 * object and locks fields that may not be edited. The update button runs updateUser, which calls
 * isAnythingModified, then validate, then editUserProfile to queue a UserUpdateRequest. The date
 * pickers write the birthday and anniversary strings that editUserProfile sends. A picture change
 * goes through the camera or gallery, permission requests and onActivityResult to
 * uploadOnAwsServer; the service's reply arrives through mReceiver, which is registered only
 * between onResume and onPause, and updateUserProfileImg saves it.
 */
package com.galberia;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galberia.app.GalberiaApplication;
import com.galberia.app.RequestQueueHolder;
import com.galberia.auth.AlertBanner;
import com.galberia.auth.AppHelper;
import com.galberia.auth.DateHelper;
import com.galberia.constants.AppConstants;
import com.galberia.permission.PermissionUtils;
import com.galberia.request.ErrorUtils;
import com.galberia.request.UserUpdateRequest;
import com.galberia.service.AmazonUploadService;
import com.galberia.util.DialogHelper;
import com.galberia.util.Validators;
import com.galberia.models.User;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the click listener for the date fields and their clear buttons (see onClick), and as
 * the PermissionUtils callback target for the camera and storage requests.
 */
public class EditProfileActivity extends FormBaseActivity implements
		OnClickListener, PermissionUtils.PermissionCallbacks {

	/** UI components for Edit Profile Activity */
	protected Button btnUpdateUser;
	/**
	 * Filled from the user object in performDefaultAction; the phone field may be absent from the
	 * layout, so each use of it is null-checked.
	 */
	protected EditText editTxtFrstNamePunchAcnt, editTxtLstNamePunchAcnt,
			editTxtEmailPunchAcnt, editTxtPhonePunchAcnt;
	/**
	 * Either may be null when the layout lacks it; then its picker listener and clear button are
	 * never wired.
	 */
	protected TextView txtViewAnniversaryDate, txtViewBirthDate;

	/**
	 * Assigned in setBirthDayObjects; stays null when the layout has no such button, which
	 * setViewBirthDate and the text watcher allow for.
	 */
	protected Button btnBirthDateClearTxt;

	protected Button btnAnniversaryClearTxt;

	protected Context mContext;
	protected LayoutInflater mInflater;
	/**
	 * Latest captured or picked image URI, set in onActivityResult.
	 */
	protected Uri mediaUri;

	/* Upload image to amazon template */
	protected ImageView userProfilePictureView;
	/**
	 * Built once in performDefaultAction: caches in memory and on disk and shows the blank
	 * placeholder while loading or for an empty URL; updateUserProfileImg reuses it.
	 */
	protected DisplayImageOptions options;
	/**
	 * Set by launchCameraIntent before the camera starts; onActivityResult reads camFile when
	 * request code 1007 returns.
	 */
	Uri camUri;
	File camFile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All view setup lives here and runs after the superclass onCreate.
		this.performDefaultAction();
	}

	protected void performDefaultAction() {

		// Must come first, because each findViewById below looks views up in this layout.
		setContentView(R.layout.activity_edit_profile);

		mContext = this;
		dateUtility = new DateHelper(mContext);

		/* Find the UI resource id's */
		btnUpdateUser = (Button) findViewById(R.id.btnUpdateUser);
		editTxtFrstNamePunchAcnt = (EditText) findViewById(R.id.editTxt_edit_FirstNamePunchAcnt);
		editTxtLstNamePunchAcnt = (EditText) findViewById(R.id.editTxt_edit_LstNamePunchAcnt);
		editTxtEmailPunchAcnt = (EditText) findViewById(R.id.editTxt_edit_EmailPunchAcnt);
		editTxtPhonePunchAcnt = (EditText) findViewById(R.id.editTxt_edit_PhonePunchAcnt);
		userProfilePictureView= (ImageView) findViewById(R.id.imgUserProfile);

		/* upload image options */
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.showImageOnLoading(R.drawable.com_facebook_profile_picture_blank_square)
				.showImageForEmptyUri(R.drawable.com_facebook_profile_picture_blank_square)
				.cacheOnDisk(true).build();

		// setBirthDayObjects has to run before setViewBirthDate further down, because it assigns
		// btnBirthDateClearTxt, which setViewBirthDate hides once a stored birthday is shown.
		txtViewBirthDate = (TextView) (TextView) findViewById(R.id.LoginHome_et_Birthdate);
		if (txtViewBirthDate != null) {
			this.setBirthDayObjects();
		}

		txtViewAnniversaryDate = (TextView) findViewById(R.id.LoginHome_et_Anniversarydate);
		if (txtViewAnniversaryDate != null) {
			this.setAnniversaryObjects();
		}

		/* Set the user fields in textviews or edittexts */
		this.editTxtFrstNamePunchAcnt.setText(AppHelper.capitalizeWords(user
				.getFirstName()));
		this.editTxtLstNamePunchAcnt.setText(AppHelper.capitalizeWords(user
				.getLastName()));
		this.editTxtEmailPunchAcnt.setText(User.getPresentableEmail(user));
		// The email field is disabled only when the current user has a non-empty FbUserId, no
		// secondary email, and an email that does not contain the facebook_email_domain string;
		// every other combination leaves it enabled.
		if (!TextUtils.isEmpty(GalberiaApplication.getAppliation().getCurrentUser()
				.getFbUserId())) {
			if(TextUtils.isEmpty(user.getSecondaryEmail())){
				if(!user.getEmailId().contains(GalberiaApplication.getAppliation().getString(R.string.facebook_email_domain))){
					disableNonEditableFields(editTxtEmailPunchAcnt);
				}else
					editTxtEmailPunchAcnt
						.setEnabled(true);
			}else
				editTxtEmailPunchAcnt
				.setEnabled(true);
		} else 
			editTxtEmailPunchAcnt
			.setEnabled(true);
		if (editTxtPhonePunchAcnt != null)
			this.editTxtPhonePunchAcnt.setText(user.getPhoneNumber());

		// Birth and anniversary values that are already stored are shown read-only; only empty
		// ones can be picked on this screen.
		setViewBirthDate();
		if (txtViewAnniversaryDate != null) {
			if (!TextUtils.isEmpty(user.getWeddingAnniversary())) {
				txtViewAnniversaryDate.setText(dateUtility.reformatDate(
						mContext, user.getWeddingAnniversary(), mContext
								.getResources()
								.getString(R.string.dateFormat5)));

				disableNonEditableFields(txtViewAnniversaryDate);
				// The clear button is hidden after setText because the watcher from
				// setAnniversaryObjects shows it whenever the text becomes non-empty.
				if (this.btnAnniversaryClearTxt != null) {
					this.btnAnniversaryClearTxt.setVisibility(View.GONE);
				}
			}
		}

		/* On click listeners */
		btnUpdateUser.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				updateUser();
			}
		});

		// The enableEditProfileImageEditing resource flag gates picture editing; when it is off,
		// the image block is hidden and no upload path can be reached.
		if(getResources().getBoolean(R.bool.enableEditProfileImageEditing))  {
			findViewById(R.id.rlProfileImg).setVisibility(View.VISIBLE);
			// With a FbUserId, the picture comes from the str_fb_graph_url pattern filled with
			// that id, and the edit icon is hidden so it cannot be changed here. Otherwise the
			// stored profile image URL is shown and the icon opens the camera or gallery chooser.
			if(GalberiaApplication.getAppliation().getCurrentUser().getFbUserId()!=null){
				ImageLoader.getInstance().displayImage(
						getResources().getString(
								R.string.str_fb_graph_url,GalberiaApplication.getAppliation().getCurrentUser().getFbUserId()),
										 userProfilePictureView,options);
				findViewById(R.id.imgEditProfile).setVisibility(View.GONE);
			}else{
				findViewById(R.id.imgEditProfile).setVisibility(View.VISIBLE);
				ImageLoader.getInstance()
				.displayImage(
						GalberiaApplication.getAppliation().getCurrentUser().getProfileImageUrl(), userProfilePictureView, options);
			}
			findViewById(R.id.imgEditProfile).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showDialogTakeMediaFileImg();
						}
					});
		} else {
			View view = (View) findViewById(R.id.rlProfileImg);
			if(view != null)
			view.setVisibility(View.GONE);
		}
	}
	/**
	 * Greys out and disables a field; validate and isAnythingModified skip date fields that are
	 * disabled this way.
	 */
	protected void disableNonEditableFields(TextView view){
		view.setEnabled(false);
		view.setBackgroundColor(getResources().getColor(
				R.color.Editprofile_disable_bg));
		view.setTextColor(getResources().getColor(
				R.color.Editprofile_disable_text));
	}
	/**
	 * An unchanged form closes the screen without a request. A changed form is sent only after
	 * validate passes; on failure the screen stays open with the dialog that validate already
	 * showed.
	 */
	protected void updateUser() {

		AppHelper.hideKeyboard(this, btnUpdateUser);

		/**
		 * Check If there is nothing changed, so no need to update
		 */
		if (this.isAnythingModified()) {
			if (this.validate()) {
				editUserProfile();
			}
		} else {
			finish();
		}
	}

	/**
	 * Shows a stored birthday reformatted with dateFormat5, or the raw stored string if
	 * reformatting throws. Either way the field is then locked and its clear button hidden. An
	 * empty stored birthday leaves the field editable.
	 */
	protected void setViewBirthDate() {
		if (txtViewBirthDate != null) {
			if (!TextUtils.isEmpty(user.getBirthday())) {
				try {
					txtViewBirthDate.setText(dateUtility.reformatDate(
							mContext, user.getBirthday(), mContext
									.getResources().getString(
											R.string.dateFormat5)));
				} catch (Exception e) {
					if( !GalberiaApplication.getAppliation().isRelease()){
						e.printStackTrace();
					}
					txtViewBirthDate.setText(user.getBirthday());
				}
				
				// Hidden after setText for the same reason as the anniversary button: the watcher
				// would otherwise have just shown it.
				disableNonEditableFields(txtViewBirthDate);
				if (this.btnBirthDateClearTxt != null) {
					this.btnBirthDateClearTxt.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Makes the birth field open the picker through onClick and wires the clear button. The
	 * watcher keeps the clear button visible only while the field holds text, so clearing the
	 * field hides it again.
	 */
	protected void setBirthDayObjects() {
		txtViewBirthDate.setOnClickListener(this);
		btnBirthDateClearTxt = (Button) findViewById(R.id.view_button_clear_birthdate_text);
		if (btnBirthDateClearTxt != null)
			btnBirthDateClearTxt.setOnClickListener(this);

		if (txtViewBirthDate != null && btnBirthDateClearTxt != null) {
			txtViewBirthDate.addTextChangedListener(new TextWatcher() {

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
				public void afterTextChanged(Editable arg0) {
				}
			});
		}
	}

	/**
	 * Same wiring as setBirthDayObjects, for the anniversary field and its clear button.
	 */
	protected void setAnniversaryObjects() {
		txtViewAnniversaryDate.setOnClickListener(this);
		btnAnniversaryClearTxt = (Button) findViewById(R.id.view_button_clear_anniversary_text);
		if (btnAnniversaryClearTxt != null)
			btnAnniversaryClearTxt.setOnClickListener(this);

		if (txtViewAnniversaryDate != null && btnAnniversaryClearTxt != null) {
			txtViewAnniversaryDate.addTextChangedListener(new TextWatcher() {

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
				public void afterTextChanged(Editable arg0) {
				}
			});
		}
	}

	/**
	 * Checks run in a fixed order and stop at the first failure with one error dialog: required
	 * fields are non-blank, name and email formats, phone format and length when a phone is
	 * entered, anniversary against birthday, then network. Connectivity comes last, so field
	 * errors still show while offline.
	 */
	protected boolean validate() {

		/** Check if all fields are filled */
		if (editTxtFrstNamePunchAcnt.getText().toString().trim().length() != 0
				&& editTxtLstNamePunchAcnt.getText().toString().trim()
				.length() != 0
				&& editTxtEmailPunchAcnt.getText().toString().trim().length() != 0) {

			/** Validate firsName */
			if (!Validators.isValidName(editTxtFrstNamePunchAcnt.getText()
					.toString().trim())) {
				editTxtFrstNamePunchAcnt.requestFocus();
				mDialog.showErrorDialog(getResources().getString(
						R.string.str_error_validfield,
						getString(R.string.str_fname_hint)));

				return false;
			}
			/** Validate lastName */
			if (!Validators.isValidName(editTxtLstNamePunchAcnt.getText()
					.toString().trim())) {
				editTxtLstNamePunchAcnt.requestFocus();
				mDialog.showErrorDialog(getResources().getString(
						R.string.str_error_validfield,
						getString(R.string.str_lname_hint)));
				return false;

			}

			/** Validate emailID */
			if (!Validators.isValidEmail(editTxtEmailPunchAcnt.getText()
					.toString().trim())) {
				editTxtEmailPunchAcnt.requestFocus();

				mDialog.showErrorDialog(getResources().getString(
						R.string.str_error_email));
				return false;
			}

			// The phone is optional: an empty phone passes both phone checks.
			if (editTxtPhonePunchAcnt != null
					&& editTxtPhonePunchAcnt.getText().toString().trim()
							.length() != 0
					&& !Validators.isValidPhone(editTxtPhonePunchAcnt.getText().toString().trim())) {

				editTxtPhonePunchAcnt.requestFocus();

				mDialog.showErrorDialog(getResources().getString(
						R.string.str_error_phone));
				return false;
			}

			// This measures the untrimmed text against the Phone_Number_Length resource. If that
			// resource is N, a phone of N-1 characters fails with str_error_phone_invalid.
			if(editTxtPhonePunchAcnt != null
					&& editTxtPhonePunchAcnt.getText().length()
					> 0
					&& editTxtPhonePunchAcnt.getText().toString().length()
					< getResources().getInteger(
							R.integer.Phone_Number_Length)){

				mDialog.showErrorDialog(getResources().getString(
						R.string.str_error_phone_invalid));
				return false;
			}
			/**
			 * check for the range of birthday and anniversary
			 */
			if (this.txtViewAnniversaryDate != null
					&& this.txtViewAnniversaryDate.isEnabled()
					&& !Validators.isValidRange(mContext, ""
						+ this.txtViewAnniversaryDate.getText(), ""
						+ this.txtViewBirthDate.getText(), mContext
						.getResources().getString(R.string.dateFormat5))) {
				mDialog.showErrorDialog(mContext
						.getString(R.string.str_valid_anniversary));
				return false;
			}

			if (!AppHelper.isNetworkAvailable(this)) {
				AlertBanner.show(this);

				return false;
			}
		} else {
			// Reached when any required field is blank; focus goes to first name whichever field
			// is empty.
			editTxtFrstNamePunchAcnt.requestFocus();
			mDialog.showErrorDialog(getResources().getString(
					R.string.info_text_enterallfld));
			return false;
		}

		return true;

	}

	/**
	 * Returns false only when nothing would be sent as a change; the shortcut below covers the
	 * case where both dates are already stored and therefore locked.
	 */
	protected boolean isAnythingModified() {
		boolean changed = false;
		if (editTxtFrstNamePunchAcnt	.getText().toString().trim()
					.equalsIgnoreCase(user.getFirstName())
				&& editTxtLstNamePunchAcnt.getText().toString().trim()
							.equalsIgnoreCase(user.getLastName())
				&& editTxtEmailPunchAcnt.getText().toString().trim()
							.equalsIgnoreCase(User.getPresentableEmail(user))
				&& (editTxtPhonePunchAcnt == null || editTxtPhonePunchAcnt
						.getText().toString().trim()
						.equalsIgnoreCase(user.getPhoneNumber()))
				&& user.getBirthday() != null
				&& !(user.getBirthday().equalsIgnoreCase("null"))
				&& user.getWeddingAnniversary() != null
				&& !(user.getWeddingAnniversary().equalsIgnoreCase("null"))) {
			// changed is still false here: text fields match ignoring case, and both dates are
			// stored (not null and not the text "null").
			return changed;
		}

		// A non-empty date in an enabled field counts as a change. Example: stored birthday null,
		// text fields untouched, birthday picked gives true; nothing picked gives false.
		if (txtViewBirthDate != null
				&& txtViewBirthDate.isEnabled()
				&& txtViewBirthDate.getText().toString().trim()
						.length() > 0) {
			changed = true;
		}

		if (txtViewAnniversaryDate != null
				&& txtViewAnniversaryDate.isEnabled()
				&& txtViewAnniversaryDate.getText().toString()
						.trim().length() > 0) {
			changed = true;
		}

		// When the text fields are unchanged, the result rests on the date checks above; any
		// differing text field returns true.
		if (editTxtFrstNamePunchAcnt.getText()
				.toString()
				.trim()
				.equalsIgnoreCase(
						user.getFirstName())
				&& editTxtLstNamePunchAcnt
						.getText()
						.toString()
						.trim()
						.equalsIgnoreCase(
								user.getLastName())
				&& editTxtEmailPunchAcnt.getText().toString().trim()
						.equalsIgnoreCase(User.getPresentableEmail(user))
				&& (editTxtPhonePunchAcnt == null || editTxtPhonePunchAcnt
						.getText().toString().trim()
						.equalsIgnoreCase(user.getPhoneNumber()))) {
			return changed;
		}

		return true;
	}

	/**
	 * Shows a progress dialog that both listeners dismiss, builds the parameter map, and queues
	 * one UserUpdateRequest on the shared request queue.
	 */
	protected void editUserProfile() {

		showProgressDialog("",
				getString(R.string.updating_profile), false);

		/**
		 * Initialize success listener and on response listener
		 */
		Response.Listener<User> responseListener = new Response.Listener<User>() {
			@Override
			public void onResponse(User user) {
				onProfileUpdated(user);
			}

			/**
			 * Success of Api call
			 * */
			public void onProfileUpdated(User user) {
				dismissProgressDialog();
				showInfoDialog(getString(R.string.str_Message),getString(R.string.profile_updted));
			}

		};

		/**
		 * Initialize error listener
		 */
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgressDialog();
				// If the error has no networkResponse, the dereference throws and is caught, data
				// stays null, and the ErrorUtils message is used. Otherwise the UTF-8 response
				// body is passed to getErrorMsg.
				String data = null;
				try {
					data = new String(error.networkResponse.data, "utf-8");
				} catch (Exception e){
					if (!GalberiaApplication.getAppliation().isRelease()) {
						e.printStackTrace();
					}

				}
					if(data==null){
						data = ErrorUtils.getErrorMessage(error,EditProfileActivity.this);
					}

				showInfoDialog("Error",getErrorMsg(data));
			}
		};

		/**
		 * Make the user info request
		 */

		HashMap<String, String> inputParams = new HashMap<String, String>();
		// Text fields are sent trimmed. Birthday and anniversary are the picker strings in
		// day/month/year order; they stay empty unless a date was picked on this screen.
		if (editTxtFrstNamePunchAcnt != null)
			UserUpdateRequest.putIfNotNull(
					"first_name",
					editTxtFrstNamePunchAcnt.getText().toString().trim(),
					inputParams);
		if (editTxtLstNamePunchAcnt != null)
			UserUpdateRequest.putIfNotNull(
					"last_name",
					editTxtLstNamePunchAcnt.getText().toString().trim(),
					inputParams);
		if (editTxtEmailPunchAcnt != null)
			UserUpdateRequest.putIfNotNull("email",
					editTxtEmailPunchAcnt.getText().toString().trim(),
					inputParams);
		if (editTxtPhonePunchAcnt != null)
			UserUpdateRequest.putIfNotNull("phone",
					editTxtPhonePunchAcnt.getText().toString().trim(),
					inputParams);
		if (txtViewBirthDate != null)
			UserUpdateRequest.putIfNotNull("birthday",
					birthday, inputParams);

		if (txtViewAnniversaryDate != null)
			UserUpdateRequest.putIfNotNull("anniversary",
					anniversary, inputParams);

		// The locale is sent as language-country, e.g. "en-US". When the country is blank, the
		// Locale's own string is used, e.g. "en". Any exception here only drops the locale
		// parameter.
		try {
			if (GalberiaApplication.getAppliation()
					.getApplicationContext() != null) {
				Locale userLocale = GalberiaApplication.getAppliation()
						.getApplicationContext().getResources().getConfiguration().locale;
				if (!AppHelper.isNullOrBlank(userLocale.getCountry())) {
					UserUpdateRequest.putIfNotNull(
							"preferred_locale",
							userLocale.getLanguage() + "-"
									+ userLocale.getCountry(), inputParams);
				} else
					UserUpdateRequest.putIfNotNull(
							"preferred_locale",
							userLocale + "", inputParams);
			}
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease()) {
				e.printStackTrace();
			}
		}

		// The current time in milliseconds goes in as a string argument. The prompt callback posts
		// to runOnUiThread, so the dialog is built on the main thread whichever thread calls it.
		RequestQueueHolder.getRequestQueue().add(
				new UserUpdateRequest(this, inputParams, responseListener,
						errorListener, String.valueOf(System.currentTimeMillis()),
						new UserUpdateRequest.NotificationPromptListener() {
							@Override
							public void promptNotificationOff() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										showNotificationOffDialog();
									}
								});
							}
						}));
	}

	protected void showNotificationOffDialog() {
		DialogHelper dialog = new DialogHelper(this);
		        dialog.showMessageDialog(
				getString(R.string.enable_settings_pn),
				getString(R.string.str_alert));
	}

	/**
	 * Sent-format dates, written as day/month/year by setBirthDate and setAnniversaryDate, reset
	 * to empty by the clear buttons, and read by editUserProfile.
	 */
	protected String birthday = "";
	protected String anniversary = "";
	/**
	 * Field initializers run at construction, before onCreate, so the instance assigned in
	 * performDefaultAction is kept.
	 */
	protected DateHelper dateUtility = null;

	/**
	 * Method to set selected date on birthday
	 * */
	protected void setBirthDate(int year, int monthOfYear, int dayOfMonth) {

		// DatePicker months are zero-based, hence the +1. The stored and displayed orders differ:
		// year Y, month index 4, day 7 stores "7/5/Y" and shows "5/7/Y".
		monthOfYear += 1;
		birthday = dayOfMonth + "/" + monthOfYear + "/" + year;
		txtViewBirthDate.setText(String.format("%d/%d/%d",monthOfYear, dayOfMonth, year));
	}

	/**
	 * Method to set selected date on anniversary
	 * */
	protected void setAnniversaryDate(int year, int monthOfYear, int dayOfMonth) {

		// Same conversion as setBirthDate: the stored string is day/month/year and the shown one
		// month/day/year.
		monthOfYear += 1;
		anniversary = dayOfMonth + "/" + monthOfYear + "/" + year;
		txtViewAnniversaryDate.setText(String.format("%d/%d/%d", monthOfYear,
				dayOfMonth, year));
	}

	/**
	 * Setting on click listeners for the views
	 * */
	@Override
	public void onClick(View view) {
		// Asigning the current Api version to int sdkVersion constant
		int sdkVersion = Build.VERSION.SDK_INT;

		// The birth field uses the custom picker in showDatePickerDialog; the anniversary field
		// uses a stock DatePickerDialog that opens on today and reports to anniversaryDateListner.
		if (view.getId() == R.id.LoginHome_et_Birthdate) {
			showDatePickerDialog();

		} else if (view.getId() == R.id.LoginHome_et_Anniversarydate) {

			Calendar calendar = Calendar.getInstance();
			DatePickerDialog dialog = new DatePickerDialog(
					mContext,
					AlertDialog.THEME_HOLO_LIGHT,
					anniversaryDateListner,
					calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			// getDatePicker exists only from Honeycomb on, so older versions get no maximum and
			// rely on the listener's own check.
			if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
				dialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
			}
			dialog.show();

		} else if (view.getId() == R.id.view_button_clear_birthdate_text) {
			// Clearing resets both the value that is sent and the display; the watcher then hides
			// this clear button.
			birthday = "";
			txtViewBirthDate.setText("");

		} else if (view.getId() == R.id.view_button_clear_anniversary_text) {
			anniversary = "";
			txtViewAnniversaryDate.setText("");
		}

	}

	private DatePickerDialog.OnDateSetListener birthDateListner = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month,
				int dayOfMonth) {

			// Dates after today are rejected
			Calendar calendar = Calendar.getInstance();
			if (year > calendar.get(Calendar.YEAR)
					|| (month > calendar.get(Calendar.MONTH) && year == calendar
							.get(Calendar.YEAR))
					|| (dayOfMonth > calendar.get(Calendar.DAY_OF_MONTH)
							&& year == calendar.get(Calendar.YEAR) && month == calendar
								.get(Calendar.MONTH))) {
				Toast.makeText(
						mContext,
						mContext.getResources().getString(
								R.string.str_valid_date), Toast.LENGTH_LONG).show();
			} else {
				setBirthDate(year, month, dayOfMonth);

			}
		}

	};

	/**
	 * Anniversary date selector Change listener of date picker dialog
	 */
	private DatePickerDialog.OnDateSetListener anniversaryDateListner = new DatePickerDialog.OnDateSetListener() {
		// Rejects dates after today by comparing the year, then the month within this year, then
		// the day within this month. Example: today at month index 3, day 10, picking day 11 of
		// the same month shows str_valid_date and changes nothing.
		@Override
		public void onDateSet(DatePicker view, int year, int month,
				int dayOfMonth) {

			// Dates after today are rejected
			Calendar calendar = Calendar.getInstance();
			if (year > calendar.get(Calendar.YEAR)
					|| (month > calendar.get(Calendar.MONTH) && year == calendar
							.get(Calendar.YEAR))
					|| (dayOfMonth > calendar.get(Calendar.DAY_OF_MONTH)
							&& year == calendar.get(Calendar.YEAR) && month == calendar
								.get(Calendar.MONTH))) {
				Toast.makeText(
						mContext,
						mContext.getResources().getString(
								R.string.str_valid_date), Toast.LENGTH_LONG).show();
			} else {
				setAnniversaryDate(year, month, dayOfMonth);

			}
		}

	};

	/**
	 * Custom birth picker: its maximum is today, it opens 13 years before today on the same month
	 * and day, and its child fields cannot take keyboard focus.
	 */
	protected void showDatePickerDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// Get the layout inflater
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.layout_datepicker, null);

		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		builder.setView(view);

		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datePicker1);

		final Calendar calendar = Calendar.getInstance();
		final int todayYear = calendar.get(Calendar.YEAR);
		final int todayMonth = calendar.get(Calendar.MONTH);
		final int todayDay = calendar.get(Calendar.DAY_OF_MONTH);
		datePicker.setMaxDate(calendar.getTimeInMillis());
		int year = calendar.get(Calendar.YEAR);
		int age = 13;
		// ageInMonths holds a year: the current year Y minus 13, so the picker opens at Y-13.
		int ageInMonths = year - age;
		datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
		datePicker.updateDate(ageInMonths, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		builder.setPositiveButton(R.string.str_set_date,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						final int year = datePicker.getYear();
						final int month = datePicker.getMonth();
						final int dayOfMonth = datePicker.getDayOfMonth();

						// The same after-today check as the listeners, against today's values
						// captured when the dialog was built.
						if (year > todayYear
								|| (month > todayMonth && year == todayYear)
								|| (dayOfMonth > todayDay
								&& year == todayYear && month == todayMonth)) {
							Toast.makeText(
									EditProfileActivity.this,
									getResources().getString(
											R.string.str_valid_date), Toast.LENGTH_LONG).show();
						} else {
							setBirthDate(year,month,dayOfMonth);
						}
					}
				}).setNegativeButton(R.string.str_cancel_date, null).create().show();
    }

	/**
	 * Offers camera or gallery; each choice dismisses the dialog before starting its flow.
	 */
	protected void showDialogTakeMediaFileImg() {

		final Dialog dialog = new Dialog(this);

		dialog.setContentView(R.layout.dialog_take_media_file);
		dialog.setTitle(getString(R.string.str_select_file));

		// On Button Click Listeners
		dialog.findViewById(R.id.Dialog_tv_takePhoto).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View view) {
						dialog.dismiss();
						startCameraForPic();
					}
				});
		dialog.findViewById(R.id.Dialog_tv_gallery).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View view) {
						dialog.dismiss();
						startGallery();
					}
				});

		dialog.show();
	}

	/**
	 * Capture needs both camera and storage permission. With both, the camera starts. With only
	 * camera, storage is requested under code 123. Otherwise camera is requested under code 124,
	 * and onPermissionsGranted then asks for storage if it is still missing.
	 */
	protected void startCameraForPic() {
		if (PermissionUtils.hasPermissions(this,Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			launchCameraIntent();
		} else if (PermissionUtils.hasPermissions(this,Manifest.permission.CAMERA)) {
			requestPermission(
					123,
					Manifest.permission.WRITE_EXTERNAL_STORAGE);
		} else {
			requestPermission(
					124,
					Manifest.permission.CAMERA);
		}
	}

	/**
	 * Any existing file at the output path is deleted so the capture writes a fresh one. The file
	 * is then exposed through the FileProvider authority from getProviderAuthority, and the result
	 * returns under 1007.
	 */
	protected void launchCameraIntent() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		camFile = AppHelper.getOutputMediaFile(this,"img");
		if (camFile.exists())
			camFile.delete();
		camUri = FileProvider.getUriForFile(this, getProviderAuthority(),camFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, camUri);
		startActivityForResult(intent, 1007);
	}

	protected String getProviderAuthority() {
		return getString(R.string.app_provider_authority);
	}

	/**
	 * Accepts any image type; the result returns under 787.
	 */
	protected void startGallery() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		startActivityForResult(intent, 787);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only 1007 and 787 are handled; cancelled results and other codes do nothing.
		switch (requestCode) {

		case 1007:
			if (resultCode == Activity.RESULT_OK) {
				// A file with the name mediaPath now exists
				if (camFile != null) {
					mediaUri = AppHelper.getImageUri(this, camFile);
					// Uses the path from getRealPathFromUri, falling back to camFile's own path
					// when that returns null.
					uploadOnAwsServer(AppHelper.getRealPathFromUri(this, mediaUri) == null ? camFile.getPath() : AppHelper.getRealPathFromUri(this, mediaUri));
				}

			}
			break;

			case 787:
				if (resultCode == Activity.RESULT_OK) {
					if (data != null) {
						if( data.getData() != null) {
							mediaUri = data.getData();
							uploadOnAwsServer(AppHelper.getRealPathFromUri(this, mediaUri));
						}
					}
				}
			break;
		}
	}

	/**
	 * The progress dialog opened here stays until mReceiver gets the service broadcast. The
	 * compressed file's path, not the original, is what the service receives under
	 * "EXTRA_Media_Uri", together with the flag keyed by the bool_user_image_upload string.
	 */
	protected void uploadOnAwsServer(String filePath) {
		showProgressDialog("",
				getString(R.string.updating_profile), false);
		filePath = AppHelper.compressImage(this, filePath);
		Intent intent = new Intent(this, AmazonUploadService.class);
		intent.putExtra("EXTRA_Media_Uri", filePath);
		intent.putExtra(getResources().getString(R.string.bool_user_image_upload), true);
		this.startService(intent);
	}

	/**
	 * The error extra takes precedence over the image key, and the progress dialog is dismissed in
	 * every case. A non-empty key is treated as the image URL that updateUserProfileImg saves.
	 */
	protected BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String localFilePath = intent.getExtras().getString(
					AppConstants.awsImageKey);
			String error = intent.getExtras().getString(
					AppConstants.awsImageErrorPermission);
			if(!TextUtils.isEmpty(error)){
				Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
			} else  if (!TextUtils.isEmpty(localFilePath)) {
				updateUserProfileImg(localFilePath);
			}
			dismissProgressDialog();
		}

	};

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Registered only while resumed, so a broadcast sent while paused never reaches this
			// receiver; registration failures are swallowed.
			registerReceiver(mReceiver, new IntentFilter(
					AppConstants.awsImageUrlReceiverIntentFilter));
		} catch(Exception e){
			if (!GalberiaApplication.getAppliation().isRelease()) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Unregistering a receiver that is not registered throws IllegalArgumentException,
			// which this catch absorbs.
			unregisterReceiver(mReceiver);
		} catch(Exception e){
			if (!GalberiaApplication.getAppliation().isRelease()) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Saves the uploaded image url as the user's avatar
	 */
	protected void updateUserProfileImg(final String imageUrl) {
		// Sends only avatar_remote_url. On success, the returned user replaces the app's current
		// user through initCurrentUser, and the new image is shown from imageUrl.
		HashMap<String, String> inputParams = new HashMap<String, String>();

		/**
		 * Initialize success listener and on response listener
		 */
		Response.Listener<User> responseListener = new Response.Listener<User>() {
			@Override
			public void onResponse(User user) {
				onProfileUpdated(user);
			}

			/**
			 * Success of Api call
			 * */
			public void onProfileUpdated(User user) {
				dismissProgressDialog();
				showInfoDialog("Success", getString(R.string.str_profile_img_update_success));
				GalberiaApplication.getAppliation().initCurrentUser(user,true);
				ImageLoader.getInstance()
						.displayImage(imageUrl, userProfilePictureView, options);
			}
		};

		/**
		 * Initialize error listener
		 */
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				String data = null;
				try {
					data = new String(error.networkResponse.data, "utf-8");
				} catch (Exception e){
					e.printStackTrace();

				}
				if(data==null){
					data = ErrorUtils.getErrorMessage(error,EditProfileActivity.this);
				}
				dismissProgressDialog();
				showInfoDialog("Error",getString(R.string.str_profile_img_uploading_error));
			}
		};

		UserUpdateRequest.putIfNotNull("avatar_remote_url",
				imageUrl, inputParams);

		RequestQueueHolder.getRequestQueue().add(
				new UserUpdateRequest(this, inputParams, responseListener,
						errorListener, String.valueOf(System.currentTimeMillis()), null));
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> permissionList) {
		// Code 123 follows a storage request and starts the camera if camera permission is already
		// held. Code 124 follows a camera request and either starts the camera or goes on to
		// request storage.
		switch (requestCode) {
			case 123:
				if (PermissionUtils.hasPermissions(this,Manifest.permission.CAMERA)) {
					launchCameraIntent();
				}
				break;

			case 124:
				if (PermissionUtils.hasPermissions(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					launchCameraIntent();
				} else {
					requestPermission(
							123,
							Manifest.permission.WRITE_EXTERNAL_STORAGE);
				}
				break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Hands the raw results to PermissionUtils with this activity as the callback target.
		PermissionUtils.dispatchPermissionResults(requestCode, permissions, grantResults,this);
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> permissionList) {
		// When hasNoRationale is true, the NeverAsk settings dialogs are shown; otherwise the
		// denial dialogs are shown, each picked by request code.
		if(PermissionUtils.hasNoRationale(this,permissionList)){
			switch(requestCode){
				case 123:
					showNeverAskStoragePermissionSettingDialog();
					break;
				case 124:
					showNeverAskCameraPermissionSettingDialog();
					break;
			}
		} else {
			switch (requestCode) {
				case 123:
					showDenialStoragePermissionDialog();
					break;
				case 124:
					showDenialCameraPermissionDialog();
					break;
			}
		}
	}
}
