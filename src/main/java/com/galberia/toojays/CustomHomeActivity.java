/*
 * Runs the signed-in rewards home screen on top of HomeActivity and switches it to a guest layout
 * when no user is signed in. onCreate binds every view before anything else runs, and each
 * onResume sets the disclaimer, runs performResumeAction and rebuilds the drawer. Balance fetches
 * go over the network; a successful fetch is cached on the application object, and the screen then
 * shows the balance, a points-progress card and the redeem button state. Static flags
 * (isFavLocationCalled, isPromoCodeApplied, totalRedeemables) keep their values across instances
 * of the screen. The class also builds the drawer and bottom bar, routes deep links by name, and
 * takes barcode scan results before handing other results to the superclass.
 */
package com.galberia.toojays;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.galberia.HomeActivity;
import com.galberia.app.AnalyticsHelper;
import com.galberia.app.GalberiaApplication;
import com.galberia.auth.AlertBanner;
import com.galberia.auth.AppHelper;
import com.galberia.auth.IntPrefs;
import com.galberia.auth.LoginManager;
import com.galberia.constants.AppConstants;
import com.galberia.models.BalanceDetails;
import com.galberia.models.BottomBarTab;
import com.galberia.models.Card;
import com.galberia.models.DrawerRecord;
import com.galberia.models.User;
import com.galberia.request.ApiError;
import com.galberia.request.BalanceRequest;
import com.galberia.toojays.utilities.Utils;
import com.galberia.toojays.views.CardView;
import com.galberia.ui.bottombar.BottomBarHelper;
import com.galberia.util.PreferenceStore;
import com.galberia.util.SerializationHelper;

import java.util.ArrayList;

