/*
 * Shows a status-bar notification with a custom layout whose text and progress bar advance one
 * step every 200 ms on a background thread. The step count is saved in the "NotificationCount"
 * preferences, so a recreated service resumes from the saved step. onCreate builds and posts the
 * notification from the saved count, and onStartCommand starts the stepping thread. Step 80 starts
 * FeedbackUploadService. Step 100, or losing the network, cancels the notification, resets the
 * saved count to zero and stops the service. The nested receiver stops both services when the
 * notification's cancel button broadcasts, sharing the static flag, counter and notification
 * objects.
 */
package com.galberia.toojays;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;
import android.widget.RemoteViews;

import com.galberia.auth.AppHelper;
import com.galberia.service.FeedbackUploadService;

public class CustomAmazonNotificationService extends Service {

    /**
     * Returned from onBind; bound clients call getService on it to reach this instance.
     */
    private IBinder mBinder = new MyBinder();
    /**
     * Loop flag for the stepping thread, static so the cancel receiver can clear it without a
     * reference to the service.
     */
    private static boolean mRun = true;
    /**
     * Current progress step, restored from preferences in initNotification and raised by one per
     * loop pass.
     */
    private static int mCount = 0;
    private static Notification noti;
    private static NotificationManager nm;
    /**
     * Notification id for every notify and cancel call here; also returned from onStartCommand,
     * where the value 1 is what Service.START_STICKY means.
     */
    private static final int STATUS_BAR_NOTIFICATION = 1;
    private Context context = null;
    private SharedPreferences sharedPreferences;

