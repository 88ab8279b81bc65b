/*
 * Sends check-in and reward redemption calls to the server through the shared Volley request
 * queue, showing a progress indicator while the call runs. The reply is routed to the caller's
 * listener or to one of several alert dialogs. Each public entry point stores its arguments and
 * listener in fields, which the anonymous Volley callbacks read later, so a second call on the
 * same controller replaces the first one's listener. A check-in rejected with status 412 opens a
 * receipt-amount prompt, and that prompt resends the check-in with the amount filled in. Dialogs,
 * finish() and the spinner cast or require the stored context to be an Activity.
 */
package com.galberia.auth;

import com.galberia.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.app.AnalyticsHelper;
import com.galberia.app.GalberiaApplication;
import com.galberia.app.RequestQueueHolder;
import com.galberia.models.CheckinDetails;
import com.galberia.models.RedeemInfo;
import com.galberia.models.User;
import com.galberia.request.ApiError;
import com.galberia.request.CheckinRequest;
import com.galberia.request.RedeemRequest;

import java.util.HashMap;
import java.util.Map;

public class RedeemCheckinController {

	protected Context context;

	/**
	 * Read from a resource in the constructor; it chooses between the SpinKit spinner and a
	 * ProgressDialog in showProgress and hideProgress, so both methods must agree on it.
	 */
	protected boolean showSpinkitDialog;

	private final String latitudeKey = "latitude";
	private final String longitudeKey = "longitude";
	private final String gpsAccuracyKey = "gps_accuracy";
	private final String redeemedPointsKey = "redeemed_points";
	private final String redeemableIdKey = "redeemable_id";
	private final String rewardIdKey = "reward_id";
	private final String businessIdKey = "business_id";
	private final String locationIdKey = "location_id";
	private final String additionalPropertiesKey = "additional_properties";

	/**
	 * These hold the last redeem() arguments. Values of zero or below are left out of the request
	 * body rather than sent.
	 */
	protected double redeemedPoints = 0;
	protected int redeemableId = 0, rewardId = 0;

	/**
	 * Only assigned on the ProgressDialog path; it stays null when the spinner is in use.
	 */
	protected ProgressDialog progressDialog;

	protected RedeemInfo redeemInfo = null;
	protected ActionCallback actionCallback = null;

	/**
	 * Filled on the first check-in and reused by later check-ins from this controller, including
	 * the resend from the receipt prompt. Redemption reads a fresh location instead.
	 */
	protected Location location = null;

	public interface ActionCallback {
	}

	public interface RedeemListener {
		void hasRedeemSucceeded(RedeemInfo redeemInfo);

		void hasRedeemFailed(int status, String failureMessage);
	}

	public interface CheckinListener {
		void hasCheckinSucceded(CheckinDetails checkindetails);

		void hasCheckinFailed(int status);
	}

	/**
	 * Skips only null values, so an empty string is still stored. String.valueOf on a number never
	 * yields null, which means the guard only matters for the bar code and the receipt amount.
	 */
	private static void putIfNotNull(String key, String value, Map<String, String> map) {
		if (value != null) {
			map.put(key, value);
		}
	}

	private CheckinDetails checkinDetails = null;
	protected CheckinListener checkinListener;
	protected RedeemListener redeemListener;
	/**
	 * When true, a redemption whose creation status is true also updates the stored badge count.
	 */
	protected boolean updateBadge;

	/**
	 * The context is kept for strings, dialogs and requests; several paths cast it to Activity.
	 */
	public RedeemCheckinController(Context context) {
		this.context = context;
		showSpinkitDialog = context.getResources().getBoolean(R.bool.showSpinkitDialog);
	}

	/**
	 * The first attempt passes no receipt amount, so "receipt_amount" is left out. A null manual
	 * is sent as the text "null" because String.valueOf(Object) renders null that way.
	 */
	public void checkin(Boolean manual, CheckinListener checkinListener) {
		this.checkinListener = checkinListener;
		sendCheckinRequest(null, manual);
	}

