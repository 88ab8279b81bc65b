/*
 * Shows the current card's check-ins as a horizontal gallery of rows and controls where that list
 * comes from. performFetchOperation picks a source: an empty list when there is no auth token, the
 * server when online and the list is missing or marked dirty, or a stored JSON copy when offline.
 * Each successful path ends in finishLoading, which publishes the list to the shared app state and
 * rebuilds the gallery through populateGallery and createGalleryAdapter. Swipe-to-refresh marks
 * the data dirty so the next fetch goes to the server, and onActivityResult chains a barcode scan
 * into startGalberiaAnimationActivity.
 */
package com.galberia;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.adapters.CardGalleryAdapter;
import com.galberia.api.ApiConfig;
import com.galberia.auth.AppHelper;
import com.galberia.auth.LoginManager;
import com.galberia.models.Card;
import com.galberia.models.CheckinDetails;
import com.galberia.request.ApiError;
import com.galberia.util.DeviceResourceStore;
import com.galberia.util.DialogHelper;
import com.galberia.util.JsonParser;
import com.galberia.util.LoadingTask;

import java.util.ArrayList;

public abstract class CheckinRewardsActivity extends BaseCheckinActivity implements CardGalleryAdapter.CardActionListener {

    /**
     * Static, so all instances share it; initViews overwrites it with the current card's required
     * punch count, so the value 2 lasts only until the first screen is set up.
     */
    protected static int punchesPerRow = 2;

