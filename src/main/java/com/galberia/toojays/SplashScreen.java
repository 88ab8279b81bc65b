/*
 * Splash screen that, after the base splash flow, chooses the first real screen. It reads a
 * deep-link flag and link from the launch extras in onCreate. startRewardsActivity then routes by
 * launcher-shortcut action, then deep link, then whether a user is signed in, and it finishes the
 * splash after each route. It clears the request cache before the inherited fetch, and it posts
 * force-update notifications in a way that depends on the OS version.
 */
package com.galberia.toojays;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.widget.ImageView;

import com.galberia.BaseSplashActivity;
import com.galberia.app.GalberiaApplication;
import com.galberia.app.RequestQueueHolder;

public class SplashScreen  extends BaseSplashActivity{
	
	ImageView ivSplash;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The deep-link fields are set only when the launch intent has extras. Otherwise they keep
		// whatever values they held before.
		if (getIntent().getExtras() != null) {
			from_deeplink = getIntent().getBooleanExtra(getString(R.string.str_from_deep_linking), false);
			link = getIntent().getStringExtra(getString(R.string.link_str));
		}

	}
	

	/**
	 * Shortcut actions win over a deep link. A launch from the store-locator shortcut goes to the
	 * store locator even if it also carries the deep-link flag.
	 */
	@Override
	protected void startRewardsActivity() {
		// Each shortcut target gets showWelcome=true. Except in the order case, the target is
		// started through an action string taken from resources, not through a class.
		if (getIntent() != null && getIntent().getAction() != null) {
				if (getIntent().getAction().equals(getString(R.string.INTENT_SHORTCUT_REWARDS))) {
					Intent intent = new Intent(getString(R.string.INTENT_HOME));
					intent.putExtra("showWelcome", true);
					startActivity(intent);
					finish();
				} else if (getIntent().getAction().equals(getString(R.string.INTENT_SHORTCUT_STORELOCATOR))) {
					Intent intent = new Intent(getString(R.string.INTENT_STORE_LOCATOR));
					intent.putExtra("showWelcome", true);
					startActivity(intent);
					finish();
				} else if (getIntent().getAction().equals(getString(R.string.INTENT_SHORTCUT_ORDER))){
					Intent intent = new Intent(SplashScreen.this, MenuActivity.class);
					intent.putExtra("showWelcome", true);
					startActivity(intent);
					finish();
				} else if (getIntent().getAction().equals(getString(R.string.INTENT_SHORTCUT_NEWSOFFERS))){
					Intent intent = new Intent(getString(R.string.INTENT_NEWS_OFFERS));
					intent.putExtra("showWelcome", true);
					startActivity(intent);
					finish();
				} else if (from_deeplink) {
					Intent intent = new Intent(getString(R.string.INTENT_HOME));
					intent.putExtra(getString(R.string.str_from_deep_linking), true);
					intent.putExtra(getString(R.string.link_str), link);
					startActivity(intent);
					finish();
				} else {
					// A signed-in user goes straight to home. Otherwise the tutorial opens with
					// showWelcome, so its skip button then continues to the home screen and does
					// not just close.
					if (GalberiaApplication.getAppliation().getCurrentUser() != null) {
						startActivity(new Intent(getString(R.string.INTENT_HOME)));
						finish();
					} else {
						Intent intent = new Intent(SplashScreen.this, TutorialActivity.class);
						// CLEAR_TOP brings an existing tutorial instance forward and removes the
						// activities above it, so no second copy is stacked.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("showWelcome", true);
						startActivity(intent);
						finish();
					}
				}
	            } else {
				// When the launch has no action, only the deep-link and signed-in checks apply, in
				// the same order as above.
				if (from_deeplink) {
					Intent intent = new Intent(getString(R.string.INTENT_HOME));
					intent.putExtra(getString(R.string.str_from_deep_linking), true);
					intent.putExtra(getString(R.string.link_str), link);
					startActivity(intent);
					finish();
				} else {
					if (GalberiaApplication.getAppliation().getCurrentUser() != null) {
						startActivity(new Intent(getString(R.string.INTENT_HOME)));
						finish();
					} else{
						Intent intent = new Intent(SplashScreen.this, TutorialActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("showWelcome", true);
						startActivity(intent);
						finish();
					}
					}
	            }
	}
	
	@Override
	protected void performFetchOperation() {
		
		 // Emptying the shared request cache first means the fetch that follows cannot be answered
		 // from responses cached earlier.
		 RequestQueueHolder.getRequestQueue().getCache().clear();
		
		super.performFetchOperation();
		
	}
	
	@Override
	protected void showForceUpdateNotification(String message, Intent i ,int notificationId ) {
        // From API 21 the framework builder with BigTextStyle lets a long update message expand in
        // full, and the notification is posted under the caller's notificationId.
        if (Build.VERSION.SDK_INT >= 21) {
            NotificationManager mNotificationManager = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);

            Notification.Builder mBuilder = new Notification.Builder(SplashScreen.this)
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(message)
                    .setSmallIcon(R.drawable.icon_notification)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                    .setContentIntent(PendingIntent.getActivity(SplashScreen.this, 0, i, 0))
                    .setAutoCancel(true);
            Notification style = new Notification.BigTextStyle(mBuilder).bigText(message).build();
            // Posting again with the same id replaces an earlier force-update notification instead
            // of adding another.
            mNotificationManager.notify(notificationId, style);

        } else {
            NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Older versions post under the fixed id 0, whatever notificationId is, with the
            // launcher icon as the small icon. The content text may be cut off there.
            mNotifyMgr.notify(0, new NotificationCompat.Builder(SplashScreen.this)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setTicker(message)
                    .setContentTitle(getString(R.string.galberia_app_name))
                    .setContentText(message)
                    .setContentIntent(PendingIntent.getActivity(SplashScreen.this, 0, i, 0))
                    .setAutoCancel(true).build());
        }
    }
	
	
	

	
}
