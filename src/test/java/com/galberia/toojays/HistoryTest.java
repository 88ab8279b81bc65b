/*
 * Drives two flows end to end against the AppTest server, building each screen with Robolectric
 * and handing the intent one screen starts to the next screen. The first test banks a reward,
 * redeems it through the points animation, then checks the history list and reopens that
 * redemption's code page. The second feeds a till push into the messaging service, then follows
 * home to transaction details to check-in details. Server records are JsonObjects the tests change
 * in place, so each property must be set before the screen that reads it is built.
 */
package com.galberia.toojays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.galberia.AccountHistoryActivity;
import com.galberia.models.AccountHistory;
import com.galberia.support.AppTest;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HistoryTest extends AppTest {

    @Test
    public void accountHistoryListsVisitsAndRedemptionsAndReopensALiveCode() {
        JsonObject account = regularUser("ann@example.com");
        server.tillTransaction(account, "0123456789012");
        // Banked rewards of 5.0 match the 5.0 passed as PointsToRedeem below.
        account.addProperty("banked_rewards", 5.0);
        CustomGalberiaRedeemAnimationPointBased redeem = Robolectric.buildActivity(CustomGalberiaRedeemAnimationPointBased.class,
                new Intent().putExtra("PointsToRedeem", 5.0)).setup().get();
        // The animation finishing marks the redemption as done; history must open after it, or the
        // two-row count below would not hold.
        waitFor(redeem::isFinishing);

        AccountHistoryActivity history = Robolectric.buildActivity(AccountHistoryActivity.class).setup().get();
        ListView list = history.findViewById(R.id.AccountHistory_lv_PullToRefresh);
        waitFor(() -> list.getAdapter() != null);
        // Two rows: the redemption at position 0, which the click below reopens, and the till
        // visit at position 1.
        assertEquals(2, list.getAdapter().getCount());
        AccountHistory visit = (AccountHistory) list.getAdapter().getItem(1);
        assertEquals("Toojays Boca Raton", visit.getTitle());
        assertEquals("+45 points", visit.getProcessedValue());
        // populateItems lays out the list's child rows so performItemClick has a row to click.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        Intent code = nextStarted(history);
        assertEquals(history.getString(R.string.INTENT_REDEEM_POST_ANIMATION), code.getAction());
        CustomGalberiaRedeemPostAnimationPage page = Robolectric.buildActivity(CustomGalberiaRedeemPostAnimationPage.class, code).setup().get();
        // The code page must show the internal_tracking_code the server stored for the first
        // redemption.
        assertEquals(server.redemptions(account).get(0).getAsJsonObject().get("internal_tracking_code").getAsString(),
                ((TextView) page.findViewById(R.id.RedemptionScreen_tv_RedemptionCode)).getText().toString());
    }

    @Test
    public void aTillPushOpensTheTransactionThenItsCheckinDetails() {
        JsonObject account = regularUser("ann@example.com");
        // tillTransaction returns an id that the push carries as its "t" value, with the account
        // id as "u".
        String transaction = server.tillTransaction(account, "0000055501234");
        CustomFirebaseMessegingService push = Robolectric.buildService(CustomFirebaseMessegingService.class).create().get();
        push.onMessageReceived(new RemoteMessage.Builder("till").addData("payload", "You earned 12 points")
                .addData("u", account.get("id").getAsString()).addData("t", transaction).build());
        // The service's handling shows up as a fetch of user_notifications on the server.
        waitFor(() -> server.requests().contains("GET /api2/mobile/user_notifications"));

        CustomHomeActivity home = Robolectric.buildActivity(CustomHomeActivity.class, new Intent()).setup().get();
        // Home starts transaction details by itself on start-up, so the test waits for a started
        // intent rather than clicking anything.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent details = nextStarted(home);
        assertEquals(home.getString(R.string.INTENT_TRANSACTION_DETAILS), details.getAction());
        CustomTransactionDetailsActivity transactionScreen = Robolectric.buildActivity(CustomTransactionDetailsActivity.class, details).setup().get();
        // The transaction screen finishes after starting check-in details, whose intent is built
        // next.
        waitFor(transactionScreen::isFinishing);
        CustomCheckinDetailsActivity checkin = Robolectric.buildActivity(CustomCheckinDetailsActivity.class,
                nextStarted(transactionScreen)).setup().get();
        // "12" comes from the push payload "You earned 12 points".
        assertTrue(((TextView) checkin.findViewById(R.id.txtPointsUpdateMsg)).getText().toString().contains("12"));
    }
}
