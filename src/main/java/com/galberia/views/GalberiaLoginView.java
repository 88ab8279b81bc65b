/*
 * Signs a user in from an inflated form and routes the result to the next screen. The sign-in
 * button hides the keyboard and runs performGalberiaLogin, which validates the fields, registers a
 * LoginManager listener and logs in only when the network is up. Success goes to
 * galberiaLoginSuccess, which either opens a details screen for a user the application reports as
 * not existing or calls updateBadgeForUser. That step may fetch notifications and rewards behind a
 * progress dialog and opens the home screen once both have arrived. The progress dialog is either
 * a SpinKit overlay or a native ProgressDialog, chosen once from a boolean resource.
 */
package com.galberia.views;

import com.galberia.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galberia.app.GalberiaApplication;
import com.galberia.auth.AlertBanner;
import com.galberia.auth.AppHelper;
import com.galberia.auth.IntPrefs;
import com.galberia.auth.LoginManager;
import com.galberia.auth.SpinKitHelper;
import com.galberia.constants.AppConstants;
import com.galberia.models.User;
import com.galberia.models.UserNotification;
import com.galberia.models.UserReward;
import com.galberia.request.NotificationAndRewardFetcher;
import com.galberia.util.DialogHelper;
import com.galberia.util.Validators;

import java.util.ArrayList;

public class GalberiaLoginView extends LinearLayout {

	/**
	 * Several methods cast this context to Activity, so the view must be inflated in an Activity
	 * or those casts throw ClassCastException.
	 */
	protected Context mContext = null;

	//UI Variables
	protected EditText editTextGalberiaAccountSignInEmail, editTextGalberiaAccountSignInPassword;
	protected View mLoginButton;

	protected Validators mValidator = null;
	protected DialogHelper mDialog;
	protected LoginManager mGalberiaLogin;

	protected ProgressDialog mProgressDialog = null;
	/**
	 * Read once in the constructor from R.bool.showSpinkitDialog; every progress-dialog method
	 * branches on it.
	 */
	boolean showSpinkitDialog = false;

	public GalberiaLoginView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		showSpinkitDialog = mContext.getResources().getBoolean(R.bool.showSpinkitDialog);

		LayoutInflater inflater = LayoutInflater.from(mContext);
		inflater.inflate(R.layout.view_galberia_login, this);

