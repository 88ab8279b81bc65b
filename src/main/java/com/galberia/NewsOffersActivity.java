/*
 * Loads the signed-in user's news items and reward offers from the server and shows them in one
 * list, with a separate panel for birthday rewards. A pull-to-refresh or the first screen load
 * calls getNewsAndOffer, whose Volley listener stores the response in notificationList, prefetches
 * offer images and starts NewsLoadTask. That task drops expired offers, splits birthday rewards
 * into birthDayOfferList and puts offer rows before news rows in notification. On the main thread
 * it then rebuilds the adapter, the birthday panel and the badge count, and opens a requested
 * offer. Expiry filtering needs its calls in order: getOfferExpiryFormat picks mDateFormat,
 * setupCurrentDate sets currentDate, then removeExpiredOffer compares against it.
 */
package com.galberia;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.adapters.NewsOffersAdapter;
import com.galberia.app.AnalyticsHelper;
import com.galberia.app.GalberiaApplication;
import com.galberia.app.RequestQueueHolder;
import com.galberia.auth.AlertBanner;
import com.galberia.auth.AppHelper;
import com.galberia.auth.DateHelper;
import com.galberia.constants.AppConstants;
import com.galberia.request.ApiError;
import com.galberia.request.RewardReadRequest;
import com.galberia.request.UserNotificationsRequest;
import com.galberia.util.DialogHelper;
import com.galberia.models.RedeemableItem;
import com.galberia.models.User;
import com.galberia.models.UserNotification;
import com.galberia.models.UserNotificationAndRewards;
import com.galberia.models.UserNotificationV2;
import com.galberia.models.UserReward;
import com.galberia.models.UserReward.Expiry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * List taps reach onItemClick because the activity registers itself as the list's item click
 * listener; it overrides getNewsAndOffer, checkLogin and finishOnAuthFail from
 * NotificationBaseActivity.
 */
