/*
 * Shows a user's check-ins as a horizontally scrolling row of punch cards and drives the one
 * action button beneath them. performFetchOperation picks where check-ins come from: nowhere when
 * there is no auth token, a cached JSON file when offline, or the server when no list is held or
 * the data is marked dirty. Every path that produces data ends in finishLoading, which returns to
 * the first card and calls renderCards to split the list into cards. updateScrollPosition then
 * scrolls to currentPage and stores a ButtonAction tag on the button, which onclick_Handler reads
 * on a tap. Swipes on the scroll view move currentPage one card at a time.
 */
package com.galberia;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.app.GalberiaApplication;
import com.galberia.auth.AlertBanner;
import com.galberia.auth.AppHelper;
import com.galberia.auth.LoginManager;
import com.galberia.api.ApiConfig;
import com.galberia.constants.AppConstants;
import com.galberia.gesture.SwipeGestureDetector;
import com.galberia.models.Card;
import com.galberia.models.CheckinDetails;
import com.galberia.permission.PermissionUtils;
import com.galberia.request.ApiError;
import com.galberia.util.DeviceResourceStore;
import com.galberia.util.DialogHelper;
import com.galberia.util.JsonParser;
import com.galberia.util.LoadingTask;
import com.galberia.util.PreferenceStore;
import com.galberia.views.PunchCardLayout;

import java.util.ArrayList;

/**
 * Card pager activity
 */
