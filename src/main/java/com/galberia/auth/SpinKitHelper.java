/*
 * Shows and dismisses a transparent, untitled spinner dialog held in a single static field shared
 * by every caller, so dismissSpinKit closes whichever dialog was stored last. The two showSpinKit
 * overloads build the same dialog: the Activity overload first dismisses one that is still
 * showing, while the Context overload acts only for Activity contexts.
 */
package com.galberia.auth;

import com.galberia.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

import com.github.ybq.android.spinkit.SpinKitView;
import com.galberia.app.GalberiaApplication;

public class SpinKitHelper {
	/**
	 * The static reference outlives the activity that created it and is kept after dismissal, at
	 * which point isShowing returns false.
	 */
	private static Dialog spinKitDialog;

	public static void showSpinKit(Activity activity, boolean isCancelable, boolean lockBackgroundTouch) {
		try {
			if (isShowing()) {
				try {
					// Errors while dismissing the old dialog are ignored so a new one can still be
					// built.
					spinKitDialog.dismiss();
				} catch (Exception ignored) {
				}
			}
			spinKitDialog = new Dialog(activity);
			// Android requires requestFeature before setContentView, so this order must be kept.
			spinKitDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			spinKitDialog.setContentView(R.layout.dialog_spinkit);
			spinKitDialog.show();
			spinKitDialog.setCancelable(isCancelable);
			// A transparent background leaves only the spinner layout visible.
			spinKitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// The view is tinted only when it exists and is a SpinKitView.
			if (null != spinKitDialog.findViewById(R.id.spinKitView) && spinKitDialog.findViewById(R.id.spinKitView) instanceof SpinKitView) {
				((SpinKitView) spinKitDialog.findViewById(R.id.spinKitView)).setColor(AppHelper.getColorCompat(activity, R.color.spinkit_color));
			}
			// When lockBackgroundTouch is true, the only effect is clearing FLAG_DIM_BEHIND, so
			// the screen behind is not darkened.
			if (lockBackgroundTouch) {
				spinKitDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			}
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease()) {
				e.printStackTrace();
			}
		}
	}

	public static void showSpinKit(Context context, boolean isCancelable, boolean lockBackgroundTouch) {
		try {
			// For non-Activity contexts nothing is shown. This overload replaces the stored
			// reference without dismissing a dialog that may already be held.
			if (context instanceof Activity) {
				spinKitDialog = new Dialog(context);
				spinKitDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				spinKitDialog.setContentView(R.layout.dialog_spinkit);
				spinKitDialog.show();
				spinKitDialog.setCancelable(isCancelable);
				spinKitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				if (spinKitDialog.findViewById(R.id.spinKitView) instanceof SpinKitView) {
					((SpinKitView) spinKitDialog.findViewById(R.id.spinKitView)).setColor(AppHelper.getColorCompat(context, R.color.spinkit_color));
				}
				if (lockBackgroundTouch) {
					spinKitDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				}
			}
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease()) {
				e.printStackTrace();
			}
		}
	}

	public static boolean isShowing() {
		return spinKitDialog != null && spinKitDialog.isShowing();
	}

	public static void dismissSpinKit() {
		// The reference is not cleared, so a later call still finds the old dialog.
		if (spinKitDialog != null) {
			spinKitDialog.dismiss();
		}
	}
}
