/*
 * Robolectric tests of redeeming banked rewards: the code page, cancelling the code and asking for
 * a second code while one is live. redeemFromHome leads each test from the home screen through the
 * confirmation dialog to the animation page. Each screen is built from the intent the previous one
 * started, since Robolectric launches nothing by itself. The tests then check the server's
 * redemption records and the account's banked_rewards, which the test sets before redeeming.
 */
package com.galberia.toojays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.galberia.support.AppTest;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class RedeemTest extends AppTest {

    /** Home's Redeem, confirmed, up to the redemption answer of the animation page. */
    private CustomGalberiaRedeemAnimationPointBased redeemFromHome() {
        CustomHomeActivity home = Robolectric.buildActivity(CustomHomeActivity.class, new Intent()).setup().get();
        // Redeem is clicked only once home has enabled it.
        waitFor(() -> home.findViewById(R.id.HomeScreen_B_GalberiaRedeem).isEnabled());
        home.findViewById(R.id.HomeScreen_B_GalberiaRedeem).performClick();
        CreateNewRedemptionActivity create = Robolectric.buildActivity(CreateNewRedemptionActivity.class, nextStarted(home)).setup().get();
        // The positive button of the confirmation dialog starts the redemption that the animation
        // page then waits on.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        return Robolectric.buildActivity(CustomGalberiaRedeemAnimationPointBased.class, nextStarted(create)).setup().get();
    }

    @Test
    public void redeemingBankedRewardsShowsTheCodeAsTextAndImage() {
        JsonObject account = regularUser("ann@example.com");
        account.addProperty("banked_rewards", 10.0);
        CustomGalberiaRedeemAnimationPointBased animation = redeemFromHome();
        // The animation page finishes once the server has answered the redemption.
        waitFor(animation::isFinishing);
        // All 10 banked points are redeemed, leaving 0, and the single redemption record holds the
        // 10 points.
        assertEquals(0.0, account.get("banked_rewards").getAsDouble(), 0);
        JsonObject redemption = server.redemptions(account).get(0).getAsJsonObject();
        assertEquals(10.0, redemption.get("redeemed_points").getAsDouble(), 0);

        CustomGalberiaRedeemPostAnimationPage code = Robolectric.buildActivity(
                CustomGalberiaRedeemPostAnimationPage.class, nextStarted(animation)).setup().get();
        assertEquals(redemption.get("internal_tracking_code").getAsString(),
                ((TextView) code.findViewById(R.id.RedemptionScreen_tv_RedemptionCode)).getText().toString());
        // The same code is also drawn as a QR bitmap, not only shown as text.
        assertNotNull(((BitmapDrawable) ((ImageView) code.findViewById(R.id.RedemptionScreen_iv_QrCode)).getDrawable()).getBitmap());
        // The minutes field does not read "14" right after setup, so the test polls it.
        waitFor(() -> "14".equals(((TextView) code.findViewById(R.id.RedemptionScreen_tv_TimerMins)).getText().toString()));
        code.findViewById(R.id.Redeem_done).performClick();
        // Done leaves the code page for the home screen.
        assertEquals(code.getString(R.string.INTENT_HOME), nextStarted(code).getAction());
    }

    @Test
    public void cancellingTheCodeGivesTheRewardBack() {
        JsonObject account = regularUser("ann@example.com");
        account.addProperty("banked_rewards", 5.0);
        CustomGalberiaRedeemAnimationPointBased animation = redeemFromHome();
        waitFor(animation::isFinishing);
        CustomGalberiaRedeemPostAnimationPage code = Robolectric.buildActivity(
                CustomGalberiaRedeemPostAnimationPage.class, nextStarted(animation)).setup().get();
        code.findViewById(R.id.RedemptionScreen_btn_CancelCode).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(code::isFinishing);
        assertEquals("cancelled", server.redemptions(account).get(0).getAsJsonObject().get("code_status").getAsString());
        // Cancelling marks the code cancelled and gives back all 5 points, so the balance is as it
        // was before redeeming.
        assertEquals(5.0, account.get("banked_rewards").getAsDouble(), 0);
    }

    @Test
    public void aSecondCodeWhileOneIsLiveLeadsToAccountHistory() {
        JsonObject account = regularUser("ann@example.com");
        account.addProperty("banked_rewards", 10.0);
        // The first redemption runs to its end, so a code is live when the second attempt starts.
        waitFor(redeemFromHome()::isFinishing);
        account.addProperty("banked_rewards", 5.0);
        CustomGalberiaRedeemAnimationPointBased again = redeemFromHome();
        // The error dialog is known by its help button and may appear only after the server
        // answers, hence the wait.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.redemption_btn_help) != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.redemption_tv_errormsg);
        assertTrue(message.getText().toString().contains("already have a redemption code"));
        ShadowDialog.getLatestDialog().findViewById(R.id.redemption_btn_help).performClick();
        // Help opens account history.
        assertEquals(again.getString(R.string.INTENT_ACCOUNT_HISTORY), nextStarted(again).getAction());
        // The second attempt took nothing: the 5 points added after the first code are still
        // banked.
        assertEquals(5.0, account.get("banked_rewards").getAsDouble(), 0);
    }
}
