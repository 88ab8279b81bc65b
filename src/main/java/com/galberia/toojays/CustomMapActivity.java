/*
 * Store locator screen with map, list and search tabs, a four-tab bottom bar and a navigation
 * drawer whose items depend on sign-in state and resource flags. On creation it shows the search
 * header, and it opens the tutorial for a guest who arrived with showWelcome. On each resume it
 * sends a signed-in user without a favourite location to the picker. Tab handlers swap between the
 * kept map fragment and a freshly created list fragment, restyle the three tab buttons and record
 * the chosen tab in TAB. Logout is confirmed in a dialog, then clears user-related state and
 * restarts the home screen as a new task.
 */
package com.galberia.toojays;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.galberia.StoreLocatorActivity;
import com.galberia.ui.bottombar.BottomBarHelper;
import com.galberia.app.AnalyticsHelper;
import com.galberia.app.GalberiaApplication;
import com.galberia.auth.AppHelper;
import com.galberia.constants.AppConstants;
import com.galberia.fragments.StoreListFragment;
import com.galberia.models.BottomBarTab;
import com.galberia.models.DrawerRecord;
import com.galberia.models.User;
import com.galberia.toojays.utilities.Utils;

import java.util.ArrayList;

public class CustomMapActivity extends StoreLocatorActivity {

    /**
     * Lets anonymous listeners refer to the activity, since inside them this means the listener.
     */
    CustomMapActivity activity = this;
    /**
     * Set when the favourite-location picker is started. Cleared on pause while no favourite
     * exists, and on logout.
     */
    public boolean isFavLocationCalled = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showSearchLocationEditText();

