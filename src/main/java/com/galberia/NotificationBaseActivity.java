/*
 * Base for notification list screens. It logs a screen event on each start and listens for push
 * broadcasts only while the screen is in the foreground. Each broadcast forces a refetch through
 * the subclass's getNewsAndOffer and refreshes the badge.
 */
package com.galberia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.galberia.app.AnalyticsHelper;
import com.galberia.app.GalberiaApplication;
import com.galberia.auth.AlertBanner;
import com.galberia.constants.AppConstants;
import com.galberia.util.DialogHelper;

public abstract class NotificationBaseActivity extends DrawerBaseActivity {

	protected DialogHelper mDialog;

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsHelper.logEvent(getString(R.string.ga_Screen_Notifications), null);
	}

	protected void showInfoDialog() {
		// The dialog helper is created on first use, since nothing in this class's onCreate sets
		// it.
		if (mDialog == null) {
			mDialog = new DialogHelper(this);
		}
		mDialog.showConfirmDialog(getString(R.string.str_Message), getString(R.string.news_offer_unavailable), false, new DialogHelper.ConfirmListener() {
			@Override
			public void onOkListner(String promo) {
				// OK closes the screen, because it has nothing to show.
				finish();
			}

			@Override
			public void onCancelListner() {

			}
		});
	}

	protected abstract void getNewsAndOffer(boolean force);

	protected BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshList(intent);
		}
	};

	protected void refreshList(Intent paramIntent) {

		
		// The intent's contents are not read; every broadcast triggers a forced refetch.
		getNewsAndOffer(true);
		setBadgeCounter();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Registered in onResume and unregistered in onPause, so broadcasts are handled only
			// while the screen is visible. Errors from either call are caught, for example when
			// unregistering a receiver that never registered.
			registerReceiver(mReceiver, new IntentFilter(AppConstants.pushNotificationReceiverIntentFilter));
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease()) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease()) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The banner is dismissed before super.onDestroy, while the activity is still valid.
		AlertBanner.dismiss(this);
		super.onDestroy();
	}

	@Override
	protected boolean finishOnAuthFail() {
		return true;
	}
}
