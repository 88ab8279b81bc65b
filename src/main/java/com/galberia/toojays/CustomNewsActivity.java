/*
 * Customises the news and offers home screen. It swaps in its own list adapter and builds a
 * four-tab bottom bar. It fills the side drawer with items that depend on whether a user is logged
 * in. It confirms logout and resets app state afterwards. On resume it prompts a logged-in user to
 * pick a favourite location; the flag isFavLocationCalled is shared by onResume, onPause,
 * startFavoriteLocationActivity and processLogoutClick to decide when that prompt may open.
 */
package com.galberia.toojays;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galberia.NewsOffersActivity;
import com.galberia.adapters.NewsOffersAdapter;
import com.galberia.app.GalberiaApplication;
import com.galberia.app.RequestQueueHolder;
import com.galberia.auth.IntPrefs;
import com.galberia.constants.AppConstants;
import com.galberia.ui.bottombar.BottomBarHelper;
import com.galberia.models.BottomBarTab;
import com.galberia.models.DrawerRecord;
import com.galberia.models.RedeemableItem;
import com.galberia.models.User;
import com.galberia.models.UserNotification;
import com.galberia.toojays.adapters.CustomAdapterNewsOffersV2List;
import com.galberia.toojays.utilities.Utils;

import java.util.ArrayList;

public class CustomNewsActivity extends NewsOffersActivity {

	private ImageLoader imageLoader;
	CustomNewsActivity activity = this;
	/**
	 * True while the favourite-location prompt has been launched and not yet reset, so repeated
	 * resumes do not open it again.
	 */
	public boolean isFavLocationCalled = false;

	@Override
	public void onCreate(Bundle savedInstanceState)

	{
		// The shared request queue is started before the parent activity sets itself up.
		RequestQueueHolder.getRequestQueue().start();
		super.onCreate(savedInstanceState);
		imageLoader = ImageLoader.getInstance();
		launchTutorialActivity();
	}

	private void launchTutorialActivity() {

		// The tutorial opens only for a visitor with no current user, and only when the launching
		// intent carries showWelcome set to true.
		if (GalberiaApplication.getAppliation().getCurrentUser() == null) {
			if (getIntent().getBooleanExtra("showWelcome", false)!= false) {
				Intent intent = new Intent(this, TutorialActivity.class);
				startActivity(intent);
			}
		}
	}

	@Override
	protected DrawerRecord drawerRecordSignupLogin() {
		return new DrawerRecord(getString(R.string.str_LoginSignup),R.drawable.logout_icon, false, new View.OnClickListener() {

		@Override
		public void onClick(View view) {

				// The drawer is closed before the parent's auth-failure flow starts, so it is not
				// left open behind the new screen.
				mDrawerLayout.closeDrawer(3);
				performLaunchOnAuthFail();
			}
		});
	}

	@Override
	protected void performDefaultBehaviour() {
		super.performDefaultBehaviour();

	}


	@Override
	protected void checkLogin(boolean isFirst) {
		if (finishOnAuthFail() && GalberiaApplication.getAppliation().getCurrentUser() != null) {
			GalberiaApplication.getAppliation().getCurrentUser().getAuthToken();
		}
		// Nothing below applies without a logged-in user, so the method stops here in that case.
		if (GalberiaApplication.getAppliation().getCurrentUser() == null)
			return;
		// A Facebook-domain account still needs details when its secondary email is null, empty or
		// the literal text "null"; it is then sent to the edit screen with request code 8007.
		if (GalberiaApplication.getAppliation().getCurrentUser() != null
				&& GalberiaApplication.getAppliation().getCurrentUser().getEmailId().contains(getString(R.string.facebook_email_domain))
				&& (GalberiaApplication.getAppliation().getCurrentUser().getSecondaryEmail() == null
				|| GalberiaApplication.getAppliation().getCurrentUser().getSecondaryEmail().equals("")
				|| GalberiaApplication.getAppliation().getCurrentUser().getSecondaryEmail().equals("null"))) {
			performEditFacebookDetailActivityLaunch(8007);
		}
		// This check runs separately from the Facebook check above, so both screens can be
		// launched in one call.
		if (isNotExistLogin())
		{
			GalberiaApplication.getAppliation().getDeviceResourceHandler().putString(AppConstants.checkForCurrentUserPref, getResources().getString(R.string.str_galberia_user_login));
			startActivity(new Intent(getString(R.string.INTENT_EDIT_FACEBOOK_DETAILS)));
		}
	}

	@Override
	public void updateNewsReadList(ArrayList<UserNotification> readNotificationList) {
		// The read-mark event type is set to a default only when no value is stored, so an
		// existing value is kept when the parent records the read list.
		if (GalberiaApplication.getAppliation().getDeviceResourceHandler().getString(AppConstants.readMarkEventTypePref) == null) {
            GalberiaApplication.getAppliation().getDeviceResourceHandler().putString(AppConstants.readMarkEventTypePref, getResources().getString(R.string.str_read_via_app));
        }
		super.updateNewsReadList(readNotificationList);
	}

