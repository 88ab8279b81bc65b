package com.galberia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.galberia.app.GalberiaApplication;
import com.galberia.auth.IntPrefs;
import com.galberia.constants.AppConstants;
import com.galberia.models.BottomBarTab;
import com.galberia.ui.bottombar.BottomBarHelper;

/**
 * Base of the screens of the navigation shell: the drawer (set up by subclasses in setDrawer), the
 * bottom bar with its store locator, rewards and news tabs, and the news badge, which a push
 * broadcast refreshes while the screen is in front.
 */
public abstract class NavigationBaseActivity extends BaseActivity {

    protected final String TAG = getClass().getSimpleName();

    protected BottomBarHelper helperBottomBar;

    private final BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onReceiveNotification(context, intent);
        }
    };

    /** Sets the layout with its bottom bar; with a drawer, the drawer is set up too. */
    protected void setContentView(int layoutResID, boolean hasDrawer) {
        setContentView(layoutResID);
        if (hasDrawer) {
            setDrawer();
        }
    }

    protected void setDrawer() {
    }

    protected BottomBarHelper.BottomBarType getBarType() {
        return BottomBarHelper.BottomBarType.Images_WithText;
    }

    protected BottomBarTab bottomBarRecordStoreLocator() {
        return new BottomBarTab(R.drawable.tabbar_store_locator, R.drawable.tabbar_store_locator_sel,
                getString(R.string.str_bottombar_storelocator), openOnClick(R.string.INTENT_STORE_LOCATOR), false);
    }

    protected BottomBarTab bottomBarRecordRewards() {
        return new BottomBarTab(R.drawable.tabbar_rewards, R.drawable.tabbar_reward_sel,
                getString(R.string.str_bottombar_rewards), openOnClick(R.string.INTENT_HOME), false);
    }

    protected BottomBarTab bottomBarRecordNewsAndOffers() {
        final BottomBarHelper.BottomBarClickListener open = openOnClick(R.string.INTENT_NEWS_OFFERS);
        BottomBarTab tab = new BottomBarTab(R.drawable.tabbar_news_offers, R.drawable.tabbar_news_offers_sel,
                getString(R.string.str_bottombar_news), new BottomBarHelper.BottomBarClickListener() {
            @Override
            public void onClick() {
                GalberiaApplication.getAppliation().getDeviceResourceHandler().putString(
                        AppConstants.readMarkEventTypePref, getString(R.string.str_read_via_app));
                open.onClick();
            }
        }, false);
        tab.setNewsTab(true);
        tab.setBadgeCount(IntPrefs.getCounterU(this));
        return tab;
    }

    private BottomBarHelper.BottomBarClickListener openOnClick(final int actionResource) {
        return new BottomBarHelper.BottomBarClickListener() {
            @Override
            public void onClick() {
                startActivity(new Intent(getString(actionResource)).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
            }
        };
    }

    /** Shows the unread news count on the news tab. */
    protected void setBadgeCounter() {
        if (helperBottomBar != null) {
            helperBottomBar.setBadgeCount(IntPrefs.getCounterU(this));
        }
    }

    /** A push arrived while this screen is in front. */
    protected void onReceiveNotification(Context context, Intent intent) {
        setBadgeCounter();
    }

    /** Invites friends: the share screen, or a Facebook post when the screen asks for that. */
    protected void startFacebookInvitaion() {
        if (getInviteFrinedType(InviteType.SHARE_POPUP) == InviteType.SHARE_POPUP) {
            startActivity(new Intent(getString(R.string.INTENT_INVITE_FRIENDS)));
        } else {
            startActivity(new Intent(this, com.galberia.base.FacebookActivity.class)
                    .putExtra("Facebook_ShareMessage", GalberiaApplication.getAppliation().getCurrentCard().getMarketingLink()));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(notificationReceiver, new IntentFilter(AppConstants.pushNotificationReceiverIntentFilter));
        setBadgeCounter();
    }

    @Override
    protected void onPause() {
        unregisterReceiver(notificationReceiver);
        super.onPause();
    }
}
