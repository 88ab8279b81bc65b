/*
 * Covers the news and offers list and the screens it leads to: list contents and read marking,
 * opening and redeeming an offer, the detail shown for offers listed after the birthday reward,
 * swipe-to-delete with undo, donating an offer and promo codes. openNews builds the activity and
 * waits for the list adapter, and rows turns each UserNotificationV2 into a tagged string so a
 * whole list can be checked in one assert. Badge counts are read through User.fetchBadgeCount, and
 * server-side effects through the server's news, offers and redemptions arrays.
 */
package com.galberia.toojays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.galberia.models.UserNotificationV2;
import com.galberia.models.UserReward;
import com.galberia.models.User;
import com.galberia.support.AppTest;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class NewsTest extends AppTest {

    /** The news screen with its list loaded from the server. */
    private static ListView openNews() {
        CustomNewsActivity news = Robolectric.buildActivity(CustomNewsActivity.class, new Intent()).setup().get();
        ListView list = news.findViewById(R.id.NewsV2_lv_PullToRefresh);
        // The adapter is only set once the list has loaded, so the returned list is ready to read.
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /** What the list shows, as "news:<message>" and "offer:<name>". */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            UserNotificationV2 item = (UserNotificationV2) list.getAdapter().getItem(i);
            // isNews picks between the notification message and the offer name.
            rows.add(item.isNews() ? "news:" + item.getNotifications().getMessage() : "offer:" + item.getOffers().getName());
        }
        return rows;
    }

    @Test
    public void newsAndOffersShowsTheLiveItemsMarksNewsReadAndShowsTheBirthdayBanner() {
        // Created without regularUser so favourites and birthday can be set before signing in.
        JsonObject account = server.createUser("ann@example.com", "secret1", "Ann", "Lee");
        account.addProperty("favourite_locations", "11");
        // The year is fixed at 1990 and the month is the current one with day 15, so the birthday
        // falls in the month the test runs; the banner check below depends on that.
        account.addProperty("birthday", "1990" + new SimpleDateFormat("-MM-15", Locale.US).format(new Date()));
        signIn(account);
        ListView list = openNews();
        // Offers are listed before news.
        assertEquals(Arrays.asList("offer:Free cup of soup", "offer:Free dessert",
                "news:Welcome to Toojays Rewards! Check in after every visit."), rows(list));
        // Opening the list marks the first news item read, seen as read_at appearing on the server
        // record.
        waitFor(() -> server.news(account).get(0).getAsJsonObject().has("read_at"));
        View activity = list.getRootView();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_birthdayOfferAvail).getVisibility());
        assertEquals(3, User.fetchBadgeCount(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void openingAnOfferMarksItReadAndRedeemingItUsesTheOfferAndCountsTheBadgeDown() {
        JsonObject account = regularUser("ann@example.com");
        ListView list = openNews();
        assertEquals(2, User.fetchBadgeCount(RuntimeEnvironment.getApplication()));
        shadowOf(list).populateItems();
        // Position 1 is the dessert offer, the same as index 1 of the server's offers used below.
        shadowOf(list).performItemClick(1);
        CustomNewsOffersV2DetailActivity detail = Robolectric.buildActivity(CustomNewsOffersV2DetailActivity.class,
                nextStarted((android.app.Activity) list.getContext())).setup().get();
        JsonObject dessert = server.offers(account).get(1).getAsJsonObject();
        waitFor(() -> dessert.has("read_at"));
        // The redeem button lives in the detail's first fragment, not in the activity layout.
        View page = detail.getSupportFragmentManager().getFragments().get(0).getView();
        page.findViewById(R.id.fragment_newsdetailv2_btnRedeem).performClick();
        // The confirmation must be accepted before the animation intent is started.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        CustomGalberiaRedeemAnimationPointBased animation = Robolectric.buildActivity(
                CustomGalberiaRedeemAnimationPointBased.class, nextStarted(detail)).setup().get();
        waitFor(animation::isFinishing);
        JsonObject redemption = server.redemptions(account).get(0).getAsJsonObject();
        assertEquals("Free dessert", redemption.get("redeemed_item").getAsString());
        // The offer stays listed after redeeming, while the badge goes from 2 down to 1.
        assertEquals(2, server.offers(account).size());
        assertEquals(1, User.fetchBadgeCount(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void anOfferListedAfterTheBirthdayRewardOpensItsOwnDetail() {
        // Appends two copies of the first offer: redeemable_id 56 with id 956, then 54 with id 954
        // (900 plus the redeemable).
        JsonArray offers = server.offers(regularUser("ann@example.com"));
        for (int redeemable : new int[] {56, 54}) {
            JsonObject offer = offers.get(0).getAsJsonObject().deepCopy();
            offer.addProperty("id", 900 + redeemable);
            offer.addProperty("redeemable_id", redeemable);
            offers.add(offer);
        }
        ListView list = openNews();
        shadowOf(list).populateItems();
        // The detail intent carries a list and an index into it; the -1 default would fail the
        // lookup if the index extra were missing.
        shadowOf(list).performItemClick(2);
        Intent detail = nextStarted((android.app.Activity) list.getContext());
        List<?> shown = (List<?>) detail.getSerializableExtra(list.getContext().getString(R.string.Extra_UserReward_List));
        UserReward opened = (UserReward) shown.get(detail.getIntExtra(list.getContext().getString(R.string.Extra_UserReward_Index), -1));
        assertEquals("Summer special", opened.getName());
    }

    @Test
    public void swipingNewsAwayDeletesItOnTheServerUnlessUndone() {
        JsonObject account = regularUser("ann@example.com");
        ListView list = openNews();
        // Measure and layout give the rows real positions, which swipe needs to find row 2 and its
        // height.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        swipe(list, 2);
        // The count drops from 3 to 2 at once, before any server call.
        assertEquals(2, list.getAdapter().getCount());
        ArrayList<View> undo = new ArrayList<>();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewsWithText(undo, "Undo", View.FIND_VIEWS_WITH_TEXT);
        // Undo in the popup puts the row back.
        undo.get(0).performClick();
        assertEquals(3, list.getAdapter().getCount());
        // Idling the main looper six seconds runs delayed work; after undo the server still holds
        // both news items.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(2, server.news(account).size());
        // Laid out again so the restored row has a position for the second swipe.
        list.layout(0, 0, 480, 800);
        swipe(list, 2);
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        // This time the deletion reaches the server, leaving only the other news item.
        waitFor(() -> server.news(account).size() == 1);
        assertEquals("Tell us about your last visit.", server.news(account).get(0).getAsJsonObject().get("message").getAsString());
    }

    /** A finger moving across the row from its left edge to its right. */
    private static void swipe(ListView list, int position) {
        // getChildAt takes an index among visible children, hence the subtraction of the first
        // visible position.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The finger goes down at x=1, passes the middle 50 ms later and lifts at width-1 after
        // 100 ms, all at the row's vertical centre.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, list.getWidth() / 2f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, list.getWidth() - 1, y, 0));
    }

    @Test
    public void donatingAnOfferGivesItToTheChosenCause() {
        JsonObject account = regularUser("ann@example.com");
        // The offer's id is passed as the "id" extra.
        int soup = server.offers(account).get(0).getAsJsonObject().get("id").getAsInt();
        CustomDonateActivity donate = Robolectric.buildActivity(CustomDonateActivity.class,
                new Intent().putExtra("id", soup)).setup().get();
        RecyclerView causes = donate.findViewById(R.id.recycler_donate);
        // Waits until both causes are loaded, not just until an adapter is set.
        waitFor(() -> causes.getAdapter() != null && causes.getAdapter().getItemCount() == 2);
        // measure(0, 0) passes UNSPECIFIED specs; layout at 480x800 creates the child rows.
        causes.measure(0, 0);
        causes.layout(0, 0, 480, 800);
        View first = causes.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // A tap 10 px in and 5 px below the first cause's top.
        causes.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, first.getTop() + 5, 0));
        causes.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, first.getTop() + 5, 0));
        waitFor(() -> dialogMessage() != null && dialogMessage().contains("donated"));
        assertEquals("Thank you! Your Free cup of soup was donated to Feeding South Florida.", dialogMessage());
        // Donating leaves the offer count at 2.
        assertEquals(2, server.offers(account).size());
    }

    @Test
    public void promoCodeIsCheckedByTheServerAndOpensNewsOnSuccess() {
        JsonObject account = regularUser("ann@example.com");
        CustomCouponCodeActivity promo = Robolectric.buildActivity(CustomCouponCodeActivity.class).setup().get();
        EditText code = promo.findViewById(R.id.edittext_coupon_code);
        promo.findViewById(R.id.btn_submit).performClick();
        // The blank-code message is checked without waiting, so it is raised on the click itself.
        assertEquals(promo.getString(R.string.info_text_blank_coupon_code), dialogMessage());
        code.setText("NOPE");
        promo.findViewById(R.id.btn_submit).performClick();
        // "NOPE" is refused by the server with its own message.
        waitFor(() -> "This promo code is not valid.".equals(dialogMessage()));
        code.setText("soup5");
        promo.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> dialogMessage() != null && dialogMessage().contains("added"));
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(promo.getString(R.string.INTENT_NEWS_OFFERS), nextStarted(promo).getAction());
        // Accepting the success dialog starts the news screen, and the server then holds four
        // offers.
        assertEquals(4, server.offers(account).size());
    }
}