		mLoginButton = findViewById(R.id.LoginHome_btn_SignIn);
		mLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideKeypad();
				performGalberiaLogin();
			}
		});

		View forgotPasswordButton = findViewById(R.id.LoginHome_btn_ForgotPassword);
		forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				forgotPassword();
			}
		});

		mValidator = new Validators();

		mDialog = new DialogHelper(mContext);
		mGalberiaLogin = new LoginManager(mContext);

		editTextGalberiaAccountSignInEmail = (EditText) findViewById(R.id.LoginHome_et_EmailGalberiaSignIn);
		editTextGalberiaAccountSignInPassword = (EditText) findViewById(R.id.LoginHome_et_PasswordGalberiaSignIn);
	}

	//Galberia Account Actions

	public void performGalberiaLogin() {
		// Both fields must be non-empty before any format check runs, so an empty form gets the
		// generic enter-all-fields error rather than an email error.
		if (mValidator.isAnyFieldEmpty(editTextGalberiaAccountSignInEmail, editTextGalberiaAccountSignInPassword)) {
			mDialog.showErrorDialog(getResources().getString(R.string.info_text_enterallfld));
			return;
		}

		// The email is lowercased before validation and login, so uppercase letters typed in it
		// never reach the validator or the server; the password is left exactly as typed.
		String email = editTextGalberiaAccountSignInEmail.getText().toString().toLowerCase();

		if (!Validators.isValidEmail(email)) {
			mDialog.showErrorDialog(mContext.getString(R.string.str_login_valid_email));
			return;
		}

		final String password = editTextGalberiaAccountSignInPassword.getText().toString();

		//Success and error callback actions
		LoginManager.LoginListener loginListener = new LoginManager.LoginListener() {
			@Override
			public void onLoginSuccess(User user) {
				galberiaLoginSuccess();
			}

			@Override
			public void onLoginFailure(String errorMessage) {
				mDialog.showErrorDialog(errorMessage);
			}
		};

		// The listener is set on each attempt, replacing any earlier one, before login is called
		// so it is in place when the result arrives.
		mGalberiaLogin.setLoginListener(loginListener);

		// Without a network the offline banner is shown instead and no request is made.
		if (AppHelper.isNetworkAvailable(mContext))
			mGalberiaLogin.login(email, password);
		else
			AlertBanner.show((Activity) mContext);
	}

	protected void forgotPassword() {
		if (mValidator.isAnyFieldEmpty(editTextGalberiaAccountSignInEmail)) {
			mDialog.showErrorDialog(getResources().getString(R.string.warning_email_empty));
			return;
		}

		// Unlike sign-in, the email here is validated and submitted without lowercasing.
		String email = editTextGalberiaAccountSignInEmail.getText().toString();

		if (!Validators.isValidEmail(email)) {
			mDialog.showErrorDialog(mContext.getString(R.string.str_login_valid_email));
			return;
		}

		if (!AppHelper.isNetworkAvailable(mContext)) {
			AlertBanner.show((Activity) mContext);
			return;
		}

		// Result text is shown in a message dialog and errors in an error dialog; an empty
		// response shows nothing.
		LoginManager.ResultCallback callback = new LoginManager.ResultCallback() {
			@Override
			public void onResult(String result) {
				mDialog.showMessageDialog(result, getResources().getString(R.string.result_password_send_title));
			}

			@Override
			public void onError(String result) {
				mDialog.showErrorDialog(result);
			}

			@Override
			public void onEmpty() {
			}
		};

		mGalberiaLogin.submitRequest(email, callback);
	}

	protected void galberiaLoginSuccess() {
		// A user the application reports as not existing gets a login-source marker stored in
		// preferences and is sent to the details-editing screen, and this activity closes with
		// RESULT_OK; others continue to the badge update, which closes the activity through
		// launchRewardScreen.
		if (GalberiaApplication.getAppliation().isUserNotExist(GalberiaApplication.getAppliation().getCurrentUser()))
		{
			GalberiaApplication.getAppliation().getDeviceResourceHandler().putString(AppConstants.checkForCurrentUserPref, mContext.getResources().getString(R.string.str_galberia_user_login));
			((Activity) mContext).startActivity(new Intent(mContext.getString(R.string.INTENT_EDIT_FACEBOOK_DETAILS)));

			((Activity) mContext).setResult(Activity.RESULT_OK);
			((Activity) mContext).finish();
		}
		else {
			updateBadgeForUser(mContext);
		}
	}

	/**
	 * In SpinKit mode the helper decides; otherwise the result is true only for a non-null native
	 * dialog that is showing. Any exception is swallowed and yields false, with the stack trace
	 * printed only on non-release builds.
	 */
	protected boolean isShowingProgressDialog() {
		try {
			if (showSpinkitDialog)
				return SpinKitHelper.isShowing();

			if (mProgressDialog != null && mProgressDialog.isShowing())
				return true;
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease()) {
				e.printStackTrace();
			}

		}
		return false;
	}

	protected void showProgressDialog(String title, String message, boolean cancelable) {
		if (showSpinkitDialog)
			showSpinkitProgressDialog(title, message, cancelable);
		else
			showNativeProgressDialog(title, message, cancelable);
	}

	/**
	 * Dismisses whichever kind is active; in native mode a null or hidden dialog is left alone,
	 * and exceptions are swallowed as in isShowingProgressDialog.
	 */
	protected void dismissProgressDialog() {
		try {
			if (showSpinkitDialog)
				SpinKitHelper.dismissSpinKit();
			else if (mProgressDialog != null && mProgressDialog.isShowing())
				mProgressDialog.dismiss();
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease()) {
				e.printStackTrace();
			}

		}
	}

	protected void showSpinkitProgressDialog(String title, String message, boolean cancelable) {
		// An open dialog is closed first so a second show does not stack overlays. Only cancelable
		// and a fixed translucent flag are passed to the helper; title and message are not.
		dismissProgressDialog();

		boolean translucent = true;
		SpinKitHelper.showSpinKit(mContext, cancelable, translucent);
	}

	protected void showNativeProgressDialog(String title, String message, boolean cancelable) {
		// The previous dialog is dismissed before the field is overwritten, so it cannot be left
		// showing without a reference.
		dismissProgressDialog();

		try {
			// The dialog is indeterminate. If show throws, mProgressDialog keeps its old, already
			// dismissed value.
			mProgressDialog = ProgressDialog.show(mContext, title, message, true, cancelable);
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease()) {
				e.printStackTrace();
			}

		}
	}

	protected void updateBadgeForUser(final Context context) {
		// With the badge resource off, the home screen opens at once without fetching anything.
		if (getResources().getBoolean(R.bool.allowBadgeforOtherTab)) {
			// [0]: rewards loaded, [1]: notifications loaded
			final boolean[] isDataLoaded = {false, false};

			// The two callbacks can arrive in either order; each sets its own flag, and only the
			// one that finds the other flag already set dismisses the dialog and launches home.
			// The flags live in an array because anonymous classes may only capture final locals
			// but can still change array elements.
			NotificationAndRewardFetcher.DataLoadListener listener = new NotificationAndRewardFetcher.DataLoadListener() {
				@Override
				public void onNotificationsLoaded(ArrayList<UserNotification> userNotifications) {
					// Unread means a null read-at value; for example three notifications with one
					// read store a counter of 2.
					int count = 0;
					for (UserNotification userNotification : userNotifications) {
						if (userNotification.getReadAt() == null) {
							count++;
						}
					}

					IntPrefs.setCounterU(context, count);

					isDataLoaded[1] = true;

					if (isDataLoaded[0]) {
						dismissProgressDialog();
						launchRewardScreen();
					}
				}

				@Override
				public void onRewardsLoaded(ArrayList<UserReward> rewards) {
					isDataLoaded[0] = true;
					if (isDataLoaded[1]) {
						dismissProgressDialog();
						launchRewardScreen();
					}
				}
			};

			NotificationAndRewardFetcher notificationAndRewardFetcher = new NotificationAndRewardFetcher(context, listener);
			// The non-cancelable dialog is shown before loading starts, so the dismiss in the
			// second callback comes after the show.
			showProgressDialog(null, context.getString(R.string.str_logging_in), false);
			notificationAndRewardFetcher.loadData();
		} else {
			launchRewardScreen();
		}
	}

	protected void launchRewardScreen() {
		// Starts the activity for the action string held in R.string.INTENT_HOME, then finishes
		// this one with RESULT_OK.
		Intent i = new Intent(mContext.getString(R.string.INTENT_HOME));
		mContext.startActivity(i);

		((Activity) mContext).setResult(Activity.RESULT_OK);
		((Activity) mContext).finish();
	}

	protected void hideKeypad() {
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The email field's window token only identifies the window, so the keyboard hides
		// whichever field has focus.
		imm.hideSoftInputFromWindow(editTextGalberiaAccountSignInEmail.getWindowToken(), 0);
	}

}
