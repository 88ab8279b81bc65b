/*
 * Shows alert dialogs on the context given at construction: confirmations that report OK or Cancel
 * through ConfirmListener, plus one-button error and message dialogs. All of them are
 * non-cancelable, so the user must press a button. Any exception while building or showing a
 * dialog is swallowed and printed only in non-release builds.
 */
package com.galberia.util;

import com.galberia.R;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TimePicker;

import com.galberia.app.GalberiaApplication;

public class DialogHelper {

	/**
	 * Pads single digits with a leading zero: 7 gives "07", and 12 stays "12".
	 */
	private static String padTwoDigits(int digit) {
		return (digit >= 10 ? String.valueOf(digit) : "0" + String.valueOf(digit));
	}

	public interface ConfirmListener {
		/**
		 * OK buttons in this class always pass an empty string.
		 */
		void onOkListner(String selectedDate);

		void onCancelListner();
	}

	public interface TextListener {
		void onTextSelected(String value);
	}

	public interface SelectionListener {
		void onOptionSelected(int position);
	}

	/**
	 * Dialogs are built and shown on this context; if it cannot host a window, show throws and the
	 * exception is swallowed.
	 */
	private Context context;

	private TextListener serviceListener;
	private SelectionListener optionListener;

	public DialogHelper(Context context) {
		this.context = context;
	}

	public void showConfirmDialog(String title, String message, Boolean showNoButton, final ConfirmListener listener) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(title);
			builder.setMessage(message);
			// Non-cancelable, so back or an outside tap cannot close the dialog without reaching a
			// listener.
			builder.setCancelable(false);
			builder.setPositiveButton(context.getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The listener may be null; the dialog then just closes.
							if (listener != null) {
								listener.onOkListner("");
							}
						}
					});
			// Without the negative button, OK is the only way out. A null showNoButton throws when
			// unboxed, and because that exception is caught, the dialog is never shown.
			if (showNoButton) {
				builder.setNegativeButton(context.getString(R.string.str_Cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								if (listener != null) {
									listener.onCancelListner();
								}
							}
						});
			}
			builder.create().show();
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease()) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same as showConfirmDialog, but the button labels come from the caller.
	 */
	public void showCustomConfirmDialog(String title, String message, Boolean showNoButton, String postive, String negative, final ConfirmListener listener) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setCancelable(false);
			builder.setPositiveButton(postive,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (listener != null) {
								listener.onOkListner("");
							}
						}
					});
			if (showNoButton) {
				builder.setNegativeButton(negative,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								if (listener != null) {
									listener.onCancelListner();
								}
							}
						});
			}
			builder.create().show();
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease()) {
				e.printStackTrace();
			}
		}
	}

	public void showErrorDialog(String message) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(context.getString(R.string.str_Error));
			builder.setMessage(message);
			builder.setCancelable(false);
			// A null listener still closes the dialog on OK.
			builder.setPositiveButton(context.getString(R.string.ok), null);
			builder.create().show();
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease()) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Unlike showErrorDialog, the title comes from the caller, and the argument order puts the
	 * message first.
	 */
	public void showMessageDialog(String message, String title) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setCancelable(false);
			builder.setPositiveButton(context.getString(R.string.ok), null);
			builder.create().show();
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease()) {
				e.printStackTrace();
			}
		}
	}

	private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

			String cAP = "AM";
			if (hourOfDay > 12) {
				hourOfDay = hourOfDay - 12;
				cAP = "PM";
			}
			String selectedTime = padTwoDigits(hourOfDay) + ":" + padTwoDigits(minute) + " " + cAP;
			serviceListener.onTextSelected(selectedTime);
		}
	};

	private DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			try {
				optionListener.onOptionSelected(which);
				dialog.dismiss();
			} catch (Exception ex) {
				if (!GalberiaApplication.getAppliation().isRelease()) {
					ex.printStackTrace();
				}
			}
		}
	};
}