        launchTutorialActivity();

    }


    private void launchTutorialActivity() {
        if (GalberiaApplication.getAppliation().getCurrentUser() == null) {
            Intent launchTutorialActivity = new Intent(this, TutorialActivity.class);
            // The tutorial opens only for a guest whose launch intent carries showWelcome set to
            // true.
            if (getIntent().getBooleanExtra("showWelcome", false))
                startActivity(launchTutorialActivity);

        }
    }

    @Override
    protected void initializeFragments() {
        fragmentMap = CustomGalberiaMapFragment.newInstance();
        fragmentStoreList = StoreListFragment.newInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (ToojaysApplication.getMyApplication().getCurrentUser() != null) {

            // The flag blocks a repeat start only while it stays set. Since onPause clears it
            // whenever no favourite is stored, the picker keeps reappearing until one is chosen.
            if (Utils.getFavLocation() == null && !isFavLocationCalled) {
                startFavoriteLocationActivity();
            }
        }
    }

    private void startFavoriteLocationActivity() {
        isFavLocationCalled = true;

        Intent verifyOtpIntent = new Intent(this, FavLocationActivity.class);
        verifyOtpIntent.putExtra("isFromInvite", true);
        startActivity(verifyOtpIntent);
    }

    @Override
    protected void switchButtonDrawables(Button button, int drawable) {
        // Every button is reset to its unselected look before the chosen one is highlighted. The
        // chosen button is one of these three, so reversing the order would wipe out the
        // highlight.
        buttonStoreList.setBackgroundResource(R.drawable.list_unselected);
        buttonMap.setBackgroundResource(R.drawable.search_unselected);
        buttonSearch.setBackgroundResource(R.drawable.search_unselected);

        buttonStoreList.setTextColor(getResources().getColor(R.color.black));
        buttonMap.setTextColor(getResources().getColor(R.color.black));
        buttonSearch.setTextColor(getResources().getColor(R.color.black));

        button.setTextColor(getResources().getColor(R.color.theme_color));
        button.setBackgroundResource(drawable);
    }

    @Override
    protected void handleMapListClick() {
        // The map fragment is only hidden, so it keeps its state. A new list fragment is created
        // on each visit and replaces the container's content.
        getSupportFragmentManager().beginTransaction().hide(fragmentMap).commit();
        fragmentStoreList = StoreListFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.view_fragment_container1, fragmentStoreList).commit();
        switchButtonDrawables(buttonStoreList, R.drawable.list_selected);
        AppHelper.hideKeyboard(this, headerLayout);

        TAB = StoreLocatorTab.LIST;
    }

    @Override
    protected void handleMapScreenClick() {

        // The list fragment is removed rather than hidden, so the next list visit starts from a
        // new instance.
        if(fragmentStoreList != null && !fragmentStoreList.isDetached()) {
            getSupportFragmentManager().beginTransaction().remove(fragmentStoreList).commit();
        }
        getSupportFragmentManager().beginTransaction().show(fragmentMap).commit();
        switchButtonDrawables(buttonMap, R.drawable.search_selected);
        AppHelper.hideKeyboard(this, headerLayout);

        TAB = StoreLocatorTab.MAP;
    }

    @Override
    protected void handleMapSearchClick() {

        if(fragmentStoreList != null && !fragmentStoreList.isDetached()) {
            getSupportFragmentManager().beginTransaction().remove(fragmentStoreList).commit();
        }
        getSupportFragmentManager().beginTransaction().show(fragmentMap).commit();
        showSearchLocationEditText();
        switchButtonDrawables(buttonSearch, R.drawable.search_selected);
        AppHelper.hideKeyboard(this, headerLayout);

        TAB = StoreLocatorTab.SEARCH;

        searchLocationEditText.requestFocus();
    }

    @Override
    protected void showSearchLocationEditText() {
        headerLayout.setVisibility(View.VISIBLE);
        searchLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected DrawerRecord drawerRecordSignupLogin() {
        return new DrawerRecord(getString(R.string.str_LoginSignup),
                R.drawable.logout_icon, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer is closed before the sign-in flow starts so it is not left open
                // behind it.
                mDrawerLayout.closeDrawer(Gravity.LEFT);
                performLaunchOnAuthFail();
            }
        });
    }


    @Override
    protected void processLogoutClick() {
        // The base logout runs first. This clean-up then resets the picker flag so the next user
        // is prompted, and drops the cached balance details and the current-user check preference.
        super.processLogoutClick();

        isFavLocationCalled = false;
        GalberiaApplication.getAppliation().setBalanceDetails(null);
        GalberiaApplication.getAppliation().getDeviceResourceHandler().remove(AppConstants.checkForCurrentUserPref);

        Intent intent = new Intent(getString(R.string.INTENT_HOME));
        // NEW_TASK with CLEAR_TASK wipes the back stack, so Back from the home screen cannot
        // return to signed-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected View addBottomBar() {
        helperBottomBar = new BottomBarHelper(this);
        // Tabs appear in this order: store locator, order online, rewards, then news and offers.
        helperBottomBar.addTab(bottomBarRecordStoreLocator());
        helperBottomBar.addTab(bottomBarMenus());
        helperBottomBar.addTab(bottomBarRecordRewards());
        helperBottomBar.addTab(bottomBarRecordNewsAndOffers());
        View bottomBarView = helperBottomBar.createBottomBar(getBarType());
        return bottomBarView;
    }

    protected BottomBarTab bottomBarMenus() {
        BottomBarHelper.BottomBarClickListener listenerOption = new BottomBarHelper.BottomBarClickListener() {

            @Override
            public void onClick() {
                // REORDER_TO_FRONT brings an existing menu activity forward instead of stacking
                // another copy.
                Intent intent = new Intent(getString(R.string.INTENT_MENU)).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        };

        return new BottomBarTab(
                R.drawable.order_nonsel,
                R.drawable.order,
                getString(R.string.str_order_online),
                listenerOption,
                false);
    }

    @Override
    protected BottomBarHelper.BottomBarType getBarType() {
        return BottomBarHelper.BottomBarType.Images_WithText;
    }

    @Override
    protected BottomBarTab bottomBarRecordStoreLocator() {
        BottomBarHelper.BottomBarClickListener listenerOption = null;
        boolean isTabSelected = false;

        // This class extends StoreLocatorActivity, so the check holds here and the tab is built
        // selected with no click listener.
        if (this instanceof StoreLocatorActivity) {
            isTabSelected = true;
        } else {
            listenerOption = new BottomBarHelper.BottomBarClickListener() {

                @Override
                public void onClick() {
                    Intent intent = new Intent(getString(R.string.INTENT_STORE_LOCATOR)).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }
            };
        }
        return new BottomBarTab(
                R.drawable.tabbar_store_locator,
                R.drawable.tabbar_store_locator_sel,
                getResources().getColor(R.color.bottom_bar_selected_color),
                getResources().getString(R.string.str_bottombar_storelocator),
                listenerOption,
                isTabSelected);
    }

    @Override
    protected ArrayList<DrawerRecord> getDrawerRecord() {
        // Items are added in display order. Invite friends appears when doShowInviteCode is false,
        // or when it is true and a user is signed in. For example, a guest with both
        // doShowInviteCode and doShowAccountHistory true gets six items: tutorial, FAQ, terms,
        // info, need help and login/sign-up.
        ArrayList<DrawerRecord> records = new ArrayList<>();

        //--- Invite friend drawable ---
        if ((boolean) getResources().getBoolean(
                R.bool.doShowInviteCode)) {
            if (GalberiaApplication.getAppliation().getCurrentUser() != null) {
                records.add(drawerRecordInviteFriends());
            }
        } else {
            records.add(drawerRecordInviteFriends());
        }



        //--- Tutorial -----
        records.add(drawerRecordTutorial());

        //--- Coupon code, only when promotional coupons are enabled ---


        if( (GalberiaApplication.getAppliation().getCurrentUser() != null) && (GalberiaApplication.getAppliation().getCurrentCard().isEnablePromotionalCoupons())) {
            // Reached only for a signed-in user whose card enables promotional coupons. The
            // sign-in check comes first, so the card is not consulted for guests.
            records.add(drawerCouponCodeActivity());
        }


        //----my Profile-----
        if (GalberiaApplication.getAppliation().getCurrentUser() != null) {
            records.add(drawerRecordEditProfile());
        }


        //----faq----------
        records.add(drawerRecordFaq());

        // Account history needs both the resource flag and a signed-in user.
        if ((boolean) getResources().getBoolean(
                R.bool.doShowAccountHistory)) {
            if (GalberiaApplication.getAppliation().getCurrentUser() != null) {
                records.add(drawerRecordAccountHistory());
            }
        }

        //--- Terms & Conditions ----
        records.add(drawerRecordTermsAndConditions());

        //--- Info Screen ----
        records.add(drawerRecordInfoScreen());

        records.add(drawerRecordNeedHelp());


        // The last item is login/sign-up for a guest and logout for a signed-in user.
        if (GalberiaApplication.getAppliation().getCurrentUser() == null) {
            records.add(drawerRecordSignupLogin());
        } else {
            records.add(drawerRecordLogout());
        }
        return records;
    }

    private DrawerRecord drawerRecordTutorial() {
        return new DrawerRecord(getString(R.string.str_tutorial),
                R.drawable.need_help_icon, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, TutorialActivity.class));
            }
        });
    }

    private DrawerRecord drawerRecordTermsAndConditions() {
        return new DrawerRecord(getString(R.string.str_terms_conditions),
                R.drawable.need_help_icon, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getString(R.string.INTENT_TERMS_CONDITIONS)));
            }
        });
    }

    private DrawerRecord drawerRecordFaq() {
        return new DrawerRecord(getString(R.string.str_faq),
                R.drawable.need_help_icon, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getString(R.string.INTENT_FAQ)));
            }
        });
    }


    @Override
    protected void confirmLogout() {

        // Prefers the presentable email and falls back to the full user name when that is null.
        // The name ends the confirmation question.
        String userNameToShowInDialog = User.getPresentableEmail(GalberiaApplication.getAppliation().getCurrentUser());
        userNameToShowInDialog = (userNameToShowInDialog == null?  User.getCompleteUsername(GalberiaApplication.getAppliation().getCurrentUser()) : userNameToShowInDialog);

        new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.CustomDialog))
                .setTitle(getString(R.string.str_Logout))
                .setMessage(getString(R.string.str_LogoutConfirmation) + " " +  userNameToShowInDialog + "?")
                .setNegativeButton(getString(R.string.str_Cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.str_Ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Logout runs only from the OK button; Cancel just closes the dialog.
                        processLogoutClick();
                    }
                })
                .show();

    }

    @Override
    protected DrawerRecord drawerRecordNeedHelp() {
        return new DrawerRecord(getString(R.string.str_need_help),
                R.drawable.need_help_icon, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The analytics event is logged before the email screen opens.
                AnalyticsHelper.logEvent(getString(R.string.ga_Screen_Rewards),null);

                Utils.startEmailActivity(activity);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag here lets onResume start the picker again if the user comes back
        // without having chosen a favourite.
        if (Utils.getFavLocation() == null) {
            isFavLocationCalled = false;
        }

    }

    @Override
    protected boolean finishOnAuthFail() {
        return false;
    }
}
