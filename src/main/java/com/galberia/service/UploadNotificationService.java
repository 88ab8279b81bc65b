package com.galberia.service;

import com.galberia.R;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;
import android.widget.RemoteViews;

import com.galberia.auth.AppHelper;

/**
 * @see Service
 * @class UploadNotificationService
 * 
 */
public class UploadNotificationService extends Service {

	/**
	 * Context is set in showUploadNotification, and onDestroy and the progress thread use it
	 * afterwards, so onCreate must run first.
	 */
	private Context context;
	/**
	 * Static, so every instance and every progress thread share one flag. onCreate sets it to
	 * true, and the thread loop ends when it becomes false.
	 */
	private static boolean running = true;
	private static Notification notification;
	private static NotificationManager notificationManager;
	/**
	 * Static and restored from "mCount" on every create, so a recreated service carries on from
	 * the saved tick count instead of starting again at zero.
	 */
	private static int progress = 0;
	
	private SharedPreferences preferences;

	private IBinder binder = new UploadNotificationBinder();

	@Override
	public void onCreate() {

		super.onCreate();
		Log.e("Notification Service", "onCreate");
		showUploadNotification();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		startProgressThread();
		// Each start command launches another progress thread, and all of them advance the same
		// static counter. START_STICKY lets the system recreate the service, and onCreate then
		// reloads the saved count.
		return Service.START_STICKY;
	}

	/**
	 * To display upload in notification bar
	 * 
	 */
	private void showUploadNotification() {

		context = getApplicationContext();

		// To get the notification count to display progress
		preferences = context.getSharedPreferences("NotificationCount", Context.MODE_PRIVATE);
		progress = preferences.getInt("mCount", 0);

		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// Creating a notification object taking parameters icon, ticker text and time
		long when = System.currentTimeMillis();
		notification = new Notification(R.drawable.launcher, "", when);

		// Specifying notification properties
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// Text showing the upload progress
		String mText = context.getString(R.string.str_uploading) + (progress % 100) + "%";

		// Creating remoteviews object in order to post a notification for a progress bar as the same cannot be done by
		// the
		// immediate notification api
		RemoteViews mContentView = new RemoteViews(getPackageName(), R.layout.custom_notification);
		mContentView.setImageViewResource(R.id.status_icon, R.drawable.launcher);
		mContentView.setTextViewText(R.id.status_text, mText);
		mContentView.setProgressBar(R.id.status_progress, 100, progress, false);
		notification.contentView = mContentView;

		// Notification id 1 must match the id used by notify and cancel in the progress thread.
		notificationManager.notify(1, notification);
		attachCancelIntent(mContentView);

		Log.e("mCount ", "==========" + progress);
		running = true;
	}

	/**
	 * Attaches the cancel broadcast to the button of the notification
	 * 
	 * @param mContentView
	 */
	private void attachCancelIntent(RemoteViews mContentView) {

		// This action string must match the cancel broadcast sent by FeedbackUploadService.
		Intent mIntent = new Intent("AmazonUploadCancelReceiver");

		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, mIntent, 0);

		mContentView.setOnClickPendingIntent(R.id.imageButton, pendingIntent);
	}

	/**
	 * To push the changes to notify about the status of upload
	 * 
	 */
	private void startProgressThread() {

		new Thread(new Runnable() {

			@Override
			public void run() {

				// Each pass sleeps 200 ms and then advances one tick. Starting from 0, the upload
				// service starts at tick 80, after about 16 s, and the loop ends at tick 100,
				// after about 20 s.
				while (running) {
					if (AppHelper.isNetworkAvailable(UploadNotificationService.this)) {
						synchronized (UploadNotificationService.class) {
						if (!running) {
							break;
						}

						progress++;
						SystemClock.sleep(200L);

						String mText = context.getString(R.string.str_uploading) + (progress % 100) + "%";

						// Updating the text and progress bar of the notification
						notification.contentView.setTextViewText(R.id.status_text, mText);
						notification.contentView.setProgressBar(R.id.status_progress, 100, progress % 100, false);

						/**
						 * Once the progress reaches 80 percent the feedback upload service is started
						 */

						if (progress == 80) {

							startService(new Intent(UploadNotificationService.this, FeedbackUploadService.class));
						}

						// On the final tick the saved count is reset to 0 and the notification is
						// removed before the service stops.
						if (progress == 100) {
							running = false;
							preferences.edit().putInt("mCount", 0).commit();
							notificationManager.cancel(1);
							// To stop the service from running internally
							UploadNotificationService.this.stopSelf();

						}

						// The count is saved on every tick so a restart resumes from it. The final
						// tick skips this step so the reset to 0 above is kept.
						if (running) {
							preferences.edit().putInt("mCount", progress).commit();
							notificationManager.notify(1, notification);
						}

						}
					} else {

						// Without a network the progress is dropped rather than paused, and the
						// next creation starts from 0.
						notificationManager.cancel(1);
						preferences = context.getSharedPreferences("NotificationCount", Context.MODE_PRIVATE);
						preferences.edit().putInt("mCount", 0).commit();
						// To stop the service from running internally
						UploadNotificationService.this.stopSelf();
						break;
					}

				}

			}
		}).start();
	}

	@Override
	public IBinder onBind(Intent intent) {

		return binder;
	}

	public class UploadNotificationBinder extends Binder {

	}

	@Override
	public void onDestroy() {

		Log.e("Notification Service", "onDestroy");
		// The count is reset on destroy so the next creation starts at 0.
		preferences = context.getSharedPreferences("NotificationCount", Context.MODE_PRIVATE);
		preferences.edit().putInt("mCount", 0).commit();
		super.onDestroy();
	}
}