	/**
	 * Arguments go into fields because sendRedeemRequest takes none and reads them from there.
	 */
	public void redeem(double redeemedPoints, int redeemableId, int rewardId, boolean updateBadge,
			RedeemListener redeemListener) {
		this.redeemedPoints = redeemedPoints;
		this.redeemableId = redeemableId;
		this.rewardId = rewardId;
		this.updateBadge = updateBadge;
		this.redeemListener = redeemListener;
		sendRedeemRequest();
	}

	protected void sendRedeemRequest() {
		Map<String, String> jsonDataMap = new HashMap<String, String>();
		// Unlike check-in, redemption asks the application for a fresh location on every call.
		Location currentLocation = GalberiaApplication.getAppliation().getLocation();
		if (currentLocation != null) {
			// Accuracy is scaled by 1.09 and truncated: 20.0 m gives 21.8, which is sent as "21".
			int minAccuracy = (int) (1.09f * currentLocation.getAccuracy());
			putIfNotNull(latitudeKey, String.valueOf(currentLocation.getLatitude()), jsonDataMap);
			putIfNotNull(longitudeKey, String.valueOf(currentLocation.getLongitude()), jsonDataMap);
			putIfNotNull(gpsAccuracyKey, String.valueOf(minAccuracy), jsonDataMap);
		}

		// For example, redeem(0, 15, 0, ...) sends only redeemable_id=15 besides any location
		// fields.
		if (redeemedPoints > 0)
			putIfNotNull(redeemedPointsKey, String.valueOf(redeemedPoints), jsonDataMap);
		if (redeemableId > 0)
			putIfNotNull(redeemableIdKey, String.valueOf(redeemableId), jsonDataMap);
		if (rewardId > 0)
			putIfNotNull(rewardIdKey, String.valueOf(rewardId), jsonDataMap);

		Response.Listener<RedeemInfo> redeemListener = new Response.Listener<RedeemInfo>() {

			@Override
			public void onResponse(RedeemInfo redeemInfo) {
				onRedeemSuccess(redeemInfo);
			}

			public void onRedeemSuccess(RedeemInfo redeemInfo) {
				hideProgress();

				RedeemCheckinController.this.redeemInfo = redeemInfo;

				// The badge update runs before the listener is told, so the listener already sees
				// the new count.
				if (updateBadge && RedeemCheckinController.this.redeemInfo.getCreationStatus()) {
					User.updateBadgeCountForRewardRedemption(context);
				}

				if (RedeemCheckinController.this.redeemListener != null) {
					RedeemCheckinController.this.redeemListener.hasRedeemSucceeded(RedeemCheckinController.this.redeemInfo);
				}

				// The success event is logged after the listener has run.
				Bundle params_rdmptn = new Bundle();
				params_rdmptn.putString(context.getString(R.string.ga_event_Redemption), context.getString(R.string.ga_action_RedumptionSucess));
				AnalyticsHelper.logEvent(context.getString(R.string.ga_Screen_CardRedeemAnimation), params_rdmptn);
			}
		};

		Response.ErrorListener redeemErrorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				hideProgress();

				// Without a listener, an error object or a network response, the user gets the
				// generic server-down alert instead.
				if (RedeemCheckinController.this.redeemListener != null && error != null && error.networkResponse != null) {
					try {
						// A non-empty body is passed through AppHelper.firstJsonArrayElement. An
						// empty body falls back to the redeem-specific message, and any exception
						// falls back to generic_error.
						String errorString = new ApiError(error).getBodyText();

						if (!TextUtils.isEmpty(errorString)) {
							RedeemCheckinController.this.redeemListener.hasRedeemFailed(error.networkResponse.statusCode, AppHelper.firstJsonArrayElement(errorString));
						} else {
							RedeemCheckinController.this.redeemListener.hasRedeemFailed(error.networkResponse.statusCode, context.getString(R.string.str_redeem_generic_error));
						}
					} catch (Exception e) {
						if (!GalberiaApplication.getAppliation().isRelease()) {
							e.printStackTrace();
						}
						RedeemCheckinController.this.redeemListener.hasRedeemFailed(error.networkResponse.statusCode, context.getString(R.string.generic_error));
					}
				} else {
					showAlertDialog(context.getString(R.string.str_Error), context.getString(R.string.generic_server_down));
				}

				// The failure event is logged on every error path, including the server-down
				// alert.
				Bundle params_rdmptn = new Bundle();
				params_rdmptn.putString(context.getString(R.string.ga_event_Redemption), context.getString(R.string.ga_action_RedemptionFailure));
				AnalyticsHelper.logEvent(context.getString(R.string.ga_Screen_CardRedeemAnimation), params_rdmptn);
			}
		};

		// Without a network, no progress is shown, no request is queued and the listener is not
		// called; only the alert appears.
		if (AppHelper.isNetworkAvailable(context)) {
			showProgress(context.getString(R.string.redeeming));
			// The request also carries the current time in milliseconds as a string.
			RedeemRequest redeemRequest = new RedeemRequest(context, jsonDataMap, redeemListener, redeemErrorListener, String.valueOf(System.currentTimeMillis()));
			RequestQueueHolder.getRequestQueue().add(redeemRequest);
		} else {
			showAlertDialog(context.getString(R.string.str_Error), context.getString(R.string.no_network_access));
		}
	}

	protected void sendCheckinRequest(String receiptAmount, Boolean manual) {

		if (location == null) {
			location = GalberiaApplication.getAppliation().getLocation();
		}

		Map<String, String> jsonDataMap = new HashMap<String, String>();
		if (location != null) {
			int minAccuracy = (int) (1.09f * location.getAccuracy());
			putIfNotNull(latitudeKey, String.valueOf(location.getLatitude()), jsonDataMap);
			putIfNotNull(longitudeKey, String.valueOf(location.getLongitude()), jsonDataMap);
			putIfNotNull(gpsAccuracyKey, String.valueOf(minAccuracy), jsonDataMap);
		}
		// The business and card ids are always sent as "0" and qr_decoded as an empty string. The
		// bar code comes from the application and is omitted when null.
		putIfNotNull(businessIdKey, "0", jsonDataMap);
		putIfNotNull("card_id", "0", jsonDataMap);
		putIfNotNull("qr_decoded", "", jsonDataMap);
		putIfNotNull("bar_code", GalberiaApplication.getAppliation().getBarCode(), jsonDataMap);
		// The value is null on the first attempt, so the key is omitted; the resend from
		// showReceiptAmountDialog supplies it.
		putIfNotNull("receipt_amount", receiptAmount, jsonDataMap);
		putIfNotNull("manual", String.valueOf(manual), jsonDataMap);

		Response.Listener<CheckinDetails> checkinListener = new Response.Listener<CheckinDetails>() {

			@Override
			public void onResponse(CheckinDetails checkinDetails) {
				onCheckinSuccess(checkinDetails);
			}

			public void onCheckinSuccess(CheckinDetails checkinDetails) {
				hideProgress();

				RedeemCheckinController.this.checkinDetails = checkinDetails;

				// If creation status is false, the progress is hidden but neither the listener nor
				// analytics is called.
				if (RedeemCheckinController.this.checkinDetails.getCreationStatus()) {
					if (RedeemCheckinController.this.checkinListener != null) {
						RedeemCheckinController.this.checkinListener.hasCheckinSucceded(RedeemCheckinController.this.checkinDetails);
					}
					Bundle params_checkin = new Bundle();
					params_checkin.putString(context.getString(R.string.ga_event_Checkin), context.getString(R.string.ga_action_CheckinSuccess));
					AnalyticsHelper.logEvent(context.getString(R.string.ga_Screen_CardGalberiaAnimation), params_checkin);
				}
			}
		};

		Response.ErrorListener checkinErrorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				hideProgress();
				// Unlike redemption, the failure event is logged before the status is examined.
				Bundle params_checkin = new Bundle();
				params_checkin.putString(context.getString(R.string.ga_event_Checkin), context.getString(R.string.ga_action_CheckinFailure));
				AnalyticsHelper.logEvent(context.getString(R.string.ga_Screen_CardGalberiaAnimation), params_checkin);

				if (error != null) {
					try {
						// If reading the body or the status code throws, for example when the
						// error has no network response, the catch below shows the server-down
						// alert.
						String errorString = new ApiError(error).getBodyText();
						if (error.networkResponse.statusCode == 406) {
							// The dialog is not cancelable and its key listener consumes every
							// key, including Back, so only its two buttons close it.
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							builder.setTitle(context.getString(R.string.str_Error));
							builder.setMessage(errorString);
							builder.setCancelable(false);
							builder.setPositiveButton(context.getString(R.string.str_Ok), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialogInterface, int which) {
									dialogInterface.dismiss();
									// OK reports 406 to the listener stored by checkin().
									RedeemCheckinController.this.checkinListener.hasCheckinFailed(406);
								}
							});
							builder.setNegativeButton(context.getString(R.string.str_need_help), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Need help finishes the activity first and then starts the
									// feedback email from the same context.
									dialog.dismiss();
									((Activity) context).finish();
									AppHelper.sendFeedbackEmail(context);
								}
							});
							builder.setOnKeyListener(new Dialog.OnKeyListener() {

								@Override
								public boolean onKey(DialogInterface arg0, int key, KeyEvent event) {
									return true;
								}
							});
							builder.create().show();
						}
						/*-------Error code 412 asks the user for the receipt amount-----------*/
						else if (error.networkResponse.statusCode == 412) {

							// A 412 status asks for the receipt amount instead of reporting a
							// failure.
							showReceiptAmountDialog();
						}

						/*-------Error code 422 shows the retry dialog-----------*/
						else if (error.networkResponse.statusCode == 422) {
							// The server message is used when present, otherwise the
							// multiple-check-in string; both pass through firstJsonArrayElement
							// before reaching the retry dialog.
							if (errorString == null) {
								String errorMsg = context.getString(R.string.galberia_message_MultilpeCheckin);
								showRetryDialog(context.getString(R.string.str_Error), AppHelper.firstJsonArrayElement(errorMsg));
							} else {
								showRetryDialog(context.getString(R.string.str_Error), AppHelper.firstJsonArrayElement(errorString));
							}
						} else {
							// For any other status, an empty body finishes the activity with no
							// message, while a body is shown in the standard alert.
							if (errorString == null) {
								finishActivity();
							} else {
								showAlertDialog(context.getString(R.string.str_Error), AppHelper.firstJsonArrayElement(errorString));
							}
						}
					} catch (Exception e) {
						if (!GalberiaApplication.getAppliation().isRelease()) {
							e.printStackTrace();
						}
						showAlertDialog(context.getString(R.string.str_Error), context.getString(R.string.generic_server_down));
					}
				} else {
					showAlertDialog(context.getString(R.string.str_Error), context.getString(R.string.generic_server_down));
				}
			}
		};

		if (AppHelper.isNetworkAvailable(context)) {
			showProgress(context.getString(R.string.str_Updating));
			CheckinRequest checkinRequest = new CheckinRequest(context, jsonDataMap, checkinListener, checkinErrorListener, String.valueOf(System.currentTimeMillis()));
			RequestQueueHolder.getRequestQueue().add(checkinRequest);
		} else {
			showAlertDialog(context.getString(R.string.str_Error), context.getString(R.string.no_network_access));
		}
	}

	/**
	 * Requires the stored context to be an Activity.
	 */
	protected void finishActivity() {
		((Activity) context).finish();
	}

	/*---This function creates dialog that notifies user that
	they have been already checked in and gives instructions
	if something isn't working---------------------------*/
	private void showRetryDialog(String title, String description) {
		/* Adds OK and help buttons to the dialog and implements their working */
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		// Unlike showAlertDialog, this neither checks whether the activity is finishing nor
		// catches exceptions. OK goes home; Need help finishes the activity and opens the feedback
		// email.
		alertDialog.setTitle(title);
		alertDialog.setMessage(description);
		alertDialog.setCancelable(false);

		alertDialog.setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				goHome();
			}
		});

		alertDialog.setNegativeButton(context.getString(R.string.str_need_help), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				((Activity) context).finish();
				AppHelper.sendFeedbackEmail(context);
			}
		});

		alertDialog.create().show();
	}

	/* ---This function creates a dialog that requires user to fill
	the receipt amount and then checks in again------- */
	public void showReceiptAmountDialog() {
		// Neither a touch outside nor Back closes this dialog, so the user must pick one of its
		// two buttons.
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.dialog_enter_receipt_amt);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);

		Button btnCheckin = (Button) dialog.findViewById(R.id.btnCheckin);
		// The text of editText_barcode becomes the receipt amount.
		final EditText editText_barcode = (EditText) dialog.findViewById(R.id.editTextBarcode);

		btnCheckin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty input shows an error and keeps the dialog open. Otherwise the trimmed text
				// resends the check-in with manual set to true, reusing the cached location and
				// the listener from checkin().
				if (TextUtils.isEmpty(editText_barcode.getText().toString())) {
					AppHelper.showAlertDialog(context, context.getString(R.string.str_Error), context.getString(R.string.str_error_empty_edittext_amt));
				} else {
					dialog.dismiss();
					sendCheckinRequest(editText_barcode.getText().toString().trim(), true);
				}
			}
		});

		dialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel finishes the activity without notifying the check-in listener.
				dialog.dismiss();
				((Activity) context).finish();
			}
		});

		dialog.show();
	}

	protected void showAlertDialog(String title, String description) {
		try {
			// Nothing is shown for a finishing activity. Any exception, such as a failed cast, is
			// swallowed and printed only outside release builds.
			if (!((Activity) context).isFinishing()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(title);
				builder.setMessage(description);
				builder.setCancelable(false);

				builder.setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						dialogInterface.dismiss();
						goHome();
					}
				});

				builder.setNegativeButton(context.getString(R.string.str_need_help), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						((Activity) context).finish();
						AppHelper.sendFeedbackEmail(context);
					}
				});

				builder.create().show();
			}
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease()) {
				e.printStackTrace();
			}
		}
	}

	protected void goHome() {
		// The home action string comes from a resource; CLEAR_TOP brings an existing home activity
		// forward and closes activities above it.
		Intent homeIntent = new Intent(context.getString(R.string.INTENT_HOME));
		homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(homeIntent);
	}

	protected void showProgress(String message) {
		// The spinner path shows neither the title nor the message.
		if (showSpinkitDialog) {
			showSpinner("", message, false);
		} else {
			showProgressDialog("", message, false);
		}
	}

	/**
	 * Every callback calls this first, so the indicator closes before any dialog or listener runs.
	 */
	protected void hideProgress() {
		try {
			if (showSpinkitDialog) {
				SpinKitHelper.dismissSpinKit();
			} else {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease()) {
				e.printStackTrace();
			}
		}
	}

	protected void showSpinner(String title, String message, boolean cancelable) {
		// The context is typed as Context, so the Context overload of showSpinKit is chosen, and
		// it shows nothing unless the context is an Activity.
		hideProgress();
		SpinKitHelper.showSpinKit(context, cancelable, true);
	}

	protected void showProgressDialog(String title, String message, boolean cancelable) {
		hideProgress();
		try {
			// The progress dialog is indeterminate; cancelable is always false from showProgress.
			progressDialog = ProgressDialog.show(context, title, message, true, cancelable);
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease()) {
				e.printStackTrace();
			}
		}
	}
}
