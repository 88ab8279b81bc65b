/*
 * Robolectric tests of the app's push and background paths: news pushes, push-token upload, deep
 * links and shortcuts, the daily session refresh and beacon visits. Each test signs a user in on
 * the test server with regularUser, builds the real service or activity, triggers it directly
 * (onMessageReceived, onTokenRefresh, an alarm's saved intent, BeaconManager.beaconsInRange) and
 * then polls with waitFor. Polling stops once the server's account JSON, the preferences or a
 * shadow system service shows the result. The account objects that regularUser and
 * server.createUser return are read after the app has acted, so the tests see the server's changes
 * through them.
 */
package com.galberia.toojays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.galberia.GalberiaFirebaseInstanceIDService;
import com.galberia.app.GalberiaApplication;
import com.galberia.auth.IntPrefs;
import com.galberia.models.User;
import com.galberia.support.AppTest;
import com.galberia.util.BeaconService;
import com.galberia.util.LoginDataUpdateService;
import com.galberia.util.PreferenceStore;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

public class PushTest extends AppTest {

    private static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void aNewsPushRefreshesTheUnreadCountAndItsNotificationOpensNews() {
        // The account object is not needed here; signing in only gives the push handler a current
        // user.
        regularUser("ann@example.com");
        CustomFirebaseMessegingService push = Robolectric.buildService(CustomFirebaseMessegingService.class).create().get();
        push.onMessageReceived(new RemoteMessage.Builder("server").addData("payload", "Soup of the day is back").build());
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The wait is needed because the notification is not yet posted when onMessageReceived
        // returns. It also holds back the counter and intent checks below until the push handling
        // has posted.
        waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        assertEquals(2, IntPrefs.getCounterU(app()));
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        // The notification's content intent carries the news action, so tapping it opens the news
        // screen.
        assertEquals(app().getString(R.string.INTENT_NEWS_OFFERS), shadowOf(shown.contentIntent).getSavedIntent().getAction());
        // A second push with other text has to add a second notification. The wait for a size of 2
        // would time out if it replaced the first one.
        push.onMessageReceived(new RemoteMessage.Builder("server").addData("payload", "Open late on Friday").build());
        waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 2);
    }

    @Test
    public void aNewTokenIsSentForASessionAndHeldForALegacyOneUntilItsUserIsLoaded() {
        JsonObject account = regularUser("ann@example.com");
        GalberiaFirebaseInstanceIDService tokens = Robolectric.buildService(GalberiaFirebaseInstanceIDService.class).create().get();
        tokens.onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        // The token reaches the account only after a wait, so onTokenRefresh sends it in the
        // background for a user who has a session.
        waitFor(() -> account.has("gcm_token"));
        assertEquals(token, account.get("gcm_token").getAsString());

        JsonObject legacy = server.createUser("bo@example.com", "secret1", "Bo", "Legacy");
        JsonObject session = server.signIn(legacy);
        // Without auth_token the saved user counts as a legacy login. For this user the refreshed
        // token must be held, not sent.
        session.remove("auth_token");
        User.saveUser(new Gson().fromJson(session, User.class), User.LoginType.GALBERIA, null, null);
        tokens.onTokenRefresh();
        // The hold flag in PreferenceStore records the unsent token, and the legacy account still
        // has no gcm_token.
        assertTrue(PreferenceStore.getInstance(app()).getBoolean("IS_GCM_TOKEN_HOLD", false));
        assertFalse(legacy.has("gcm_token"));
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Launching SplashScreen, which loads the user, is what releases the held token. The wait
        // then sees the same token on the legacy account.
        Robolectric.buildActivity(SplashScreen.class, new Intent(Intent.ACTION_MAIN)).setup();
        waitFor(() -> legacy.has("gcm_token"));
        assertEquals(token, legacy.get("gcm_token").getAsString());
    }

    @Test
    public void deepLinksAndShortcutsOpenTheirScreens() {
        regularUser("ann@example.com");
        DeepLinkingActivity link = Robolectric.buildActivity(DeepLinkingActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("galberia://toojays/account_history"))).setup().get();
        // DeepLinkingActivity does not open the target itself. It forwards to SplashScreen with
        // the last part of the URI path, here "account_history", in the link_str extra.
        Intent splash = nextStarted(link);
        assertEquals(SplashScreen.class.getName(), splash.getComponent().getClassName());
        assertEquals("account_history", splash.getStringExtra(link.getString(R.string.link_str)));

        // Each pair is a link name and the name of the action string it must open. "news" and
        // "offers" both lead to the news screen.
        String[][] links = {{"edit_profile", "INTENT_EDIT_PROFILE"}, {"account_history", "INTENT_ACCOUNT_HISTORY"},
                {"invite_friends", "INTENT_INVITE_FRIENDS"}, {"coupons", "INTENT_COUPON_CODE"}, {"news", "INTENT_NEWS_OFFERS"},
                {"locations", "INTENT_STORE_LOCATOR"}, {"menu", "INTENT_MENU"}, {"offers", "INTENT_NEWS_OFFERS"}};
        for (String[] expected : links) {
            CustomHomeActivity home = Robolectric.buildActivity(CustomHomeActivity.class,
                    new Intent().putExtra(link.getString(R.string.link_str), expected[0])).setup().get();
            Intent opened = nextStarted(home);
            // The expected action is the package name plus the string name without its 7-character
            // "INTENT_" prefix, e.g. "INTENT_MENU" gives "com.galberia.toojays.MENU". The link
            // name is the failure message.
            assertEquals(expected[0], "com.galberia.toojays." + expected[1].substring(7), opened.getAction());
        }

        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        SplashScreen shortcut = Robolectric.buildActivity(SplashScreen.class,
                new Intent(app().getString(R.string.INTENT_SHORTCUT_STORELOCATOR))).setup().get();
        // The splash screen starts the shortcut's target after setup has returned, so the test
        // polls for it before reading it.
        waitFor(() -> shadowOf(shortcut).peekNextStartedActivity() != null);
        assertEquals(app().getString(R.string.INTENT_STORE_LOCATOR), nextStarted(shortcut).getAction());
    }

    @Test
    public void theDailySessionRefreshReloadsTheUserFromTheServer() {
        JsonObject account = regularUser("ann@example.com");
        Robolectric.buildService(LoginDataUpdateService.class).create();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        // Creating LoginDataUpdateService must have scheduled an alarm that repeats once a day.
        ShadowAlarmManager.ScheduledAlarm daily = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, daily.interval);
        // The name is changed on the server only, so the new name can reach the current user only
        // by reloading from the server.
        account.addProperty("first_name", "Annabel");
        Intent fired = shadowOf(daily.operation).getSavedIntent();
        // Robolectric does not fire alarms, so the alarm's saved intent is handed straight to
        // SessionRefreshReceiver.
        new com.galberia.util.SessionRefreshReceiver().onReceive(app(), fired);
        waitFor(() -> "Annabel".equals(GalberiaApplication.getAppliation().getCurrentUser().getFirstName()));
    }

    @Test
    public void walkingPastTheStoresBeaconPostsTheVisit() {
        JsonObject account = regularUser("ann@example.com");
        // BeaconManager's isBluetoothEnabled reads the default adapter, so it is enabled before
        // the service starts.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ServiceController<BeaconService> service = Robolectric.buildService(BeaconService.class).create().startCommand(0, 1);
        // The condition is already true. The call only gives BeaconManager's posted onServiceReady
        // and first reports their turn on the main looper before any beacon appears.
        waitFor(() -> true);
        List<Beacon> beacons = new ArrayList<>();
        // The beacon has the card's UUID, major 41, minor 11, measured power -59 and RSSI -70. Its
        // minor is checked on the visit.
        beacons.add(new Beacon(server.card().get("beacon_uuid").getAsString(), 41, 11, -59, -70));
        BeaconManager.beaconsInRange(beacons);
        waitFor(() -> account.has("beacon_visits"));
        // With no beacon left in range, monitoring reports leaving the region, which must stamp
        // exited_at on the same visit object.
        BeaconManager.beaconsInRange(new ArrayList<>());
        JsonObject visit = account.getAsJsonArray("beacon_visits").get(0).getAsJsonObject();
        waitFor(() -> visit.has("exited_at"));
        assertEquals("11", visit.get("beacon_minor").getAsString());
        // Connected managers sit in a static list in BeaconManager that outlives a test, so the
        // service is ended here.
        service.destroy();
    }
}
