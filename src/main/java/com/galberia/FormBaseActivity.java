/*
 * Base for form screens. onCreate sets up a dialog helper, the current user and a validator. Error
 * strings that hold a JSON array are cut down to their first message, and info dialogs close the
 * form on OK unless the title mentions an error.
 */
package com.galberia;

import android.os.Bundle;

import com.galberia.app.GalberiaApplication;
import com.galberia.models.User;
import com.galberia.util.DialogHelper;
import com.galberia.util.Validators;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class FormBaseActivity extends BaseActivity {
	protected DialogHelper mDialog;
	/**
	 * Captured once in onCreate, so a login change later in the screen's life is not seen here.
	 */
	protected User user = null;
	protected Validators mValidator = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDialog = new DialogHelper(this);
		user = GalberiaApplication.getAppliation().getCurrentUser();
		mValidator = new Validators();
	}

	@Override
	protected String getErrorMsg(String error) {
		try {
			// Returns the first array element as text, for example "Invalid email" from the array
			// "Invalid email","Too short". An empty array comes back as its raw text, and a string
			// that is not a JSON array is returned unchanged after the parse error is caught.
			JSONArray errorArrays = new JSONArray(error);
			if (errorArrays.length() > 0) {
				error = errorArrays.get(0).toString();
			}
		} catch (JSONException e) {
			if (!GalberiaApplication.getAppliation().isRelease()) {
				e.printStackTrace();
			}
		}
		return error;
	}

	@Override
	protected void showInfoDialog(String title, String message) {
		final String errTitle = title;
		mDialog.showConfirmDialog(title, message, false, new DialogHelper.ConfirmListener() {

			@Override
			public void onOkListner(String promo) {
				
				// Case-insensitive check: a title such as "Error" keeps the form open for another
				// try, while any other title such as "Success" finishes the screen.
				if (!errTitle.toLowerCase().contains("error")) {
					finish();
				}
			}

			@Override
			public void onCancelListner() {
			}
		});
	}
	
	protected void showDenialCameraPermissionDialog() {
		showPermissionDialogFragment(getString(R.string.permission_camera),
				getString(R.string.rationale_camera_request), "android.permission.CAMERA", getString(R.string.str_allow_permission), getString(R.string.str_deny_permission),
				124, getPermissionDialogIcon(124), false, true);
	}
	
	protected void showNeverAskCameraPermissionSettingDialog() {
		// Differs from the denial dialog only in its message, its positive button label and the
		// first of the two trailing flags; both use the same 124 value and its icon.
		showPermissionDialogFragment(getString(R.string.permission_camera),
				getString(R.string.rationale_camera_ask_again), "android.permission.CAMERA", getString(R.string.str_settings),
				getString(R.string.str_deny_permission), 124, getPermissionDialogIcon(124), true, true);
	}

	@Override
	protected boolean finishOnAuthFail() {
		return true;
	}
}