public class CustomHomeActivity extends HomeActivity implements
		OnClickListener {

	/**
	 * Minimum banked rewards needed to enable the redeem button. The checks in this class compare
	 * getBankedRewards() against 1 with >= or <, so a balance of 0 disables the button and 1 or
	 * more enables it.
	 */
	public static final int REDEEM_LIMIT = 1;
	private TextView tvCredits;
	Button btnHomeScreen_B_SignUp, btnHomeScreen_B_LogIn, btnHomeScreen_B_GalberiaEarn, btnHomeScreen_B_GalberiaRedeem;
	private LinearLayout llFbutton;
	private RelativeLayout llFBLayout;
	TextView appDescription;
	TextView appDisclaimer;
	ImageView ivAppLogo, ivAppLogoPts;
	CardView cardView;
	TextView tvPoints;
	TextView tvNoReward;
	private TextView tvSignupLogin;
	View layoutCardBackground;
	private LinearLayout llCardLayout;

	boolean isDenialDialogShow;
	/**
	 * Set to 1 when the last fetched balance has banked rewards above zero, and to 0 otherwise.
	 * Being static, it is shared by every instance of the screen.
	 */
	static int totalRedeemables;
	/**
	 * Reference to this instance, used as the Context when an inner listener builds a dialog or
	 * opens email.
	 */
	CustomHomeActivity activity = CustomHomeActivity.this;
	boolean isNewSignUp;
	/**
	 * Preference key that onGalberiaFBSignUpSuccess reads and then removes.
	 */
	public static String fromFbSignup = "from_fb_signup";
	/**
	 * Static guard so the favourite-location screen is launched only once.
	 * startFavoriteLocationActivity sets it, and it is cleared on logout and in onPause while no
	 * favourite location exists yet.
	 */
	public static boolean isFavLocationCalled;
	private PreferenceStore mDeviceResourceHandler;
	/**
	 * Holds the latest request from either fetch method so onDestroy can cancel it. Each new fetch
	 * overwrites the earlier reference.
	 */
	protected BalanceRequest<BalanceDetails> mBalanceRequest;
	/**
	 * When true, onResume closes an open drawer and clears the flag. If the drawer is already
	 * closed, the flag stays set until a resume finds the drawer open.
	 */
	public static boolean isPromoCodeApplied;

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// All view fields are assigned here, so this must run before the tutorial check and before
		// any later lifecycle method touches a view.
		performDefaultAction();
		GalberiaApplication.getAppliation().getCurrentUser();
		launchTutorialActivity();
	}

	private void performDefaultAction() {
		// Binds each view field and registers this activity as the click listener for the four
		// home buttons and the sign-up container, whose clicks are routed in onClick.
		mDeviceResourceHandler = PreferenceStore.getInstance(this);
		tvCredits = (TextView) findViewById(R.id.tvCredits);
		btnHomeScreen_B_SignUp = (Button) findViewById(R.id.HomeScreen_B_SignUp);
		btnHomeScreen_B_LogIn = (Button) findViewById(R.id.HomeScreen_B_LogIn);
		btnHomeScreen_B_GalberiaEarn = (Button) findViewById(R.id.HomeScreen_B_GalberiaEarn);
		btnHomeScreen_B_GalberiaRedeem = (Button) findViewById(R.id.HomeScreen_B_GalberiaRedeem);
		appDescription = (TextView) findViewById(R.id.app_discription);
		appDisclaimer = (TextView) findViewById(R.id.tv_AppDisclaimer);

		ivAppLogoPts = (ImageView) findViewById(R.id.app_logo_pts);

		cardView = (CardView) findViewById(R.id.card_view);

		tvPoints = (TextView) findViewById(R.id.tv_points);

		tvNoReward = (TextView) findViewById(R.id.no_reward_text);
		tvSignupLogin = (TextView) findViewById(R.id.tv_login_signup);
		ivAppLogo = (ImageView) findViewById(R.id.app_logo);

		btnHomeScreen_B_SignUp.setOnClickListener(this);
		btnHomeScreen_B_LogIn.setOnClickListener(this);
		btnHomeScreen_B_GalberiaEarn.setOnClickListener(this);
		btnHomeScreen_B_GalberiaRedeem.setOnClickListener(this);
		llCardLayout = (LinearLayout) findViewById(R.id.llCardLayout);
		llFBLayout = (RelativeLayout) findViewById(R.id.llFBLayout);
		llFbutton = (LinearLayout) findViewById(R.id.FBSignUp);
		llFbutton.setOnClickListener(this);
		layoutCardBackground = findViewById(R.id.layout_card_background);
		// Fills the bonus-points label, which depends on the current card rather than on the
		// balance.
		setCardView();
	}

	@Override
	protected void reSetView() {
		super.reSetView();
		// Reapplies the card-based bonus label after the inherited reset.
		setCardView();
	}

	private void launchTutorialActivity() {

		User mUser = GalberiaApplication.getAppliation().getCurrentUser();
		// The tutorial opens only for a guest whose launching intent carries showWelcome set to
		// true; a signed-in user never sees it from here.
		if (mUser == null) {
			boolean canShow = getIntent().getBooleanExtra("showWelcome", false);
			if (canShow) {
				startActivity(new Intent(this, TutorialActivity.class));
			}
		}
	}

	private void setCardView() {
		Log.d(this.getClass().getName(), GalberiaApplication.getAppliation().getCurrentCard().getContentLanguage());
		TextView txtBonusPoints = (TextView) findViewById(R.id.txtBonusPoints);

		String contentText = GalberiaApplication.getAppliation().getCurrentCard().getFacebook_signup();
		// The label is hidden first, so a gift count of zero or less leaves it hidden.
		txtBonusPoints.setVisibility(View.GONE);
		int count = GalberiaApplication.getAppliation().getCurrentCard().getFbGiftCount();

		if (count > 0) {
			// The card's own text is used unless it is null, empty or the literal "null" in any
			// case. Otherwise the count is formatted into a string resource: a count of 50 fills
			// earn_fb_gift_points with "50".
			if (contentText == null || contentText.equalsIgnoreCase("") || contentText.equalsIgnoreCase("null")) {
				txtBonusPoints.setText(getResources().getString(R.string.earn_fb_gift_points, "" + count));
			} else {
				txtBonusPoints.setText(contentText);
			}

			txtBonusPoints.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// For a signed-in user, a missing balance throws inside the try and is only printed.
		// visibleCardLayout then sets the redeem state again and disables the button on that same
		// failure.
		if (ToojaysApplication.getMyApplication().getCurrentUser() != null) {
			try {
				if (ToojaysApplication.getMyApplication().getBalanceDetails().getBankedRewards() >= REDEEM_LIMIT) {
					enableRedeemButton();
				} else {
					disableRedeemButton();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			visibleCardLayout();

		} else {
			hideCardLayout();
		}
	}

	@Override
	protected void performFetchOperation(boolean isCancelable) {
		// Network is not available
		if (!AppHelper.isNetworkAvailable(this)) {
			// With no network, the pull spinner stops and a banner is shown. No request is made
			// and no progress dialog is opened.
			mPullRefreshScrollView.setRefreshing(false);
			AlertBanner.show(this);
			return;
		}
		
		// isCancelable only decides whether a progress dialog appears; the dialog itself is always
		// opened as non-cancelable.
		if (isCancelable) {
			showProgressDialog("", getString(R.string.fetching_details), false);
		}
		User mUser = ToojaysApplication.getMyApplication().getCurrentUser();
	
		if (mUser != null) {
			Listener<BalanceDetails> listener = new Listener<BalanceDetails>() {

				@Override
				public void onResponse(BalanceDetails response) {
					// Success continues through setPostCheckingData into
					// setCardView(BalanceDetails), which dismisses the dialog and caches the
					// balance.
					setPostCheckingData(response);
				}
			};

			ErrorListener errorListener = new ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					dismissProgressDialog();
					if (isPullToRefresh) {
						mPullRefreshScrollView.setRefreshing(false);
					}
					try {
						// When isAuthorizationFailure returns true, nothing more is done here. Any
						// other error shows the response body text in an alert. Exceptions thrown
						// while handling the error are swallowed.
						if (isAuthorizationFailure(error, true)) {
						} else {
							showAlertDialog(CustomHomeActivity.this, null, new ApiError(error).getBodyText(),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.dismiss();
										}
									});
						}

					} catch (Exception e) {
					}
				}
			};
			// The request is kept so that onDestroy can cancel it.
			mBalanceRequest = BalanceDetails.getBalance(getApplicationContext(), listener, errorListener);
		} else {
			if (isPullToRefresh) {
				mPullRefreshScrollView.setRefreshing(false);
			}
			// A guest gets a toast and no request is sent.
			Toast.makeText(this, getString(R.string.not_logged_in), Toast.LENGTH_LONG).show();
			return;
		}
	}

	public void setPostCheckingData(BalanceDetails balanceDetails) {

		if (isPullToRefresh) {
			mPullRefreshScrollView.setRefreshing(false);
		}
		// The flag is cleared after the spinner stops, so later checks in this class treat a fetch
		// as not pull-started unless the flag is set again.
		isPullToRefresh = false;
		setCardView(balanceDetails);
	}

	/**
	 * Toggles the same eight views as hideCardLayout, each to the opposite visibility, so the two
	 * methods switch the screen between the signed-in and guest layouts.
	 */
	private void visibleCardLayout() {
		llCardLayout.setVisibility(View.VISIBLE);
		ivAppLogo.setVisibility(View.VISIBLE);
		tvSignupLogin.setVisibility(View.GONE);
		llFBLayout.setVisibility(View.GONE);
		appDescription.setVisibility(View.VISIBLE);
		appDisclaimer.setVisibility(View.GONE);
		tvNoReward.setVisibility(View.VISIBLE);
		layoutCardBackground.setVisibility(View.VISIBLE);

		try {
			// Any exception while reading the cached balance, such as when none is cached yet,
			// leaves the redeem button disabled.
			if (GalberiaApplication.getAppliation().getBalanceDetails().getBankedRewards() < REDEEM_LIMIT) {
				disableRedeemButton();
			} else {
				enableRedeemButton();
			}
		} catch (Exception e) {

			disableRedeemButton();
		}
	}

	private void hideCardLayout() {
		llCardLayout.setVisibility(View.GONE);
		ivAppLogo.setVisibility(View.GONE);
		tvSignupLogin.setVisibility(View.VISIBLE);
		llFBLayout.setVisibility(View.VISIBLE);
		appDescription.setVisibility(View.GONE);
		appDisclaimer.setVisibility(View.VISIBLE);
		tvNoReward.setVisibility(View.GONE);
		layoutCardBackground.setVisibility(View.GONE);
	}

	private void setCardView(BalanceDetails balanceDetails) {
		// Applies a fetched balance in this order: dismiss the dialog, stop the spinner, record
		// totalRedeemables, cache the balance, then update the display.
		dismissProgressDialog();
		if (isPullToRefresh) {
			mPullRefreshScrollView.setRefreshing(false);
		}

		if (balanceDetails.getBankedRewards() > 0) {
			totalRedeemables = 1;
		} else {
			totalRedeemables = 0;
		}

		// setBalanceAndPoints decides the redeem button from the application's cached balance
		// details rather than from its arguments, so the balance is stored before that call. The
		// serialized copy under "current_balance" keeps it in preferences.
		ToojaysApplication.getAppliation().setBalanceDetails(balanceDetails);

		ToojaysApplication.getAppliation().getDeviceResourceHandler().putString("current_balance",
				SerializationHelper.serialize(balanceDetails));
		// Banked rewards go through the two-digit rounding helper to form the balance text. The
		// points balance is cast to int, which drops any fractional part.
		setBalanceAndPoints(
				Utils.roundOffDecimalValueUpto2digits(
						balanceDetails.getBankedRewards()),
				(int) balanceDetails.getPointsBalance());
	}

	@Override
	protected BottomBarHelper.BottomBarType getBarType() {
		return BottomBarHelper.BottomBarType.Images_WithText;
	}

	
	@Override
	protected BottomBarTab bottomBarRecordRewards() {
		// Builds the tab for this screen, with separate unselected and selected icons and a
		// selected colour. It passes null where the other tabs pass their click listener.
		return new BottomBarTab(R.drawable.tabbar_rewards,
				R.drawable.tabbar_reward_sel, getResources()
						.getColor(R.color.bottom_bar_selected_color),
				getString(R.string.str_bottombar_rewards), null, true);
	}

	@Override
	protected View addBottomBar() {
		// Tabs appear in the order they are added: store locator, menus, rewards, then
		// news/offers.
		helperBottomBar = new BottomBarHelper(this);

		helperBottomBar.addTab(bottomBarRecordStoreLocator());
		helperBottomBar.addTab(bottomBarMenus());
		helperBottomBar.addTab(bottomBarRecordRewards());
		helperBottomBar.addTab(bottomBarRecordNewsAndOffers());
		return helperBottomBar.createBottomBar(getBarType());
	}

	@Override
	protected BottomBarTab bottomBarRecordNewsAndOffers() {
		BottomBarHelper.BottomBarClickListener bottomBarClickListener = new BottomBarHelper.BottomBarClickListener() {

			@Override
			public void onClick() {

				// Records how news items count as read before the news screen opens.
				// REORDER_TO_FRONT brings an existing instance of that screen forward instead of
				// stacking a new one.
				GalberiaApplication.getAppliation().getDeviceResourceHandler().putString(
						AppConstants.readMarkEventTypePref,
						getResources().getString(R.string.str_read_via_app));

				Intent intent = new Intent(
						getString(R.string.INTENT_NEWS_OFFERS));
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		};
		BottomBarTab bottomBarTab = new BottomBarTab(
				R.drawable.tabbar_news_offers, "News/Offers",
				bottomBarClickListener, false);
		bottomBarTab.setNewsTab(true);
		// If reading the badge counter fails, the error is printed and the tab is returned without
		// a badge count.
		try {
			bottomBarTab.setBadgeCount(IntPrefs.getCounterU(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bottomBarTab;
	}

	protected BottomBarTab bottomBarMenus() {

		BottomBarHelper.BottomBarClickListener bottomBarClickListener = new BottomBarHelper.BottomBarClickListener() {

			@Override
			public void onClick() {
				Intent intent = new Intent(getString(R.string.INTENT_MENU));
				// Same reorder behaviour as the news tab, here for the menu screen.
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}

		};
		return new BottomBarTab(R.drawable.order_nonsel, R.drawable.order,
				getString(R.string.str_order_online), bottomBarClickListener,
				false);
	}

	// / <summary>
	// / Set Balance and Points inside respected TextView.
	// / </summary>
	private void setBalanceAndPoints(String balance, int points) {

		// The balance string is formatted into a resource, and the no-reward text comes from the
		// card's misc1 value.
		tvCredits.setText(getString(R.string.str_available_balance, balance));


		tvNoReward.setText(GalberiaApplication.getAppliation().getCurrentCard().getMisc1());

		// The whole-number points are used as a float, for example 7 becomes 7.0.
		float pointsBalance = points;
		float currentLevelPoints = GalberiaApplication.getAppliation().getCurrentCard()
				.getRedemptionMark();

		// Points are clamped to the card's redemption mark so the progress never passes full. With
		// points 12 and mark 10, the card shows "10/10" and fill 100; with points 4, it shows
		// "4/10" and fill 40. With a mark of 0 and zero or positive points, the float division 0/0
		// gives NaN, which casts to 0, so the card shows "0/0" with no fill.
		if (pointsBalance > currentLevelPoints) {
			pointsBalance = currentLevelPoints;
		}

		tvPoints.setText((int) pointsBalance + "/" + (int) currentLevelPoints);
		cardView.setFilling((int) ((pointsBalance / currentLevelPoints) * 100));

		// The redeem state changes only when a balance is cached; otherwise the button keeps its
		// current state.
		if (ToojaysApplication.getMyApplication().getBalanceDetails() != null) {
			if (GalberiaApplication.getAppliation().getBalanceDetails().getBankedRewards() >= REDEEM_LIMIT) {
				enableRedeemButton();
			} else {
				disableRedeemButton();
			}
		}
	}

	@Override
	protected ArrayList<DrawerRecord> getDrawerRecord() {
		// Entries appear in the order added, with login/signup or logout always last. A guest with
		// both resource flags true gets six entries: tutorial, FAQ, terms, info, need help and
		// login/signup.
		ArrayList<DrawerRecord> list = new ArrayList<DrawerRecord>();

		// With doShowInviteCode true, only signed-in users see the invite entry; with it false,
		// everyone does.
		if (getResources().getBoolean(R.bool.doShowInviteCode)) {
			if (GalberiaApplication.getAppliation().getCurrentUser() != null) {
				list.add(drawerRecordInviteFriends());
			}
		} else {
			list.add(drawerRecordInviteFriends());
		}

		list.add(drawerRecordTutorial());

		// The coupon entry needs both a signed-in user and a card that enables promotional
		// coupons.
		if (GalberiaApplication.getAppliation().getCurrentUser() != null
				&& GalberiaApplication.getAppliation().getCurrentCard().isEnablePromotionalCoupons()) {
			list.add(drawerCouponCodeActivity());
		}

		if (GalberiaApplication.getAppliation().getCurrentUser() != null) {
			list.add(drawerRecordEditProfile());
		}

		list.add(drawerRecordFaq());

		if (getResources().getBoolean(R.bool.doShowAccountHistory)) {
			if (GalberiaApplication.getAppliation().getCurrentUser() != null) {
				list.add(drawerRecordAccountHistory());
			}
		}

		list.add(drawerRecordTermsAndConditions());

		list.add(drawerRecordInfoScreen());

		list.add(drawerRecordNeedHelp());

		if (GalberiaApplication.getAppliation().getCurrentUser() == null) {
			list.add(drawerRecordSignupLogin());
		} else {
			list.add(drawerRecordLogout());
		}

		return list;
	}

	private DrawerRecord drawerRecordTutorial() {
		return new DrawerRecord(getString(R.string.str_tutorial),
				R.drawable.need_help_icon, false, new OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(CustomHomeActivity.this,
								TutorialActivity.class));
					}
				});
	}

	private DrawerRecord drawerRecordTermsAndConditions() {
		return new DrawerRecord(getString(R.string.str_terms_conditions),
				R.drawable.need_help_icon, false, new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								getString(R.string.INTENT_TERMS_CONDITIONS));
						startActivity(intent);
					}
				});
	}

	private DrawerRecord drawerRecordFaq() {
		return new DrawerRecord(getString(R.string.str_faq),
				R.drawable.need_help_icon, false, new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getString(R.string.INTENT_FAQ));
						startActivity(intent);
					}
				});
	}

	@Override
	protected void confirmLogout() {

		String emailForPresent = User.getPresentableEmail(GalberiaApplication.getAppliation().getCurrentUser());
		// Falls back to the complete username when there is no presentable email, so the
		// confirmation always names the account.
		if (emailForPresent == null) {
			emailForPresent = User.getCompleteUsername(GalberiaApplication.getAppliation().getCurrentUser());
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.CustomDialog));
		builder.setTitle(getString(R.string.str_Logout)).setMessage(getString(R.string.str_LogoutConfirmation) + " " + emailForPresent + "?")
				.setNegativeButton(getString(R.string.str_Cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton(getString(R.string.str_Ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog closes before logout runs; Cancel only closes it.
						dialog.dismiss();
						processLogoutClick();
					}
				}).show();
	}

	@Override
	protected DrawerRecord drawerRecordNeedHelp() {
		return new DrawerRecord(getString(R.string.str_need_help),
				R.drawable.need_help_icon, false, new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Logs an analytics event, then hands this activity to the email helper.
						AnalyticsHelper.logEvent(getString(R.string.ga_event_NeedHelp), null);
						Utils.startEmailActivity(activity);
					}
				});
	}

	@Override
	protected DrawerRecord drawerCouponCodeActivity() {
		return new DrawerRecord(getString(R.string.str_promo_code),
				R.drawable.coupon_icon, false, new OnClickListener() {
					@Override
					public void onClick(View v) {
						startCouponCodeActivity();
					}
				});
	}

	@Override
	protected void performResumeAction() {

		if (ToojaysApplication.getMyApplication().getCurrentUser() != null) {
			// For a signed-in user with no favourite location, the location screen is launched
			// once and the card is not shown. With a favourite set, the card is shown and a new
			// fetch runs only when the check-in state is dirty.
			if (Utils.getFavLocation() == null) {
				if (!isFavLocationCalled) {
					startFavoriteLocationActivity();
				}
			} else {
				visibleCardLayout();

				if (GalberiaApplication.getAppliation().isCheckinDirty()) {
					if (ToojaysApplication.getMyApplication().getCurrentUser() != null) {
						performFetchOperation(true);
					} else {
						setBalanceAndPoints("0.00", 0);
					}
				}
			}
		} else {
			hideCardLayout();
		}
		// This runs for guests too, so the hidden card views are filled with the cached balance,
		// or with "0.00" and 0 when none is cached.
		if (ToojaysApplication.getMyApplication().getBalanceDetails() != null) {
			setBalanceAndPoints(
					Utils.roundOffDecimalValueUpto2digits(
							ToojaysApplication.getMyApplication().getBalanceDetails().getBankedRewards()),
					(int) ToojaysApplication.getMyApplication().getBalanceDetails().getPointsBalance());
			if (GalberiaApplication.getAppliation().getBalanceDetails().getBankedRewards() >= REDEEM_LIMIT) {

				enableRedeemButton();
			} else {

				disableRedeemButton();
			}
		} else {
			setBalanceAndPoints("0.00", 0);

			disableRedeemButton();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the latest balance request is held, so only that one is cancelled.
		if (mBalanceRequest != null)
			mBalanceRequest.cancel();
	}

	@Override
	protected void processLogoutClick() {
		super.processLogoutClick();
		// After the inherited logout, the screen switches to the guest layout, the location guard
		// is reset so the next sign-in asks again, and both the cached balance and the
		// current-user preference are cleared.
		hideCardLayout();
		isFavLocationCalled = false;
		tvCredits.setText("$0");
		GalberiaApplication.getAppliation().setBalanceDetails(null);
		GalberiaApplication.getAppliation().getDeviceResourceHandler().remove(AppConstants.checkForCurrentUserPref);

	}

	private void startFavoriteLocationActivity() {
		// The guard is set before launching, so a resume that happens before a location is chosen
		// does not launch the screen again.
		isFavLocationCalled = true;
		Intent in = new Intent(this, FavLocationActivity.class);
		in.putExtra("isFromInvite", true);
		startActivity(in);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Log in and sign up start the same login intent and differ only in the "From" extra. Earn
		// goes through the camera permission check, and Redeem goes to confirmRedeem.
		switch (v.getId()) {
		case R.id.HomeScreen_B_LogIn:

			Intent intent = new Intent(getString(R.string.INTENT_LOGIN));
			intent.putExtra("From", "LogIn");
			startActivity(intent);
			break;
		case R.id.HomeScreen_B_GalberiaEarn:
			checkCameraPermission();
			break;
		case R.id.HomeScreen_B_GalberiaRedeem:
			confirmRedeem();
			break;
		case R.id.HomeScreen_B_SignUp:
			intent = new Intent(getString(R.string.INTENT_LOGIN));
			intent.putExtra("From", "SignUp");
			startActivity(intent);
			break;
		case R.id.FBSignUp:
			signupWithFB();
			break;
		}
	}

	protected void signupWithFB() {
		// The progress dialog is non-cancelable, and the listener is registered before
		// loginWithFacebook so the result reaches it. On failure, the dialog is dismissed and the
		// server's message is shown.
		showProgressDialog(null, getString(R.string.str_FetchingData),
				false);
		mGalberiaLogin.setLoginListener(new LoginManager.LoginListener() {

			@Override
			public void onLoginSuccess(User user) {
				onGalberiaFBSignUpSuccess(user);
			}

			@Override
			public void onLoginFailure(String errorResponseFromServer) {
				dismissProgressDialog();
				showAlertDialog(CustomHomeActivity.this, null, errorResponseFromServer,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
			}
		});
		loginWithFacebook();
	}

	@Override
	protected void onGalberiaFBSignUpSuccess(User user) {
		isNewSignUp = user.isNewFacebookSignUp();

		PreferenceStore mDeviceResources = PreferenceStore.getInstance(this);
		boolean isSignupFromEmail = mDeviceResources.getBoolean(fromFbSignup, false);
		// A new sign-up goes to the invite-code screen unless the fromFbSignup preference is set;
		// otherwise the home screen refreshes in place.
		if (isNewSignUp && !isSignupFromEmail) {
			launchInviteCodeActivity();
		} else {
			launchHomeActivity();
		}

		// The key is removed after either branch, so it affects only one sign-up.
		mDeviceResources.remove(fromFbSignup);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Logs the rewards screen event on every start, including returns from other screens.
		AnalyticsHelper.logEvent(getString(R.string.ga_Screen_Rewards), null);
	}

	@Override
	public void dismissProgressDialog() {
		// Errors raised while dismissing are printed rather than thrown.
		try {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean isShowingProgressDialog() {
		try {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void showProgressDialog(String title, String message, boolean cancelable) {
		// Any existing dialog is dismissed first, so mProgressDialog only ever refers to one
		// dialog. The new dialog is indeterminate.
		dismissProgressDialog();
		try {
			mProgressDialog = ProgressDialog.show(this, title, message, true, cancelable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected DrawerRecord drawerRecordSignupLogin() {
		return new DrawerRecord(getString(R.string.str_LoginSignup), R.drawable.logout_icon, false,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// For a guest, this entry only closes the drawer; the guest layout on this
						// screen already shows the sign-up and login controls.
						mDrawerLayout.closeDrawer(Gravity.LEFT);
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isPromoCodeApplied) {
			// The flag is cleared only when an open drawer was actually closed.
			if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
				mDrawerLayout.closeDrawer(Gravity.LEFT);
				isPromoCodeApplied = false;
			}
		}
		// The disclaimer is set first, then performResumeAction updates the layout and balance,
		// then the drawer is rebuilt for the current sign-in state.
		setDisclaimerText();
		performResumeAction();
		setDrawerContent();
	}

	private void setDisclaimerText() {
		// With no current card, neither the disclaimer nor the description is set.
		if (GalberiaApplication.getAppliation().getCurrentCard() != null) {
			appDisclaimer.setText(GalberiaApplication.getAppliation().getCurrentCard().getDeclaimer());
			String businessDescription = GalberiaApplication.getAppliation().getCurrentCard()
					.getBusinessDescription();
			appDescription.setText(businessDescription);
			// The Handler is created during onResume on the main thread. After 2000 ms it reads
			// the card's business description again, so a description that changed within that
			// time is shown.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					CustomHomeActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							String newBusinessDesc = GalberiaApplication.getAppliation().getCurrentCard()
									.getBusinessDescription();
							appDescription.setText(newBusinessDesc);

						}
					});

				}
			}, 2000);
		}

	}

	private void launchHomeActivity() {
		// No new activity starts here: the result is set to RESULT_OK and the same screen
		// refreshes its layout, balance and drawer.
		setResult(RESULT_OK);
		performResumeAction();
		setDrawerContent();
	}

	public void launchInviteCodeActivity() {
		Intent intent = new Intent(getString(R.string.INTENT_INVITE_CODE));
		// CLEAR_TOP together with finish() keeps this screen from staying behind the invite-code
		// screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	protected void confirmRedeem() {
		// With at least 1 banked reward, the redemption screen opens with the banked amount as the
		// "redeemablePoint" extra; otherwise the button is only disabled.
		if (ToojaysApplication.getAppliation().getBalanceDetails().getBankedRewards() >= 1) {
			Intent newRedemptionIntent = new Intent(this, CreateNewRedemptionActivity.class);
			newRedemptionIntent.putExtra("redeemablePoint", GalberiaApplication.getAppliation().getBalanceDetails().getBankedRewards());
			startActivity(newRedemptionIntent);
		} else {
			disableRedeemButton();
		}
	}

	@Override
	protected void checkForPendingCheckins() {
		try {
			// The pending check-in path runs only when point-of-sale check-in is enabled and a
			// user is signed in. If a transaction push was recorded and the user is authorized,
			// transaction details open at once when a balance is cached, or after a fetch when
			// none is. Every other case runs performResumeAction, and any exception is printed.
			if (getResources().getBoolean(R.bool.pos_checkin_enabled)
					&& GalberiaApplication.getAppliation().getCurrentUser() != null) {
				PreferenceStore mResourceHandler = PreferenceStore.getInstance(this);
				boolean isTransPushReceived = mResourceHandler
						.getBoolean(AppConstants.transactionPushReceivedPref, false);
				if (isTransPushReceived && checkIfUserAuthorized(mResourceHandler)) {
					if (GalberiaApplication.getAppliation().getBalanceDetails() != null) {
						startActivity(new Intent(getString(R.string.INTENT_TRANSACTION_DETAILS)));
					} else {
						performBalanceFetchOperation(true, false);
					}
				} else {
					performResumeAction();
				}
			} else {
				performResumeAction();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Just fetch the balance(doesnt perform resume)
	 */
	protected void performBalanceFetchOperation(final boolean doFinish, final boolean isRedeem) {
		// Network is not available
		if (!AppHelper.isNetworkAvailable(this)) {
			// With no network, the spinner stops, a banner is shown and no request is made.
			mPullRefreshScrollView.setRefreshing(false);
			AlertBanner.show(this);
			return;
		}

		if (GalberiaApplication.getAppliation().getCurrentUser() != null) {
			if (doFinish) {
				// doFinish only decides whether a progress dialog is shown. The response is
				// stored on the application.
				showProgressDialog("", getString(R.string.fetching_details),
						false);
			}

			/** Instantiating the listener for the success response from the server */
			Listener<BalanceDetails> listener = new Listener<BalanceDetails>() {

				@Override
				public void onResponse(BalanceDetails response) {
					dismissProgressDialog();
					GalberiaApplication.getAppliation().setBalanceDetails(response);

					// With isRedeem true, a success only refreshes the cached balance; otherwise
					// the transaction details screen opens.
					if (!isRedeem) {
						startActivity(new Intent(getString(R.string.INTENT_TRANSACTION_DETAILS)));
					}
				}
			};

			/** Instantiating the listener for the failure response from the server */
			ErrorListener errorListener = new ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					dismissProgressDialog();
					if (isPullToRefresh) {
						mPullRefreshScrollView.setRefreshing(false);
					}
					// An authorization failure stops here; other errors show the response body
					// text in an alert.
					if (isAuthorizationFailure(error, true)) {

					} else {
						showAlertDialog(CustomHomeActivity.this, null, new ApiError(error).getBodyText(),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
									}
								});
					}
				}
			};

			/** calling the static method to instantiate the balanceRequest object */
			mBalanceRequest = BalanceDetails.getBalance(getApplicationContext(), listener, errorListener);

		} else {
			// A guest gets no request and no message; only the spinner is stopped.
			if (isPullToRefresh) {
				mPullRefreshScrollView.setRefreshing(false);
			}
		}
	}

	private void disableRedeemButton() {
		// The button is found by id on each call and dimmed to half opacity along with being
		// disabled; enableRedeemButton restores full opacity.
		findViewById(R.id.HomeScreen_B_GalberiaRedeem).setEnabled(false);
		findViewById(R.id.HomeScreen_B_GalberiaRedeem).setAlpha(0.5f);
	}

	private void enableRedeemButton() {
		findViewById(R.id.HomeScreen_B_GalberiaRedeem).setEnabled(true);
		findViewById(R.id.HomeScreen_B_GalberiaRedeem).setAlpha(1f);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Request code 7004 is the one used by handleDenialRequestedPermission. On RESULT_OK from
		// the location list, the result is passed to the superclass as 7006. Otherwise the
		// "SCAN_RESULT" text becomes the barcode on mAppState before the animation screen starts.
		case 7004:
			if (resultCode == RESULT_OK) {
				if (data.getBooleanExtra("EXTRA_Intent_From_Location_List", false)) {
					super.onActivityResult(7006, resultCode, data);
					return;
				}
				String contents = data.getStringExtra("SCAN_RESULT");
				mAppState.setValidationType(Card.ValidationType.BAR_CODE);
				mAppState.setBarCode(contents);
				startGalberiaAnimationActivity();
			} else if (resultCode == 2025) {
				startScan();
			}
			break;

		default:
			// Every other request code, including the scanner's 7002, is handled by the
			// superclass.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	protected void startScan() {
		PreferenceStore deviceResourceHandler = PreferenceStore.getInstance(this);
		// Clears any stored transaction id and marks validation as barcode before opening the
		// custom capture activity. doPunch does the same, using the PreferenceStore field instead
		// of a fresh instance.
		deviceResourceHandler.remove(AppConstants.transactionIdPref);
		GalberiaApplication.getAppliation().setValidationType(Card.ValidationType.BAR_CODE);
		Intent intent = new Intent("com.google.zxing.client.android.SCAN");
		intent.putExtra("SCREEN_TAG", getString(R.string.zxing_scan_screen_msg));
		intent.setClassName(this, "com.galberia.CustomZxingCaptureActivity");
		startActivityForResult(intent, 7002);
	}

	@Override
	protected void handleDenialRequestedPermission() {
		GalberiaApplication.getAppliation().setValidationType(Card.ValidationType.BAR_CODE);
		// Opens manual barcode entry under request code 7004, whose result onActivityResult
		// handles here.
		Intent intent = new Intent(getString(R.string.INTENT_MANUAL_BARCODE));
		intent.putExtra("EXTRA_Intent_From_Zxing", true);
		startActivityForResult(intent, 7004);
	}

	@Override
	protected void doPunch() {
		mDeviceResourceHandler.remove(AppConstants.transactionIdPref);
		GalberiaApplication.getAppliation().setValidationType(Card.ValidationType.BAR_CODE);
		Intent intent = new Intent("com.google.zxing.client.android.SCAN");
		intent.putExtra("SCREEN_TAG", getString(R.string.zxing_scan_screen_msg));
		intent.setClassName(this, "com.galberia.CustomZxingCaptureActivity");
		startActivityForResult(intent, 7002);
	}

	@Override
	protected void checkForDeepLink() {
		// The link name is read from an intent extra keyed by the link_str resource, and the
		// routing result is not used.
		String linkName = getIntent().getStringExtra(getString(R.string.link_str));
		deepLinkingRedirection(this, linkName);
	}

	@Override
	protected boolean deepLinkingRedirection(Context context, String linkNames) {
		// Names are matched case-insensitively against string resources, and the first match
		// starts its screen and returns true. Signed-in users get nine names; guests get five:
		// locations, news, offers, online ordering and menu.
		User mUser = GalberiaApplication.getAppliation().getCurrentUser();

		if (mUser != null) {
			if (!TextUtils.isEmpty(linkNames)) {
				if (linkNames.equalsIgnoreCase(context.getString(R.string.edit_profile))) {

					context.startActivity(new Intent(context.getString(R.string.INTENT_EDIT_PROFILE)));
					return true;
				}
				if (linkNames.equalsIgnoreCase(context.getString(R.string.account_history))) {
					context.startActivity(new Intent(context.getString(R.string.INTENT_ACCOUNT_HISTORY)));
					return true;
				}

				if (linkNames.equalsIgnoreCase(context.getString(R.string.invite_friends))) {
					context.startActivity(new Intent(context.getString(R.string.INTENT_INVITE_FRIENDS)));
					return true;
				}

				if (linkNames.equalsIgnoreCase(context.getString(R.string.coupons))) {
					context.startActivity(new Intent(context.getString(R.string.INTENT_COUPON_CODE)));
					return true;
				}

				if (linkNames.equalsIgnoreCase(context.getString(R.string.news))) {
					context.startActivity(new Intent(context.getString(R.string.INTENT_NEWS_OFFERS)));
					return true;
				}

				if (linkNames.equalsIgnoreCase(context.getString(R.string.locations))) {
					context.startActivity(new Intent(context.getString(R.string.INTENT_STORE_LOCATOR)));
					return true;
				}

				if (linkNames.equalsIgnoreCase(context.getString(R.string.menu))) {
					context.startActivity(new Intent(context.getString(R.string.INTENT_MENU)));
					return true;
				}

				// Online ordering and menu both open the menu screen, just as news and offers both
				// open news/offers.
				if (linkNames.equalsIgnoreCase(context.getString(R.string.online_ordering))) {
					context.startActivity(new Intent(context.getString(R.string.INTENT_MENU)));
					return true;
				}

				if (linkNames.equalsIgnoreCase(context.getString(R.string.offers))) {
					context.startActivity(new Intent(context.getString(R.string.INTENT_NEWS_OFFERS)));
					return true;
				}

			}
		} else {
			if (!TextUtils.isEmpty(linkNames)) {
				if (linkNames.equalsIgnoreCase(context.getString(R.string.locations))) {
					context.startActivity(new Intent(context.getString(R.string.INTENT_STORE_LOCATOR)));
					return true;
				}
				if (linkNames.equalsIgnoreCase(context.getString(R.string.news))) {
					context.startActivity(new Intent(context.getString(R.string.INTENT_NEWS_OFFERS)));
					return true;
				}
				if (linkNames.equalsIgnoreCase(context.getString(R.string.offers))) {
					context.startActivity(new Intent(context.getString(R.string.INTENT_NEWS_OFFERS)));
					return true;
				}
				if (linkNames.equalsIgnoreCase(context.getString(R.string.online_ordering))) {
					context.startActivity(new Intent(context.getString(R.string.INTENT_MENU)));
					return true;
				}
				if (linkNames.equalsIgnoreCase(context.getString(R.string.menu))) {
					context.startActivity(new Intent(context.getString(R.string.INTENT_MENU)));
					return true;
				}
			}

		}

		// Returns false for a null or empty name, or for a name with no match for the current
		// sign-in state.
		return false;
	}

	@Override
	protected void setDrawerContent() {
		super.setDrawerContent();
		TextView tv = (TextView) findViewById(R.id.drawer_username);
		// Runs after the inherited drawer setup and applies a font from the app's assets to the
		// drawer username.
		tv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/dearjoe5casual.ttf"));

	}

	@Override
	protected void onPause() {
		super.onPause();
		// While no favourite location exists, the guard is reset on each pause, so the next resume
		// launches the location screen again.
		if (Utils.getFavLocation() == null) {
			isFavLocationCalled = false;
		}
	}

	@Override
	protected boolean finishOnAuthFail() {
		return false;
	}
}
