/*
 * Base screen for the app's side drawer. It fills the drawer header with the current user's
 * avatar, name and email, or a guest placeholder. It builds the menu rows from resource flags and
 * login state, and can show an arrow that scrolls the menu to its end. Logout goes from a row
 * click through a confirm dialog to processLogoutClick, which clears the cache and badge counters
 * and then either leaves the screen or redraws the drawer. setDrawer must run after the layout
 * holding R.id.drawer_layout is set, since mDrawerLayout is null until then and openDrawerMenu
 * does nothing without it.
 */
package com.galberia;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galberia.adapters.DrawerMenuAdapter;
import com.galberia.api.ApiConfig;
import com.galberia.app.AnalyticsHelper;
import com.galberia.app.GalberiaApplication;
import com.galberia.app.RequestQueueHolder;
import com.galberia.auth.AppHelper;
import com.galberia.auth.IntPrefs;
import com.galberia.auth.LoginManager;
import com.galberia.models.DrawerRecord;
import com.galberia.models.User;
import com.galberia.util.DeviceResourceStore;

import java.util.ArrayList;

public abstract class DrawerBaseActivity extends NavigationBaseActivity {
    /**
     * Rebuilt on each setDrawerContent call; the scroll arrow's click handler reads this field
     * when clicked, so it sees the latest adapter.
     */
    protected DrawerMenuAdapter adapterMenu;
    protected DrawerLayout mDrawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppState = (GalberiaApplication) getApplicationContext();
    }

    @Override
    protected void setDrawer() {
        setDrawer(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Raising the drawer and re-laying out on every slide step keeps the drawer drawn
                // above the content while it moves.
                mDrawerLayout.bringChildToFront(drawerView);
                mDrawerLayout.requestLayout();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }
        });
    }

    /**
     * The keyboard is hidden before opening so it does not cover the drawer. Any exception is
     * swallowed and its stack trace is printed only in non-release builds.
     */
    public void openDrawerMenu(View view) {
        try {
            AppHelper.hideKeyboard(getApplicationContext(), view);
            if (mDrawerLayout != null) {
                // Logged only when a drawer layout exists, so clicks that cannot open it are not
                // counted.
                AnalyticsHelper.logEvent(getString(R.string.ga_event_OpenDrawerMenu), null);
                mDrawerLayout.openDrawer(getDrawerGravity());
            }
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Refills the header and menu on return from a stopped state, so a login or logout done on
        // another screen shows in the drawer.
        setDrawerContent();
    }

    protected void setDrawer(DrawerLayout.DrawerListener mListener) {
        // Needs the content view already set; without R.id.drawer_layout in the layout, the next
        // call fails on a null drawer.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        setDrawerContent();

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        // A null listener leaves the drawer's current listener in place.
        if (mListener != null) {
            mDrawerLayout.setDrawerListener(mListener);
        }
    }

    /**
     * Called on setup, on restart and after logout, so every call redoes the full header and a new
     * adapter instead of patching the old one.
     */
    protected void setDrawerContent() {
        ImageView avatarImage = (ImageView) findViewById(R.id.drawer_avatar);
        TextView userName = (TextView) findViewById(R.id.drawer_username);
        TextView email = (TextView) findViewById(R.id.drawer_useremail);

        ListView contentList = (ListView) findViewById(R.id.content_list);
        setAdapterForBaseDrawer();
        // Menu rows come from getDrawerRecord through setAdapterForBaseDrawer, so overriding
        // either one changes the menu.
        contentList.setAdapter(adapterMenu);

        TextView vericsion = (TextView) findViewById(R.id.drawer_version);

        setVirsionInfo(vericsion);

        String userEmail;
        if (GalberiaApplication.getAppliation().getCurrentUser() != null) {
            final com.nostra13.universalimageloader.core.DisplayImageOptions options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().cacheInMemory(true)
                    .showImageOnLoading(R.drawable.com_facebook_profile_picture_blank_square).showImageForEmptyUri(R.drawable.com_facebook_profile_picture_blank_square)
                    .cacheOnDisk(true).build();

            // A Facebook id wins: its value is put into the graph URL format string. Without one,
            // the stored profile image is loaded only when profile image editing is enabled;
            // otherwise the avatar view is left as it was.
            if (GalberiaApplication.getAppliation().getCurrentUser().getFbUserId() != null) {
                String UserFacebookImageUrl = getResources().getString(R.string.str_fb_graph_url,
                        GalberiaApplication.getAppliation().getCurrentUser().getFbUserId());
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(UserFacebookImageUrl, avatarImage, options);
            } else {
                if (getResources().getBoolean(R.bool.enableEditProfileImageEditing)) {
                    String userUrl = GalberiaApplication.getAppliation().getCurrentUser().getProfileImageUrl();
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(userUrl, avatarImage, options);
                }
            }
            userName.setText(User.getCompleteUsername(GalberiaApplication.getAppliation().getCurrentUser()));

            userEmail = User.getPresentableEmail(GalberiaApplication.getAppliation().getCurrentUser());
            if (userEmail != null) {
                if (email.getVisibility() != View.VISIBLE) {
                    email.setVisibility(View.VISIBLE);
                }
                email.setText(userEmail);
            } else {
                // INVISIBLE keeps the email line's space for a logged-in user with no presentable
                // email, while the guest branch uses GONE and removes it.
                email.setVisibility(View.INVISIBLE);
            }

        } else {
            avatarImage.setImageResource(R.drawable.com_facebook_profile_picture_blank_square);
            userName.setText(getString(R.string.text_GuestUser));
            email.setVisibility(View.GONE);
        }

        if (getResources().getBoolean(R.bool.showScrollBottomArrowInSideMenu)) {
            try {
                final View scrollBottomView = findViewById(R.id.view_scroll_bottom);
                // The layout may lack the arrow view; returning early only skips the arrow setup,
                // as nothing else follows in this method.
                if (scrollBottomView == null) {
                    return;
                }
                setScrollImageClickListener(contentList, scrollBottomView);
                // Posted so the check runs after the list has laid out its rows; before layout the
                // last visible position and child sizes are not yet known.
                contentList.post(getDrawerListRunnable(contentList, scrollBottomView, getOnScrollListener(scrollBottomView)));
            } catch (Exception e) {
                if (!GalberiaApplication.getAppliation().isRelease()) {
                    e.printStackTrace();
                }

            }
        }

    }

    protected void setScrollImageClickListener(ListView contentList, View scrollBottomView) {
        final ListView listView = contentList;
        final View scrollView = scrollBottomView;
        scrollView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The arrow hides at once on click, and the scroll goes to a position equal to the
                // item count, past the last row, so the list ends at its bottom.
                scrollView.setVisibility(View.GONE);
                listView.smoothScrollToPosition(adapterMenu.getCount());
            }
        });
    }

    protected OnScrollListener getOnScrollListener(final View scrollView) {
        return new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // The arrow shows only while rows remain below. For example, first 3 plus visible
                // 5 equals a total of 8, so it hides; with a total of 10 it shows again.
                if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                    scrollView.setVisibility(View.GONE);
                } else {
                    scrollView.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    protected Runnable getDrawerListRunnable(final ListView listView, final View scrollView, final OnScrollListener scrollListener) {
        return new Runnable() {

            @Override
            public void run() {
                int lastPosition = listView.getLastVisiblePosition();
                // Hides the arrow only when the last row is visible and its bottom fits in the
                // list height. For example, 6 rows, last visible 5, bottom 480 and height 500
                // means all rows fit. The scroll listener is attached only in the other case, so a
                // list that fits never toggles the arrow.
                if (lastPosition == listView.getCount() - 1 && listView.getChildAt(lastPosition).getBottom() <= listView.getHeight()) {
                    scrollView.setVisibility(View.GONE);
                } else {
                    scrollView.setVisibility(View.VISIBLE);
                    listView.setOnScrollListener(scrollListener);
                }
            }
        };
    }

    protected void setAdapterForBaseDrawer() {
        adapterMenu = new DrawerMenuAdapter(this, getDrawerRecord());

    }

    protected void setVirsionInfo(TextView vericsion) {
        // If reading package info fails, this stays null, and the view gets no version text
        // outside the extra debug lines.
        String versionName = null;
        try {
            versionName = getText(R.string.version_Name) + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }

        // The backend, version code and version name are appended only when the base API URL does
        // not contain the production API string.
        if (!ApiConfig.getBaseApiUrl().contains(getString(R.string.BASE_PRODUCTION_API))) {
            try {
                // Backend shown is GALBERIA_ADMIN_URL when set. Otherwise it is the cached server if
                // one has been saved, and failing that the development API resource.
                String baseUrl = TextUtils.isEmpty(DeviceResourceStore.getInstance().getString("GALBERIA_ADMIN_URL")) ? (DeviceResourceStore.getInstance().getBoolean("SP_CACHE_IS_SERVER_SAVED") ? DeviceResourceStore
                        .getInstance().getString("SP_CACHE_SERVER") : getResources().getString(R.string.BASE_DEVELOPMENT_API)) : DeviceResourceStore.getInstance().getString("GALBERIA_ADMIN_URL");

                // Package info is read again here, so a failure in this block drops only the
                // appended details and leaves the label set above.
                versionName = versionName + "\n Points to: " + baseUrl + ",\nVersion Code: " + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode + ",\nVersion Name: "
                        + getPackageManager().getPackageInfo(getPackageName(), 0).versionName + ",\nFramework Version : 2.2.8";

            } catch (Resources.NotFoundException | PackageManager.NameNotFoundException e) {
                if (!GalberiaApplication.getAppliation().isRelease()) {
                    e.printStackTrace();
                }
            }
        }

        vericsion.setText(versionName);
    }

    /**
     * Row order is fixed: invite friends, promo code, edit profile, redemption history, account
     * history, info, need help, then login or logout as the last row.
     */
    protected ArrayList<DrawerRecord> getDrawerRecord() {
        ArrayList<DrawerRecord> drawerRecords = new ArrayList<>();

        // With doShowInviteCode on, the invite row needs a logged-in user; with it off, the row is
        // always shown, even to guests.
        if (getResources().getBoolean(R.bool.doShowInviteCode)) {
            if (GalberiaApplication.getAppliation().getCurrentUser() != null) {
                drawerRecords.add(drawerRecordInviteFriends());
            }
        } else {
            drawerRecords.add(drawerRecordInviteFriends());
        }

        if (GalberiaApplication.getAppliation().getCurrentUser() != null) {
            // Promo codes need both a logged-in user and a current card that enables them.
            if (GalberiaApplication.getAppliation().getCurrentCard().isEnablePromotionalCoupons()) {
                drawerRecords.add(drawerCouponCodeActivity());
            }

        }

        if (GalberiaApplication.getAppliation().getCurrentUser() != null) {
            drawerRecords.add(drawerRecordEditProfile());
        }

        if (getResources().getBoolean(R.bool.doShowRedemptionHistory)) {
            if (GalberiaApplication.getAppliation().getCurrentUser() != null) {
                drawerRecords.add(drawerRecordRedemptionHistory());
            }
        }

        if (getResources().getBoolean(R.bool.doShowAccountHistory)) {
            if (GalberiaApplication.getAppliation().getCurrentUser() != null) {
                drawerRecords.add(drawerRecordAccountHistory());
            }
        }

        drawerRecords.add(drawerRecordInfoScreen());

        drawerRecords.add(drawerRecordNeedHelp());

        // Exactly one of login or logout is added, chosen by whether a current user exists.
        if (GalberiaApplication.getAppliation().getCurrentUser() == null) {
            drawerRecords.add(drawerRecordSignupLogin());
        } else {
            drawerRecords.add(drawerRecordLogout());
        }
        return drawerRecords;

    }

    protected DrawerRecord drawerRecordLogout() {
        return new DrawerRecord(getString(R.string.str_Logout), R.drawable.logout_icon, false, new OnClickListener() {
            @Override
            public void onClick(View paramView) {
                // Only the confirm dialog opens here; the logout itself waits for the OK button
                // while the drawer closes behind it.
                confirmLogout();
                mDrawerLayout.closeDrawer(getDrawerGravity());
            }
        });
    }

    protected DrawerRecord drawerRecordEditProfile() {
        return new DrawerRecord(getString(R.string.text_EditProfile), R.drawable.edit_profile, false, new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.logEvent(getString(R.string.ga_action_ProfileEdition), null);
                startEditProfile();

            }
        });
    }

    protected DrawerRecord drawerRecordSignupLogin() {
        return new DrawerRecord(getString(R.string.str_LoginSignup), R.drawable.login_icon, false, new OnClickListener() {
            @Override
            public void onClick(View paramView) {
                // The drawer closes before the login screen starts, so it is shut when the user
                // comes back.
                mDrawerLayout.closeDrawer(getDrawerGravity());
                startLoginActivityForLoginOnly();
            }
        });
    }

    protected DrawerRecord drawerRecordInviteFriends() {
        return new DrawerRecord(getString(R.string.text_InviteFriends), R.drawable.invite_friends_icon, false, new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                startFacebookInvitaion();
            }
        });
    }

    protected DrawerRecord drawerRecordAccountHistory() {
        return new DrawerRecord(getString(R.string.str_account_history), R.drawable.account_history, false, new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                AnalyticsHelper.logEvent(getString(R.string.ga_screen_AccountHistory), null);
                // The intent action is read from string resources, so the target screen depends on
                // the manifest entry for that action.
                startActivity(new Intent(getString(R.string.INTENT_ACCOUNT_HISTORY)));
            }
        });
    }

    protected DrawerRecord drawerRecordInfoScreen() {
        return new DrawerRecord(getString(R.string.text_Info), R.drawable.info_icon, false, new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                AnalyticsHelper.logEvent(getString(R.string.ga_Screen_Info), null);
                startActivity(new Intent(getString(R.string.INTENT_INFO)));
            }
        });
    }

    protected DrawerRecord drawerRecordNeedHelp() {
        return new DrawerRecord(getString(R.string.str_need_help), R.drawable.need_help_icon, false, new OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle eventBundle = new Bundle();
                // The event bundle maps the need-help event name to its action name and is logged
                // under the rewards screen name before the feedback email opens.
                eventBundle.putString(getString(R.string.ga_event_NeedHelp), getString(R.string.ga_action_NeedHelp));
                AnalyticsHelper.logEvent(getString(R.string.ga_Screen_Rewards), eventBundle);
                AppHelper.sendFeedbackEmail(DrawerBaseActivity.this);
            }
        });
    }

    protected DrawerRecord drawerRecordRedemptionHistory() {
        return new DrawerRecord(getString(R.string.str_RedemptionHistory), R.drawable.history_icon, false, new OnClickListener() {

            @Override
            public void onClick(View paramView) {
                // With no network, only a short toast is shown and no screen opens.
                if (AppHelper.isNetworkAvailable(DrawerBaseActivity.this))
                    startRedemptionHistoryActivity();
                else
                    Toast.makeText(DrawerBaseActivity.this, getString(R.string.no_network_access), Toast.LENGTH_SHORT).show();
            }
        });
    }

    protected DrawerRecord drawerCouponCodeActivity() {
        return new DrawerRecord(getString(R.string.str_promo_code), R.drawable.coupon_icon, false, new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                startCouponCodeActivity();
            }
        });
    }

    protected void startRedemptionHistoryActivity() {
        // Does nothing without a logged-in user, as a guard for a row that outlives a logout.
        if (GalberiaApplication.getAppliation().getCurrentUser() != null) {
            startActivity(new Intent(getString(R.string.INTENT_REDEMPTION_HISTORY)));
        }
    }

    protected void startCouponCodeActivity() {
        if (GalberiaApplication.getAppliation().getCurrentUser() != null) {
            startActivity(new Intent(getString(R.string.INTENT_COUPON_CODE)));
        }

    }

    protected void confirmLogout() {
        // Falls back to the full user name when no presentable email exists, so the prompt reads
        // as the confirmation text, a space, the name or email, and a question mark.
        String email = User.getPresentableEmail(GalberiaApplication.getAppliation().getCurrentUser());
        if (email == null) {
            email = User.getCompleteUsername(GalberiaApplication.getAppliation().getCurrentUser());
        }
        new AlertDialog.Builder(this).setTitle(getString(R.string.str_Logout)).setMessage(getString(R.string.str_LogoutConfirmation) + " " + email + "?")
                .setNegativeButton(getString(R.string.str_Cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(getString(R.string.str_Ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only dismisses; only OK goes on to processLogoutClick.
                        dialog.dismiss();
                        processLogoutClick();
                    }
                }).show();
    }

    protected void processLogoutClick() {

        LoginManager manager = new LoginManager(this);
        manager.logout();
        // Screens whose finishOnAuthFail returns true run performLaunchOnAuthFail; other screens
        // stay open and redraw the drawer in the guest state.
        if (finishOnAuthFail()) {
            performLaunchOnAuthFail();
        } else {
            setDrawerContent();
        }
        // Clearing the request cache stops responses fetched for the logged-out user from being
        // reused by the next session.
        clearVolleyCache();
        // Counters are zeroed before setBadgeCounter runs, so the badge it draws starts from zero.
        clearBadgeCount();
        setBadgeCounter();
    }

    protected void clearBadgeCount() {
        IntPrefs.setCounterT(this, 0);
        IntPrefs.setCounterU(this, 0);
        IntPrefs.setCounterW(this, 0);
    }

    protected void clearVolleyCache() {
        RequestQueueHolder.getRequestQueue().getCache().clear();
    }

    protected void startEditProfile() {
        if (GalberiaApplication.getAppliation().getCurrentUser() != null) {
            startActivity(new Intent(getString(R.string.INTENT_EDIT_PROFILE)));
        }
    }

    protected void checkLogin() {
    }

    protected int getDrawerGravity() {
        // Opening and closing both use this value, so a subclass that overrides it moves every
        // drawer action to the new side.
        return Gravity.LEFT;
    }
}
