/*
 * Drives a home screen that shows all of a user's check-ins on one PunchCardView and totals their
 * available points for redeeming. performResumeAction chooses between fetching fresh check-ins,
 * redrawing the held ones or asking the user to log in. Every successful load ends in
 * setPostCheckingData, which updates the app state, the card view and mTotalPointCount. The earn
 * button leads through a camera permission check to the bar code scanner, whose result comes back
 * in onActivityResult. The redeem button opens a reusable rewards dialog once the total reaches
 * the redeem limit, and pull to refresh marks the data dirty and fetches without a progress
 * dialog.
 */
package com.galberia;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.app.GalberiaApplication;
import com.galberia.auth.AlertBanner;
import com.galberia.auth.AppHelper;
import com.galberia.auth.LoginManager;
import com.galberia.constants.AppConstants;
import com.galberia.models.Card;
import com.galberia.models.CheckinDetails;
import com.galberia.models.RedeemableItem;
import com.galberia.permission.PermissionUtils;
import com.galberia.request.ApiError;
import com.galberia.util.PreferenceStore;
import com.galberia.views.PunchCardView;
import com.galberia.views.RedeemRewardsView;

import java.util.ArrayList;
import java.util.List;

/**
 * Controller for Activity-Home Screen.
 */
public abstract class HomeActivity extends BaseCheckinActivity {

	protected static final float SWIPE_MIN_DISTANCE = 100;
	protected static final float SWIPE_MAX_OFF_PATH = 0;
	protected static final float SWIPE_THRESHOLD_VELOCITY = 100;
	protected final int MAX_POINT = 200;
	protected PunchCardView mCardView = null;
	/**
	 * This is the last list received from the server; performResumeAction redraws it when the data
	 * is not dirty.
	 */
	protected ArrayList<CheckinDetails> mCheckinsArray = null;

	/**
	 * This is the sum of getPointsAvailable over the shown check-ins. setPostCheckingData
	 * recomputes it, and confirmRedeem compares it with the redeem limit.
	 */
	protected int mTotalPointCount = 0;
	protected RedeemRewardsView mRedeemPopup = null;

	/**
	 * The dialog is created on the first redeem and reused, together with mRedeemPopup, until
	 * onDestroy dismisses it.
	 */
	protected Dialog mDialog;
	/**
	 * The refresh listener sets this flag so that a finished or failed load stops the spinner.
	 */
	protected Boolean isPullToRefresh = false;

