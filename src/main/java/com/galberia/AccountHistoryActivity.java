/*
 * Shows the signed-in user's account history in a list that can be refreshed by pulling down,
 * fetching it through AccountHistory.getAccountHistory with the app's auth token. initViews wires
 * the pull-to-refresh and row-click listeners and starts the first load. loadHistory builds a
 * response listener and an error listener, cancels any request still held in accountHistoryRequest
 * and stores the new one, which onDestroy also cancels. The isRefreshing flag, set by a pull,
 * tells both listeners to stop the spinner. Tapping a redemption row that carries details stores
 * them on the current user and opens the redeem screen.
 */
package com.galberia;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.adapters.AccountHistoryAdapter;
import com.galberia.app.GalberiaApplication;
import com.galberia.auth.AlertBanner;
import com.galberia.auth.AppHelper;
import com.galberia.request.ApiError;
import com.galberia.request.UserAccountRequest;
import com.galberia.util.DialogHelper;
import com.galberia.models.AccountHistory;
import com.galberia.models.RedeemInfo;
import com.galberia.models.User;

import java.util.ArrayList;

public class AccountHistoryActivity extends BaseAuthActivity {

    protected ListView historyListView;
    protected TextView emptyView;
    protected SwipeRefreshLayout swipeRefresh;

    /**
     * Latest history request, kept so that a new load or onDestroy can cancel it before its
     * listeners are delivered a stale response.
     */
    protected UserAccountRequest<ArrayList<AccountHistory>> accountHistoryRequest;

    /**
     * Becomes true on the first pull and is never reset in this class, so after one pull every
     * later response or error also stops the spinner.
     */
    protected Boolean isRefreshing = false;
    /**
     * Created on first use by showNoHistoryDialog and reused for every later "no history" dialog.
     */
    private DialogHelper messageDialog = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //no Action Bar for this screen
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        // Android requires window features to be requested before the content view is set, so this
        // call must follow the request above.
        setContentView(R.layout.activity_account_history_screen);

