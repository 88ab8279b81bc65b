/*
 * Edits the signed-in user's profile: it binds name, email, phone, birthday, anniversary, up to
 * five child name and birthday rows, and one profile field shown as radio images, then validates
 * and sends the changes. Saving takes two requests in order: editUserProfile sends the basic
 * fields and child rows through UserUpdateRequest, and only when that succeeds does update send a
 * signed PUT carrying the chosen profile-field answer. Child rows are flattened into keys of the
 * form [user_relations_attributes][N][field], and updateNodeValue advances N for each filled row.
 * The epoch string set by getEpochTime is shared between the PUT URL and the digest headers
 * computed later in getHeaders, so both read the same value.
 */
package com.galberia.toojays;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galberia.EditProfileActivity;
import com.galberia.api.ApiConfig;
import com.galberia.app.GalberiaApplication;
import com.galberia.app.RequestQueueHolder;
import com.galberia.auth.AppHelper;
import com.galberia.auth.DateHelper;
import com.galberia.request.ApiError;
import com.galberia.request.ErrorUtils;
import com.galberia.request.UserUpdateRequest;
import com.galberia.util.DialogHelper;
import com.galberia.util.Validators;
import com.galberia.models.ProfileFields;
import com.galberia.models.User;
import com.galberia.models.UserRelation;
import com.galberia.toojays.utilities.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomEditProfileActivity extends EditProfileActivity {

	/**
	 * Query parameter name under which getDetailedUrl sends the HMAC client id.
	 */
	private static final String	PARAM_CLIENT_ID		= "client";
	/**
	 * Query parameter name for the value passed as hashStr; update passes the epoch string here.
	 */
	private static final String	PARAM_HASH			= "hash";
	/**
	 * Header name for the HMAC-SHA256 digest built in the PUT request's getHeaders.
	 */
	private static final String	PARAM_X_PCH_HEADER	= "x-pch-digest";
	/**
	 * Header name for the MD5 of the HMAC secret id joined with epochTime.
	 */
	private static final String	PARAM_X_PCH_HASH	= "x-pch-hash";

	/**
	 * Code of the profile field shown as radio rows. It is taken from the user's answers map, or
	 * from the card's first field when no field code matches.
	 */
	private String				profileKey;
	/**
	 * The user's saved answer for profileKey. It is compared case-insensitively with each option
	 * to decide which radio image starts checked.
	 */
	private String				profileSelectedAnswer;
	/**
	 * Option picked by tapping a radio image. It stays null until a tap, and org.json's put with a
	 * null value drops the key, so the answer object sent by editUserProfile is then empty.
	 */
	private String				profileValue;
	/**
	 * Written by getEpochTime while the PUT URL is built, then read again in getHeaders, so URL
	 * and headers carry the same timestamp.
	 */
	private String				epochTime;

	private LinearLayout			viewProfileFields;
	private TextView				kids_Fields_Info;
	private LinearLayout			viewBirthDay2;
	private LinearLayout			viewBirthDay3;
	private LinearLayout			viewBirthDay4;
	private LinearLayout			viewBirthDay5;
	private TextView				addMoreTextView;

	private EditText				editTextChildBday1;
	private EditText				editTextChildBday2;
	private EditText				editTextChildBday3;
	private EditText				editTextChildBday4;
	private EditText				editTextChildBday5;

	private EditText				editTextChildName1;
	private EditText				editTextChildName2;
	private EditText				editTextChildName3;
	private EditText				editTextChildName4;
	private EditText				editTextChildName5;

	private Button					clearButton1;
	private Button					clearButton2;
	private Button					clearButton3;
	private Button					clearButton4;
	private Button					clearButton5;
	private ScrollView				mScrollView;

	/**
	 * Number of child rows on screen. Row 1 is always visible, so the count starts at 1 and
	 * addMoreBirthdayFields reveals row count+1.
	 */
	private int				birthdayViewItemCount	= 1;
	// profile fields
	private ArrayList<ImageView>	mRadioButtonList		= new ArrayList<ImageView>();

	/**
	 * Request keys for one child row. The index digit sits at position 28 in all four buffers, and
	 * updateNodeValue overwrites it in place.
	 */
	private StringBuffer		childNameNode			= new StringBuffer("[user_relations_attributes][0][name]");
	private StringBuffer		kidNode					= new StringBuffer("[user_relations_attributes][0][relation]");
	private StringBuffer		dobNode					= new StringBuffer("[user_relations_attributes][0][birthday]");
	private StringBuffer		idNode					= new StringBuffer("[user_relations_attributes][0][id]");

	/**
	 * Index last written into the node buffers; starts at 0 to match the digit the buffers begin
	 * with.
	 */
	private int					nodeVar					= 0;

	/**
	 * Accepts a picked date only if it is not after today, then stores it through setBirthDate;
	 * otherwise it shows a toast and keeps the old value.
	 */
	private DatePickerDialog.OnDateSetListener birthDateListner = new DatePickerDialog.OnDateSetListener()
	{
		@Override
		public void onDateSet(DatePicker picker, int selectedYear, int selectedMonth, int selectedDay)
		{
			Calendar calendar = Calendar.getInstance();
			int currentYear = calendar.get(Calendar.YEAR);
			int currentMonth = calendar.get(Calendar.MONTH);
			int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
			// Months are zero-based, as DatePicker reports them. With today at year Y, month 5,
			// day 10, picking Y/5/11 fails the third clause, while Y-1/11/31 passes because the
			// year differs.
			if (selectedYear <= currentYear
					&& (selectedMonth <= currentMonth || selectedYear != currentYear)
					&& (selectedDay <= currentDay || selectedYear != currentYear || selectedMonth != currentMonth))
			{
				setBirthDate(selectedYear, selectedMonth, selectedDay);
			}
			else
			{
				Toast.makeText(mContext, mContext.getResources().getString(R.string.str_valid_date), Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Same not-after-today check as birthDateListner, but accepted dates go to setAnniversaryDate
	 * and the toast uses the activity as its context.
	 */
	private DatePickerDialog.OnDateSetListener anniversaryDateListner = new DatePickerDialog.OnDateSetListener()
	{
		@Override
		public void onDateSet(DatePicker picker, int selectedYear, int selectedMonth, int selectedDay)
		{
			Calendar calendar = Calendar.getInstance();
			int currentYear = calendar.get(Calendar.YEAR);
			int currentMonth = calendar.get(Calendar.MONTH);
			int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
			if (selectedYear <= currentYear
					&& (selectedMonth <= currentMonth || selectedYear != currentYear)
					&& (selectedDay <= currentDay || selectedYear != currentYear || selectedMonth != currentMonth))
			{
				setAnniversaryDate(selectedYear, selectedMonth, selectedDay);
			}
			else
			{
				Toast.makeText(CustomEditProfileActivity.this, getResources().getString(R.string.str_valid_date), Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Appends the client id and the hash as query parameters to the given url.
	 * 
	 * @param webUrl
	 * @param hashStr
	 * @return
	 */
	public static String getDetailedUrl(String webUrl, String hashStr)
	{
		// Client id goes first, then the hash. update uses the result as the PUT target, and
		// getHeaders signs a URL built through this same method with the same epoch.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(PARAM_CLIENT_ID, GalberiaApplication.getAppliation().getHMacClientId()));
		params.add(new BasicNameValuePair(PARAM_HASH, hashStr));

		return AppHelper.appendQueryParams(webUrl, params);
	}

	/**
	 * Runs the inherited setup first, then sets email editability, the phone text, the
	 * favourite-location click, the child rows and the profile-field rows.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The request is asynchronous, so the code below still uses the user already held. user is
		// replaced only when the response arrives. The request itself sends no marketing
		// subscription values, and its error listener only dismisses the progress dialog.
		updateCurrentUserFromServer();

		// Galberia accounts always get a visible, editable email field.
		if (user.isGalberiaUser())
		{
			findViewById(R.id.editTxt_edit_EmailPunchAcnt).setVisibility(View.VISIBLE);
			editTxtEmailPunchAcnt.setEnabled(true);
			editTxtEmailPunchAcnt.setVisibility(View.VISIBLE);
		}
		else
		{
			// Accounts whose email is on the Facebook email domain keep the field editable. Any
			// other non-Galberia account gets a locked field with a lock icon.
			if (user == null || user.getEmailId().contains(GalberiaApplication.getAppliation().getString(R.string.facebook_email_domain)))
				editTxtEmailPunchAcnt.setEnabled(true);
			else
			{
				editTxtEmailPunchAcnt.setEnabled(false);
				((ImageView) findViewById(R.id.editTxt_edit_EmailPunchAcnt_lock)).setVisibility(View.VISIBLE);
			}
			editTxtEmailPunchAcnt.setVisibility(View.VISIBLE);
		}
		// The phone is prefilled only when a non-empty number is stored.
		if (user.getPhoneNumber() != null && user.getPhoneNumber().length() > 0)
			editTxtPhonePunchAcnt.setText("" + user.getPhoneNumber());

		// Tapping the favourite location opens FavLocationActivity; onResume then shows the chosen
		// name.
		findViewById(R.id.LoginHome_et_Fav_Location).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startFavoriteLocationActivity();

			}
		});
		// Must run before the two startup blocks below, because they use the row views and the
		// add-more text that setupView binds.
		setupView();
		// Each startup block is wrapped on its own, so an exception while filling the child rows
		// still lets the profile-field rows be built.
		try
		{
			showBirthdayFieldsOnStartup();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			// The container must be bound before showProfileFieldsOnStartUp adds option rows to
			// it.
			viewProfileFields = (LinearLayout) findViewById(R.id.view_profile_fields);
			showProfileFieldsOnStartUp();
		} catch (Exception e1) {
			e1.printStackTrace();
		}


		txtViewBirthDate = (TextView) findViewById(R.id.LoginHome_et_Birthdate);
	}

	// fetch user details
	private void updateCurrentUserFromServer()
	{
		// The dialog can be cancelled, and both listeners below dismiss it.
		showProgressDialog("", getString(R.string.str_please_wait), true);
		// Success Listener to handle Response
		Response.Listener<User> userListener = new Response.Listener<User>()
		{
			@Override
			public void onResponse(User cardsResponse)
			{
				dismissProgressDialog();
				// refresh the local user from the application
				user = GalberiaApplication.getAppliation().getCurrentUser();
			};
		};
		// Current time in milliseconds, handed to UserUpdateRequest as its epoch string.
		final String epoch = String.valueOf(System.currentTimeMillis());
		// Left empty, so this request carries no profile changes; the success listener only swaps
		// in the application's current user.
		HashMap<String, String> updateUserParams = new HashMap<String, String>();
		Response.ErrorListener userErrorListener = new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError volleyError)
			{
				dismissProgressDialog();
			}
		};
		UserUpdateRequest userUpdateReq = new UserUpdateRequest(this, updateUserParams, userListener, userErrorListener, epoch, null);
		RequestQueueHolder.getRequestQueue().add(userUpdateReq);
	}
	/*
	 ************************************************ profile fields
	 * **********************************************
	 */

	// setup profile fields
	private void showProfileFieldsOnStartUp()
	{
		// The current card's field definitions decide which options are shown.
		ArrayList<ProfileFields> arrPrfileFields;

		arrPrfileFields = GalberiaApplication.getAppliation().getCurrentCard().getArrPrfileFields();
		  HashMap<String, String> hmP = user.getProfileFieldAnswers();
		    ArrayList<String> arrAnswers = new ArrayList<String>();

		    // Reads and removes every entry of the map returned by getProfileFieldAnswers. After
		    // the loop, profileKey and profileSelectedAnswer hold whichever entry HashMap
		    // iteration reached last, so with several stored answers only one is used.
		    Iterator<Map.Entry<String, String>> iterator = hmP.entrySet().iterator(); 
		    while (iterator.hasNext()) {

		        Map.Entry<String,String> mapEntry = iterator.next(); 
		        System.out.println(mapEntry.getKey()+" = "+mapEntry.getValue());
		        profileKey = (String)mapEntry.getKey().toString();
		        profileSelectedAnswer = (String)mapEntry.getValue().toString();
		        iterator.remove();
		    }

			// find profile_fields

			for(int i=0; i<arrPrfileFields.size();i++)
			{

				// Field codes are matched without regard to case, and the first match supplies the
				// options.
				if(arrPrfileFields.get(i).getCode().equalsIgnoreCase(profileKey))
				{
					arrAnswers=arrPrfileFields.get(i).getArrOptions();
					break;
				}

			}
			LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// No field matched, or the user has no answers; the first field on the card is shown
			// instead and becomes the key sent on save.
			if(arrAnswers.size() == 0 )
			{
				arrAnswers = arrPrfileFields.get(0).getArrOptions();
				profileKey = arrPrfileFields.get(0).getCode();

			}
			// One inflated row per option. Each radio image is added to mRadioButtonList at the
			// same position j as its option, which the click listener relies on.
			for(int j=0 ; j<arrAnswers.size();j++){
				View view = inflater.inflate(R.layout.item_profile_field, null);
				TextView textProfileAnswer = ((TextView)view.findViewById(R.id.text_profile_answer));

				textProfileAnswer.setText(arrAnswers.get(j));

				ImageView imgProfileAnswer = (ImageView)view.findViewById(R.id.radio_profile_answer);
				imgProfileAnswer.setTag(j);
				mRadioButtonList.add(imgProfileAnswer);
				// Only an option equal to the saved answer, ignoring case, starts checked; every
				// other one starts unchecked.
				if(profileSelectedAnswer != null &&  profileSelectedAnswer.length() > 0 && profileSelectedAnswer.equalsIgnoreCase(arrAnswers.get(j)))
					imgProfileAnswer.setImageResource(R.drawable.radio_on);
				else
					imgProfileAnswer.setImageResource(R.drawable.radio_off);
				// Final copies so the listener can read the position and the option list after the
				// loop has moved on.
				final int finalI = j;
				final ArrayList<String> finalAnswers = arrAnswers;
				imgProfileAnswer.setOnClickListener(new View.OnClickListener() {
					@Override
				 	public void onClick(final View v)
				 	{
						// Behaves like a radio group: every image is turned off, then only the
						// tapped one is turned on and its text is stored as profileValue.
						for(int i=0;i<mRadioButtonList.size();i++)
				 		mRadioButtonList.get(i).setImageResource(R.drawable.radio_off);
						mRadioButtonList.get(finalI).setImageResource(R.drawable.radio_on);
				 	 profileValue = finalAnswers.get(finalI);
				 	}
				});
				viewProfileFields.addView(view);
			}

	}
	/*
	 * *********************************************** profile fields
	 * **********************************************
	 */

	private void setupView()
	{
		// The card's misc2 text, when present, is shown underlined through an HTML u tag;
		// otherwise the layout's own text stays.
		kids_Fields_Info = (TextView) findViewById(R.id.kids_Fields_Info);

		if(!TextUtils.isEmpty(GalberiaApplication.getAppliation().getCurrentCard().getMisc2())) {
			kids_Fields_Info.setText(Html.fromHtml("<u>" + GalberiaApplication.getAppliation().getCurrentCard().getMisc2() + "</u>"));
		}

		// Binds the four extra row containers and all five name, birthday and clear-button views
		// that the validation, date-picker and request-building methods use.
		addMoreTextView = (TextView) findViewById(R.id.text_add_more);
		viewBirthDay2 = (LinearLayout) findViewById(R.id.view_bday_2);
		viewBirthDay3 = (LinearLayout) findViewById(R.id.view_bday_3);
		viewBirthDay4 = (LinearLayout) findViewById(R.id.view_bday_4);
		viewBirthDay5 = (LinearLayout) findViewById(R.id.view_bday_5);
		editTextChildBday1 = (EditText) findViewById(R.id.editText_birthday_1);

		editTextChildBday2 = (EditText) findViewById(R.id.editText_birthday_2);

		editTextChildBday3 = (EditText) findViewById(R.id.editText_birthday_3);
		editTextChildBday4 = (EditText) findViewById(R.id.editText_birthday_4);
		editTextChildBday5 = (EditText) findViewById(R.id.editText_birthday_5);
		editTextChildName1 = (EditText) findViewById(R.id.edit_children_name_1);
		editTextChildName2 = (EditText) findViewById(R.id.edit_children_name_2);

		editTextChildName3 = (EditText) findViewById(R.id.edit_children_name_3);
		editTextChildName4 = (EditText) findViewById(R.id.edit_children_name_4);
		editTextChildName5 = (EditText) findViewById(R.id.edit_children_name_5);
		clearButton1 = (Button) findViewById(R.id.btn_clear_1);
		clearButton2 = (Button) findViewById(R.id.btn_clear_2);
		clearButton3 = (Button) findViewById(R.id.btn_clear_3);
		clearButton4 = (Button) findViewById(R.id.btn_clear_4);
		clearButton5 = (Button) findViewById(R.id.btn_clear_5);
		mScrollView = (ScrollView) findViewById(R.id.scrollview);

	}
	private boolean checkValidationForBirthdayFields()
	{
		// A row is valid when its name and birthday are both filled or both empty after trimming;
		// for example, name "Sam" with an empty birthday returns false. Rows are checked 1 to 5
		// and the first mismatch ends the check.
		if((editTextChildName1.getText().toString().trim().length() > 0 && editTextChildBday1.getText().toString().trim().length() == 0) ||
				(editTextChildBday1.getText().toString().trim().length() > 0 && editTextChildName1.getText().toString().trim().length() == 0) )
		{
			return false;
		}
		else if((editTextChildName2.getText().toString().trim().length() > 0 && editTextChildBday2.getText().toString().trim().length() == 0) ||
				(editTextChildBday2.getText().toString().trim().length() > 0 && editTextChildName2.getText().toString().trim().length() == 0) )
		{
			return false;
		}
		else if((editTextChildName3.getText().toString().trim().length() > 0 && editTextChildBday3.getText().toString().trim().length() == 0) ||
				(editTextChildBday3.getText().toString().trim().length() > 0 && editTextChildName3.getText().toString().trim().length() == 0) )
		{
			return false;
		}
		else if((editTextChildName4.getText().toString().trim().length() > 0 && editTextChildBday4.getText().toString().trim().length() == 0) ||
				(editTextChildBday4.getText().toString().trim().length() > 0 && editTextChildName4.getText().toString().trim().length() == 0) )
		{
			return false;
		}
		else if((editTextChildName5.getText().toString().trim().length() > 0 && editTextChildBday5.getText().toString().trim().length() == 0) ||
				(editTextChildBday5.getText().toString().trim().length() > 0 && editTextChildName5.getText().toString().trim().length() == 0) )
		{
			return false;
		}
		return true;
	}

	/**
	 * Converts between the server's dash form and the app's slash form; null or empty input gives
	 * an empty string.
	 */
	private String changeDateForServer(String date, boolean isToApp)
	{
		String strServerDate = "";
		if(!TextUtils.isEmpty(date))
		{
			if(isToApp)
			{
				// Server to app: "A-B-C" becomes "B/C/A", so year-month-day turns into
				// month/day/year.
				String[] dateArray = date.split("-");
				strServerDate = dateArray[1] + "/" + dateArray[2] + "/"+ dateArray[0];
			}
			else
			{
				// App to server: "4/7/Y" splits into 4, 7 and Y and becomes "Y-4-7". Input without
				// two slashes throws ArrayIndexOutOfBoundsException.
				String[] dateArray = date.split("/");
				strServerDate = dateArray[2] + "-" + dateArray[0] + "-"+ dateArray[1];
			}
		}
		return strServerDate;
	}

	private void startFavoriteLocationActivity()
	{
		Intent intent = new Intent(CustomEditProfileActivity.this, FavLocationActivity.class);
		startActivity(intent);

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Checked on every resume, so a location picked in FavLocationActivity shows when the user
		// returns here.
		if(Utils.getFavLocation()!=null)
		{
			((TextView) findViewById(R.id.LoginHome_et_Fav_Location)).setText(Utils.getFavLocation().getName());
		}
	}
	@Override
	protected void showInfoDialog(final String title, final String message)
	{
		// Pressing OK closes the screen unless the title contains the error string, so success
		// messages end the edit while errors keep the form open.
		mDialog.showConfirmDialog(title, message, false, new DialogHelper.ConfirmListener()
		{

			@Override
			public void onOkListner(String input)
			{
				if (!title.contains(CustomEditProfileActivity.this.getString(R.string.str_Error)))
				{
					CustomEditProfileActivity.this.finish();
				}

			}

			@Override
			public void onCancelListner()
			{
			}
		});
	}

	@Override
	protected boolean validate()
	{
		// First name, last name and email must all be non-empty after trimming; otherwise the
		// final else block runs.
		if (editTxtFrstNamePunchAcnt.getText().toString().trim().length() != 0 && editTxtLstNamePunchAcnt.getText().toString().trim().length() != 0
				&& editTxtEmailPunchAcnt.getText().toString().trim().length() != 0)
		{
			// The format checks run in order, and the first failure focuses its field, shows an
			// error and returns false.
			if (!Validators.isValidName(editTxtFrstNamePunchAcnt.getText().toString().trim()))
			{
				editTxtFrstNamePunchAcnt.requestFocus();
				mDialog.showErrorDialog(getResources().getString(R.string.str_error_validfield, getString(R.string.str_fname_hint)));
				return false;
			}
			else if (!Validators.isValidName(editTxtLstNamePunchAcnt.getText().toString().trim()))
			{
				editTxtLstNamePunchAcnt.requestFocus();
				mDialog.showErrorDialog(getResources().getString(R.string.str_error_validfield, getString(R.string.str_lname_hint)));
				return false;
			}
			else if (!Validators.isValidEmail(editTxtEmailPunchAcnt.getText().toString().trim()))
			{
				editTxtEmailPunchAcnt.requestFocus();
				mDialog.showErrorDialog(getResources().getString(R.string.str_error_email));
				return false;
			}

			if (editTxtPhonePunchAcnt != null)
			{
				// The phone is optional. When given, it must pass isValidPhone and still have at
				// least 10 characters once spaces are removed; "555 123 456" has 9 and is
				// rejected.
				if (editTxtPhonePunchAcnt.getText().toString().trim().length() != 0
						&& (!Validators.isValidPhone(editTxtPhonePunchAcnt.getText().toString().trim())
								|| editTxtPhonePunchAcnt.getText().toString().trim().replace(" ", "").length() < 10))
				{
					editTxtPhonePunchAcnt.requestFocus();
					mDialog.showErrorDialog(getResources().getString(R.string.str_error_phone));
					return false;
				}
			}

        // Every child row needs both a name and a birthday, or neither.
        if (!checkValidationForBirthdayFields())
        {
            mDialog.showErrorDialog(getString(R.string.str_enter_name_and_birthday));
            return false;
        }
        // All five child names go through isInValidName, where an empty name counts as valid.
        if (isInValidName(editTextChildName1.getText().toString()) || isInValidName(editTextChildName2.getText().toString()) || isInValidName(editTextChildName3.getText().toString()) || isInValidName(editTextChildName4.getText().toString()) || isInValidName(editTextChildName5.getText().toString()))
        {
            mDialog.showErrorDialog(getString(R.string.str_error_validfield, "child name"));
            return false;
        }
        else if (!AppHelper.isNetworkAvailable(CustomEditProfileActivity.this))
        {
            mDialog.showErrorDialog(getResources().getString(R.string.no_network_access));
            return false;
        }
        return true;
    }
    else
    {
        // Reached when a required field is empty; focus goes to the first name whichever field is
        // missing.
        editTxtFrstNamePunchAcnt.requestFocus();
        mDialog.showErrorDialog(getResources().getString(R.string.info_text_enterallfld));
        return false;
    }
}

	public static boolean isInValidName(String name)
	{
		// An empty name returns false, so blank child rows pass this check.
		boolean isInValid = false;
		if (name.length() > 0)
		{
			// name can contain alphabets, -, ',.
			String regx = "^[\\p{L}\\s'.-]+$";
			// \p{L} choose all letters for any language
			Pattern pattern = Pattern.compile(regx);
			// "Mary-Jo" and "O'Neil" match, while "R2" fails on the digit and the method returns
			// true.
			Matcher matcher = pattern.matcher(name);
			if (!matcher.matches())
			{
				isInValid = true;
			}
		}
		return isInValid;
	}
	
	public void addMoreBirthdayFields(View view)
    {
        // Each call reveals the next hidden row. At count 4, row 5 appears and the add-more text
        // turns gray. The count keeps growing past 5, where no case matches, so later calls only
        // scroll.
        switch (birthdayViewItemCount)
        {
            case 1:
                toggleViewVisibility(viewBirthDay2,View.VISIBLE);
                break;
            case 2:
                toggleViewVisibility(viewBirthDay3,View.VISIBLE);
                break;
            case 3:
                toggleViewVisibility(viewBirthDay4,View.VISIBLE);
                break;
            case 4:
                toggleViewVisibility(viewBirthDay5,View.VISIBLE);
                addMoreTextView.setTextColor(getResources().getColor(R.color.gray));
                break;
        }
        birthdayViewItemCount++;
        // Scrolls to the bottom so the row that was just revealed is in view.
        mScrollView.fullScroll(View.FOCUS_DOWN);
    }
	
	private void toggleViewVisibility(View view,int visibility)
    {
        view.setVisibility(visibility);
    }
	
	public void openCalendar(View view)
    {
		// The clicked view must be a TextView, because the chosen date is written into it.
		showDatePickerDialogForBDay((TextView)view);
    }
	private void showDatePickerDialogForBDay(final TextView textView) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.layout_datepicker, null);

        builder.setView(dialogView);
        final DatePicker datePicker = (DatePicker) dialogView
                .findViewById(R.id.datePicker1);
        final Calendar calendar = Calendar.getInstance();
        final int  currentYear = calendar.get(Calendar.YEAR);
        final int  currentMonth = calendar.get(Calendar.MONTH);
        final int  currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        // Limits the picker to dates up to now.
        datePicker.setMaxDate(calendar.getTimeInMillis());
        int year = calendar.get(Calendar.YEAR);

        // Blocks keyboard entry into the picker's own fields, so a date can only be chosen through
        // the picker controls.
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        // Opens on today's date.
        datePicker.updateDate(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        builder.setPositiveButton(R.string.str_set_date,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog,
                                        final int which) {

                    	int selectedYear	= datePicker.getYear();
                		int selectedMonth	= datePicker.getMonth();
                		int selectedDay		= datePicker.getDayOfMonth();                		
                		// Repeats the not-after-today check on the values read back from the
                		// picker.
                		if(selectedYear <= currentYear
                				&& (selectedMonth <= currentMonth || selectedYear != currentYear)
                				&& (selectedDay <= currentDay || selectedYear != currentYear || selectedMonth != currentMonth) )
                		{
	                        setChildrenBirthDate(textView, selectedYear, selectedMonth, selectedDay);
                		}
                		else
                		{
                			Toast.makeText(CustomEditProfileActivity.this, getResources().getString(R.string.str_valid_date), Toast.LENGTH_LONG).show();
                		}
                    }
                });
        // Cancel only closes the dialog; the field keeps its value.
        builder.setNegativeButton(R.string.str_cancel_date, null);
        builder.create().show();
    }
	
	private void setChildrenBirthDate(final TextView textView,final int year, final int monthOfYear, final int dayOfMonth)
    {
        // Month is zero-based, so 1 is added and nothing is padded: month 3, day 7 gives "4/7/Y".
        // changeDateForServer with false expects this month/day/year form.
        textView.setText((monthOfYear + 1) + "/" + dayOfMonth + "/" + year);
        // Shows the clear button that belongs to the filled field; a view with any other id gets
        // no button.
        switch (textView.getId())
        {
            case R.id.editText_birthday_1:
                clearButton1.setVisibility(View.VISIBLE);
                break;
                case R.id.editText_birthday_2:
                    clearButton2.setVisibility(View.VISIBLE);
                    break;
                    case R.id.editText_birthday_3:
                        clearButton3.setVisibility(View.VISIBLE);
                        break;
                        case R.id.editText_birthday_4:
                            clearButton4.setVisibility(View.VISIBLE);
                            break;
                            case R.id.editText_birthday_5:
                                clearButton5.setVisibility(View.VISIBLE);
                                break;
        }
    }
	public void clearBdayDate(View view)
    {
        // Empties the matching birthday and hides its clear button. The tag holding a loaded
        // relation id is left in place.
        switch (view.getId())
        {
        case R.id.btn_clear_1:
                editTextChildBday1.setText("");
                clearButton1.setVisibility(View.GONE);
            break;
        case R.id.btn_clear_2:
                editTextChildBday2.setText("");
                clearButton2.setVisibility(View.GONE);
            break;
        case R.id.btn_clear_3:
                editTextChildBday3.setText("");
                clearButton3.setVisibility(View.GONE);
            break;
        case R.id.btn_clear_4:
                editTextChildBday4.setText("");
                clearButton4.setVisibility(View.GONE);
            break;
        case R.id.btn_clear_5:
                editTextChildBday5.setText("");
                clearButton5.setVisibility(View.GONE);
            break;
        }
    }
	private void getChildrenDetailsJSON(HashMap<String, String> updateUserParams)
    {
        // Walks the five rows in order, so filled rows get consecutive indexes in screen order.
        for(int i=0;i<5;i++)
        {
            switch (i)
            {
                case 0:
                    // Only rows with a name are sent. A birthday without a name is skipped here,
                    // and validate rejects that case before saving.
                    if(editTextChildName1.getText().toString().trim().length() > 0)
                    {

						UserUpdateRequest.putIfNotNull(childNameNode.toString(), editTextChildName1.getText().toString().trim(), updateUserParams);

						UserUpdateRequest.putIfNotNull(kidNode.toString(), "kid", updateUserParams);

						// The displayed month/day/year is sent as year-month-day.
						UserUpdateRequest.putIfNotNull(dobNode.toString(), changeDateForServer(editTextChildBday1.getText().toString().trim(), false), updateUserParams);

						// The tag holds a relation id only for rows loaded in
						// showBirthdayFieldsOnStartup, so newly added rows go without an id.
						if(editTextChildBday1.getTag() != null)
							UserUpdateRequest.putIfNotNull(idNode.toString(), editTextChildBday1.getTag().toString(), updateUserParams);

                        // Moves all four keys to the next index. With rows 1 and 3 filled, they
                        // are sent as indexes 0 and 1.
                        updateNodeValue();
                    }
                    break;
                case 1:
                    if(editTextChildName2.getText().toString().trim().length() > 0)
                    {
						UserUpdateRequest.putIfNotNull(childNameNode.toString(), editTextChildName2.getText().toString().trim(), updateUserParams);

						UserUpdateRequest.putIfNotNull(kidNode.toString(), "kid", updateUserParams);

						UserUpdateRequest.putIfNotNull(dobNode.toString(), changeDateForServer(editTextChildBday2.getText().toString().trim(), false), updateUserParams);

						if(editTextChildBday2.getTag() != null)
							UserUpdateRequest.putIfNotNull(idNode.toString(), editTextChildBday2.getTag().toString(), updateUserParams);

                        updateNodeValue();
                    }
                    break;
                case 2:
                    if(editTextChildName3.getText().toString().trim().length() > 0)
                    {
						UserUpdateRequest.putIfNotNull(childNameNode.toString(), editTextChildName3.getText().toString().trim(), updateUserParams);

						UserUpdateRequest.putIfNotNull(kidNode.toString(), "kid", updateUserParams);

						UserUpdateRequest.putIfNotNull(dobNode.toString(), changeDateForServer(editTextChildBday3.getText().toString().trim(), false), updateUserParams);

						if(editTextChildBday3.getTag() != null)
							UserUpdateRequest.putIfNotNull(idNode.toString(), editTextChildBday3.getTag().toString(), updateUserParams);

                        updateNodeValue();
                    }
                    break;
                case 3:
                    if(editTextChildName4.getText().toString().trim().length() > 0)
                    {
						UserUpdateRequest.putIfNotNull(childNameNode.toString(), editTextChildName4.getText().toString().trim(), updateUserParams);

						UserUpdateRequest.putIfNotNull(kidNode.toString(), "kid", updateUserParams);

						UserUpdateRequest.putIfNotNull(dobNode.toString(), changeDateForServer(editTextChildBday4.getText().toString().trim(), false), updateUserParams);

						if(editTextChildBday4.getTag() != null)
							UserUpdateRequest.putIfNotNull(idNode.toString(), editTextChildBday4.getTag().toString(), updateUserParams);

                        updateNodeValue();
                    }
                    break;
                case 4:
                    if(editTextChildName5.getText().toString().trim().length() > 0)
                    {

						UserUpdateRequest.putIfNotNull(childNameNode.toString(), editTextChildName5.getText().toString().trim(), updateUserParams);

						UserUpdateRequest.putIfNotNull(kidNode.toString(), "kid", updateUserParams);

						UserUpdateRequest.putIfNotNull(dobNode.toString(), changeDateForServer(editTextChildBday5.getText().toString().trim(), false), updateUserParams);

						if (editTextChildBday5.getTag() != null)
							UserUpdateRequest.putIfNotNull(idNode.toString(), editTextChildBday5.getTag().toString(), updateUserParams);

						updateNodeValue();
                    }
                    break;
            }
        }
    }
	
	@Override
	protected void editUserProfile()
	{
		// The dialog stays up across both requests and is dismissed only by update's listeners or
		// by the error listener below.
		showProgressDialog("", getString(R.string.updating_profile), false);

		// / set UserUpdateRequest listener
		Response.Listener<User> successUUListener = new Response.Listener<User>()
		{

			@Override
			public void onResponse(User response)
			{

				// Runs only after the first request succeeds, and chains the profile-field answer
				// into the second request.
				JSONObject innerJson = new JSONObject();
				JSONObject json = new JSONObject();
				try
				{
					// Sends {"profile_field_answers":{profileKey: profileValue}}; with
					// profileValue null, the inner object is empty.
					innerJson.put(profileKey, profileValue);
					json.put("profile_field_answers", innerJson);
					Log.e("tag", "json is"+json);  
					update(json);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				
				
			}
		};

		// / set error listener Response
		Response.ErrorListener userErrorListener = new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError volleyError)
			{
				dismissProgressDialog();

				// Prefers the raw response body as the message. With no networkResponse the read
				// throws, the catch leaves errorMsg null, and ErrorUtils supplies the text.
				String errorMsg = null;
				try
				{
					errorMsg = new String(volleyError.networkResponse.data, "utf-8");
				} catch (Exception e) {
					e.printStackTrace();
				}

				if(errorMsg == null)
					errorMsg = ErrorUtils.getErrorMessage(volleyError, CustomEditProfileActivity.this);

				// The error title keeps the activity open when the dialog is confirmed.
				showInfoDialog(getString(R.string.str_Error), getErrorMsg(errorMsg));
			}
		};
		
		// Each field that is bound is added; putIfNotNull decides what to do with a null value.
		HashMap<String, String> updateUserParams = new HashMap<String, String>();
		if (editTxtFrstNamePunchAcnt != null)
		{
			String sFirstName = editTxtFrstNamePunchAcnt.getText().toString().trim();

			UserUpdateRequest.putIfNotNull("first_name", sFirstName, updateUserParams);
		}
		if (editTxtLstNamePunchAcnt != null)
		{
			String sLastName = editTxtLstNamePunchAcnt.getText().toString().trim();

			UserUpdateRequest.putIfNotNull("last_name", sLastName, updateUserParams);
		}
		if (editTxtEmailPunchAcnt != null)
		{
			String sEmail = editTxtEmailPunchAcnt.getText().toString().trim();

			UserUpdateRequest.putIfNotNull("email", sEmail, updateUserParams);
		}
		if (editTxtPhonePunchAcnt != null)
		{
			String phone = editTxtPhonePunchAcnt.getText().toString().trim();

			UserUpdateRequest.putIfNotNull("phone", phone, updateUserParams);
		}
		// Sends the inherited birthday string, which setBirthDate fills in day/month/year order,
		// whenever the birthday view exists.
		if (txtViewBirthDate != null)
		{
			UserUpdateRequest.putIfNotNull("birthday", birthday, updateUserParams);
		}
		// Child rows go into the same map after the basic fields, using the indexed keys.
		getChildrenDetailsJSON(updateUserParams);

		// / set UserUpdateRequest Object
		UserUpdateRequest userUpdateReq = new UserUpdateRequest(this, updateUserParams, successUUListener, userErrorListener, String.valueOf(System.currentTimeMillis()), new UserUpdateRequest.NotificationPromptListener()
		{
			@Override
			public void promptNotificationOff()
			{
				// The prompt callback may arrive off the main thread, so the dialog is posted to
				// the UI thread.
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						showNotificationOffDialog();				
					}
				});					
			}
		});

		// / Add request to request queue
		RequestQueueHolder.getRequestQueue().add(userUpdateReq);
		
	}
	
	/**
	 * Sends the profile-field answer as a JSON PUT to the user endpoint, with the client id and
	 * the epoch appended as query parameters.
	 */
	public void update( JSONObject json) {

	    // getEpochTime runs here, when the request is built and before Volley calls getHeaders, so
	    // the headers sign the same epoch the URL carries.
	    RequestQueueHolder.getRequestQueue().add(new JsonObjectRequest(JsonObjectRequest.Method.PUT, getDetailedUrl(ApiConfig.getBaseApiUrl() + getString(R.string.API_User), getEpochTime()),
	    		json, new Response.Listener<JSONObject>() {


	                @Override
	                public void onResponse(JSONObject response) {
	                    System.out.println(response);
	    	            try
	    	            {
	    	                // The whole response body is parsed as a User and saved. Only a
	    	                // JsonSyntaxException is caught, and then the success dialog is
	    	                // skipped.
	    	                Gson gson = new Gson();
	    	                String sUser = response.toString();
	    	                User newUserData = gson.fromJson(sUser, User.class);

	    	                User.saveUpdatedUser(newUserData);

							// The message title is not the error title, so confirming this dialog
							// closes the activity.
							showInfoDialog(getString(R.string.str_Message), getString(R.string.profile_updted));
	    	            } catch (JsonSyntaxException e)
	    	            {
	    	                e.printStackTrace();
	    	            }

	    	            // Runs whether parsing succeeded or failed, so the progress dialog always
	    	            // closes on this path.
	    	            dismissProgressDialog();

	                }
	            },
	            new Response.ErrorListener() {
	                @Override
	                public void onErrorResponse(VolleyError error) {
							dismissProgressDialog();
	                        try
	                        {
	                            // Uses the error body as the message; if reading it throws, a
	                            // generic technical-issue message is shown instead.
	                            ApiError apiError = new ApiError(error);
	                            String bodyText = apiError.getBodyText();

								showInfoDialog(getString(R.string.str_Error), getErrorMsg(bodyText));
	                        } catch (Exception e) {
	                            e.printStackTrace();
								showInfoDialog(getString(R.string.str_Error), getString(R.string.str_TechnicalIssue));
	                        }
	                }
	            }){

                @Override
	        	public Map<String, String> getHeaders() {
                	String xPchDigestHeader = null;
                    // Starts from the app's default headers, then adds content type, auth token
                    // and the two signature headers.
                    Map<String, String> params = AppHelper.addDefaultHeaders(null);

                    params.put("Content-Type", "application/json");

                    try {
                        String token = GalberiaApplication.getAppliation().getAuthToken();
                        params.put("Authorization",token);

            			// HMAC-SHA256 over the signed endpoint URL and the UTF-8 request body.
            			xPchDigestHeader = AppHelper.computeHmacSha256(getDetailedUrl(GalberiaApplication.getAppliation().getEndPoint(R.string.API_User), epochTime), new String(getBody(), "UTF-8"));
            			// MD5 of the HMAC secret id followed by the epoch.
            			String xPchHashHeader = AppHelper.md5(GalberiaApplication.getAppliation().getHMacSecretId() + epochTime);
            			params.put(PARAM_X_PCH_HASH, xPchHashHeader);
                    } catch (Exception e) {
                		if(!GalberiaApplication.getAppliation().isRelease())
                			e.printStackTrace();
                    }

                    // Put outside the try, so the digest key is always present, even if its value
                    // is null.
                    params.put(PARAM_X_PCH_HEADER, xPchDigestHeader);

                    return params;
                }
	        });
    }

	// writes the next index into the "[user_relations_attributes][N]" part of each key
	private int updateNodeValue()
	{
		// Walks the index forward. All buffers start at index 0, and after the first filled row
		// they read [user_relations_attributes][1][...].
		nodeVar =nodeVar  + 1;

		// "[name]" is 6 characters, so in the 36-character key, length-8 = 28 is the digit's
		// position.
		childNameNode.replace(childNameNode.length()-8,childNameNode.length()-7, String.valueOf(nodeVar));
		// "[birthday]" is 10 characters, so in the 40-character key, length-12 = 28.
		dobNode.replace(dobNode.length()-12,dobNode.length()-11, String.valueOf(nodeVar));
		// "[relation]" is also 10 characters, giving the same offset of 28.
		kidNode.replace(kidNode.length()-12,kidNode.length()-11, String.valueOf(nodeVar));
		// "[id]" is 4 characters, so in the 34-character key, length-6 = 28.
		idNode.replace(idNode.length()-6,idNode.length()-5, String.valueOf(nodeVar));
		return nodeVar;

	}
	private void showBirthdayFieldsOnStartup()
	{

		ArrayList<UserRelation> arrRelations = user.getUserRelationList();
		// Nothing is filled when the user has no relations; row 1 then stays empty and editable.
		if(arrRelations != null && arrRelations.size() > 0)
		{
			// A loaded row shows its name, converts the server date to month/day/year, keeps the
			// relation id in the tag for the request, and locks the birthday.
			String name0 = arrRelations.get(0).getName();

			if(name0 != null && name0.length() > 0)
			{
				editTextChildName1.setText(name0);
				editTextChildBday1.setText(changeDateForServer(arrRelations.get(0).getBirthday(), true));
				editTextChildBday1.setTag(arrRelations.get(0).getId());
				editTextChildBday1.setEnabled(false);
				findViewById(R.id.btn_lock_1).setVisibility(View.VISIBLE);
			}

			// Positions 1 to 4 are read once the list is non-empty. A list shorter than five
			// throws IndexOutOfBoundsException, which onCreate catches, so later rows stay
			// unfilled.
			String name1 = arrRelations.get(1).getName();

			if(name1 != null && name1.length() > 0)
			{
				// Each loaded row after the first raises the count, so the next add-more tap
				// reveals the following hidden row.
				birthdayViewItemCount++;
				viewBirthDay2.setVisibility(View.VISIBLE);

				editTextChildName2.setText(name1);
				editTextChildBday2.setText(changeDateForServer(arrRelations.get(1).getBirthday(), true));
				editTextChildBday2.setTag(arrRelations.get(1).getId());
				editTextChildBday2.setEnabled(false);
				findViewById(R.id.btn_lock_2).setVisibility(View.VISIBLE);
			}

			String name2 = arrRelations.get(2).getName();

			if(name2 != null && name2.length() > 0)
			{
				birthdayViewItemCount++;
				viewBirthDay3.setVisibility(View.VISIBLE);

				editTextChildName3.setText(name2);
				editTextChildBday3.setText(changeDateForServer(arrRelations.get(2).getBirthday(), true));
				editTextChildBday3.setTag(arrRelations.get(2).getId());
				editTextChildBday3.setEnabled(false);
				findViewById(R.id.btn_lock_3).setVisibility(View.VISIBLE);
			}

			String name3 = arrRelations.get(3).getName();

			if(name3 != null && name3.length() > 0)
			{
				birthdayViewItemCount++;
				viewBirthDay4.setVisibility(View.VISIBLE);

				editTextChildName4.setText(name3);
				editTextChildBday4.setText(changeDateForServer(arrRelations.get(3).getBirthday(), true));
				editTextChildBday4.setTag(arrRelations.get(3).getId());
				editTextChildBday4.setEnabled(false);
				findViewById(R.id.btn_lock_4).setVisibility(View.VISIBLE);
			}

			String name4 = arrRelations.get(4).getName();

			if(name4 != null && name4.length() > 0)
			{
				birthdayViewItemCount++;
				viewBirthDay5.setVisibility(View.VISIBLE);

				editTextChildName5.setText(name4);
				editTextChildBday5.setText(changeDateForServer(arrRelations.get(4).getBirthday(), true));
				editTextChildBday5.setTag(arrRelations.get(4).getId());
				editTextChildBday5.setEnabled(false);
				findViewById(R.id.btn_lock_5).setVisibility(View.VISIBLE);
				// With row 5 filled there is no row left to add, so the add-more text turns gray.
				addMoreTextView.setTextColor(getResources().getColor(R.color.gray));
			}
		}

	}

	@Override
	protected void setBirthDate(final int selectedYear, final int selectedMonth, final int selectedDay)
	{

			// Stored day/month/year, unlike the child rows, which use month/day/year.
			birthday =  (selectedDay+"/"+(selectedMonth+1)+"/"+selectedYear);
			txtViewBirthDate.setText(selectedDay+"/"+(selectedMonth+1)+"/"+selectedYear);

	}
	private String getEpochTime()
	{
		// Overwrites the shared field each call, so only the most recent URL's epoch is seen by
		// getHeaders.
		epochTime = String.valueOf(System.currentTimeMillis());
		return epochTime;
	}

	@Override
	protected void setViewBirthDate()
	{
		// A stored birthday is shown in dd/MM/yyyy form and then locked, and its clear button is
		// hidden; if reformatting throws, the raw value is shown instead.
		if (txtViewBirthDate != null)
		{
			if (user.getBirthday() != null && !user.getBirthday().equals(""))
			{
				try
				{
					txtViewBirthDate.setText(dateUtility.reformatDate(mContext, user.getBirthday(), "dd/MM/yyyy"));
				} catch (Exception e)
				{
					e.printStackTrace();
					txtViewBirthDate.setText(user.getBirthday());
				}

				txtViewBirthDate.setEnabled(false);
				findViewById(R.id.LoginHome_et_Birthdate_lock).setVisibility(View.VISIBLE);
				txtViewBirthDate.setTextColor(Color.WHITE);

				if (btnBirthDateClearTxt != null)
				{
					btnBirthDateClearTxt.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	protected void performDefaultAction()
	{
		// Binds the layout and the inherited fields that onCreate, validate and editUserProfile
		// read, then fills them from user.
		setContentView(R.layout.activity_edit_profile);

		mContext = this;
		dateUtility = new DateHelper(mContext);

		btnUpdateUser = (Button) findViewById(R.id.btnUpdateUser);

		editTxtFrstNamePunchAcnt = (EditText) findViewById(R.id.editTxt_edit_FirstNamePunchAcnt);
		editTxtLstNamePunchAcnt = (EditText) findViewById(R.id.editTxt_edit_LstNamePunchAcnt);
		editTxtEmailPunchAcnt = (EditText) findViewById(R.id.editTxt_edit_EmailPunchAcnt);
		editTxtPhonePunchAcnt = (EditText) findViewById(R.id.editTxt_edit_PhonePunchAcnt);

		userProfilePictureView = (ImageView) findViewById(R.id.imgUserProfile);


		// Images are cached in memory and on disk, and a blank placeholder is shown while loading
		// or when the URL is empty.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).showImageOnLoading(R.drawable.com_facebook_profile_picture_blank_square)
				.showImageForEmptyUri(R.drawable.com_facebook_profile_picture_blank_square).cacheOnDisk(true).build();

		// text view date
		txtViewBirthDate = (TextView) findViewById(R.id.LoginHome_et_Birthdate);

		// Birthday and anniversary handlers are set up only when the layout contains those views.
		if (txtViewBirthDate != null)
		{
			setBirthDayObjects();
		}

		txtViewAnniversaryDate = (TextView) findViewById(R.id.LoginHome_et_Anniversarydate);
		if (txtViewAnniversaryDate != null)
		{
			setAnniversaryObjects();
		}

		editTxtFrstNamePunchAcnt.setText(AppHelper.capitalizeWords(user.getFirstName()));
		editTxtLstNamePunchAcnt.setText(AppHelper.capitalizeWords(user.getLastName()));
		editTxtEmailPunchAcnt.setText(User.getPresentableEmail(user));

		// For Facebook-linked users, the email is locked when there is no secondary email and the
		// email is not on the Facebook email domain; every other user can edit it.
		if (!TextUtils.isEmpty(GalberiaApplication.getAppliation().getCurrentUser().getFbUserId()))
		{
			if (TextUtils.isEmpty(user.getSecondaryEmail()) && !user.getEmailId().contains(GalberiaApplication.getAppliation().getString(R.string.facebook_email_domain)))
			{
				disableNonEditableFields(editTxtEmailPunchAcnt);
			}
			else
				editTxtEmailPunchAcnt.setEnabled(true);
		}
		else
			editTxtEmailPunchAcnt.setEnabled(true);

		if (editTxtPhonePunchAcnt != null)
		{
			editTxtPhonePunchAcnt.setText(user.getPhoneNumber());
		}

		// Runs after the fields are bound, so a stored birthday can lock txtViewBirthDate.
		setViewBirthDate();

		if (txtViewAnniversaryDate != null)
		{
			// A stored anniversary is formatted with dateFormat5, locked, and its clear button is
			// hidden.
			if (!TextUtils.isEmpty(user.getWeddingAnniversary()))
			{
				txtViewAnniversaryDate.setText(dateUtility.reformatDate(mContext, user.getWeddingAnniversary(), mContext.getResources().getString(R.string.dateFormat5)));
				disableNonEditableFields(txtViewAnniversaryDate);
				if (btnAnniversaryClearTxt != null)
				{
					btnAnniversaryClearTxt.setVisibility(View.GONE);
				}
			}
		}
		// The update button goes through the inherited updateUser.
		btnUpdateUser.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CustomEditProfileActivity.this.updateUser();
			}
		});

		// The profile image block appears only when the edit-image resource flag is on.
		if(getResources().getBoolean(R.bool.enableEditProfileImageEditing))
		{
			findViewById(R.id.rlProfileImg).setVisibility(View.VISIBLE);
			// Facebook users get their Graph picture and no edit icon; others see their stored
			// image and the edit icon.
			if (GalberiaApplication.getAppliation().getCurrentUser().getFbUserId() != null)
			{
				ImageLoader.getInstance().displayImage(getResources().getString(R.string.str_fb_graph_url, GalberiaApplication.getAppliation().getCurrentUser().getFbUserId()), userProfilePictureView, options);
				findViewById(R.id.imgEditProfile).setVisibility(View.GONE);
			}
			else
			{
				findViewById(R.id.imgEditProfile).setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(GalberiaApplication.getAppliation().getCurrentUser().getProfileImageUrl(), userProfilePictureView, options);
			}

			findViewById(R.id.imgEditProfile).setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					CustomEditProfileActivity.this.showDialogTakeMediaFileImg();
				}
			});
		}
		else
		{
			// The image block is hidden when the flag is off, if the layout contains it.
			View rlProfileImg = findViewById(R.id.rlProfileImg);
			if(rlProfileImg != null)
				rlProfileImg.setVisibility(View.GONE);
		}
	}

	@Override
	protected boolean isAnythingModified() {
		// Returns true whatever the fields hold.
		return true;
	}
}
