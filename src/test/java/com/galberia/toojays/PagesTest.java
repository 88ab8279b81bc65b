/*
 * Checks the simpler screens: invite friends with copying and sharing, online ordering in a
 * WebView for a signed-in user and for a guest, the FAQ, terms and info pages, and the need-help
 * mail intents. Expected values come from the account record and from server.card(), so the tests
 * assert that each screen shows what the server supplies.
 */
package com.galberia.toojays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.galberia.support.AppTest;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class PagesTest extends AppTest {

    @Test
    public void inviteFriendsShowsTheCodeCopiesItAndSharesThroughAKeptApp() throws Exception {
        JsonObject account = regularUser("ann@example.com");
        String code = account.get("referral_code").getAsString();
        // One activity accepting ACTION_SEND for text/plain is registered in the shadow package
        // manager, so the share list has exactly one app.
        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(whatsapp);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("text/plain");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(whatsapp, send);

        CustomInviteFriendsActivity invite = Robolectric.buildActivity(CustomInviteFriendsActivity.class).setup().get();
        // The text joins the account's referral code and the full name set up by regularUser.
        assertEquals("Join Toojays Rewards with my code " + code + ". From Ann Lee.", text(invite, R.id.InviteFrndDiscText));
        invite.findViewById(R.id.InviteFrndInviteCode).performClick();
        ClipboardManager clipboard = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
        // Clicking the code copies it as the first item of the primary clip.
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        invite.findViewById(R.id.InviteFrndShare).performClick();
        AlertDialog apps = ShadowAlertDialog.getLatestAlertDialog();
        // The share step shows the app's own dialog listing matching apps; with one registered app
        // the count is 1.
        assertEquals(1, apps.getListView().getAdapter().getCount());
        shadowOf(apps).clickOnItem(0);
        Intent shared = nextStarted(invite);
        // The chosen item starts an intent aimed at the registered component with the code in
        // EXTRA_TEXT.
        assertEquals(whatsapp, shared.getComponent());
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains(code));
    }

    @Test
    public void orderOnlineSignsInToTheOrderingSiteWithTheServersToken() {
        regularUser("ann@example.com");
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        WebView page = menu.findViewById(R.id.webViewMenu);
        // The URL is only loaded after the token is fetched, hence the wait.
        waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        Uri ordering = Uri.parse(shadowOf(page).getLastLoadedUrl());
        assertEquals("/order", ordering.getPath());
        assertEquals("galberia", ordering.getQueryParameter("autologin-provider"));
        // The secret key must be a token the server issued and still holds open.
        assertTrue(server.orderingTokenOpen(ordering.getQueryParameter("autologin-secret-key")));
    }

    @Test
    public void orderOnlineAsksAGuestToLogIn() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // A guest gets the logout layout showing the card's misc3 text.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.logout_layout).getVisibility());
        assertEquals(server.card().get("misc3").getAsString(), text(menu, R.id.logout_msg));
    }

    @Test
    public void faqTermsAndInfoShowTheCardsPagesAndDisclaimer() {
        FaqActivity faq = Robolectric.buildActivity(FaqActivity.class).setup().get();
        // The FAQ and terms screens each load their card URL into a view with the id webView.
        assertEquals(server.card().get("faq_url").getAsString(), shadowOf((WebView) faq.findViewById(R.id.webView)).getLastLoadedUrl());
        TermsAndConditionsActivity terms = Robolectric.buildActivity(TermsAndConditionsActivity.class).setup().get();
        assertEquals(server.card().get("terms_and_conditions_url").getAsString(),
                shadowOf((WebView) terms.findViewById(R.id.webView)).getLastLoadedUrl());
        CustomInfoActivity info = Robolectric.buildActivity(CustomInfoActivity.class).setup().get();
        assertEquals(server.card().get("app_disclaimer").getAsString(), text(info, R.id.Info_tv_AppDisclaimer));
    }

    @Test
    public void needHelpComposesMailsToSupportAndToTheRestaurant() {
        regularUser("ann@example.com");
        NeedHelpActivity help = Robolectric.buildActivity(NeedHelpActivity.class).setup().get();
        help.findViewById(R.id.app_tech_support_button).performClick();
        // The button starts a chooser, and the actual mail intent is its EXTRA_INTENT.
        Intent support = nextStarted(help).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, support.getAction());
        // The body includes account and device lines.
        assertTrue(support.getStringExtra(Intent.EXTRA_TEXT).contains("\nAccount: ann@example.com\nDevice model: "));
        help.findViewById(R.id.restaurant_feedback_button).performClick();
        Intent feedback = nextStarted(help).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(help.getString(R.string.feedbackEmail), feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The restaurant mail goes to the feedbackEmail address and is aimed at a fixed package.
        assertEquals("com.google.android.gm", feedback.getPackage());
    }
}
