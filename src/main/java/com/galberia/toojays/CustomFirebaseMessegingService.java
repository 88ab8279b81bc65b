/*
 * Turns incoming push data into system notifications and tells the running app about them.
 * handleNotification reads the message's data map and picks a general or a check-in path from
 * which of the "i" and "t" keys are present. It then calls generateNotification or
 * generateNotificationForCheckin, which choose the tap target and the notification id before both
 * hand off to showNotification. showNotification uses the framework builder from Lollipop up,
 * adding a channel on Oreo and later, and the support builder below that. Each path sends a
 * broadcast so open screens can refresh, and the check-in dirty flag ends up set.
 */
package com.galberia.toojays;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.firebase.messaging.RemoteMessage;
import com.galberia.GalberiaMessagingService;
import com.galberia.app.AnalyticsHelper;
import com.galberia.app.GalberiaApplication;
import com.galberia.constants.AppConstants;
import com.galberia.models.User;

public class CustomFirebaseMessegingService extends GalberiaMessagingService {

    private static final String TAG = "FirebaseMessaging";

    @Override
    protected void handleNotification(RemoteMessage message, User user) {
        String text = message.getData().get("payload");

        fetchBadgeCount(message,badgeCount);

        String title = message.getData().get("title");
        String subTitle = message.getData().get("subtitle");
        String profileId = message.getData().get("u");
        String transactionId = message.getData().get("i");
        String notification_id = message.getData().get("t");
        // Boolean.valueOf gives false when the "f" key is missing or holds anything other than
        // "true" in any letter case.
        Boolean getWallet = Boolean.valueOf(message.getData().get("f"));
        // Neither "i" nor "t" gives a plain notification and the push broadcast. "i" without "t"
        // gives a plain notification plus the check-in broadcast. Any non-null "t" takes the
        // check-in path, whatever "i" holds.
        if (transactionId == null && notification_id == null) {
            generateNotification(getApplicationContext(), text,
                    title, subTitle);
            sendBroadcast(new Intent(AppConstants.pushNotificationReceiverIntentFilter));
        } else {

            if (notification_id == null){
                generateNotification(getApplicationContext(), text,
                        title, subTitle);
                GalberiaApplication.getAppliation().setCheckinDirty(true);
                sendBroadcast(new Intent(AppConstants.checkinReceiverIntentFilter));
            }else {
                GalberiaApplication.getAppliation().setCheckinDirty(true);
                // The "t" value and the "u" profile id are stored before the check-in notification
                // is built and shown.
                saveTransactionIdToSharedPreference(getApplicationContext(), notification_id, profileId);
                generateNotificationForCheckin(getApplicationContext(), text,
                        notification_id, title, subTitle);
                sendBroadcast(new Intent(AppConstants.checkinReceiverIntentFilter));

                AnalyticsHelper.logEvent(getString(R.string.ga_Screen_Rewards), null);
            }
       }
       // Runs after either branch, so every push leaves the check-in data marked dirty.
       GalberiaApplication.getAppliation().setCheckinDirty(true);

    }

    @Override
    protected void generateNotification(Context context, String textMessage,
                                        String title, String subTitle) {

        Intent intent = new Intent(context.getString(R.string.INTENT_NEWS_OFFERS))
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Both preference writes happen before the notification is shown, so the read-via-push
        // marker and the message text are in place by the time it can be tapped.
        GalberiaApplication.getAppliation().getDeviceResourceHandler().putString(AppConstants.readMarkEventTypePref, getResources().getString(R.string.str_read_via_push));

        GalberiaApplication.getAppliation().getDeviceResourceHandler().putString(AppConstants.emptyPref, textMessage);

        // The cast keeps only the low 32 bits of the clock, so the id can be negative. Pushes that
        // arrive in different milliseconds get different ids and stack instead of replacing each
        // other.
        int requestID = (int) System.currentTimeMillis();
        showNotification(context, textMessage, intent, requestID, title, subTitle);
    }

    @Override
    protected void generateNotificationForCheckin(Context context, String textMessage, String notificationId,
                                                  String title, String subTitle) {

        Intent intent = new Intent(context.getString(R.string.INTENT_HOME))
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The clock-based id is the fallback. A numeric "t" such as "42" makes the id 42, so a
        // later push with the same "t" replaces the earlier notification. Text such as "abc" makes
        // parseInt throw, the exception is caught, and the clock id is kept.
        int requestID = (int) System.currentTimeMillis();

        try {
            if (notificationId != null) {
                requestID = Integer.parseInt(notificationId);
            }
        } catch (Exception ex) {

        }
        showNotification(context, textMessage, intent, requestID, title, subTitle);
    }

    @Override
    protected void showNotification(Context context, String textMessage, Intent intent, int requestCode,
                                    String title, String subTitle) {

        int SDK_INT = android.os.Build.VERSION.SDK_INT;

        String titleVal;
        // A null or empty title falls back to the app name.
        if (TextUtils.isEmpty(title)) {
            titleVal = context.getString(R.string.galberia_app_name);
        } else {
            titleVal = title;
        }

        // The app name also serves as the channel id, so on Oreo and later every notification from
        // here goes to one channel.
        final String CHANNEL_ID = getString(R.string.galberia_app_name);
        // Both paths use requestCode as the notification id, so pushes with different ids are
        // shown side by side.
        if (SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            NotificationManager mNotifyingManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder mBuilder = new Notification.Builder(this);
            mBuilder.setWhen(System.currentTimeMillis()).setContentTitle(titleVal);

            if (!TextUtils.isEmpty(subTitle)) {
                mBuilder.setSubText(subTitle);
            }

            mBuilder.setContentText(textMessage)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher))
                    .setContentIntent(PendingIntent.getActivity(context, 0, intent, 0))
                    .setAutoCancel(true);

            // Channels exist only from Oreo. Creating one with an id that is already registered
            // does not add a second channel, so doing it on every push keeps a single channel.
            if (SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = getString(R.string.galberia_app_name);
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
                mNotifyingManager.createNotificationChannel(mChannel);
                mBuilder.setChannelId(CHANNEL_ID);
            }

            // BigTextStyle lets the full message show when the notification is expanded, instead
            // of being cut to one line.
            Notification notification = new Notification.BigTextStyle(mBuilder).bigText(textMessage).build();

            mNotifyingManager.notify(requestCode, notification);
        } else {

            // The support builder ignores the channel id below Oreo, and this path uses the
            // launcher icon as the small icon and the message as the ticker.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);
            mBuilder.setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.ic_launcher);
            mBuilder.setTicker(textMessage).setContentTitle(titleVal);

            if (!TextUtils.isEmpty(subTitle)) {
                mBuilder.setSubText(subTitle);
            }

            mBuilder.setContentText(textMessage);
            mBuilder.setContentIntent(PendingIntent.getActivity(context, 0, intent, 0));
            mBuilder.setAutoCancel(true);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.notify(requestCode, mBuilder.build());
        }
    }

}