	@Override
	public NewsOffersAdapter setNewsOffersListAdapter() {
		// Returns the app's own adapter built over the inherited notification list, in place of
		// the parent's default adapter.
		NewsOffersAdapter adapter = new CustomAdapterNewsOffersV2List(notification, this);
		NewsOffersAdapter adapter2 = adapter;
		return adapter2;

	}

	@Override
	protected void processLogoutClick() {
		super.processLogoutClick();

		// The cached balance, the stored current-user marker and the prompt flag are cleared only
		// after the parent's logout work has run.
		GalberiaApplication.getAppliation().setBalanceDetails(null);
		GalberiaApplication.getAppliation().getDeviceResourceHandler().remove(AppConstants.checkForCurrentUserPref);
		isFavLocationCalled = false;

		
		Intent startHome = new Intent(getString(R.string.INTENT_HOME));
		// NEW_TASK together with CLEAR_TASK starts home in a fresh task and discards the old back
		// stack, so Back cannot return to screens from the session that just ended.
		startHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(startHome);
		finish();
		
	}	
	
	@Override
	protected View addBottomBar() {
		
		// A new helper is created on each call, and the order of the addTab calls sets the order
		// of the tabs: store locator, menus, rewards, then news.
		helperBottomBar = new BottomBarHelper(this);
		helperBottomBar.addTab(bottomBarRecordStoreLocator());
		helperBottomBar.addTab(bottomBarMenus());
		helperBottomBar.addTab(bottomBarRecordRewards());
		helperBottomBar.addTab(bottomBarRecordNewsAndOffers());
		
		return helperBottomBar.createBottomBar(getBarType());
	}
	
	@Override
	protected BottomBarHelper.BottomBarType getBarType() {
		
		return BottomBarHelper.BottomBarType.Images_WithText;
	}

	protected BottomBarTab bottomBarMenus() {
		BottomBarHelper.BottomBarClickListener listener = new BottomBarHelper.BottomBarClickListener() {
			
			@Override
			public void onClick() {
				Intent intent = new Intent(getString(R.string.INTENT_MENU));
					// REORDER_TO_FRONT brings a running menu activity forward rather than stacking
					// a second copy of it.
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);

			}
		};