    public void onCreate() {
        super.onCreate();
        Log.e("Notification Service",
                "onCreate");
        initNotification();
    }
    /**
     * Each start request launches another stepping thread on the same static counter.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        startProgress();
        return STATUS_BAR_NOTIFICATION;
    }
    private void initNotification() {
        context = getApplicationContext();
        sharedPreferences = context.getSharedPreferences("NotificationCount",
                MODE_PRIVATE);
        // Resumes from the saved step, so a run that stopped at 37 redraws at 37 instead of 0.
        mCount = sharedPreferences.getInt("mCount", 0);
        nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        long when = System.currentTimeMillis();
        noti = new Notification(getNotificationIcon(), "", when);
        noti.flags |= Notification.FLAG_AUTO_CANCEL;
        // The percentage is the step modulo 100, so step 37 shows 37% and step 100 would show 0%.
        String title = context
                .getString(R.string.str_uploading)
                + mCount % 100 + "%";

        // Set the info for notification's expanded form.
        RemoteViews contentView = new RemoteViews(getPackageName(),
                R.layout.custom_notification);
        contentView.setImageViewResource(R.id.status_icon,
                R.drawable.launcher);
        contentView.setTextViewText(R.id.status_text, title);
        // The initial bar uses the raw count against a maximum of 100, while the loop later uses
        // the count modulo 100.
        contentView.setProgressBar(R.id.status_progress, 100,
                mCount, false);
        noti.contentView = contentView;
        // Send the notification to be handled by the NotificationManager.
        nm.notify(1, noti);
        // The cancel click is attached after the first notify, so it reaches the status bar only
        // when the loop re-posts the same RemoteViews object.
        notificationClick(contentView);
        Log.e("mCount ", "==========" + mCount);
        // Resets the static flag, which a previous cancel or completion may have left false.
        mRun = true;
    }

    /**
     * @return Depending upon build version SDK, different icon would be
     *         returned
     */
    private int getNotificationIcon() {
        // Lollipop and later get the white icon, older releases the launcher icon.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.white_icon : R.drawable.ic_launcher;
    }
    /**
     * Builds a broadcast PendingIntent with action "AmazonUploadCancelReceiver", request code 0
     * and no flags; which receiver gets it depends on registration for that action.
     */
    private void notificationClick(RemoteViews contentView) {
        // Intent broadcast to the upload cancel receiver
        Intent intent = new Intent("AmazonUploadCancelReceiver");
        // Perform broadcast when cancel icon in notification bar is clicked.
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent,
                0);
        // Register click event for cancel image
        contentView.setOnClickPendingIntent(R.id.imageButton, pIntent);
    }
    private void startProgress() {

        // Put the main part in a Thread
        new Thread(new Runnable() {
            public void run() {
                // Each pass sleeps 200 ms, so going from step 0 to 100 takes about 20 seconds.
                while (mRun) {
                    // Without network it cancels, saves a count of zero and returns without
                    // clearing mRun, so the next start begins from 0.
                    if (!AppHelper.isNetworkAvailable(CustomAmazonNotificationService.this)) {
                        nm.cancel(STATUS_BAR_NOTIFICATION);
                        sharedPreferences = context.getSharedPreferences(
                                "NotificationCount", MODE_PRIVATE);
                        sharedPreferences.edit().putInt("mCount", 0).commit();
                        stopSelf();
                        return;
                    }
                    final int count;
                    // The class lock makes the increment atomic, and the local copy fixes this
                    // pass's value for the step-80 check.
                    synchronized (CustomAmazonNotificationService.class) {
                        count = ++mCount;
                    }
                    SystemClock.sleep(200);
                    String title = context.getString(R.string.str_uploading)+ mCount%100+"%";
                    noti.contentView.setTextViewText(R.id.status_text, title);
                    noti.contentView.setProgressBar(R.id.status_progress, 100,
                            mCount%100, false);
                    // Fires only when a pass lands exactly on 80; resuming from a saved 85 goes 86
                    // to 100 and never starts the upload service.
                    if (count==80) {
                        Intent serviceIntent = new Intent(
                                CustomAmazonNotificationService.this,
                                FeedbackUploadService.class);
                        startService(serviceIntent);
                    }
                    // At 100 the flag is cleared first, so the re-post below is skipped and the
                    // cancelled notification stays gone.
                    if (mCount >= 100) {
                        mRun = false;
                        sharedPreferences.edit().putInt("mCount", 0).commit();
                        nm.cancel(STATUS_BAR_NOTIFICATION);
                        stopSelf();
                    }
                    // Saving every step lets a restarted service resume, and re-posting pushes the
                    // changed RemoteViews to the status bar.
                    if (mRun) {
                        sharedPreferences.edit()
                                .putInt("mCount", mCount)
                                .commit();
                        nm.notify(STATUS_BAR_NOTIFICATION, noti);
                    }
                }
            }
        }).start();
    }
    /**
     * Handles the cancel broadcast: clearing mRun ends the loop after its current pass, then the
     * notification and both services are stopped.
     */
    public static class AmazonUploadCancelReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            mRun = false;
            cancelNotification(context, 1);
            Intent iService = new Intent(context,
                    CustomAmazonNotificationService.class);
            context.stopService(iService);
            // stop image uploading
            if (isMyServiceRunning(context, FeedbackUploadService.class)) {
                Intent iService1 = new Intent(context,
                        FeedbackUploadService.class);
                context.stopService(iService1);
            }
        }

        private void cancelNotification(Context ctx, int notifyId) {
            String ns = Context.NOTIFICATION_SERVICE;
            NotificationManager nMgr = (NotificationManager) ctx
                    .getSystemService(ns);
            nMgr.cancel(notifyId);
        }

        /**
         * Compares the class name against every running service that ActivityManager reports, with
         * no limit on the count.
         */
        private boolean isMyServiceRunning(Context context,
                                           Class<?> serviceClass) {
            ActivityManager manager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager
                    .getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(
                        service.service.getClassName())) {

                    return true;
                }
            }
            return false;
        }
    }

    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public class MyBinder extends Binder {
        CustomAmazonNotificationService getService() {
            return CustomAmazonNotificationService.this;
        }
    }
    /**
     * Saving zero here means any stop, including a user cancel, makes the next run begin from 0.
     */
    public void onDestroy() {
        Log.e("Notification Service",
                "onDestroy");
        sharedPreferences = context.getSharedPreferences("NotificationCount",
                MODE_PRIVATE);
        sharedPreferences.edit().putInt("mCount", 0).commit();
        super.onDestroy();
    }
}