    protected LoginManager rewardsManager;
    protected ScrollView scrollView;
    protected Gallery cardGallery;
    protected SwipeRefreshLayout swipeRefresh;
    protected PopupWindow popupWindow;
    protected Card currentCard;
    protected DialogHelper checkinHelper;
    protected int checkinCount = 0;
    /**
     * Starting width in pixels; onPostCreate replaces it with the screen width, which is passed to
     * every gallery adapter built afterwards.
     */
    protected int galleryWidth = 300;
    protected LoadingTask progressDialog = null;
    protected ArrayList<CheckinDetails> checkins = null;
    protected boolean refreshing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_visit_rewards_screen, true);

        initViews();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        galleryWidth = this.getResources().getDisplayMetrics().widthPixels;
    }

    protected void initViews() {
        rewardsManager = new LoginManager(this);
        currentCard = mAppState.getCurrentCard();
        punchesPerRow = currentCard.getRequiredPunches();
        checkinHelper = new DialogHelper(this);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.view_swipe_refresh);
        scrollView = (ScrollView) findViewById(R.id.HomeScreen_SV_pull_refresh);
        cardGallery = (Gallery) findViewById(R.id.HomeScreen_gv_CardParent);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refreshing = true;
                // Marking the data dirty forces the network branch of performFetchOperation to
                // refetch instead of reusing the list already held.
                mAppState.setCheckinDirty(true);
                performFetchOperation(false);
            }
        });
    }

    @Override
    protected void performFetchOperation(final boolean showProgress) {

        // Initiate operation to fetch checkin data from server
        Response.Listener<ArrayList<CheckinDetails>> newsOffersListener = new Response.Listener<ArrayList<CheckinDetails>>() {
            @Override
            public void onResponse(ArrayList<CheckinDetails> checkins) {
                onCheckinsReceived(checkins);
            }

            public void onCheckinsReceived(ArrayList<CheckinDetails> checkins) {
                dismissProgressDialog();
                // A null response leaves the previous list and count in place; finishLoading still
                // runs so the spinner stops and the gallery is redrawn.
                if (checkins != null) {
                    CheckinRewardsActivity.this.checkins = checkins;
                    checkinCount = checkins.size();
                }
                finishLoading();
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                finishLoading();
                checkinCount = 0;
                // The error goes to isAuthorizationFailure first; when that returns false, the
                // server's error body is shown in a dialog with a dismiss button.
                if (!isAuthorizationFailure(error, true)) {
                    showAlertDialog(CheckinRewardsActivity.this, null, new ApiError(error).getBodyText(),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                }
            }
        };

        // Without an auth token the stored check-ins are cleared and the gallery is rebuilt with a
        // count of zero, which leaves it holding a single empty row.
        if (mAppState.getAuthToken() == null) {
            clearCheckins();
            checkinCount = 0;
            if (checkins != null)
                checkins.clear();
            finishLoading();
        }else if (AppHelper.isNetworkAvailable(this)) {
            // A request is made only on first load or after the dirty flag was set; otherwise the
            // list already held is redrawn without a request.
            if (checkins == null || mAppState.isCheckinDirty()) {
                if (showProgress)
                    showProgressDialog(null, getString(R.string.str_FetchingData), false);

                CheckinDetails.getCheckins(this, newsOffersListener, errorListener);
            } else {
                finishLoading();
            }
        } else {
            // Offline, the last saved check-in JSON is parsed instead; with no saved copy the
            // gallery is left as it is and only the refresh state is reset.
            String jsonString = DeviceResourceStore.getInstance().getString(ApiConfig.fileUserCheckins);
            if (jsonString != null) {
                checkins = JsonParser.parseCheckins(jsonString);
                checkinCount = checkins.size();
                finishLoading();
            } else {
                if (refreshing)
                    swipeRefresh.setRefreshing(false);
                refreshing = false;
            }
        }
    }

    /**
     * Order matters: the spinner check reads refreshing before it is cleared at the end, and the
     * app state receives the same list that populateGallery then draws.
     */
    private void finishLoading() {
        if (refreshing)
            swipeRefresh.setRefreshing(false);
        mAppState.setCheckinDetails(checkins);
        populateGallery();
        refreshing = false;
    }

    /**
     * Splits the first checkinCount entries into rows of punchesPerRow, putting the remainder in a
     * leading short row that is always added, even when empty. For 7 check-ins and 3 per row:
     * checkinSize 2, checkinModulo 1, giving rows [0], [1,2,3], [4,5,6]; for 6 check-ins the rows
     * are [], [0,1,2], [3,4,5].
     */
    protected void populateGallery() {
        ArrayList<ArrayList<CheckinDetails>> rows = new ArrayList<ArrayList<CheckinDetails>>();

        int checkinSize = checkinCount / punchesPerRow;
        int checkinModulo = checkinCount % punchesPerRow;

        ArrayList<CheckinDetails> firstRow = new ArrayList<CheckinDetails>();

        for (int i = 0; i < checkinModulo; i++) {
            firstRow.add(checkins.get(i));
        }

        rows.add(firstRow);

        for (int i = 0; i < checkinSize; i++) {
            ArrayList<CheckinDetails> checkinDetailslist = new ArrayList<CheckinDetails>();

            // Full rows start after the remainder entries, so row i covers indices from
            // i*punchesPerRow+checkinModulo up to, but not including,
            // (i+1)*punchesPerRow+checkinModulo.
            int j = (i * punchesPerRow) + checkinModulo;
            int k = ((i + 1) * punchesPerRow) + checkinModulo;

            for (; j < k; j++) {
                checkinDetailslist.add(checkins.get(j));
            }
            rows.add(checkinDetailslist);
        }

        BaseAdapter galleryAdapter = createGalleryAdapter(rows);
        cardGallery.setAdapter(galleryAdapter);
    }

    protected BaseAdapter createGalleryAdapter(ArrayList<ArrayList<CheckinDetails>> rows) {
        return new CardGalleryAdapter(this, this, rows, galleryWidth);
    }

    public void onclick_cancel(View v) {
        popupWindow.dismiss();
    }

    /**
     * A successful request 7001 launches a barcode scan as request 7002. A successful 7002 stores
     * the scanned code and the bar-code validation type in the app state before the animation
     * activity starts, and result code 9134 on 7002 starts the scan again. Other request codes go
     * to the superclass.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        switch (requestCode) {
            case 7001:
                if (resultCode == RESULT_OK) {
                    startScan(Card.ValidationType.BAR_CODE, 7002);
                }
            break;
            case 7002:
                if (resultCode == RESULT_OK) {
                    final String barcode = intent.getStringExtra("SCAN_RESULT");
                    mAppState.setValidationType(Card.ValidationType.BAR_CODE);
                    mAppState.setBarCode(barcode);
                    startGalberiaAnimationActivity();
                } else if (resultCode == 9134) {
                    startScan(Card.ValidationType.BAR_CODE, 7002);
                }
            break;
            default:
                super.onActivityResult(requestCode, resultCode, intent);
        }
    }
}