		return new BottomBarTab(R.drawable.order_nonsel, R.drawable.order, getString(R.string.str_order_online), listener, false);
	}

	@Override
	protected BottomBarTab bottomBarRecordNewsAndOffers() {

		BottomBarTab retVal = new BottomBarTab(R.drawable.tabbar_news_offers, R.drawable.tabbar_news_offers_sel, getResources().getColor(R.color.bottom_bar_selected_color),
				getString(R.string.str_bottombar_news), null, true);
		try {
			// The badge count is fetched each time the tab is built; if fetching throws, the error
			// is logged and the tab is returned without a badge.
			retVal.setBadgeCount(User.fetchBadgeCount(this));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return retVal;
	}
	
	@Override
	protected ArrayList<DrawerRecord> getDrawerRecord() {
		ArrayList<DrawerRecord> list = new ArrayList<DrawerRecord>();
		
		// invite friend
		if(getResources().getBoolean(R.bool.doShowInviteCode)){
			if (GalberiaApplication.getAppliation().getCurrentUser() != null) {
				list.add(drawerRecordInviteFriends());
			}
		}
		else {
			list.add(drawerRecordInviteFriends());
		}

		//Add tutorial activity
		list.add(drawerRecordTutorial());

		//Coupon code
		if ((GalberiaApplication.getAppliation().getCurrentUser() != null) && (GalberiaApplication.getAppliation().getCurrentCard().isEnablePromotionalCoupons())){
			list.add(drawerCouponCodeActivity());
		}
		
		// edit profile
		if(GalberiaApplication.getAppliation().getCurrentUser() != null)
			list.add(drawerRecordEditProfile());
		
		list.add(drawerRecordFaq());
		
		// account history
		if(getResources().getBoolean(R.bool.doShowAccountHistory) && GalberiaApplication.getAppliation().getCurrentUser() != null)
			list.add(drawerRecordAccountHistory());
		
		list.add(drawerRecordTermsAndConditions());
		list.add(drawerRecordInfoScreen());
		list.add(drawerRecordNeedHelp());

		// The last drawer item is always either login/sign-up or logout, chosen by whether a
		// current user exists.
		if(GalberiaApplication.getAppliation().getCurrentUser() == null)
			list.add(drawerRecordSignupLogin());
		else
			// Logout
			list.add(drawerRecordLogout());
		

		return list;
	}
	
	private DrawerRecord drawerRecordTutorial() {
		return new DrawerRecord(getString(R.string.str_tutorial), R.drawable.need_help_icon, false, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(CustomNewsActivity.this, TutorialActivity.class);
				startActivity(i);
			}
		});
	}

	private DrawerRecord drawerRecordTermsAndConditions() {
		return new DrawerRecord(
				getString(R.string.str_terms_conditions),
				R.drawable.need_help_icon, false, new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						 startActivity(new Intent(getString(R.string.INTENT_TERMS_CONDITIONS)));

					}
				});
	}

	private DrawerRecord drawerRecordFaq() {
		return new DrawerRecord(getString(R.string.str_faq),
				R.drawable.need_help_icon, false, new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						 startActivity(new Intent(getString(R.string.INTENT_FAQ)));

					}
				});
	}
	
	@Override
	protected DrawerRecord drawerRecordNeedHelp() {
	  return new DrawerRecord(getString(R.string.str_need_help), R.drawable.need_help_icon, false, new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Utils.startEmailActivity(activity);

			}
			
		});
	  
	}
	
	@Override
	protected void enableNewsDeletion(boolean flag) {
		// Editing is forwarded to enableDeletion, which turns swipe off while editing is on.
		enableDeletion(flag);
	}
	
	public void enableDeletion(boolean enabled) {
		try {
			// Swipe is the inverse of the flag, so turning editing on disables swipe, and the
			// delete timeout is set to 5000 ms on every call. Any error, such as a missing swipe
			// list, is logged and not thrown.
			mSwipeList.setSwipeEnabled(!enabled);
			mSwipeList.setDeleteTimeout(5000);
			if (enabled)
				Toast.makeText(this, R.string.message_news_editing_enabled, Toast.LENGTH_SHORT).show();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected boolean isNotExistLogin()
	{
		User user = GalberiaApplication.getAppliation().getCurrentUser();
		// Returns true only when a user exists and the first or last name is null or empty; with
		// no user it returns false.
		return user != null && (user.getFirstName() == null || user.getFirstName().isEmpty() ||
				user.getLastName() == null || user.getLastName().isEmpty());
	}

	@Override
	protected void dismissProgressDialog() {
		super.dismissProgressDialog();
	}
	
	@Override
	protected void confirmLogout() {		
		String email = User.getPresentableEmail(GalberiaApplication.getAppliation().getCurrentUser());
		if(email==null)
		{
			email= User.getCompleteUsername(GalberiaApplication.getAppliation().getCurrentUser());
		}
		final String logoutConfirmmsg = getString(R.string.str_LogoutConfirmation) + " " +email+ "?";

		new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.CustomDialog))
				.setTitle(getString(R.string.str_Logout))
				.setMessage(logoutConfirmmsg)
				.setNegativeButton(getString(R.string.str_Cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				})
				.setPositiveButton(getString(R.string.str_Ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The dialog is dismissed before logout runs, because processLogoutClick
						// finishes this activity.
						dialog.dismiss();
						processLogoutClick();
					}
				}).show();
	}
	
	private void cacheRedeemableImages(ArrayList<RedeemableItem> redeemables) {
		
		if(redeemables!=null && redeemables.size()>0){
			com.nostra13.universalimageloader.core.DisplayImageOptions options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();

			for(int i = 0 ; i< redeemables.size();i++)
			{
				RedeemableItem item = redeemables.get(i);
				imageLoader.loadImage(item.getImage(), options, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}
						
					@Override
					public void onLoadingFailed(String imageUri, View view,
							com.nostra13.universalimageloader.core.assist.FailReason failReason) {
						Log.e("Image loading error", failReason.toString());
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
					
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
				});

				
			}
		}
	}

	public void updateView(boolean showmsg){
		if(showmsg){
			findViewById(R.id.NoNewsOfferInfo).setVisibility(View.VISIBLE);
			noNewsRecord.setText(getResources().getString(R.string.news_offer_unavailable_v2));
		}else{
			// INVISIBLE hides the no-news message but keeps its space in the layout.
			findViewById(R.id.NoNewsOfferInfo).setVisibility(View.INVISIBLE);
		}

	}
	@Override
	protected void setBadgeCounter() {
		// Both counts go to the same badge setter, and the IntPrefs counter is applied last.
		helperBottomBar.setBadgeCount(User.fetchBadgeCount(this));
		helperBottomBar.setBadgeCount(IntPrefs.getCounterT(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The prompt opens only for a logged-in user with no stored favourite location, and only
		// while the flag shows it has not been launched yet.
		if (ToojaysApplication.getMyApplication().getCurrentUser()!=null && Utils.getFavLocation()==null){
			if (!isFavLocationCalled){
				startFavoriteLocationActivity();
			}
		}
	}

	private void startFavoriteLocationActivity() {
		// The flag is set before the activity starts, so a resume in between cannot launch a
		// second copy.
		isFavLocationCalled = true;
		Intent intent = new Intent(this, FavLocationActivity.class);
		intent.putExtra("isFromInvite", true);
		startActivity(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing clears the flag while no favourite location is stored, so if the user comes back
		// without choosing one, the next resume prompts again.
		if (Utils.getFavLocation()==null){
			isFavLocationCalled = false;
		}
	}
}
