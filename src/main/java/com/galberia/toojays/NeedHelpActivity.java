/*
 * Builds the two feedback emails this help screen offers: one for app technical support and one
 * for restaurant feedback. Each button leads to a static method that assembles a plain-text body
 * and hands it to a mail app through a chooser. The body holds the signed-in user's email, device
 * and OS details, app name, version and build, the device id, and the API environment when it is
 * not production. The two methods build the same body and differ in recipient and subject.
 * Technical support is sent to the current card's support address when it is valid, or to a
 * default address otherwise.
 */
package com.galberia.toojays;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.galberia.api.ApiConfig;
import com.galberia.app.GalberiaApplication;
import com.galberia.models.Card;
import com.galberia.util.DeviceIdProvider;
import com.galberia.util.DeviceResourceStore;
import com.galberia.util.Validators;

public class NeedHelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_need_help);

	}

	/**
	 * Dispatches on the clicked view's id; a view with any other id does nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_tech_support_button:
			startEmailActivity(NeedHelpActivity.this);
			break;
		case R.id.restaurant_feedback_button:
			startRestaurantSupportEmailActivity(NeedHelpActivity.this);

			break;

		}

	}

	/**
	 * Can be called from any Context because it only reads resources and application state, so
	 * other screens can open the same restaurant-feedback email. It always sends to the fixed
	 * feedbackEmail resource.
	 */
	public static void startRestaurantSupportEmailActivity(Context context) {
		String content = "" + context.getString(R.string.user_feedback_mail_content) + "\n";
		// With no signed-in user, a "not logged in" line replaces the user's email, so the body is
		// built either way.
		if (GalberiaApplication.getAppliation().getCurrentUser() != null) {
			content += context.getString(R.string.user_feedback_mail_content_user)
			+ GalberiaApplication.getAppliation().getCurrentUser().getEmailId();
		} else {
			content += context.getString(R.string.user_feedback_mail_content_user_not_login);
		}

		// The model line is MANUFACTURER and MODEL joined by a hyphen. For example, a manufacturer
		// "acme" and model "X1" give "acme-X1".
		content += context.getString(R.string.user_feedback_mail_content_device_model) + android.os.Build.MANUFACTURER
				+ "-" + android.os.Build.MODEL;
		content += context.getString(R.string.user_feedback_mail_content_system_version)
				+ android.os.Build.VERSION.RELEASE;
		// If looking up the package info fails, the rest of this block is skipped. The app-name
		// line is already added, so the body may lack the version, build and device-id lines, but
		// the email is still sent.
		try {
			content += context.getString(R.string.user_feedback_mail_content_app_name)
					+ context.getString(R.string.galberia_app_name);
			content += context.getString(R.string.user_feedback_mail_content_app_version)
					+ context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			content += context.getString(R.string.user_feedback_mail_content_app_build)
					+ context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			content += context.getString(R.string.user_feedback_mail_content_app_device_id)
					+ DeviceIdProvider.getDeviceId(GalberiaApplication.getAppliation());

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The environment line is added only when the base API URL differs from the production URL
		// resource, so production builds never show it.
		if (!ApiConfig.getBaseApiUrl().equals(context.getString(R.string.BASE_PRODUCTION_API))) {
			
			String str = "";
			// The environment is picked in order: a non-empty admin URL, then a saved cached
			// server when its flag is true, then the development API resource.
			if (!TextUtils.isEmpty(DeviceResourceStore.getInstance().getString("GALBERIA_ADMIN_URL"))) {
				str = DeviceResourceStore.getInstance().getString("GALBERIA_ADMIN_URL");
			}else if (DeviceResourceStore.getInstance().getBoolean("SP_CACHE_IS_SERVER_SAVED"))
				str = DeviceResourceStore.getInstance().getString("SP_CACHE_SERVER");
			else
				str = context.getResources().getString(R.string.BASE_DEVELOPMENT_API);
			content += "\nEnvironment : " + str;

		}
		 Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		 emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
				 new String[]{context.getString(R.string.feedbackEmail)});
		 // A CC is added only when the CC resource is not empty.
		 if (context.getString(R.string.user_feedback_cc_email_id).length() > 0)
			 emailIntent.putExtra(android.content.Intent.EXTRA_CC,
					 new String[]{context.getString(R.string.user_feedback_cc_email_id)});
		 // Setting this MIME type on ACTION_SEND narrows the matching apps to ones that handle
		 // email messages.
		 emailIntent.setType("message/rfc822");
		 emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, content);
		 emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.my_visit_toojays) + "- Android");

		// This limits the intent to the one mail package named here, so the chooser offers only
		// that app.
		emailIntent.setPackage("com.google.android.gm");
		context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.str_mail_us_via)));

	}


	
	/**
	 * Builds the same body as startRestaurantSupportEmailActivity. The recipient comes from
	 * getSupportEmailAddress, and the subject uses the experience string instead of the visit
	 * string.
	 */
	public static void startEmailActivity(Context context) {
		String content = "" + context.getString(R.string.user_feedback_mail_content) + "\n";
		if (GalberiaApplication.getAppliation().getCurrentUser() != null) {
			content += context.getString(R.string.user_feedback_mail_content_user)
			+ GalberiaApplication.getAppliation().getCurrentUser().getEmailId();
		} else {
			content += context.getString(R.string.user_feedback_mail_content_user_not_login);
		}

		content += context.getString(R.string.user_feedback_mail_content_device_model) + android.os.Build.MANUFACTURER
				+ "-" + android.os.Build.MODEL;
		content += context.getString(R.string.user_feedback_mail_content_system_version)
				+ android.os.Build.VERSION.RELEASE;
		try {
			content += context.getString(R.string.user_feedback_mail_content_app_name)
					+ context.getString(R.string.galberia_app_name);
			content += context.getString(R.string.user_feedback_mail_content_app_version)
					+ context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			content += context.getString(R.string.user_feedback_mail_content_app_build)
					+ context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			content += context.getString(R.string.user_feedback_mail_content_app_device_id)
					+ DeviceIdProvider.getDeviceId(GalberiaApplication.getAppliation());

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (!ApiConfig.getBaseApiUrl().equals(context.getString(R.string.BASE_PRODUCTION_API))) {

			String str = "";
			if (!TextUtils.isEmpty(DeviceResourceStore.getInstance().getString("GALBERIA_ADMIN_URL"))) {
				str = DeviceResourceStore.getInstance().getString("GALBERIA_ADMIN_URL");
			}else if (DeviceResourceStore.getInstance().getBoolean("SP_CACHE_IS_SERVER_SAVED"))
				str = DeviceResourceStore.getInstance().getString("SP_CACHE_SERVER");
			else
				str = context.getResources().getString(R.string.BASE_DEVELOPMENT_API);
			content += "\nEnvironment : " + str;

		}
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[]{getSupportEmailAddress(context)});
		if (context.getString(R.string.user_feedback_cc_email_id).length() > 0)
			emailIntent.putExtra(android.content.Intent.EXTRA_CC,
					new String[]{context.getString(R.string.user_feedback_cc_email_id)});
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, content);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, 
				context.getString(R.string.my_experience_toojays)+"- Android");

		emailIntent.setPackage("com.google.android.gm");
		context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.str_mail_us_via)));
		
	}
	
	 /**
	  * Uses the current card's support email only when a card exists and its address is non-null
	  * and passes Validators.isValidEmail. For example, a card address "support" that fails
	  * validation falls back to the user_feedback_mail_id resource.
	  */
	 private static String getSupportEmailAddress(Context context) {
	        // Get data from the selected card
	        Card selectedCard = GalberiaApplication.getAppliation().getCurrentCard();
	        String emailAddress = null;
	        if (selectedCard != null && selectedCard.getSupportEmailAddress() != null && Validators.isValidEmail(selectedCard.getSupportEmailAddress())) {
	            emailAddress = selectedCard.getSupportEmailAddress();
	        }
	        emailAddress = emailAddress != null ? emailAddress : context.getString(R.string.user_feedback_mail_id);
	        return emailAddress;
	    }
}