        initViews();
    }


    // reload the history when a check-in has marked it dirty
    @Override
    protected void onRestart() {
        super.onRestart();

        if (GalberiaApplication.getAppliation().isCheckinDirty()) {
            // Reloads with the blocking progress dialog because no pull gesture is showing its own
            // spinner here.
            loadHistory(true);
        }
    }

    protected void initViews() {
        //initialize swipeRefresh
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.view_swipe_refresh);
        swipeRefresh.setColorSchemeResources(R.color.swipe_refresh_spinner_color);

        emptyView = (TextView) findViewById(R.id.text_no_record_available);
        historyListView = (ListView) findViewById(R.id.AccountHistory_lv_PullToRefresh);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Marks that the spinner is active so the branches below and the listeners in
                // loadHistory turn it off.
                isRefreshing = true;

                // check for connectivity
                if (AppHelper.isNetworkAvailable(AccountHistoryActivity.this) == false) {
                    //
                    // No Connectivity
                    //
                    // stop "pull to refresh"
                    if (isRefreshing) {
                        // isRefreshing was set true just above, so this check always passes and
                        // the spinner always stops when there is no network.
                        swipeRefresh.setRefreshing(false);
                    }

                    AlertBanner.show(AccountHistoryActivity.this);

                    //display emptyView
                    if (emptyView != null) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    return;
                }

                // Without a current user the pull only stops the spinner; no message is shown,
                // unlike the initial load, which finishes the screen.
                User currentUser = GalberiaApplication.getAppliation().getCurrentUser();
                if (currentUser != null) {
                    if (emptyView != null) {
                        emptyView.setVisibility(View.GONE);
                    }
                    //refresh points history
                    loadHistory(false);
                } else {
                    swipeRefresh.setRefreshing(false);
                }
            }
        });

        //check for valid connectivity
        if (AppHelper.isNetworkAvailable(this)) {
            // Check for session
            User currentUser = GalberiaApplication.getAppliation().getCurrentUser();
            if (currentUser != null) {
                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }

                // The first load shows a progress dialog, since no pull has started the spinner.
                loadHistory(true);
            } else {
                // A missing session shows a message, and dismissing it finishes the screen.
                showErrorAndFinish(getString(R.string.str_session_required));
            }
        } else {
            // No network connection
            AlertBanner.show(this);

            //display emptyView
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }

        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // Rows come from the AccountHistoryAdapter set in loadHistory, so each item is an
                // AccountHistory.
                AccountHistory accHistory = (AccountHistory) parent.getItemAtPosition(position);

                // Only rows whose event name contains "Redemption" (case-sensitive substring) and
                // that have details react; every other tap is ignored.
                if (accHistory.getEventName().contains("Redemption") && accHistory.getEventDeatils()!=null) {
                    // The details are stored on the current user as well as passed in the intent
                    // by openRedeemScreen.
                    GalberiaApplication.getAppliation().getCurrentUser().setRedeemInfo(accHistory.getEventDeatils());
                    openRedeemScreen(accHistory.getEventDeatils());
                }

            }
        });
    }

    /**
     * The dialog's button both dismisses the dialog and finishes this activity, so every error
     * shown through here ends the screen.
     */
    protected void showErrorAndFinish(String message) {
        showAlertDialog(this, null, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                AccountHistoryActivity.this.finish();
            }
        });

    }


    /**
     * A false argument is used for pull refreshes, where the spinner already indicates loading.
     * The listeners below run later, when the request completes, and each of them dismisses the
     * progress dialog whether or not one was shown.
     */
    protected void loadHistory(boolean showProgressDialog) {

        if (showProgressDialog) {
            showProgressDialog("", getString(R.string.str_pull_to_refresh_AccountHistory), false);
        }


        //
        // Next create corresponding listeners
        //
        Response.Listener<ArrayList<AccountHistory>> responseListener = new Response.Listener<ArrayList<AccountHistory>>() {
            @Override
            public void onResponse(ArrayList<AccountHistory> history) {
                handleHistory(history);
            }

            public void handleHistory(ArrayList<AccountHistory> response) {
                dismissProgressDialog();

                // check for history array list
                if (response == null || response.size() == 0) {

                    // Clearing the adapter removes rows left from an earlier successful load.
                    historyListView.setAdapter(null);

                    // check if empty view is defined
                    if (emptyView !=null) {
                        // When the layout provides an empty view it is used instead of the dialog,
                        // so the dialog path only runs if the layout lacks that view.
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        // No history found. Show dialog.
                        showNoHistoryDialog();
                    }

                } else {

                    if (emptyView!= null) {
                        emptyView.setVisibility(View.GONE);
                    }

                    //
                    // successful
                    //
                    // Initialize adapter
                    AccountHistoryAdapter historyAdapter = createAdapter(response);
                    // Set the adapter
                    historyListView.setAdapter(historyAdapter);
                }

                // stop "pull to refresh"
                if (isRefreshing) {
                    swipeRefresh.setRefreshing(false);
                }
            }
        };


        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();

                // stop "pull to refresh"
                if (isRefreshing) {
                    swipeRefresh.setRefreshing(false);
                }

                // When the base class reports an authorization failure, no further error handling
                // is done here.
                if (isAuthorizationFailure(error, true)) {
                    return;
                }

                // Any exception thrown while building or showing the error message is swallowed,
                // leaving the screen open with no message.
                try {
                    if (AppHelper.isNetworkAvailable(AccountHistoryActivity.this)) {
                        ApiError apiError = new ApiError(error);
                        // With a network present, the failure came from the server, so its body
                        // text is shown and the screen finishes once the dialog is dismissed.
                        showErrorAndFinish(apiError.getBodyText());
                    } else {
                        AlertBanner.show(AccountHistoryActivity.this);
                    }
                } catch (Exception e) {
                }
            }
        };

        //
        // And then create a request
        //

        if (accountHistoryRequest != null) {
            // Cancelling first means only the newest request's listeners can update the list, for
            // example when onRestart reloads while a pull is still running.
            accountHistoryRequest.cancel();
        }
        accountHistoryRequest = AccountHistory.getAccountHistory(getApplicationContext(), GalberiaApplication.getAppliation().getAuthToken(), responseListener, errorListener);
    }

    /**
     * Overridable factory used by the response listener for every non-empty result.
     */
    protected AccountHistoryAdapter createAdapter(ArrayList<AccountHistory> history) {
        return new AccountHistoryAdapter(history, this);
    }

    protected void showNoHistoryDialog() {

        if (null == messageDialog) {
            messageDialog = new DialogHelper(this);
        }

        messageDialog.showConfirmDialog(getString(R.string.str_Message), getString(R.string.str_No_AccountHistory), false, new DialogHelper.ConfirmListener() {
            @Override
            public void onOkListner(String id) {
                // OK closes the whole screen; the cancel callback does nothing, so the screen
                // stays open.
                AccountHistoryActivity.this.finish();
            }

            @Override
            public void onCancelListner() {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops a pending response from touching views of a destroyed activity.
        if (accountHistoryRequest != null) {
            accountHistoryRequest.cancel();
        }

        AlertBanner.dismiss(this);
        super.onDestroy();
    }

    protected void openRedeemScreen(RedeemInfo redeemInfo) {
        // The target screen is found by an action string from resources, not by class; the extras
        // flag that the redemption came from this list and carry its details.
        Intent intent = new Intent(getString(R.string.INTENT_REDEEM_POST_ANIMATION));
        intent.putExtra(getString(R.string.INTENT_Extra_isFromRedemptionList),true);
        intent.putExtra(getString(R.string.INTENT_Extra_RedeemInfo),redeemInfo);
        startActivity(intent);
    }

    @Override
    protected boolean finishOnAuthFail() {
        return true;
    }
}
