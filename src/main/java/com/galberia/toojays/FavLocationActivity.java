/*
 * Lets the user pick one favourite store location from a searchable list and saves it to the
 * user's account. Setup in performDefaultBehaviour sets flags in shared preferences and loads the
 * store locations. It then computes distances from the cached device location and sorts by
 * distance or by name. Finally it builds the checkbox adapter and marks the stored favourite as
 * selected. Taps keep at most one id in arrSelectedLocations, and the done button sends that id in
 * a user update request whose success replaces the current user and closes the screen. Later
 * location fixes recompute distances and rebind the list.
 */
package com.galberia.toojays;

import android.content.Intent;
import android.location.Location;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.LatLng;
import com.galberia.InviteCodeActivity;
import com.galberia.SelectFavLocationActivity;
import com.galberia.app.GalberiaApplication;
import com.galberia.app.RequestQueueHolder;
import com.galberia.auth.AppHelper;
import com.galberia.models.BusinessLocation;
import com.galberia.models.User;
import com.galberia.request.ErrorUtils;
import com.galberia.request.UserUpdateRequest;
import com.galberia.toojays.adapters.CustomAdaptorStoreSelectionWithCheck;
import com.galberia.toojays.utilities.Constant;
import com.galberia.toojays.utilities.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class FavLocationActivity extends SelectFavLocationActivity implements CustomAdaptorStoreSelectionWithCheck.IFavoriteLocationListAdapter {
    /**
     * Id of the chosen favourite, or -1 when none is chosen; tapping the checked row resets it to
     * -1.
     */
    public int favoriteLocationId = -1;
    protected View buttonClearSearchText;
    TextView noLocationText;

    @Override
    public CustomAdaptorStoreSelectionWithCheck getAdapterStoreLocationSelection() {
        // The same mLocationsAll list is passed for both list arguments, and this activity fills
        // the last two parameters.
        return new CustomAdaptorStoreSelectionWithCheck(mLocationsAll, mLocationsAll, this, this);
    }

    @Override
    protected void performDefaultBehaviour() {
        // Records that the flow came from this screen and resets the selection marker to
        // NotSelected; the done button switches it to Selected just before sending the update.
        GalberiaApplication.getAppliation().getDeviceResourceHandler().putBoolean(Constant.SHARED_PREF_IS_FROM_FAVORITE_LOCATION_SCREEN, true);
        GalberiaApplication.getAppliation().getDeviceResourceHandler().putString(Constant.SHARED_PREF_IS_SELECTED_LOCATION, "NotSelected");
        currentCard = GalberiaApplication.getAppliation().getCurrentCard();
        setContentView(R.layout.activity_select_fav_location, false);
        mStoresListView = (ListView) this.findViewById(R.id.lv_fav_loc_list);
        mSearchLocationEditBox = (EditText) this.findViewById(R.id.editTextSearchText);
        buttonClearSearchText = (View) findViewById(R.id.view_map_button_clear_search_text);
        noLocationText = (TextView) findViewById(R.id.no_location_text);
        mSearchLocationEditBox.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mListAdapter != null) {
                    // Each keystroke refilters the adapter; results come back through the
                    // publish-filter callback registered below.
                    mListAdapter.getFilter().filter(s.toString());
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {
                // The clear button shows only while the box holds text; clicking it empties the
                // box, which runs this watcher again and hides the button.
                if (s.toString().length() > 0) {
                    buttonClearSearchText.setVisibility(View.VISIBLE);
                } else {
                    buttonClearSearchText.setVisibility(View.GONE);
                }
            }
        });

        buttonClearSearchText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mSearchLocationEditBox.setText("");

            }
        });
        // Order matters: locations are loaded before setList computes distances and sorts them,
        // and arrSelectedLocations must exist before the stored favourite is added to it.
        getStoreLocations();
        mFavLocations = new ArrayList<BusinessLocation>();
        arrSelectedLocations = new ArrayList<Integer>();
        setList();
        BusinessLocation location = Utils.getFavLocation();
        if (location != null) {
            setFavoriteLocationId(location.getLocationId());
            arrSelectedLocations.add(location.getLocationId());
        }
        // Replaces the adapter bound in setList so that the publish-filter callback is registered
        // on the adapter actually shown.
        mListAdapter = getAdapterStoreLocationSelection();
        mListAdapter.setPublishFilterResults(this);
        mStoresListView.setAdapter(mListAdapter);
        mStoresListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> list, View view, int position, long arg3) {
                BusinessLocation itemClicked = (BusinessLocation) list.getAdapter().getItem(position);
                // Clearing first keeps at most one selection. Tapping a checked row leaves the
                // list empty and favoriteLocationId at -1, while tapping any other row leaves just
                // that row's id.
                arrSelectedLocations.clear();
                CheckBox favourite = (CheckBox) view.findViewById(R.id.favourite);
                if (favourite.isChecked()) {
                    favourite.setChecked(false);
                    itemClicked.setSelected(false);
                    favoriteLocationId = -1;
                } else {
                    favourite.setChecked(true);
                    arrSelectedLocations.add(itemClicked.getLocationId());
                    itemClicked.setSelected(true);
                    favoriteLocationId = itemClicked.getLocationId();
                }
                mListAdapter.notifyDataSetChanged();
            }
        });

        View view_btn_downloadapp = (TextView) findViewById(R.id.btn_fav_loc_done);
        view_btn_downloadapp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GalberiaApplication app = GalberiaApplication.getAppliation();
                app.setCurrentCard(currentCard);
                // With no selection an error dialog appears; with a selection but no network
                // nothing happens and the screen stays open.
                if (arrSelectedLocations != null && arrSelectedLocations.size() > 0) {
                    if (AppHelper.isNetworkAvailable(FavLocationActivity.this)) {
                        GalberiaApplication.getAppliation().getDeviceResourceHandler().putString(Constant.SHARED_PREF_IS_SELECTED_LOCATION, "Selected");
                        updateUser();
                    }
                } else {
                    showAlertDialog(FavLocationActivity.this, getString(R.string.str_Error),
                            getString(R.string.str_no_location), null);
                }

            }
        });

    }

    protected void perfromActionOnUpdationCompletion() {

        // When opened from the splash screen, the home screen is started with
        // FLAG_ACTIVITY_CLEAR_TOP before this one closes; otherwise this screen just closes and
        // returns to its caller.
        if (getIntent().getBooleanExtra(Constant.KEY_FROM_SPLASH, false)) {
            Intent intent = new Intent(getString(R.string.INTENT_HOME));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }

    /**
     * Opens the invite code screen, clearing any activities above an existing instance of it, and
     * closes this one.
     */
    private void launchInviteCodeActivity() {
        Intent inviteIntent = new Intent(FavLocationActivity.this, InviteCodeActivity.class);
        inviteIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(inviteIntent);
        finish();
    }

    @Override
    protected void setDrawerContent() {

    }

    @Override
    public void onBackPressed() {
        // When opened with isFromInvite set to true, back presses are ignored, so the user has to
        // finish or skip.
        boolean isFromInvite = getIntent().getBooleanExtra("isFromInvite", false);
        if (!isFromInvite)
            super.onBackPressed();
    }

    @Override
    protected boolean finishOnAuthFail() {
        return true;
    }

    public void onSkipClick(View v) {
        // Uses the same routing as after a completed update, but saves no selection.
        if (getIntent().getBooleanExtra(Constant.KEY_FROM_SPLASH, false)) {
            Intent intent = new Intent(getString(R.string.INTENT_HOME));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }

    @Override
    protected View addBottomBar() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binds a fresh adapter over mLocationsAll on each resume and reapplies any search text
        // still in the box so the list matches it.
        mListAdapter = new CustomAdaptorStoreSelectionWithCheck(mLocationsAll, mLocationsAll, this, this);
        mStoresListView.setAdapter(mListAdapter);
        mListAdapter.notifyDataSetChanged();
        String sequence = mSearchLocationEditBox.getText().toString();

        if (sequence.toString().length() > 0) {
            mListAdapter.getFilter().filter(sequence.toString());
        }
    }

    // Moves the first selected location to the front of the list.
    private ArrayList<BusinessLocation> setFavAtTop() {
        // Index 0 also means not found, so the list is left as is when nothing is selected or the
        // first entry is already selected. Example: with the selection at index 3, that entry is
        // removed and reinserted at 0, and entries 0 to 2 shift down by one.
        int favoriteLocationTop = 0;
        for (int i = 0; mLocationsAll != null && i < mLocationsAll.size(); i++) {
            if (mLocationsAll.get(i).isSelected()) {
                favoriteLocationTop = i;
                break;
            }
        }
        if (favoriteLocationTop != 0) {
            BusinessLocation temp = new BusinessLocation();
            temp = mLocationsAll.get(favoriteLocationTop);
            mLocationsAll.remove(favoriteLocationTop);
            mLocationsAll.add(0, temp);
        }
        return mLocationsAll;
    }

    @Override
    protected void updateUser() {
        // The dialog cannot be cancelled and stays up until a response arrives; both listeners
        // dismiss it.
        showProgressDialog("", getString(R.string.str_updating), false);

        Response.Listener<User> listener = new Response.Listener<User>() {
            @Override
            public void onResponse(User response) {
                // On success the stored selections are refreshed, the completion step runs and the
                // server's user object becomes the current user before the screen closes.
                dismissProgressDialog();
                User.updateSelectedLocations();
                performActionOnUpdationCompletion();
                GalberiaApplication.getAppliation().initCurrentUser(response,true);
                finish();

            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                String errorMessage = null;
                // The raw response body is preferred as the message. Reading it throws when there
                // is no network response, and ErrorUtils then builds the message from the error
                // instead.
                try {
                    errorMessage = new String(error.networkResponse.data, "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (errorMessage == null) {
                    errorMessage = ErrorUtils.getErrorMessage(error, FavLocationActivity.this);
                }

                Toast.makeText(getApplicationContext(), errorMessage,
                        Toast.LENGTH_SHORT).show();
            }
        };
        HashMap<String, String> fields = new HashMap<String, String>();

        // Sends the current menu-notification preference along with the joined favourite ids.
        UserUpdateRequest.putIfNotNull("wants_menu_notifications", Boolean.toString(GalberiaApplication.getAppliation().getCurrentUser().isWantsMenuNotifications()),
                fields);
        UserUpdateRequest.putIfNotNull("favourite_locations", UserUpdateRequest.joinIds(arrSelectedLocations), fields);

        // The current time in milliseconds is passed as an argument, so each request carries a
        // different value.
        UserUpdateRequest request = new UserUpdateRequest(this, fields, listener, errorListener,
                String.valueOf(System.currentTimeMillis()), null);
        RequestQueueHolder.getRequestQueue().add(request);
    }


    protected void sortListByNames(List<BusinessLocation> coord) {
        Collections.sort(coord, new Comparator<BusinessLocation>() {
            @Override
            public int compare(BusinessLocation item1, BusinessLocation item2) {
                // Plain String comparison, so ordering is case-sensitive and uppercase sorts
                // before lowercase.
                return item1.getName().compareTo(item2.getName());
            }
        });
    }

    @Override
    protected void sortLocations(ArrayList<BusinessLocation> coord) {
        Collections.sort(coord, new Comparator<BusinessLocation>() {

            @Override
            public int compare(BusinessLocation item1, BusinessLocation item2) {
                // Distances are numeric strings written by setDistance, and a pair compares as
                // equal when either distance is missing. Example: "1.5" against "0.8" parses to
                // 1.5 and 0.8, which puts the second first.
                if (!TextUtils.isEmpty(item1.getDistance()) && !TextUtils.isEmpty(item2.getDistance())) {
                    Double distance1 = Double.parseDouble(item1.getDistance());
                    Double distance2 = Double.parseDouble(item2.getDistance());
                    return distance1.compareTo(distance2);
                }
                return 0;
            }
        });
    }

    @Override
    protected void onUserLocationChange(Location location) {
        if (location != null) {
            GalberiaApplication.getAppliation().setLocation(location);
            // Only the first fix is used, because updates stop here. A latitude of exactly 0
            // counts as no fix and skips the refresh.
            locationManager.stopLocationUpdates();
            mCurrentLocation = location;
            if (mCurrentLocation.getLatitude() == 0) {
                return;
            }
            mCurrentLocationLatLng = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
            setDistance(mCurrentLocationLatLng);
            plotListOnScreen();
            if (mListAdapter != null) {
                // Detaching and reattaching the adapter makes the list rebuild its rows with the
                // new distances.
                mStoresListView.setAdapter(null);
                mStoresListView.setAdapter(mListAdapter);
            }
        }

    }

    @Override
    protected void setDistance(LatLng coord) {
        // Gives every location its distance in miles from coord as a string, or null when coord is
        // null; sortLocations treats null as equal to everything.
        if (mFavLocations != null) {
            for (int i = 0; i < mLocationsAll.size(); i++) {
                BusinessLocation location = mLocationsAll.get(i);
                LatLng defaultLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                if (coord != null) {
                    mLocationsAll.get(i).setDistance(String.valueOf(AppHelper.calculateDistanceMiles(coord, defaultLatLng)));
                } else {
                    mLocationsAll.get(i).setDistance(null);
                }
            }
        }
    }

    public int getFavoriteLocationId() {
        return favoriteLocationId;
    }

    public void setFavoriteLocationId(int favoriteLocationId) {
        this.favoriteLocationId = favoriteLocationId;
    }

    /**
     * Shows the empty-state text when isEmpty is true and hides it otherwise.
     */
    public void updateView(boolean isEmpty) {
        if (isEmpty) {
            noLocationText.setVisibility(View.VISIBLE);
        } else {
            noLocationText.setVisibility(View.GONE);
        }

    }

    protected void setList() {
        // Without a cached device location nothing is computed or sorted, and the list keeps its
        // loaded order. A cached latitude of 0 returns before sorting and before any adapter is
        // bound.
        if (!(GalberiaApplication.getAppliation().getLocation() == null)) {
            Location location = GalberiaApplication.getAppliation().getLocation();
            if (location != null) {
                mCurrentLocation = location;
                if (mCurrentLocation.getLatitude() == 0) {
                    return;
                }
                mCurrentLocationLatLng = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
                setDistance(mCurrentLocationLatLng);
            }
            // Distance order is used only when GPS is enabled; otherwise locations are sorted
            // alphabetically by name.
            if (locationManager != null && locationManager.isGpsEnabled()) {
                sortLocations(mLocationsAll);
            } else {
                sortListByNames(mLocationsAll);
            }
        }
        mListAdapter = getAdapterStoreLocationSelection();
        mStoresListView.setAdapter(mListAdapter);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Starts location updates once permission is granted; the resulting fixes arrive in
        // onUserLocationChange.
        startLocationUpdates();
    }


}