public abstract class CardPagerActivity extends BaseCheckinActivity implements
		PermissionUtils.PermissionCallbacks {

	/**
	 * Types of Actions applicable to Button
	 */
	protected enum ButtonAction {
		/**
		 * GALBERIA leads to a punch or a login and REDEEM asks to redeem; updateScrollPosition
		 * stores one of these as the redeem button's tag and onclick_Handler switches on it.
		 */
		GALBERIA, REDEEM,
	};

	/** Member variable Declarations START -- */
	protected static int punchesPerCard = 2;
	/**
	 * These sizes are in dp, and renderCards converts them to pixels through the device resource
	 * handler. The static fields hold one value shared by every instance of every subclass, and
	 * initViews overwrites punchesPerCard from the current card.
	 */
	protected static int itemPaddingDp = 3;
	protected static int cardMarginDp = 10;
	protected int itemPaddingPx;
	/**
	 * Each card is this much narrower than the screen, and updateScrollPosition subtracts the same
	 * amount per page so that later cards line up.
	 */
	protected static int itemWidthOffsetDp = 60;
	protected int itemWidthOffsetPx;
	/**
	 * This is an extra leftward shift, in dp, applied when scrolling to any page other than the
	 * first.
	 */
	protected static int scrollEndOffsetDp = 22;
	protected LinearLayout cardContainer;
	protected Button redeemButton;
	protected LoginManager galberiaLogin;
	protected PopupWindow popupWindow;
	protected SwipeRefreshLayout pullRefreshLayout;
	protected TextView swipeHintText;

	/**
	 * This count must never exceed the size of checkinList, because renderCards reads that many
	 * entries. Every assignment sets it from the list's size or to zero.
	 */
	protected int checkinCount = 0;
	/**
	 * This is the index of the card on screen; swipes keep it between 0, the partly punched card,
	 * and pageCount - 1.
	 */
	protected int currentPage = 0;
	protected int screenWidth = 0;
	/**
	 * renderCards sets this to the number of full cards plus one.
	 */
	protected int pageCount = 0;
	protected GestureDetector gestureDetector;
	protected SwipeGestureDetector swipeHandler;
	protected HorizontalScrollView cardScrollView;

	protected LoadingTask loadingHelper = null;

	protected ArrayList<CheckinDetails> checkinList = null;

	/**
	 * This is true only while a pull-to-refresh load runs; it tells finishLoading and the offline
	 * branch to stop the spinner.
	 */
	protected Boolean pullToRefresh = false;
	/** Member variable Declarations END -- */

	/**
	 * Overridden onCreate method from superclass
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requesting to turn the title OFF
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		// Setting the layout as home Screen layout
		setContentView(R.layout.activity_home_screen, true);
		// initViews runs after setContentView because it looks up views in that layout.
		initViews();
	}

	/**
	 * Initialize all the components
	 */
	protected void initViews() {

		galberiaLogin = new LoginManager(this);
		// The current card's punch requirement goes into the static field, which renderCards and
		// onSwipeLeft divide by.
		punchesPerCard = mCurrentCard.getRequiredPunches();
		// The swipe detector reports the gestures it recognises to pageListener.
		swipeHandler = new SwipeGestureDetector(this, pageListener);
		gestureDetector = new GestureDetector(this, swipeHandler);
		// The screen width in pixels is both the page stride for scrolling and the base for each
		// card's width.
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		redeemButton = ((Button) findViewById(R.id.HomeScreen_B_GalberiaRedeem));
		cardScrollView = (HorizontalScrollView) findViewById(R.id.HomeScreen_HSV_LargeImage);
		swipeHintText = (TextView) findViewById(R.id.HomeScreen_TV_SwipeToRedeem);
		// This call uses cardScrollView, so it must come after that view is looked up.
		setupTouchListener(); // setting touch listener
		cardContainer = ((LinearLayout) findViewById(R.id.HomeScreen_LL_CardParent));

		pullRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.HomeScreen_SV_pull_refresh);
		pullRefreshLayout
				.setColorSchemeResources(R.color.swipe_refresh_spinner_color);

		// A pull marks the check-ins dirty so that performFetchOperation takes the server branch.
		// It passes false so that no progress dialog covers the refresh spinner.
		pullRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				pullToRefresh = true;
				mAppState.setCheckinDirty(true);
				performFetchOperation(false);

			}
		});

	}/*---End of initViews() method-----------------------*/

	/**
	 * The method takes one of four branches. Without an auth token the list is emptied. When
	 * offline, the cached check-ins file is parsed if it exists. When online, the server is
	 * queried if no list is held or the app state marks the check-ins dirty; otherwise the held
	 * list is simply drawn again. isPrepareLogin only decides whether the server branch shows a
	 * progress dialog.
	 */
	@Override
	protected void performFetchOperation(boolean isPrepareLogin) {

		Response.Listener<ArrayList<CheckinDetails>> checkinListener = new Response.Listener<ArrayList<CheckinDetails>>() {
			@Override
			public void onResponse(ArrayList<CheckinDetails> arrCheckinDetails) {
				handleCheckins(arrCheckinDetails);
			}

			public void handleCheckins(
					ArrayList<CheckinDetails> arrCheckinDetails) {
				// The dialog is dismissed first. A null reply keeps the previous list and count,
				// but the cards are still redrawn.
				dismissProgressDialog();
				if (arrCheckinDetails != null) {

					checkinList = arrCheckinDetails;
					checkinCount = checkinList.size();
				}
				finishLoading();

			}

		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgressDialog();
				// On failure the count drops to zero, so finishLoading draws a single empty card
				// while checkinList keeps its old entries.
				checkinCount = 0;
				finishLoading();
				// The alert with the server's message is skipped when isAuthorizationFailure
				// treats the error as an authorization failure.
				if (!isAuthorizationFailure(error, true)) {
					showAlertDialog(CardPagerActivity.this, null,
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

		if (mAppState.getAuthToken() == null) {
			clearCheckins();
			checkinCount = 0;
			// The list is emptied rather than set to null. A later online call with clean data
			// therefore takes the final branch instead of fetching.
			if (checkinList != null) {
				checkinList.clear();
			}
			finishLoading();

		} else if (!AppHelper.isNetworkAvailable(CardPagerActivity.this)) {

			AlertBanner.show(CardPagerActivity.this);

			// When offline, the banner is shown and the last saved check-ins file is read back, so
			// those cards can still be drawn.
			String jsonStrUserCheckin = DeviceResourceStore.getInstance()
					.getString(ApiConfig.fileUserCheckins);

			if (jsonStrUserCheckin != null) {

				checkinList = JsonParser.parseCheckins(jsonStrUserCheckin);
				checkinCount = checkinList != null ? checkinList.size() : 0;
				finishLoading();
			} else if (pullToRefresh) {
				// Without a cached file nothing is rendered, and only the refresh spinner is
				// stopped.
				pullRefreshLayout.setRefreshing(false);
				pullToRefresh = false;
			}

		} else if (AppHelper.isNetworkAvailable(CardPagerActivity.this)
				&& checkinList == null || mAppState.isCheckinDirty()) {

			// The branch condition groups as (network && checkinList == null) || dirty, because &&
			// binds tighter than ||. The network is already known to be present here, so a fetch
			// happens when no list has been loaded or the check-ins are dirty.
			if (isPrepareLogin) {
				showProgressDialog(null,
						getString(R.string.str_FetchingData), false);
			}

			// The reply arrives later through checkinListener or errorListener, and both end in
			// finishLoading.
			CheckinDetails.getCheckins(CardPagerActivity.this, checkinListener,
					errorListener);
		} else {
			// This branch runs when online with a clean list already held: the offline banner is
			// removed and the current list is drawn again.
			AlertBanner.dismiss(CardPagerActivity.this);
			finishLoading();
		}

	}

	/**
	 * finishLoading is the common end of every loading path. It stops the spinner if a pull
	 * started the load, returns to the first card and redraws. It then clears the pull flag and
	 * publishes checkinList, which may be null, to the app state.
	 */
	private void finishLoading() {
		if (pullToRefresh) {
			pullRefreshLayout.setRefreshing(false);

		}

		currentPage = 0;
		renderCards();
		pullToRefresh = false;
		mAppState.setCheckinDetails(checkinList);
	}

	/**
	 * Show the cards.
	 */
	protected void renderCards() {
		// Old cards are removed first because every call rebuilds the whole row.
		cardContainer.removeAllViews();
		int currentCheckins = checkinCount;

		// The leading card takes the remainder and each further card takes a full set of punches;
		// the divisions need punchesPerCard above zero. For example, 7 check-ins at 3 per card
		// give freeCheckins 2, extraCheckins 1 and pageCount 3: the first card gets entry 0, the
		// next gets entries 1 to 3, and the last gets entries 4 to 6.
		int freeCheckins = (currentCheckins / punchesPerCard);
		int extraCheckins = currentCheckins % punchesPerCard;
		// Number of card
		pageCount = freeCheckins + 1;

		// Convert Padding dp to px using funtion

		itemPaddingPx = mAppState.getDeviceResourceHandler().scaleToDensity(
				itemPaddingDp);

		itemWidthOffsetPx = mAppState.getDeviceResourceHandler().scaleToDensity(
				itemWidthOffsetDp);

		// Layout width and height
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				screenWidth - itemWidthOffsetPx, LinearLayout.LayoutParams.MATCH_PARENT);
		// A single card is centred (gravity 1 is Gravity.CENTER_HORIZONTAL) and needs no swipe
		// hint. With more cards, each one gets a right margin and the hint states how many full
		// cards can be redeemed.
		if (pageCount == 1) {
			layoutParams.gravity = 1;
			swipeHintText.setVisibility(View.GONE);
		} else {
			// setting margin
			layoutParams.setMargins(0, 0, mAppState.getDeviceResourceHandler()
					.scaleToDensity(cardMarginDp), 0);

			swipeHintText.setText(getString(R.string.msg_FreeRedeemItems,
					freeCheckins + "", getItemLabel(freeCheckins)));
		}

		// The leading card holds the remainder, which may be zero and then gives an empty card.
		// With zero check-ins, that empty card is the only one.
		ArrayList<CheckinDetails> checkinSubList = new ArrayList<>();

		for (int i = 0; i < extraCheckins; i++)
			checkinSubList.add(checkinList.get(i));

		// Create the first card
		View view = new PunchCardLayout(this).createCard(checkinSubList);
		// The same LayoutParams object is shared by every card, so all cards get the same width
		// and margin.
		view.setLayoutParams(layoutParams);
		cardContainer.addView(view);

		// Create the free card after first card has same number of check-ins
		for (int i = 0; i < freeCheckins; i++) {

			checkinSubList = new ArrayList<>();
			// Full card i takes entries from extraCheckins + i*punchesPerCard up to, but not
			// including, extraCheckins + (i+1)*punchesPerCard. The cards therefore cover the list
			// with no gaps or overlap.
			for (int j = extraCheckins + (i * punchesPerCard); j < extraCheckins
					+ ((i + 1) * punchesPerCard); j++)
				checkinSubList.add(checkinList.get(j));

			view = new PunchCardLayout(this).createCard(checkinSubList);
			view.setLayoutParams(layoutParams);
			cardContainer.addView(view);
		}

		// This scrolls to currentPage, which finishLoading has reset to 0, and sets the button to
		// match.
		updateScrollPosition();
		redeemButton.setClickable(true);
	}/*---End of renderCards() method----------------------*/

	/**
	 * Method to get the label for Free redeem items
	 * 
	 * @param freeCheckins number of free cards
	 */
	protected Object getItemLabel(int freeCheckins) {
		// More than one card gets the plural label; zero and one both use the singular.
		if (freeCheckins > 1) {
			return getString(R.string.str_items);
		}
		return getString(R.string.str_item);
	} /*--- End of getItemLabel() method---*/

	/**
	 * Scroll listener for handling touch event over the cards.
	 */
	SwipeGestureDetector.SwipeListener pageListener = new SwipeGestureDetector.SwipeListener() {

		// A tap snaps to the nearest page, because adding half a screen before dividing rounds to
		// the nearest whole page. With a 1080 px screen, a scrollX of 700 gives (700 + 540) / 1080
		// = page 1.
		@Override
		public void onTap() {

			int scrollHorizontalMargin = screenWidth / 2;
			currentPage = (cardScrollView.getScrollX() + scrollHorizontalMargin)
					/ screenWidth;

			updateScrollPosition();
		} /*---End of onTap() method----------------------*/

		@Override
		public void onSwipeRight() {
			// A swipe right moves back one card and stops at the first.
			if (currentPage > 0) {
				currentPage -= 1;
				updateScrollPosition();
			}
		} /*---End of onSwipeRight() method----------------------*/

		@Override
		public void onSwipeLeft() {
			// checkinCount / punchesPerCard equals pageCount - 1, the index of the last card, so a
			// swipe left stops there.
			int maxPage = checkinCount / punchesPerCard;
			if (currentPage < maxPage) {
				currentPage += 1;
				updateScrollPosition();
			}
		}/*---End of onSwipeLeft() method----------------------*/
	};

	/**
	 * Every touch on the scroll view goes to swipeHandler. Its return value tells the view whether
	 * the event was consumed, so the handler decides whether the view's own scrolling also runs.
	 */
	protected void setupTouchListener() {
		cardScrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return swipeHandler.handleTouch(event);
			}
		});
	} /*---En of setupTouchListener() method----------------------*/

	/**
	 * It is used to update the scroll position & to restrict the scrolling to
	 * certain distance.
	 */
	protected void updateScrollPosition() {
		// Update scroll position
		if (currentPage == 0 || currentPage == pageCount) {
			// The first page scrolls to exactly 0, and page pageCount uses a plain multiple of the
			// screen width.
			cardScrollView.smoothScrollTo(currentPage * screenWidth, 0);
		} else {
			// Cards are narrower than the screen by itemWidthOffsetPx, so that width is taken off
			// the full-screen stride for each page, plus a fixed end offset. With a 1080 px
			// screen, a 180 px offset and a 66 px end offset, page 1 scrolls to 1080 - (180 + 66)
			// = 834.
			final int horizontalScrollOffset = ((currentPage * itemWidthOffsetPx) + mAppState
					.getDeviceResourceHandler().scaleToDensity(
							scrollEndOffsetDp));
			cardScrollView.smoothScrollTo(currentPage * screenWidth
					- horizontalScrollOffset, 0);
		}

		// Update button tag, text and swipe hint visibility,if required
		if (currentPage == 0) {

			// On the first card the button punches, or asks the user to log in when nobody is
			// signed in. The swipe hint shows only for a signed-in user with more than one card.
			if (GalberiaApplication.getAppliation().getCurrentUser() == null) {

				redeemButton
						.setText(getString(R.string.str_tap_to_login));
			} else {

				redeemButton.setText(getString(R.string.str_tap_to_punch));
				if (pageCount > 1)
					swipeHintText.setVisibility(View.VISIBLE);
			}
			redeemButton.setTag(ButtonAction.GALBERIA);

		} else if (pageCount > 1) {
			// Every later card is a full card, so the button switches to redeeming and the hint is
			// hidden.
			swipeHintText.setVisibility(View.GONE);
			redeemButton.setText(getString(R.string.str_tap_to_redeem));
			redeemButton.setTag(ButtonAction.REDEEM);
		}
		redeemButton.invalidate();

	} /*--- End of updateScrollPosition() method----------*/

	/**
	 * This is the layout click handler for the redeem button. It acts on the ButtonAction tag that
	 * updateScrollPosition last set, which exists once renderCards has run with currentPage at 0.
	 */
	public void onclick_Handler(View view) {
		int id = view.getId();

		if (id == R.id.HomeScreen_B_GalberiaRedeem) {
			switch ((ButtonAction) view.getTag()) {
			case GALBERIA:

				// With camera permission the punch flow starts at once. Without it, permission is
				// requested with code 124, unless the stored flag says the user already denied it;
				// in that case the tap does nothing here.
				if (PermissionUtils.hasPermissions(this,
						android.Manifest.permission.CAMERA)) {
					startPunchOrLogin();
				} else {
					boolean isAppPermissionDenied = PreferenceStore
							.getInstance(this).getBoolean(
									AppConstants.cameraStateDeniedPermission,
									false);
					if (!isAppPermissionDenied) {
						requestPermission(
								124,
								android.Manifest.permission.CAMERA);
					}

				}

				break;

			case REDEEM:

				showRedeemConfirmation();
				break;
			default:
				break;
			}

		}
	}/*--- End of onclick_Handler() method----------*/

	/**
	 * A signed-out user is sent to log in. A signed-in user goes to the bar code scanner, whose
	 * result returns to onActivityResult with request code 7002.
	 */
	protected void startPunchOrLogin() {

		if (mAppState.getCurrentUser() == null) {

			startLoginActivity();

		} else {

			startScan(Card.ValidationType.BAR_CODE, 7002);
		}

	}/*--- End of startPunchOrLogin() method----------*/

	/**
	 * The dialog helper is created once and reused. Only OK starts the redeem animation, and
	 * cancel just closes the dialog.
	 */
	protected void showRedeemConfirmation() {

		if (customDialog == null) {
			customDialog = new DialogHelper(this);
		}
		customDialog
				.showConfirmDialog(
						getString(R.string.str_PleaseConfirm),
						getString(R.string.reddem_confirmation_msg),
						Boolean.valueOf(true),
						new DialogHelper.ConfirmListener() {

							@Override
							public void onOkListner(String selectedValue) {
								startRedeemAnimationActivity();
							}

							@Override
							public void onCancelListner() {

							}
						});

	}

	public void onclick_cancel(View v) {

		popupWindow.dismiss();
	}/*--- End of onclick_cancel() method----------*/

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request 7002 carries the scan result. A result flagged as coming from the location list
		// is handed to the base class as request 7006. Otherwise the text under SCAN_RESULT is
		// stored with the bar code validation type before the punch animation starts. Result code
		// 9134 reopens the scanner.
		switch (requestCode) {

		case 7002:

			if (resultCode == RESULT_OK) {

				/** Get new galbeRiaCards */
				if (intent.getBooleanExtra(
						"EXTRA_Intent_From_Location_List", false)) {
					super.onActivityResult(7006,
							resultCode, intent);
				} else {
					String barcode = intent
							.getStringExtra("SCAN_RESULT");
					mAppState.setValidationType(Card.ValidationType.BAR_CODE);
					mAppState.setBarCode(barcode);
					startGalberiaAnimationActivity();
				}

			} else if (resultCode == 9134) {
				startScan(Card.ValidationType.BAR_CODE, 7002);

			}
			break;
		// For request 7001, the invite code screen opens when the feature is on and the result
		// asks for it; any other successful result opens the scanner.
		case 7001:

			if (getResources().getBoolean(R.bool.doShowInviteCode)
					&& (intent != null)
					&& intent.getBooleanExtra(
							"EXTRA_Intent_From_Invite_Code", false)
					&& resultCode == RESULT_OK) {

				startActivity(new Intent(getString(R.string.INTENT_INVITE_CODE)));

			} else if (resultCode == RESULT_OK) {
				startScan(Card.ValidationType.BAR_CODE, 7002);
			}
			break;

		// All other request codes are left to the base class.
		default:
			super.onActivityResult(requestCode, resultCode, intent);
			break;
		}
	}

	@Override
	protected void onResume() {

		// The offline banner is shown before the base class resumes.
		if (!AppHelper.isNetworkAvailable(CardPagerActivity.this))
			AlertBanner.show(CardPagerActivity.this);
		super.onResume();
	}/*---- End of onResume() method ----*/

	@Override
	protected void onDestroy() {
		// The banner is dismissed before the activity is torn down.
		AlertBanner.dismiss(this);

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back closes an open navigation drawer first and leaves the screen only when the drawer
		// is shut.
		if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
			mDrawerLayout.closeDrawer(Gravity.LEFT);

		} else {
			super.onBackPressed();
		}
	}/*---- End of onBackPressed() method ----*/
}
