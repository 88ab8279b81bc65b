/*
 * Exercises the home screen: the points progress and redeem button against server balances, the
 * guest view, logout from the navigation drawer, the forced logout when the server has ended the
 * session, the bottom bar with its unread news badge, and which drawer entries a guest or a
 * signed-in user sees. The private helpers read the drawer by building each adapter row with
 * getView and matching its title text, and fire pull-to-refresh by calling the layout's listener
 * directly. Each test sets up the account before opening a fresh CustomHomeActivity, so the screen
 * reflects the server state at that moment.
 */
package com.galberia.toojays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galberia.app.GalberiaApplication;
import com.galberia.auth.IntPrefs;
import com.galberia.support.AppTest;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class HomeTest extends AppTest {

    /**
     * An empty Intent, so the activity gets no extras.
     */
    private CustomHomeActivity openHome() {
        return Robolectric.buildActivity(CustomHomeActivity.class, new Intent()).setup().get();
    }

    /** Clicks the drawer entry with the given title. */
    private static void clickDrawer(CustomHomeActivity home, String title) {
        // Rows are built from the adapter with a null convertView instead of being read from
        // laid-out children, so no measuring is needed; the first row whose title matches is
        // clicked. Because performClick runs on a detached row, the entry's action must be a click
        // listener on the row view itself.
        ListView list = home.findViewById(R.id.content_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (title.equals(((TextView) row.findViewById(R.id.TuppleDrawer_tv_Title)).getText().toString())) {
                row.performClick();
                return;
            }
        }
        // Also reached when the adapter is empty.
        throw new AssertionError("no drawer entry " + title);
    }

    /** The pull gesture ends in the layout's refresh listener. */
    private static void pullToRefresh(SwipeRefreshLayout pull) throws Exception {
        // mListener is the private listener that a real pull gesture ends in; reading it by
        // reflection fires the same onRefresh without simulating touches. If the field is renamed,
        // getDeclaredField throws NoSuchFieldException.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
    }

    /**
     * Titles come back in adapter order, which the equality asserts below compare.
     */
    private static List<String> drawerTitles(CustomHomeActivity home) {
        ListView list = home.findViewById(R.id.content_list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            titles.add(((TextView) row.findViewById(R.id.TuppleDrawer_tv_Title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void homeShowsTheServersBalanceAndRefreshesOnPull() throws Exception {
        JsonObject account = regularUser("ann@example.com");
        account.addProperty("points_balance", 45);
        account.addProperty("banked_rewards", 0.0);
        CustomHomeActivity home = openHome();
        // The balance is shown out of 100; after the refresh 130 points show as "100/100", so the
        // shown figure stops at 100.
        waitFor(() -> "45/100".equals(text(home, R.id.tv_points)));
        // With banked_rewards at 0.0 the redeem button is disabled.
        assertFalse(home.findViewById(R.id.HomeScreen_B_GalberiaRedeem).isEnabled());
        assertEquals(View.GONE, home.findViewById(R.id.llFBLayout).getVisibility());

        // These server values change after the screen has loaded, so only the refresh can bring
        // them in.
        account.addProperty("points_balance", 130);
        account.addProperty("banked_rewards", 10.0);
        SwipeRefreshLayout pull = home.findViewById(R.id.HomeScreen_SV_pull_refresh);
        pullToRefresh(pull);
        waitFor(() -> "100/100".equals(text(home, R.id.tv_points)));
        // 10.0 banked is formatted as "10.00" inside str_available_balance, and the redeem button
        // is then enabled.
        assertEquals(home.getString(R.string.str_available_balance, "10.00"), text(home, R.id.tvCredits));
        assertTrue(home.findViewById(R.id.HomeScreen_B_GalberiaRedeem).isEnabled());
    }

    @Test
    public void guestSeesSignUpAndLogIn() {
        // No regularUser call here, so nobody is signed in.
        CustomHomeActivity home = openHome();
        assertEquals(View.GONE, home.findViewById(R.id.llCardLayout).getVisibility());
        home.findViewById(R.id.HomeScreen_B_LogIn).performClick();
        Intent login = nextStarted(home);
        assertEquals(home.getString(R.string.INTENT_LOGIN), login.getAction());
        assertEquals("LogIn", login.getStringExtra("From"));
    }

    @Test
    public void logoutFromTheDrawerEndsTheSession() {
        JsonObject account = regularUser("ann@example.com");
        CustomHomeActivity home = openHome();
        clickDrawer(home, home.getString(R.string.str_Logout));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation dialog names the signed-in email.
        assertTrue(shadowOf(confirm).getMessage().toString().contains("ann@example.com"));
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        // The current user is cleared as soon as the dialog is confirmed, while the server-side
        // session end is waited for separately.
        assertNull(GalberiaApplication.getAppliation().getCurrentUser());
        waitFor(() -> !server.hasSession(account));
        assertEquals(View.GONE, home.findViewById(R.id.llCardLayout).getVisibility());
        assertEquals(home.getString(R.string.text_GuestUser), text(home, R.id.drawer_username));
    }

    @Test
    public void anEndedSessionLogsOutAndOffersTheLogin() {
        JsonObject account = regularUser("ann@example.com");
        // The session is ended before home opens, so the screen finds it gone while loading.
        server.endSessions(account);
        CustomHomeActivity home = openHome();
        waitFor(() -> GalberiaApplication.getAppliation().getCurrentUser() == null);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Accepting the dialog starts INTENT_HOME.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent next = nextStarted(home);
        assertEquals(home.getString(R.string.INTENT_HOME), next.getAction());
    }

    @Test
    public void bottomBarOpensTheOtherTabsAndShowsTheUnreadNewsCount() {
        // The unread counter is stored before home opens; the fourth bar item must show a visible
        // "3".
        IntPrefs.setCounterU(RuntimeEnvironment.getApplication(), 3);
        CustomHomeActivity home = openHome();
        ViewGroup bar = (ViewGroup) ((ViewGroup) home.findViewById(R.id.llParentFooter)).getChildAt(0);
        assertEquals(4, bar.getChildCount());
        ArrayList<View> badge = new ArrayList<>();
        bar.getChildAt(3).findViewsWithText(badge, "3", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(View.VISIBLE, badge.get(0).getVisibility());
        // Parallel arrays indexed by bar item; index 2 has action 0 and a null screen, marking an
        // item that starts no activity, so nextStarted returns null for it.
        int[] actions = {R.string.INTENT_STORE_LOCATOR, R.string.INTENT_MENU, 0, R.string.INTENT_NEWS_OFFERS};
        Class<?>[] screens = {CustomMapActivity.class, MenuActivity.class, null, CustomNewsActivity.class};
        for (int i = 0; i < 4; i++) {
            bar.getChildAt(i).performClick();
            Intent started = nextStarted(home);
            if (actions[i] == 0) {
                assertNull(started);
            } else {
                assertEquals(home.getString(actions[i]), started.getAction());
                // resolveActivity proves the action maps to the expected activity class in the
                // manifest.
                assertEquals(screens[i].getName(), home.getPackageManager().resolveActivity(started, 0).activityInfo.name);
            }
        }
    }

    @Test
    public void drawerEntriesFollowTheSignInStateAndOpenDeclaredScreens() {
        CustomHomeActivity guest = openHome();
        // A guest sees exactly these six entries, in this order.
        assertEquals(titles(guest, R.string.str_tutorial, R.string.str_faq, R.string.str_terms_conditions,
                R.string.text_Info, R.string.str_need_help, R.string.str_LoginSignup), drawerTitles(guest));

        regularUser("ann@example.com");
        CustomHomeActivity home = openHome();
        List<String> titles = drawerTitles(home);
        assertEquals(titles(home, R.string.text_InviteFriends, R.string.str_tutorial, R.string.str_promo_code,
                R.string.text_EditProfile, R.string.str_faq, R.string.str_account_history, R.string.str_terms_conditions,
                R.string.text_Info, R.string.str_need_help, R.string.str_Logout), titles);
        // Of the ten signed-in entries the first eight are clicked, leaving out Need help and
        // Logout; each must start an intent that resolves to a declared activity, with the title
        // as the failure message.
        for (String title : titles.subList(0, titles.size() - 2)) {
            clickDrawer(home, title);
            assertNotNull(title, home.getPackageManager().resolveActivity(nextStarted(home), 0));
        }
    }

    /**
     * Turns string resource ids into text, keeping argument order.
     */
    private static List<String> titles(CustomHomeActivity home, int... names) {
        List<String> titles = new ArrayList<>();
        for (int name : names) {
            titles.add(home.getString(name));
        }
        return titles;
    }
}