	protected LoginManager mGalberiaLogin;
	protected ArrayList<RedeemableItem> mArrListRedeemableItems;
	protected ArrayList<CheckinDetails> mArrListCheckins = null;
	protected SwipeRefreshLayout mPullRefreshScrollView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_screen, true);
		defaultObjectsInitialization();
	}

	@Override
	protected void reSetView() {
		super.reSetView();
		// The view lookup and listener setup run again after the base class resets the view, so
		// the fields refer to the views found after that reset.
		defaultObjectsInitialization();
	}

	public void defaultObjectsInitialization() {
		// card view
		mCardView = (PunchCardView) findViewById(R.id.cardView);
		mGalberiaLogin = new LoginManager(HomeActivity.this);
		mPullRefreshScrollView = (SwipeRefreshLayout) findViewById(R.id.HomeScreen_SV_pull_refresh);
		mPullRefreshScrollView
				.setColorSchemeResources(R.color.swipe_refresh_spinner_color);

		// A pull marks the check-ins dirty and fetches without a progress dialog, so the spinner
		// is the only indicator.
		mPullRefreshScrollView
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						isPullToRefresh = true;
						mAppState.setCheckinDirty(true);
						performFetchOperation(false);
					}
				});

		mPullRefreshScrollView.getRootView();

	}/*---End of defaultObjectsInitialization() method-------------------------*/

	/**
	 * Shows the card data again, fetching it when it is dirty, or asks the
	 * user to log in when nobody is logged in.
	 */
	@Override
	protected void performResumeAction() {

		((Button) findViewById(R.id.HomeScreen_B_GalberiaRedeem))
				.setEnabled(true);

		// A signed-in user with dirty data gets a fetch with a progress dialog. Otherwise the held
		// list is redrawn without a request.
		if (GalberiaApplication.getAppliation().getCurrentUser() != null) {

			if (GalberiaApplication.getAppliation().isCheckinDirty()) {

				performFetchOperation(true);

			} else
				setPostCheckingData(mCheckinsArray);

		} else {

			// Signed-out users are handed to checkLogin.
			checkLogin();
		}

	}/*---End of performResumeAction() method------------*/

	/**
	 * This method is used to fetch information from server-check latest card
	 * information
	 */
	@Override
	protected void performFetchOperation(boolean isPrepareLogin) {

		// Without a network only the banner is shown and the spinner stopped; the card view keeps
		// its current data.
		if (AppHelper.isNetworkAvailable(HomeActivity.this)) {

			if (isPrepareLogin) {
				showProgressDialog("", getString(R.string.fetching_details),
						false);
			}

			Response.Listener<ArrayList<CheckinDetails>> checkinListener = new Response.Listener<ArrayList<CheckinDetails>>() {
				@Override
				public void onResponse(ArrayList<CheckinDetails> arrCheckinDetails) {
					handleCheckins(arrCheckinDetails);
				}

				public void handleCheckins(
						ArrayList<CheckinDetails> arrCheckinDetails) {
					dismissProgressDialog();
					// A null reply leaves the card view and point total unchanged, and this path
					// does not stop the refresh spinner.
					if (arrCheckinDetails != null) {

						mCheckinsArray = arrCheckinDetails;
						// set new information from server
						setPostCheckingData(mCheckinsArray);
					}
				}

			};
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					dismissProgressDialog();
					if (isPullToRefresh) {
						mPullRefreshScrollView.setRefreshing(false);
					}
					isPullToRefresh = false;

					if (!isAuthorizationFailure(error, true)) {
						showAlertDialog(HomeActivity.this, null,
								new ApiError(error).getBodyText(),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
					}
				}
			};

			// Without a current user no request is made. An empty list goes straight to the
			// success listener, which clears the card view and sets the points to zero.
			if (GalberiaApplication.getAppliation().getCurrentUser() == null) {
				ArrayList<CheckinDetails> arrCheckinDetails = new ArrayList<>();
				mCardView.setCheckinsArray(arrCheckinDetails);
				checkinListener.onResponse(arrCheckinDetails);
			} else {
				// The reply arrives later through checkinListener or errorListener. The error
				// listener stops the spinner and shows the server's message unless
				// isAuthorizationFailure handles the error.
				CheckinDetails.getCheckins(HomeActivity.this,
						checkinListener, errorListener);
			}

		} else {
			AlertBanner.show(HomeActivity.this);
			if (isPullToRefresh) {
				mPullRefreshScrollView.setRefreshing(false);
			}
		}

	}/*---End of performFetchOperation() method----------*/

	/**
	 * Used to set the required information in Card view.
	 */
	protected void setPostCheckingData(ArrayList<CheckinDetails> arrchecKingLastDetails) {

		if (isPullToRefresh) {
			mPullRefreshScrollView.setRefreshing(false);
		}
		isPullToRefresh = false;

		// Collect total pending point
		GalberiaApplication.getAppliation().setCheckinDetails(arrchecKingLastDetails);
		// The list must not be null, because its size is read below.
		mCardView.setCheckinsArray(arrchecKingLastDetails);
		// The total is rebuilt from zero each time; check-ins worth 50, 120 and 30 points give
		// 200.
		mTotalPointCount = 0;
		for (int i = 0; i < arrchecKingLastDetails.size(); i++) {
			mTotalPointCount += arrchecKingLastDetails.get(i).getPointsAvailable();

		}
	}

	/**
	 * This is the layout click handler: the earn button starts the camera permission check and the
	 * redeem button starts the points check.
	 */
	public void clickHandler(View view) {

		int viewId = view.getId();
		if (viewId == R.id.HomeScreen_B_GalberiaEarn) {

			checkCameraPermission();

		} else if (viewId == R.id.HomeScreen_B_GalberiaRedeem) {

			confirmRedeem();
		}
	}

	/**
	 * A signed-out user goes to log in first. Otherwise the scanner opens with request code 7002.
	 */
	protected void doPunch() {
		if (mAppState.getCurrentUser() == null) {
			startLoginActivity();
		} else {
			startScan(Card.ValidationType.BAR_CODE, 7002);
		}
	}

	protected void checkCameraPermission() {
		// we will first check whether the permission is granted for first time,
		// as the initial request
		if (PermissionUtils
				.hasPermissions(this, android.Manifest.permission.CAMERA)) {
			doPunch();
		} else {
			// here we will check the flag to see whether the user has denied
			// the permission previously so that we
			// will open settings for requested permission, else we request for
			// permission again
			boolean isAppPermissionDenied = PreferenceStore
					.getInstance(this)
					.getBoolean(
							AppConstants.cameraStateDeniedPermission,
							false);
			if (!isAppPermissionDenied) {
				requestPermission(124,
						android.Manifest.permission.CAMERA);
			} else {
				showNeverAskCameraPermissionSettingDialog(124);
			}

		}
	}

	protected void confirmRedeem() {

		// The limit is read from a string resource, which must hold a plain integer or parseInt
		// throws NumberFormatException. A total of 200 against a limit of 150 opens the popup; a
		// total of 100 shows the warning toast instead.
		int limit = Integer.parseInt(getString(R.string.REDEEM_LIMIT));
		if (mTotalPointCount >= limit) {

			showRedeemPopup(mTotalPointCount);

		} else {
			String strWarning = getString(R.string.str_redeem_warning);
			Toast.makeText(HomeActivity.this, strWarning, Toast.LENGTH_SHORT)
					.show();

		}

	}

	protected void showRedeemPopup(int totalPoints) {
		mArrListRedeemableItems = GalberiaApplication.getAppliation()
				.getCurrentCard().getRedeemables();

		// Nothing opens when the current card lists no redeemable items.
		if (mArrListRedeemableItems == null || mArrListRedeemableItems.size() == 0)
			return;

		// The dialog and its rewards view are built once, from the redeemables read on that first
		// call. Later calls reuse them and only pass in the current total.
		if (mDialog == null) {

			mDialog = new Dialog(HomeActivity.this,
					R.style.dialog_transparent_bg);
			mRedeemPopup = new RedeemRewardsView(HomeActivity.this, 400,
					mArrListRedeemableItems);
			mRedeemPopup.setRedeemListener(new RedeemRewardsView.RedeemListener() {
				private void hideAndStartRedeem(int index, int id, String name,
						int points) {
					// hide keeps the dialog for reuse, unlike dismiss, so the next redeem can show
					// it again.
					mDialog.hide();
					startRedeemAnimationActivity(index, id, name, points);
				}

				@Override
				public void onRedeem(int index, int id, String name, int points) {

					hideAndStartRedeem(index, id, name, points);
				}
			});
			mDialog.setContentView(mRedeemPopup.getView());

		}

		mRedeemPopup.refresh(mTotalPointCount);

		mDialog.show();

	}

	/**
	 * The body is empty, so this activity does no font setup of its own in this hook.
	 */
	@Override
	protected void setFontFamily() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {

		// This follows the same flow as CardPagerActivity, except that the punch animation starts
		// 500 ms later. The delay is posted on the card view when it exists; otherwise the
		// animation starts at once.
		case 7002:

			if (resultCode == RESULT_OK) {
				/** Get new galbeRiaCards */
				if (data.getBooleanExtra("EXTRA_Intent_From_Location_List",
						false)) {

					super.onActivityResult(7006,
							resultCode, data);

				} else {

					String barcode = data.getStringExtra("SCAN_RESULT");
					mAppState.setValidationType(Card.ValidationType.BAR_CODE);
					mAppState.setBarCode(barcode);

					if (mCardView != null) {
						mCardView.postDelayed(new Runnable() {

							@Override
							public void run() {
								startGalberiaAnimationActivity();

							}
						}, 500);
					} else
						startGalberiaAnimationActivity();

				}

			} else if (resultCode == 9134) {
				startScan(Card.ValidationType.BAR_CODE, 7002);
			}
			break;
		// For request 7001, the invite code screen opens when the feature is enabled and
		// requested; otherwise a successful result opens the scanner.
		case 7001:

			if (getResources().getBoolean(R.bool.doShowInviteCode)
					&& (data != null)
					&& data.getBooleanExtra(
							"EXTRA_Intent_From_Invite_Code", false)
					&& resultCode == RESULT_OK) {

				startActivity(new Intent(
						getString(R.string.INTENT_INVITE_CODE)));

			} else if (resultCode == RESULT_OK) {
				startScan(Card.ValidationType.BAR_CODE, 7002);
			}
			break;

		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	protected void onResume() {

		// When offline on resume, the banner appears and any running refresh spinner is stopped
		// before the base class resumes.
		if (!AppHelper.isNetworkAvailable(HomeActivity.this)) {
			AlertBanner.show(HomeActivity.this);
			if (isPullToRefresh)
				mPullRefreshScrollView.setRefreshing(false);

		}

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		AlertBanner.dismiss(this);
		// The reused dialog is dismissed here so that it does not outlive the activity's window.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
			mDrawerLayout.closeDrawer(Gravity.LEFT);

		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		// Request 124 is the camera request from checkCameraPermission, so a grant continues
		// straight into doPunch.
		switch (requestCode) {
		case 124:
			doPunch();
			break;

		default:
			break;
		}
	}
}