@Deprecated
public class NewsOffersActivity extends NotificationBaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Today's date after a format-then-parse round trip through mDateFormat, so it has the same
     * precision as the parsed expiry dates it is compared with.
     */
    protected Date currentDate;
    /**
     * Used only to prefetch redeemable images into the memory and disk caches; nothing here shows
     * them.
     */
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
     /**
      * Chosen from the first reward that has a non-empty end date; while it is null, the expiry
      * filtering step is skipped entirely.
      */
     protected  SimpleDateFormat mDateFormat;
      protected DateHelper mDateUtility;
      /**
       * Pattern for the dates shown on offers that expire more than two days out.
       */
      protected SimpleDateFormat mOfferOutputDateFormat;
      protected ListView mPullToRefreshListView;
      /**
       * The in-flight news request; it is cancelled before each new fetch and in onDestroy.
       */
      protected UserNotificationsRequest<UserNotificationAndRewards> mRequest;
      protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected View view;
    /**
     * 1000 × 60 × 60 = 3,600,000 ms, used to turn a millisecond gap into whole hours.
     */
    protected final long millisInHour = 1000 * 60 * 60;
    /**
     * Set to true by the pull-to-refresh listener; it guards the calls that stop the refresh
     * spinner.
     */
    protected Boolean isPullToRefresh = false;
    protected TextView noNewsRecord = null;
    protected ListView listObject = null;
    /**
     * Swipe helper wrapped around the list; setUpSwipeTodismiss creates it, and enableNewsDeletion
     * and onStop use it.
     */
    protected de.timroes.swipetodismiss.SwipeDismissList mSwipeList = null;
    /**
     * Last server response; NewsLoadTask, hasNewsItem, the redeemable lookup and
     * proceedToOfferDetailScreen all read it.
     */
    protected UserNotificationAndRewards notificationList = null;
    protected NewsOffersAdapter adapter = null;
    /**
     * Rows behind the adapter; NewsLoadTask replaces this list object on each load, which is why
     * onPostExecute builds a new adapter.
     */
    protected ArrayList<UserNotificationV2> notification = new ArrayList<>();
    /**
     * Rewards whose name contains "birthday reward"; they are kept out of the main rows and feed
     * the birthday panel and its detail screen.
     */
    protected ArrayList<UserReward> birthDayOfferList = new ArrayList<>();
   /**
    * 7 × 24 = 168 hours, the upper bound of the "this week" expiry bucket.
    */
   protected int hoursInWeek = 7 * 24;
    private DialogHelper mDialog = null;

    /**
     * Reward id from the launching intent; only a value above 0 triggers the automatic detail
     * screen, and it is reset to -1 once that screen opens.
     */
    private int rewardId = -1;
    /**
     * Ids of news items that had no read time; it is created lazily and sent to the server as read
     * via the app.
     */
    private ArrayList<String> newsItemReadList = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_news_v2, true);
        noNewsRecord = (TextView) findViewById(R.id.no_news_text);

        // If the intent names a reward, checkForDetailScreenAction opens that offer once the list
        // has loaded.
        rewardId = getIntent().getIntExtra(getString(R.string.Extra_Reward_ID), -1);

        // Must follow the noNewsRecord lookup because performDefaultBehaviour may set its text at
        // once.
        performDefaultBehaviour();
        // Assigned after the fetch starts; the Volley response is delivered later on the main
        // thread, so cacheRedeemableImages finds it set.
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    }

    /**
     * Shows the birthday panel only when the enableBirthdayOfferOnNews flag is on and the current
     * user has a non-empty birthday. The panel shows one of three things: the days left to claim a
     * loaded birthday reward, the days until the birth month, or the months until it.
     */
    protected void performBirthdayOfferImplementation() {
        boolean birthDayOfferEnabled = getResources().getBoolean(
                R.bool.enableBirthdayOfferOnNews);

        if (birthDayOfferEnabled && !(GalberiaApplication.getAppliation()
                .getCurrentUser().getBirthday() == null)) {
            if (!GalberiaApplication.getAppliation().getCurrentUser()
                    .getBirthday().equals("")) {
                findViewById(R.id.rl_birthDayOffer).setVisibility(View.VISIBLE);

                DateHelper dateUtility = new DateHelper(this);
                Date user = dateUtility.parseDate(this, GalberiaApplication
                        .getAppliation().getCurrentUser().getBirthday());
                int monDiff = 0;

                // Months until the next birth month
                if (user.getMonth() >= Calendar.getInstance().get(
                        Calendar.MONTH)) {
                    // Birth month and current month are both 0-based; for a birthday in June (5)
                    // in April (3) this gives 2.
                    monDiff = Math.abs(user.getMonth()
                            - Calendar.getInstance().get(Calendar.MONTH));
                } else {
                    // Wraps past December; for a birthday in March (2) in November (10) this gives
                    // 12 − 10 + 2 = 4.
                    monDiff = (12 - Calendar.getInstance().get(Calendar.MONTH))
                            + user.getMonth();
                }

                // The claimable view appears only in the birth month itself and only when at least
                // one birthday reward came back from the server.
                if (monDiff == 0 && birthDayOfferList.size() != 0) {
                    findViewById(R.id.rl_birthdayOfferAvail).setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_offerUnavailText).setVisibility(
                            View.INVISIBLE);

                    // Days left in the current month; in a 31-day month on the 10th this gives 31
                    // − 10 = 21.
                    int day = Calendar.getInstance().getActualMaximum(
                            Calendar.DAY_OF_MONTH)
                            - Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                    TextView offer = (TextView) findViewById(R.id.tv_days_remaining);
                    offer.setText((String.valueOf(Math.abs(day))));

                    findViewById(R.id.rl_birthDayOffer)
                            .setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Always opens the first birthday reward;
                                    // proceedToBirthdayOfferDetailScreen passes the whole birthday
                                    // list with index 0.
                                    proceedToBirthdayOfferDetailScreen(0);
                                }
                            });
                } else {
                    // In the birth month with no birthday reward loaded, the text is shown as 11
                    // months.
                    if (monDiff == 0) {
                        monDiff = 11;
                    }
                    findViewById(R.id.tv_offerUnavailText).setVisibility(
                            View.VISIBLE);
                    findViewById(R.id.rl_birthdayOfferAvail).setVisibility(
                            View.INVISIBLE);
                    // One month away, the text counts the days left in this month; in a 30-day
                    // month on the 25th it reads "5 days until your birth month".
                    if (monDiff == 1) {
                        int day = Calendar.getInstance().getActualMaximum(
                                Calendar.DAY_OF_MONTH)
                                - Calendar.getInstance().get(
                                Calendar.DAY_OF_MONTH);
                        TextView offer = (TextView) findViewById(R.id.tv_offerUnavailText);
                        offer.setText(String.format("%d days until your birth month",
                                day));
                    } else {
                        TextView offer = (TextView) findViewById(R.id.tv_offerUnavailText);
                        offer.setText(String.format("%d months until your birth month",
                                monDiff));
                    }
                }
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (GalberiaApplication.getAppliation().getCurrentUser() != null && GalberiaApplication
                .getAppliation().isCheckinDirty()) {
            performDefaultBehaviour();
            performBirthdayOfferImplementation();
        } else {
            resetList();
        }
    }

    /**
     * Does nothing unless the doShowBadges flag is on. Any exception, such as a null adapter
     * before the first load has finished, is caught and printed only in non-release builds.
     */
    protected void resetList() {
        try {
            if (getResources().getBoolean(R.bool.doShowBadges)) {
                if (GalberiaApplication.getAppliation().getUserNotifications() != null) {
                    notification = GalberiaApplication.getAppliation().getUserNotifications();
                    if (notification != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called from onCreate and onRestart, so each call rebuilds the refresh listener and the swipe
     * helper. It then fetches when online and signed in; otherwise it shows a signed-out or
     * no-network message.
     */
    protected void performDefaultBehaviour() {
        mDateUtility = new DateHelper(this);
        mPullToRefreshListView = (ListView) findViewById(R.id.NewsV2_lv_PullToRefresh);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.view_pull_to_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_spinner_color);
        listObject = mPullToRefreshListView;
        setUpSwipeTodismiss(listObject);

        // Follows the same branches as the startup code below, but calls getNewsAndOffer(false) so
        // a pull shows only the refresh spinner and no progress dialog.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Hidden first; each branch below then sets it to GONE or VISIBLE.
                findViewById(R.id.NoNewsOfferInfo).setVisibility(View.INVISIBLE);
                isPullToRefresh = true;
                if (AppHelper.isNetworkAvailable(NewsOffersActivity.this)) {
                    if (GalberiaApplication.getAppliation().getCurrentUser() != null) {
                        findViewById(R.id.NoNewsOfferInfo).setVisibility(View.GONE);
                        getNewsAndOffer(false);
                    } else {
                        if (isPullToRefresh) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        findViewById(R.id.NoNewsOfferInfo).setVisibility(View.VISIBLE);

                        noNewsRecord.setText(getResources().getString(R.string.news_not_logged_in));

                        if (isEditButtonEnabled()) {
                            findViewById(R.id.NewsV2_edit).setVisibility(View.INVISIBLE);
                        }

                    }
                } else {
                    if (isPullToRefresh) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    AlertBanner.show(NewsOffersActivity.this);

                    // Offline, the empty-state panel appears only if nothing was loaded before;
                    // rows already on screen stay.
                    if (notification.size() == 0 && birthDayOfferList.size() == 0) {
                        findViewById(R.id.NoNewsOfferInfo).setVisibility(View.VISIBLE);
                    }
                }
            }
        });


        mPullToRefreshListView.setOnItemClickListener(this);

        if (AppHelper.isNetworkAvailable(this)) {
            mPullToRefreshListView.setVisibility(View.VISIBLE);
            if (GalberiaApplication.getAppliation().getCurrentUser() != null) {
                findViewById(R.id.NoNewsOfferInfo).setVisibility(View.GONE);
                // The first load passes true, which shows a blocking progress dialog.
                getNewsAndOffer(true);
            } else {
                if (isPullToRefresh) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }

                findViewById(R.id.NoNewsOfferInfo).setVisibility(View.VISIBLE);
                noNewsRecord.setText(getResources().getString(R.string.news_not_logged_in));
                if (isEditButtonEnabled()) {
                    findViewById(R.id.NewsV2_edit).setVisibility(View.INVISIBLE);
                }
            }
        } else {
            if (isPullToRefresh) {
                mSwipeRefreshLayout.setRefreshing(false);
            }

            AlertBanner.show(this);
            // Offline at startup, the list itself is hidden, not just left empty.
            mPullToRefreshListView.setVisibility(View.GONE);
            findViewById(R.id.NoNewsOfferInfo).setVisibility(View.VISIBLE);

            // The message text is chosen only when no rows exist; otherwise noNewsRecord keeps its
            // earlier text.
            if (notification.size() == 0 && birthDayOfferList.size() == 0) {
                if (GalberiaApplication.getAppliation().getCurrentUser() != null) {

                    noNewsRecord.setText(getResources().getString(R.string.news_offer_unavailable_v2));
                } else {
                    noNewsRecord.setText(getResources().getString(R.string.news_not_logged_in));
                }
            }
        }


    }

    /**
     * Uses the first declared UndoMode constant, so the MULTI_UNDO check further down only has an
     * effect if that constant is MULTI_UNDO.
     */
    protected void setUpSwipeTodismiss(ListView listObject) {
        final de.timroes.swipetodismiss.SwipeDismissList.UndoMode mDefaultDismissMode = de.timroes.swipetodismiss.SwipeDismissList.UndoMode.values()[0];

        mSwipeList = new de.timroes.swipetodismiss.SwipeDismissList(listObject, new de.timroes.swipetodismiss.SwipeDismissList.OnDismissCallback() {

            // Puts a swiped row back when it may not be removed, by redrawing the adapter and
            // restoring the swiped view.
            private void refreshAdapter() {
                adapter.notifyDataSetChanged();
                mSwipeList.restoreSwipedView();
            }

            @Override
            public de.timroes.swipetodismiss.SwipeDismissList.Undoable onDismiss(AbsListView view, final int requestCode) {

                // requestCode is the adapter position of the swiped row.
                final UserNotificationV2 item = adapter.getItem(requestCode);
                try {

                    if (AppHelper.isNetworkAvailable(NewsOffersActivity.this)) {
                        // Only news rows can be dismissed; swiping an offer shows a toast,
                        // restores the row and logs a failure event.
                        if (item != null && item.isNews()) {
                            // The row leaves the local list at once, and the server delete waits
                            // for discard, so undo only needs to reinsert it locally.
                            adapter
                                    .removeItemFromList(requestCode);
                            return new de.timroes.swipetodismiss.SwipeDismissList.Undoable() {

                                @Override
                                public void undo() {
                                    // Reinserts the same item at its original position.
                                    adapter.addItemFromList(requestCode, item);
                                }

                                @Override
                                public void discard() {
                                    // Deletes the news on the server; the success event is logged
                                    // only if deleteNews returns without throwing.
                                    try {
                                        UserNotificationAndRewards.deleteNews(NewsOffersActivity.this, item
                                                .getNotifications().getId(), null, null);
                                        Bundle mParams = new Bundle();
                                        mParams.putString(getString(R.string.ga_event_DeleteNews), getString(R.string.ga_action_NewsDeletionSuccess));
                                        AnalyticsHelper.logEvent(getString(R.string.ga_Screen_Notifications), mParams);
                                    } catch (Exception e) {
                                        if (!GalberiaApplication.getAppliation().isRelease()) {
                                            e.printStackTrace();
                                        }
                                    }

                                }

                                @Override
                                public String getTitle() {
                                    // The undo bar reads the deleted-news prefix followed by the
                                    // item's message.
                                    return getString(R.string.str_news_deleted) + item.getNotifications().getMessage();
                                }
                            };

                        } else {
                            Toast.makeText(NewsOffersActivity.this, getString(R.string.str_offers_cannotdelete), Toast.LENGTH_SHORT).show();
                            refreshAdapter();
                            Bundle mParams = new Bundle();
                            mParams.putString(getString(R.string.ga_event_DeleteNews), getString(R.string.ga_action_NewsDeletionFailure));
                            AnalyticsHelper.logEvent(getString(R.string.ga_Screen_Notifications), mParams);
                        }
                    } else {
                        AlertBanner.show(NewsOffersActivity.this);
                        refreshAdapter();
                    }
                } catch (Exception e) {
                    if (!GalberiaApplication.getAppliation().isRelease()) {
                        e.printStackTrace();
                    }
                    // Both exits return null, so no Undoable is offered for offers, offline swipes
                    // or errors.
                    return null;
                }
                return null;
            }

        }, mDefaultDismissMode);
        // Dismissed rows vanish without the slide-out animation.
        mSwipeList.setAnimateDismiss(false);

        if (mDefaultDismissMode == de.timroes.swipetodismiss.SwipeDismissList.UndoMode.MULTI_UNDO) {
            mSwipeList.setUndoMultipleString(null);
        }

        // The edit button's tag holds the edit state: null or false means not editing, and true
        // means editing.
        try {
            // Passing false turns swiping on, because enableNewsDeletion sets swiping to the
            // opposite of its argument; editing mode therefore turns swiping off.
            enableNewsDeletion(false);
            final TextView editButton = (TextView) findViewById(R.id.NewsV2_edit);
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (editButton.getTag() != null && (Boolean) editButton.getTag() == true) {
                        editButton.setTag(false);
                        enableNewsDeletion(false);
                        editButton.setText(R.string.str_news_edit);
                    } else {
                        editButton.setTag(true);
                        enableNewsDeletion(true);
                        editButton.setText(R.string.str_news_done);
                    }
                }
            });
        } catch (Exception | NoSuchFieldError e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
            enableNewsDeletion(false);
        }
    }

    /**
     * Sets swiping to the opposite of enabled and shows a toast only when editing mode starts;
     * exceptions, such as a null mSwipeList, are caught.
     */
    protected void enableNewsDeletion(boolean enabled) {
        try {
            mSwipeList.setSwipeEnabled(!enabled);
            if (enabled) {
                Toast.makeText(this, R.string.message_news_editing_enabled, Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (isEditButtonEnabled()) {
            mSwipeList.discardUndo();
        }
    }

    /**
     * Shows an alert whose button closes the dialog and then the whole screen.
     */
    protected void showAutenticationDialog(String msg) {
        showAlertDialog(this, null,
                msg, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
    }

    /**
     * Creates the DialogHelper once and reuses it; OK closes the screen and cancel does nothing.
     */
    protected void showNoNewsDialog() {
        if (mDialog == null) {
            mDialog = new DialogHelper(this);
        }

        mDialog.showConfirmDialog(getString(R.string.str_Message),
                getString(R.string.str_No_AccountHistory), false, new DialogHelper.ConfirmListener() {
                    @Override
                    public void onOkListner(String data) {
                        finish();
                    }

                    @Override
                    public void onCancelListner() {
                    }
                });
    }

    @Override
    protected void onDestroy() {
        if (mRequest != null) {
            mRequest.cancel();
        }
        super.onDestroy();
    }

    /**
     * The badge is 0 for a null or empty list. Otherwise, when the current card's
     * decreaseBadgeCount returns true, it counts only unread rewards; else it counts all rewards.
     * With 5 rewards, 2 of them unread, that is 2 or 5. The count is saved under the current
     * user's id, and exceptions are swallowed.
     */
    protected void updateBadgeCount(ArrayList<UserReward> rewardList) {
        try {
            int currentUserBadgeCount = (rewardList != null && rewardList.size() > 0) ?
                    (GalberiaApplication.getAppliation() != null &&
                            GalberiaApplication.getAppliation().getCurrentCard() != null &&
                            GalberiaApplication.getAppliation().getCurrentCard()
                                    .decreaseBadgeCount() ?
                            performReadAtFilterOnRewardList(rewardList) : rewardList.size()
                    ) : 0;
            if (GalberiaApplication.getAppliation().getCurrentUser() != null) {
                User.saveBadgeCount(NewsOffersActivity.this,
                        currentUserBadgeCount, GalberiaApplication.getAppliation()
                                .getCurrentUser().getUserId());
            }
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Counts rewards with no read time; for rewards with read times [null, t, null] it returns 2.
     */
    protected int performReadAtFilterOnRewardList(ArrayList<UserReward> rewardList) {
        int count = 0;
        for (UserReward item : rewardList) {
            if (item.getReadAt() == null) {
                count++;
            }
        }
        return count;
    }


    @Override
    protected void getNewsAndOffer(final boolean isShowLoading) {
        Response.Listener<UserNotificationAndRewards> listener = new Response.Listener<UserNotificationAndRewards>() {

            @Override
            public void onResponse(UserNotificationAndRewards response) {

                onNewsLoaded(response);

            }

            public void onNewsLoaded(UserNotificationAndRewards body) {
                // Stored before the task starts because doInBackground reads notificationList, not
                // its argument.
                notificationList = body;
                cacheRedeemableImages(body.getRedeemables());
                // Builds the rows off the main thread; onPostExecute then updates the views.
                new NewsLoadTask().execute();
            }


        };
        Response.ErrorListener error = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                mSwipeRefreshLayout.setRefreshing(false);
                // When isAuthorizationFailure returns true, the generic error alert is not shown.
                if (!isAuthorizationFailure(error, true)) {
                    ApiError apiError = new ApiError(error);
                    showAlertDialog(NewsOffersActivity.this, null, apiError.getBodyText(), null);
                }
            }

        };

        if (AppHelper.isNetworkAvailable(this)) {
            // Cancels the previous request by identity, so at most one of this screen's fetches is
            // pending.
            RequestQueueHolder.getRequestQueue().cancelAll(request -> request == mRequest);
            if (isShowLoading) {
                showProgressDialog("", getString(R.string.fetching_news_offers), false);
            }
            // The returned request is kept so onDestroy and the next fetch can cancel it.
            mRequest = UserNotificationAndRewards.getNewsOffersAndRewards(
                    getApplicationContext(), GalberiaApplication.getAppliation().getAuthToken(), listener, error);

        } else {
            AlertBanner.show(this);
            mSwipeRefreshLayout.setRefreshing(false);
            if (GalberiaApplication.getAppliation().getCurrentUser() != null) {
                // Offline, the message depends only on whether a user is signed in.
                noNewsRecord.setText(getResources().getString(R.string.news_offer_unavailable_v2));
            } else {
                noNewsRecord.setText(getResources().getString(R.string.news_not_logged_in));
            }
        }
    }

    /**
     * Callers must make sure notificationList is non-null; onPostExecute checks it first.
     */
    protected boolean hasNewsItem() {
        return (notificationList.getUserNotificationList() != null && notificationList.getUserNotificationList().size() > 0);
    }

    /**
     * Starts a cached load for each redeemable's image with no target view; failures are only
     * logged, and null or empty input is skipped.
     */
    private void cacheRedeemableImages(ArrayList<RedeemableItem> redeemablesTitles) {

        if (redeemablesTitles != null && redeemablesTitles.size() > 0) {
            com.nostra13.universalimageloader.core.DisplayImageOptions options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().cacheInMemory(true)
                    .cacheOnDisk(true).build();

            for (int i = 0; i < redeemablesTitles.size(); i++) {
                RedeemableItem r = redeemablesTitles.get(i);
                imageLoader.loadImage(r.getImage(), options,
                        new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                                Log.e("Image loading error",failReason.toString());
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view,
                                                          Bitmap loadedImage) {
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                            }
                        });
            }
        }
    }

    /**
     * Returns false here, so every edit-button branch in this class is inactive unless a subclass
     * overrides it.
     */
    protected boolean isEditButtonEnabled() {
        return false;
    }

    @Override
    protected boolean finishOnAuthFail() {
        return false;
    }

    /**
     * Wraps each news item as a news row and appends it after the offer rows already added, which
     * keeps offers at positions 0..k−1. Unread ids go to the read list even for survey items that
     * are filtered out, and all of them are then reported through updateNewsReadList.
     */
    protected void performUserNewsFormatting(ArrayList<UserNotification> userList) {
        for (UserNotification item : userList) {
            UserNotificationV2 eventItem = new UserNotificationV2();
            eventItem.setNews(true);
            eventItem.setNotifications(item);

            //CHECK UNREAD NEWS LIST TO UPDATE
            if (item.getReadAt() == null) {
                addNewsItemToReadList(item.getId());
            }

            // With removeSurveyFromNewsOffers on, items that carry a survey id get no row.
            if (getResources().getBoolean(R.bool.removeSurveyFromNewsOffers)) {
                if (item.getUser_survey_id() == null) {
                    notification.add(eventItem);
                }
            } else {
                notification.add(eventItem);
            }
        }
        updateNewsReadList(userList);

    }

    /**
     * Turns each reward into an offer row, with a lookup of redeemables by id filled only when a
     * current card exists; birthday rewards go to birthDayOfferList and not to the rows. Null or
     * empty input adds nothing.
     */
    protected void performUserRewardFormattingWithDetails(
            ArrayList<UserReward> rewardList) {
        if (rewardList != null && rewardList.size() > 0) {
            HashMap<String, RedeemableItem> redeemHash = new HashMap<>();

            if (GalberiaApplication.getAppliation().getCurrentCard() != null) {
                ArrayList<RedeemableItem> redeemableList = notificationList.getRedeemables();
                if (redeemableList != null && redeemableList.size() > 0) {
                    for (RedeemableItem item : redeemableList) {
                        redeemHash.put(item.getId(), item);
                    }
                }
            }

            for (UserReward reward : rewardList) {
                UserNotificationV2 eventItem = new UserNotificationV2();
                eventItem.setNews(false);

                eventItem.setOffers(reward, redeemHash);

                // The match ignores case and surrounding spaces, so " Free Birthday Reward! "
                // lands in the birthday list.
                if (reward.getName() != null && reward.getName().trim().toLowerCase().contains("birthday reward")) {
                    birthDayOfferList.add(reward);
                } else {
                    notification.add(eventItem);
                }
            }
        }
    }

    /**
     * Formatting and re-parsing drop any fields the pattern lacks; for a date-only pattern
     * currentDate becomes the start of today. A parse failure leaves currentDate as it was.
     */
    protected void setupCurrentDate() {
        try {
            String currentDateString = mDateFormat.format(new Date());

            currentDate = mDateFormat.parse(currentDateString);
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The first reward with an end date decides the pattern for all rewards; if none has one,
     * mDateFormat keeps its previous value.
     */
    protected void getOfferExpiryFormat(ArrayList<UserReward> rewardList) {
        for (UserReward reward : rewardList) {
            if (!TextUtils.isEmpty(reward.getEndDateTZ())) {

                mDateFormat = new SimpleDateFormat(
                        mDateUtility.detectDateFormat(reward.getEndDateTZ()));
                break;
            }
        }
    }

    /**
     * Converts each end date to local time, parses it with mDateFormat and removes the reward from
     * the list passed in when today is after it. Otherwise it labels the reward with the hours
     * left. Rewards with no end date, or whose date fails to parse, stay in the list.
     */
    protected void removeExpiredOffer(ArrayList<UserReward> rewardList) {
        mOfferOutputDateFormat = new SimpleDateFormat(
                getString(R.string.date_offersExpiryTimeFormat));
        DateHelper formatter = new DateHelper(this);

        for (Iterator<UserReward> itemsIterator = rewardList.iterator(); itemsIterator.hasNext(); ) {
            UserReward item = itemsIterator.next();
            if (!TextUtils.isEmpty(item.getEndDateTZ())) {
                String convertedDate = formatter
                        .convertToLocalDate(this, item.getEndDateTZ(),
                                mDateUtility.detectDateFormat(item
                                        .getEndDateTZ()));

                try {
                    Date d2 = mDateFormat.parse(convertedDate);
                    if (currentDate.after(d2)) {
                        itemsIterator.remove();
                    } else {
                        // Integer division truncates, so an expiry 30.9 hours away counts as 30.
                        setOfferExpiryDate(item, d2, (d2.getTime() - currentDate.getTime()) / millisInHour);
                    }

                } catch (Exception e) {
                    if (!GalberiaApplication.getAppliation().isRelease()) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Sorts the hours left into buckets: 0–24 is today, 25–48 is tomorrow, 49–168 is this week
     * with the date, and more than 168 shows the date as well. For example, 30 gives tomorrow and
     * 100 gives this week. A date equal to currentDate is not removed and gives 0, which is today.
     */
    protected void setOfferExpiryDate(UserReward item, Date expiryDate, long hours) {
        if (hours >= 0 && hours <= 24) {
            item.setExpiryDate(getString(R.string.str_offer_expires,
                    getString(R.string.str_Today)));
            item.setOfferExpiry(Expiry.TODAY);
        } else if (hours > 24 && hours <= 48) {
            item.setExpiryDate(getString(R.string.str_offer_expires,
                    getString(R.string.str_Tomorrow)));
            item.setOfferExpiry(Expiry.TOMORROW);
        } else if (hours > 24 && hours <= hoursInWeek) {
            item.setExpiryDate(getString(R.string.str_offer_expires,
                    mOfferOutputDateFormat.format(expiryDate)));
            item.setOfferExpiry(Expiry.THIS_WEEK);
        } else {
            item.setOfferExpiry(Expiry.OLDER_THAN_WEEK);
            item
                    .setExpiryDate(getString(R.string.str_offer_expires,
                            mOfferOutputDateFormat.format(expiryDate)));
        }
    }

    /**
     * Looks for the first row whose offer id equals rewardId and opens it. The row index doubles
     * as the offer position because offer rows come before news rows. rewardId is reset so this
     * happens only once.
     */
    public void checkForDetailScreenAction() {
        if (rewardId > 0 && notification != null) {
            for (int i = 0; i < notification.size(); i++) {
                UserNotificationV2 eventItem = notification.get(i);
                if (eventItem != null && eventItem.getOffers() != null && eventItem.getOffers().getId() == rewardId) {
                    proceedToOfferDetailScreen(i);
                    rewardId = -1;
                    break;
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // Taps on news rows do nothing; only offer rows open a detail screen.
        UserNotificationV2 item = (UserNotificationV2) parent.getAdapter().getItem(position);
        if (item != null && !item.isNews()) {
            onOfferItemClick(position);
        }
    }

    /**
     * Subclasses can override this to change what an offer tap does.
     */
    protected void onOfferItemClick(int position) {
        proceedToOfferDetailScreen(position);
    }

    /**
     * Sends the whole birthday reward list with the chosen index to the detail screen.
     */
    protected void proceedToBirthdayOfferDetailScreen(int position) {
        Intent detailIntent = new Intent(
                getString(R.string.INTENT_NEWSOFFERS_DETAIL));
        detailIntent.putExtra(getString(R.string.Extra_UserReward_List),
                birthDayOfferList);
        detailIntent.putExtra(getString(R.string.Extra_UserReward_Index),
                position);
        startActivity(detailIntent);

    }

    /**
     * position counts only non-birthday rewards, so this walks the full reward list and skips
     * birthday ones to find the matching index. For rewards [A, Birthday, C] and position 1, A
     * counts as 0, Birthday is skipped, and C counts as 1, giving index 2. If nothing matches,
     * index ends at rewards.size().
     */
    protected void proceedToOfferDetailScreen(int position) {
        ArrayList<UserReward> rewards = notificationList.getRewardList();
        int index = 0;
        // offers starts at −1 so the first pre-increment yields 0.
        for (int offers = -1; index < rewards.size(); index++) {
            if (!birthDayOfferList.contains(rewards.get(index)) && ++offers == position) {
                break;
            }
        }
        Intent detailIntent = new Intent(
                getString(R.string.INTENT_NEWSOFFERS_DETAIL));
        detailIntent.putExtra(getString(R.string.Extra_UserReward_List),
                rewards);
        detailIntent.putExtra(getString(R.string.Extra_UserReward_Index),
                index);
        startActivity(detailIntent);
    }

    /**
     * Marks news as read on the server in two groups. Items whose message equals the stored push
     * text, when the stored event type is read-via-push, are reported as read via push. Every
     * other unread id is reported as read via the app. Each group gets its own request, stamped
     * with the current time in milliseconds.
     */
    public void updateNewsReadList(
            ArrayList<UserNotification> userNotificationList) {
        String eventType = GalberiaApplication.getAppliation()
                .getDeviceResourceHandler().getString(AppConstants.readMarkEventTypePref);
        ArrayList<String> pushNewsList = new ArrayList<>();
        String pushNotifyText = GalberiaApplication
                .getAppliation().getDeviceResourceHandler().getString(AppConstants.emptyPref);
        if (!AppHelper.isNullOrBlank(eventType)) {
            // A null stored push text or a different event type leaves pushNewsList empty, so only
            // the app-read request can be sent.
            if (eventType.equals(getResources().getString(R.string.str_read_via_push))
                    && pushNotifyText != null && pushNotifyText.length() > 0) {
                for (int i = 0; i < userNotificationList.size(); i++) {
                    if (userNotificationList.get(i).getMessage()
                            .equals(pushNotifyText)) {
                        pushNewsList.add(userNotificationList.get(i).getId());
                    }
                }
            }
        }

        if (pushNewsList.size() > 0) {
            try {
                for (int i = 0; i < pushNewsList.size(); i++) {
                    for (int j = 0; j < newsItemReadList.size(); j++) {
                        if (pushNewsList.get(i).equals(newsItemReadList.get(j))) {
                            newsItemReadList.remove(j);
                        }
                    }
                }
            } catch (Exception e) {
                if (!GalberiaApplication.getAppliation().isRelease()) {
                    e.printStackTrace();
                }
            }
        }
        // The ids are joined with commas; null when no unread id was ever recorded, and empty when
        // the list is empty.
        String newsIdList = getNewsIdList();
        String newsIdFromPush = "";
        if (pushNewsList.size() > 0) {
            newsIdFromPush = getNewsIdFromPushList(pushNewsList);
        }
        // A request is sent only for a non-empty id string.
        if (newsIdList != null && !newsIdList.equals("")
                && newsIdList.length() > 0) {
            RewardReadRequest request = new RewardReadRequest(this, null,
                    newsIdList, getResources().getString(R.string.str_read_via_app),
                    null, null, String.valueOf(System.currentTimeMillis()));
            RequestQueueHolder.getRequestQueue().add(request);
        }

        if (newsIdFromPush != null && !newsIdFromPush.equals("")
                && newsIdFromPush.length() > 0) {
            RewardReadRequest request = new RewardReadRequest(this, null,
                    newsIdFromPush, getResources().getString(R.string.str_read_via_push),
                    null, null, String.valueOf(System.currentTimeMillis()));
            RequestQueueHolder.getRequestQueue().add(request);
        }

    }

    /**
     * Joins the ids with commas and drops the trailing one: ["7", "9"] becomes "7,9". An empty
     * list returns null.
     */
    private String getNewsIdFromPushList(ArrayList<String> pushNewsList) {
        String result = "";
        if (pushNewsList.size() > 0) {
            StringBuilder buffer = new StringBuilder();
            for (String item : pushNewsList) {
                buffer.append(item);
                buffer.append(",");
            }

            String temp = buffer.toString();
            int len = temp.length();
            if (len > 0) {
                result = temp.substring(0, len - 1);
            }

            return result;
        }
        return null;

    }

    /**
     * Returns null if the read list was never created and "" if it is empty; otherwise the ids are
     * joined with commas, as in getNewsIdFromPushList.
     */
    private String getNewsIdList() {
        String result = "";
        if (newsItemReadList != null) {
            StringBuilder buffer = new StringBuilder();
            for (String item : newsItemReadList) {
                buffer.append(item);
                buffer.append(",");
            }

            String temp = buffer.toString();
            int len = temp.length();
            if (len > 0) {
                result = temp.substring(0, len - 1);
            }

            return result;
        }
        return null;
    }

    /**
     * Creates the list on first use; duplicate ids are kept.
     */
    public void addNewsItemToReadList(String id) {
        if (newsItemReadList == null) {
            newsItemReadList = new ArrayList<>();
        }
        newsItemReadList.add(id);
    }

    @Override
    protected void checkLogin(boolean isCheckinCheck) {
        if (finishOnAuthFail()) {
            if (GalberiaApplication.getAppliation().getCurrentUser() == null || GalberiaApplication.getAppliation().getCurrentUser().getAuthToken() == null) {
                noNewsRecord.setText(getResources().getString(R.string.news_not_logged_in));
                if (isEditButtonEnabled()) {
                    findViewById(R.id.NewsV2_edit).setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    protected void processLogoutClick() {
        super.processLogoutClick();

        findViewById(R.id.NoNewsOfferInfo).setVisibility(View.VISIBLE);
        noNewsRecord.setText(getResources().getString(R.string.news_not_logged_in));
        notification.clear();

        if (adapter == null) {
            adapter = setNewsOffersListAdapter();
            mPullToRefreshListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        if (isEditButtonEnabled()) {
            findViewById(R.id.NewsV2_edit).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Binds a new adapter to whatever list notification holds at the moment of the call.
     */
    public NewsOffersAdapter setNewsOffersListAdapter() {
        return new NewsOffersAdapter(notification, this);
    }

    /**
     * Rebuilds the rows from notificationList in the background and updates the screen in
     * onPostExecute; rewardList is kept between the two steps for the badge count.
     */
    private class NewsLoadTask extends AsyncTask<Object, Object, Object> {
        private ArrayList<UserReward> rewardList = null;

        @Override
        protected Object doInBackground(Object... params) {
            rewardList = null;
            if (notificationList != null) {

                // Both lists are replaced by new ones before rebuilding, so a reload replaces
                // entries instead of appending to them.
                notification = new ArrayList<>();
                if (birthDayOfferList != null) {
                    birthDayOfferList = new ArrayList<>();
                }

                ArrayList<UserNotification> userList = notificationList.getUserNotificationList();
                try {
                    // Rewards are processed before news so offer rows come first, which the
                    // position mapping in proceedToOfferDetailScreen depends on.
                    rewardList = notificationList.getRewardList();

                    if (rewardList != null && rewardList.size() > 0) {
                        getOfferExpiryFormat(rewardList);
                        // Without a detected date format, no offer is removed and none gets an
                        // expiry label.
                        if (mDateFormat != null) {
                            setupCurrentDate();
                            removeExpiredOffer(rewardList);
                        }
                        performUserRewardFormattingWithDetails(rewardList);
                    }
                } catch (Exception e) {
                    if (!GalberiaApplication.getAppliation().isRelease()) {
                        e.printStackTrace();
                    }
                }

                try {
                    if (userList != null && userList.size() > 0) {
                        performUserNewsFormatting(userList);
                    }

                } catch (Exception e) {
                    if (!GalberiaApplication.getAppliation().isRelease()) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {

            super.onPostExecute(result);

            // Caches the rows in the application so resetList can reuse them after onRestart.
            GalberiaApplication.getAppliation().setUserNotifications(notification);

            // With no rows at all, the empty-state panel shows the unavailable message.
            if (notification.size() == 0) {
                findViewById(R.id.NoNewsOfferInfo).setVisibility(View.VISIBLE);
                noNewsRecord.setText(getResources().getString(R.string.news_offer_unavailable_v2));
                if (isEditButtonEnabled()) {
                    findViewById(R.id.NewsV2_edit).setVisibility(View.INVISIBLE);
                }
            } else {
                findViewById(R.id.NoNewsOfferInfo).setVisibility(View.INVISIBLE);
                if (notificationList != null && hasNewsItem() && isEditButtonEnabled()) {
                    findViewById(R.id.NewsV2_edit).setVisibility(View.VISIBLE);
                }
            }

            // Both branches build a new adapter, because doInBackground replaced the list object
            // the old adapter held.
            if (adapter == null) {
                adapter = setNewsOffersListAdapter();
                mPullToRefreshListView.setAdapter(adapter);
            } else {
                adapter = setNewsOffersListAdapter();
                mPullToRefreshListView.setAdapter(adapter);
            }
            // Runs after birthDayOfferList has been rebuilt, so the panel reflects this load.
            performBirthdayOfferImplementation();

            refreshBadgeCount();

            // Runs only after the rows exist, since it searches notification for the requested
            // reward id.
            checkForDetailScreenAction();

            // Stops the pull spinner and closes the first-load dialog whichever way the load
            // ended.
            mSwipeRefreshLayout.setRefreshing(false);
            dismissProgressDialog();
        }

        /**
         * Uses the reward list after expired offers were removed.
         */
        private void refreshBadgeCount() {
            updateBadgeCount(rewardList);
        }

    }
}
