/*
 * Robolectric tests of app start-up from the launcher entry, each run against AppTest's API
 * server. They cover a new user who grants the phone-state permission and goes through the
 * tutorial to home, and a signed-in user who goes straight home. They also cover a forced upgrade,
 * an unreachable server, no network, and a build pointed at the development API. Most steps use
 * waitFor, because the splash reaches its next screen only after server replies are handled on the
 * main looper.
 */
package com.galberia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.galberia.support.AppTest;
import com.galberia.toojays.CustomHomeActivity;
import com.galberia.toojays.R;
import com.galberia.toojays.SplashScreen;
import com.galberia.toojays.TutorialActivity;
import com.viewpagerindicator.IconPageIndicator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;


public class StartTest extends AppTest {

    @Override
    protected boolean cardCached() {
        return false;
    }

    private SplashScreen launch() {
        return Robolectric.buildActivity(SplashScreen.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    @Test
    public void newUserGrantsPhoneStateAndLandsOnTutorialThenSkipsHome() {
        final SplashScreen splash = launch();
        // The permission request arrives after setup, so the test waits until the splash asks.
        waitFor(() -> shadowOf(splash).getLastRequestedPermission() != null);
        assertEquals(121, shadowOf(splash).getLastRequestedPermission().requestCode);
        // Robolectric records the permission request as a started activity, so popping it here
        // lets the next read return the real next screen.
        shadowOf(splash).getNextStartedActivity();
        // Granting before delivering the result means any later permission check by the splash
        // also sees the permission as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        splash.onRequestPermissionsResult(121, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent tutorialIntent = shadowOf(splash).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), tutorialIntent.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, tutorialIntent).setup().get();
        ViewPager pager = tutorial.findViewById(R.id.dialog_tutorial_view_pager);
        IconPageIndicator indicator = tutorial.findViewById(R.id.dialog_tutorial_icon_page_indicator);
        // Five indicator icons mean five tutorial pages.
        assertEquals(5, indicator.getChildCount());
        pager.setCurrentItem(2);
        // Idling lets the pager's page-change callback reach the indicator before the selection is
        // checked.
        ShadowLooper.idleMainLooper();
        assertTrue(indicator.getChildAt(2).isSelected());
        assertFalse(indicator.getChildAt(0).isSelected());
        tutorial.findViewById(R.id.skipButton).performClick();
        assertEquals(CustomHomeActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void signedInUserLandsOnHome() {
        signedInUser("ann@example.com");
        // With the permission already held, the splash asks nothing and goes on to its server
        // calls.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        final SplashScreen splash = launch();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // Home is started by its action string, not by class, so the test compares the action.
        assertEquals(splash.getString(R.string.INTENT_HOME), shadowOf(splash).getNextStartedActivity().getAction());
    }

    @Test
    public void requiredNewerVersionStopsAtForceUpgrade() {
        // The server reports 2 as the lowest Android app version it accepts.
        server.setMinimumAndroidVersion(2);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        final SplashScreen splash = launch();
        // The upgrade screen is started for a result, so it is read from the for-result queue and
        // not the plain one.
        waitFor(() -> shadowOf(splash).peekNextStartedActivityForResult() != null);
        Intent upgrade = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(splash.getString(R.string.INTENT_FORCE_UPGRADE), upgrade.getAction());

        ForceUpgradeActivity screen = Robolectric.buildActivity(ForceUpgradeActivity.class, upgrade).setup().get();
        assertTrue(((TextView) screen.findViewById(R.id.textview_version_note)).getText().toString().contains("no longer supported"));
        // Back does not close the upgrade screen, so the user cannot get past it.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.button_update).performClick();
        // Update opens the store listing for the app's package through a market: URI.
        assertEquals("market://details?id=com.galberia.toojays", shadowOf(screen).getNextStartedActivity().getData().toString());
    }

    @Test
    public void anUnreachableServerStopsTheSplashAtItsAlert() {
        // Stopping the server before launch makes every request from the splash fail.
        server.stop();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        SplashScreen splash = launch();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withoutNetworkSplashShowsItsAlert() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network stands for having no connection.
        shadowOf(manager).setActiveNetworkInfo(null);
        SplashScreen splash = launch();
        ShadowLooper.idleMainLooper();
        TextView banner = splash.findViewById(R.id.alert_message);
        assertEquals(splash.getString(R.string.no_internet), banner.getText().toString());
        assertTrue(banner.isShown());
        assertFalse(splash.isFinishing());
        // An empty request log shows the splash made no API call once it found no network.
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void anAppPointedAwayFromProductionStopsAtItsWarning() {
        com.galberia.util.PreferenceStore.getInstance(RuntimeEnvironment.getApplication())
                .putString("GALBERIA_ADMIN_URL", RuntimeEnvironment.getApplication().getString(R.string.BASE_DEVELOPMENT_API));
        // Reloading ApiConfig makes the stored admin URL take effect before launch.
        com.galberia.api.ApiConfig.loadConfig(RuntimeEnvironment.getApplication());
        SplashScreen splash = launch();
        // The warning is read with no wait, so it is already showing once setup returns.
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        // The check only needs the development URL to appear at the end of the message.
        assertTrue(shadowOf(warning).getMessage().toString().endsWith(splash.getString(R.string.BASE_DEVELOPMENT_API)));
        press(warning, AlertDialog.BUTTON_POSITIVE);
        assertTrue(splash.isFinishing());
    }
}
