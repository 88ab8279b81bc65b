package com.galberia;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.galberia.adapters.StoreListAdapter;
import com.galberia.app.AnalyticsHelper;
import com.galberia.app.GalberiaApplication;
import com.galberia.auth.AppHelper;
import com.galberia.auth.LocationProvider;
import com.galberia.constants.AppConstants;
import com.galberia.models.BusinessLocation;
import com.galberia.permission.PermissionUtils;
import com.galberia.util.DialogHelper;
import com.galberia.util.PreferenceStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Screen for choosing a store. The choice is written to the "current_user" preferences, and the
 * screen then finishes with RESULT_OK and no data.
 */
public class StoreSelectorActivity extends BaseAuthActivity implements StoreListAdapter.PublishResultsListener, PermissionUtils.PermissionCallbacks {

    /* key to avoid the same location updation in the list */
    protected boolean isLocationUpdateReflectedOnList = false;

    /*
    * gps flag used to decide whether the more button can be shown.
    * true -> show more button (when the current location is known and showmore is not set)
    * false -> donot show more button.
    * @see hideMoreButton(),showMoreButton()
    * */
    protected boolean gpson = true;

    /*
    * showmore flag, set once the user clicks the more button; after that the more button is not shown again.
    * true -> dont set more button, doesnt matter what the gpson is.
    * false -> check the gpson , if gpson is false then dont show or else show.
    * @see setFavourites(), showMoreButton(), hideMoreButton()
    * */
    protected boolean showmore = false;

    /* current location of the user */
    protected LatLng mCurrentLocationLatLng = null; // current location in lat lng format
    protected Location mCurrentLocation = null; // current location in location format

    /*
    * class level variable for maintaining instance of StoreList Adapter
    * @see plotListOnScreen()
    * */
    protected StoreListAdapter listAdapter = null;

    /* for Managing location updates */
    protected LocationProvider locationManager = null;

    /* for storing Stores */
    protected ArrayList<BusinessLocation> mLocations = null;
    /**
     * Visible list built by setFavourites: favourites first, then nearby stores, then (after
     * "more") all remaining stores.
     */
    protected ArrayList<BusinessLocation> mnewLocations = null;
    /**
     * Every location of the current card. mLocations is a copy of this list (or a filtered copy),
     * so sorting mLocations never reorders this list, but both lists hold the same
     * BusinessLocation objects.
     */
    protected ArrayList<BusinessLocation> mLocationsAll = null;

    protected ListView mStoresListView = null; /* to hold the Stores list */
    protected ArrayList<BusinessLocation> mSearchedStoreLocations = null; /* to hold the searched store */

    protected GalberiaApplication mAppState = null;

    /* search edit box */
    private EditText mSearchEditBox = null;
    private Button clearText;

    /*  Class for showing alert dialog */
    private DialogHelper mDialog = null;

    /* Class level variable to hold list of visited stores from which get fav list logic has applied */
    protected ArrayList<String> checkinLocationList = null;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout is set. When permission is already held, locationManager is
        // created here, which is what onStart, onResume and plotListOnScreen check.
        checkRuntimeLocationPermission();
        setContentView(R.layout.activity_store_selector);
        // Must come before the listener below, because initializeViews assigns mSearchEditBox;
        // without it the next statement would dereference null.
        performDefaultAction();

        clearText = ((Button) findViewById(R.id.view_button_clear_search_text));
        /* search filter */
        mSearchEditBox.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(final CharSequence s, int arg1, int arg2, int arg3) {
                // The adapter exists only after setFavourites has built the list, so text typed
                // earlier filters nothing.
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (listAdapter != null) {
                            listAdapter.getFilter().filter(s.toString());
                        }
                    }
                });
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // nothing to do
            }

            @Override
            public void afterTextChanged(Editable s) {
                String searchtext = s.toString();
                clearText.setVisibility(View.VISIBLE);
                // Empty text restores the more-button state that setFavourites uses: shown only
                // when gpson is set, a location is known and "more" has not been clicked.
                if (searchtext.length() == 0) {
                    findViewById(R.id.tv_empty_List).setVisibility(View.GONE);
                    //if location is on
                    if (gpson && mCurrentLocationLatLng != null) {
                        /* more button should be visible unless already clicked */
                        if (!showmore)
                            showMoreButton();
                        else
                            hideMoreButton();
                    } else {
                        hideMoreButton();
                    }
                    clearText.setVisibility(View.GONE);
                } else {
                    // Any non-empty search hides the more button.
                    hideMoreButton();
                }
            }
        });
    }

    public void onMapTabsClick(View v) {
        if (v.getId() == R.id.view_button_clear_search_text) {
            mSearchEditBox.setText("");
            // Setting the text to "" has already run afterTextChanged with empty text. This then
            // recomputes distances and reattaches the existing adapter.
            resetStoreList();
            clearText.setVisibility(View.GONE);
        }
    }

    /* checking runtime permissions , if permission not available only dialog will shown to allow */
    protected void checkRuntimeLocationPermission() {
        // If permission was refused and the "don't ask again" flag is stored, no request is made
        // and locationManager stays null. onResume then plots the list without distances.
        if (PermissionUtils.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            //get location update
            startLocationUpdates();
        } else {
            //check if we want not to ask again for location permission
            if (!PreferenceStore.getInstance(this).getBoolean(AppConstants.LOCATION_DENIED_PERMISSION, false)) {
                // Request code 122 must match the check in onRequestPermissionsResult, or the
                // result is never dispatched.
                requestPermission(122, Manifest.permission.ACCESS_FINE_LOCATION);
            }
        }
    }

    /* Get the location update if permission for getting location is granted */
    protected void startLocationUpdates() {
        // onStart and onStop start and stop updates on this instance. While it exists and GPS is
        // on, onResume leaves plotting to onUserLocationChange.
        locationManager = new LocationProvider(this, new LocationProvider.LocationCallback() {
            @Override
            public void onLocationChanged(Location location) {
                onUserLocationChange(location);
            }
        });
    }

    protected void performDefaultAction() {
        initializeViews(); /* initialize all views */

        mAppState = (GalberiaApplication) getApplicationContext();
        mDialog = new DialogHelper(this);
        getStoreLocations();
        /* set listner to show details of Store on item click */
        mStoresListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> av, View view, int position, long id) {
                // The item is taken from the adapter, so a position in a filtered list maps to the
                // filtered entry.
                sendResult((BusinessLocation) av.getAdapter().getItem(position));
            }
        });

    }

    protected void getStoreLocations() {
        //Get the stores list from the application object
        mLocationsAll = GalberiaApplication.getAppliation().getCurrentCard().getBusinessLocation();

        Intent intent = getIntent();
        // In the receipt-image flow, only locations whose validation type matches
        // AppConstants.imageKey, ignoring case, are offered.
        boolean isZxingIntent = intent.getBooleanExtra("EXTRA_Intent_From_Zxing_For_Image_Receipt_Loc", false);
        if (isZxingIntent) {
            mLocations = new ArrayList<BusinessLocation>();

            for (int i = 0; i < mLocationsAll.size(); i++) {
                if (mLocationsAll.get(i).getValidationType().equalsIgnoreCase(AppConstants.imageKey)) {
                    mLocations.add(mLocationsAll.get(i));
                }
            }
        } else {
            mLocations = new ArrayList<BusinessLocation>(mLocationsAll);
        }
    }

    protected void initializeViews() {
        mStoresListView = (ListView) findViewById(R.id.listViewNearByStores);
        mSearchEditBox = (EditText) findViewById(R.id.editTextSearchText);
    }

    /**
     * Sets Distance for each store from current location.
     *
     * @param userLocation
     */
    protected void setDistance(LatLng userLocation) {
        // Distances are kept as strings on the shared BusinessLocation objects. A null location
        // clears them, and the sort then treats all stores as equal.
        if (mLocations != null) {
            for (int i = 0; i < mLocations.size(); i++) {
                BusinessLocation _currentStore = mLocations.get(i);
                LatLng _storeLocation = new LatLng(_currentStore.getLatitude(), _currentStore.getLongitude());

                if (userLocation != null) {
                    // For example, 2.5 miles is stored as "2.5" and parsed back by the
                    // comparators.
                    mLocations.get(i).setDistance(String.valueOf(AppHelper.calculateDistanceMiles(userLocation, _storeLocation)));
                } else {
                    mLocations.get(i).setDistance(null);
                }
            }
        }
    }

    /**
     * Sorts the locations
     */
    protected void sortLocations() {
        // Without a known location, mLocations keeps its current order: load order, or
        // alphabetical once setFavourites has sorted it by name.
        if (null != mCurrentLocationLatLng) {
            Collections.sort(mLocations, new Comparator() {
                public int compare(final Object stl, final Object stl2) {
                    final BusinessLocation stlocation1 = (BusinessLocation) stl;
                    final BusinessLocation stlocation2 = (BusinessLocation) stl2;
                    return compareByDistance(stlocation1, stlocation2);
                }

                public int compareByDistance(final BusinessLocation stl,
                                             final BusinessLocation stl2) {
                    // A store with an empty or null distance compares equal to any other store.
                    if (!TextUtils.isEmpty(stl.getDistance()) && !TextUtils.isEmpty(stl2.getDistance()))
                        return Double.valueOf(Double.parseDouble(stl.getDistance())).compareTo(Double.parseDouble(stl2.getDistance()));
                    else
                        return 0;
                }
            });
        }
    }

    /* Called by the location provider when the user's location changes */
    protected void onUserLocationChange(Location location) {
        if (location == null)
            return;

        // Stored before the zero check below, so plotListOnScreen reads this same fix back from
        // the application.
        GalberiaApplication.getAppliation().setLocation(location);

        if (null != locationManager) {
            // Updates stop after the first non-null fix and resume only through
            // requestLocationUpdates in onStart.
            locationManager.stopLocationUpdates();
        }
        mCurrentLocation = location;
        // A latitude of exactly 0 is treated as no fix, and nothing is plotted.
        if (mCurrentLocation.getLatitude() == 0.0f) {
            return;
        }
        // This block runs only for the first accepted fix. plotListOnScreen still recomputes
        // distances on every later call.
        if (!isLocationUpdateReflectedOnList) {
            isLocationUpdateReflectedOnList = true;
            mCurrentLocationLatLng = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
            setDistance(mCurrentLocationLatLng);
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
        plotListOnScreen();
    }


    protected void onResume() {
        super.onResume();
        // When there is no provider or GPS is off, no fix will arrive to plot the list, so it is
        // plotted here.
        if (locationManager == null || !locationManager.isGpsEnabled()) {
            plotListOnScreen();
        }
    }

    /**
     * To display locations of Business locations to user.
     */
    protected void plotListOnScreen() {

        // Reads the location stored on the application object, not the field, so any earlier
        // stored fix is reused.
        if (locationManager != null) {
            Location location = GalberiaApplication.getAppliation().getLocation();
            if (location != null) {
                mCurrentLocation = location;
                // Returning here skips sorting and setFavourites, so no list is built while the
                // stored latitude is 0.
                if (mCurrentLocation.getLatitude() == 0.0f) {
                    return;
                }
                mCurrentLocationLatLng = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
                setDistance(mCurrentLocationLatLng);
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            }
        }

        // Sorting must come before setFavourites, because its fill step takes the first stores of
        // mLocations, which are the nearest after this sort.
        sortLocations();
        setFavourites();
    }

    /* Helper Method for fetching checkin list */
    protected void fetchCheckinList() {
        // Fetched at most once per activity instance; later calls reuse the list, even if the
        // fetch returned null.
        if (checkinLocationList == null) { /* if the checkin list has not been fetched */
            showProgressDialog("", getString(R.string.fetching_details), false);
            checkinLocationList = GalberiaApplication.getAppliation().getCheckinLocations();
            dismissProgressDialog();
        }
    }

    /**
     * To sort stores in list based on distance from user's location.
     */
    protected void sortNearByStoresListbyDistance() {

        // Unlike sortLocations, every entry needs a numeric distance. Double.parseDouble throws on
        // a null or non-numeric string.
        Collections.sort(mSearchedStoreLocations, new Comparator() {

            @Override
            public int compare(final Object stl, final Object stl2) {
                final BusinessLocation stl1 = (BusinessLocation) stl;
                final BusinessLocation stlocation2 = (BusinessLocation) stl2;
                return compareByDistance(stl1, stlocation2);
            }

            public int compareByDistance(final BusinessLocation stl,
                                         final BusinessLocation stl2) {
                return Double.valueOf(Double.parseDouble(stl.getDistance())).compareTo(Double.parseDouble(stl2.getDistance()));
            }
        });
    }

    /* called when the search goes on */
    protected void showListView() {
        // show listview
        findViewById(R.id.nearbyListLayout).setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen with no result set.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


    protected void sendResult(BusinessLocation location) {

        Integer locationId = location.getLocationId();

        String locationname = location.getName();
        String validationType = location.getValidationType();

        SharedPreferences.Editor prefEditor = getSharedPreferences("current_user",
                Context.MODE_PRIVATE).edit();
        prefEditor
                .putString(
                        getString(R.string.selectd_location),
                        locationname);
        prefEditor.putString(getString(R.string.validation_type),
                validationType);
        prefEditor.putInt(getString(R.string.location_id),
                locationId);
        // commit writes synchronously, so the values are stored before the activity finishes.
        prefEditor.commit();
        Intent intent = new Intent();
        intent.putExtra(
                getString(R.string.selectd_location), location);
        AppHelper.hideKeyboard(this, mSearchEditBox);
        // The result carries no extras; the selection is available only through the "current_user"
        // preferences.
        setResult(Activity.RESULT_OK);
        finish();
    }

    /*
     * Method for showing Info Dialog
     *
     * @param message
     *            message to show
     */

    protected void showInfoDialog(final String message) {

        // Both listeners are empty, so the dialog only informs the user and then closes.
        mDialog.showConfirmDialog(getString(R.string.str_Message), message, false,
                new DialogHelper.ConfirmListener() {
                    @Override
                    public void onOkListner(String BsnLocationName) {
                    }

                    @Override
                    public void onCancelListner() {
                    }
                });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Log the store list screen event.
        AnalyticsHelper.logEvent(getString(R.string.ga_Screen_StoreList), null);
        //start location updates for this activity
        if (locationManager != null) {
            locationManager.requestLocationUpdates();
        }

    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onStop()
     */

    @Override
    protected void onStop() {
        super.onStop();

        //stop fetching location updates for the activity
        if (locationManager != null) {
            locationManager.stopLocationUpdates();
        }
    }

    //to reset the list
    protected void resetStoreList() {
        // With no known location, this clears all distances and leaves the order unsorted.
        setDistance(mCurrentLocationLatLng);
        sortLocations();
        if (listAdapter != null)
            mStoresListView.setAdapter(listAdapter);
    }

    /*
    * Method to contain logic for making favourites.
    * @see plotListOnScreen(), showMoreLocations()
    * */
    protected void setFavourites() {

        //fetch the checkin list if not fetched yet
        fetchCheckinList();

        //hide the view
        findViewById(R.id.tv_empty_List).setVisibility(View.GONE);

        // For Favorites
        mnewLocations = new ArrayList<BusinessLocation>();

        ArrayList<String> shortedList = new ArrayList<String>();

        int count = 0;

        if (checkinLocationList != null) {
            // k is the size at loop start. Ids are read from the end backward, and at most 3
            // favourites are taken.
            for (int i = 0, k = checkinLocationList.size(); i < checkinLocationList.size() && count < 3; i++) {
                for (int j = 0; j < mLocations.size(); j++) {
                    try {
                        // A non-numeric id makes parseInt throw. The exception is caught and that
                        // pairing is skipped.
                        String id = checkinLocationList.get(k - i - 1);
                        // Example: checkins "7","3","9","3" are read as 3, 9, 3, 7. The second 3
                        // is a duplicate and is skipped, giving favourites 3, 9 and 7, so count is
                        // 3.
                        if (mLocations.get(j).getLocationId() == Integer.parseInt(id)
                                && !shortedList.contains(
                                id)) {
                            // Sets the flag on the shared object; nothing in this class clears it
                            // again.
                            mLocations.get(j).setFav(true);

                            mnewLocations.add(mLocations.get(j));
                            shortedList.add(id);
                            ++count;
                            // The shortedList check already blocks a second match for the same id;
                            // the break only ends the scan early.
                            if (null != listAdapter)
                                break;
                        }
                    } catch (Exception e) {
                        if (!GalberiaApplication.getAppliation().isRelease()) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        int temp_count = 0;
        // Fills the first page up to 5 stores: 3 favourites leave 2 more, and none leaves 5.
        for (int j = 0; j < mLocations.size() && temp_count < 5 - count; j++) {
            if (!shortedList.contains(String
                    .valueOf(mLocations.get(j).getLocationId()))) {

                mnewLocations.add(mLocations.get(j));
                shortedList.add(Integer.toString(mLocations.get(j).getLocationId()));
                temp_count++;
            }
        }
        //if showmore is set or location is not known, list all stores; otherwise show the more button
        if (showmore || !gpson || mCurrentLocationLatLng == null) {
            hideMoreButton();
            //sort alphabetically
            sortByStoresListNames(mLocations);
            for (int k = 0; k < mLocations.size(); k++) {
                if (!shortedList.contains(String.valueOf(mLocations.get(k).getLocationId()))) {
                    mnewLocations.add(mLocations.get(k));
                }
            }
        } else {
            showMoreButton();
        }
        // With nothing to show, the previous adapter (or none) is left in place.
        if (mnewLocations.size() > 0) {
            listAdapter = new StoreListAdapter(mLocations, mnewLocations, this);
            /* Set Adapter to list View */
            listAdapter.setPublishFilterResults(this);
            mStoresListView.setAdapter(listAdapter);
            showListView();
        }
    }

    /**
     * To sort stores in list based on Names.
     */
    public void sortByStoresListNames(ArrayList<BusinessLocation> mLocations) {
        Collections.sort(mLocations, new Comparator() {
            @Override
            public int compare(final Object stl, final Object stl2) {
                final BusinessLocation stl1 = (BusinessLocation) stl;
                final BusinessLocation stlocation2 = (BusinessLocation) stl2;
                return compareByName(stl1, stlocation2);
            }

            public int compareByName(final BusinessLocation stl,
                                     final BusinessLocation stl2) {
                // String.compareTo is case-sensitive, so "Zeta" sorts before "alpha".
                return ((String) stl.getName()).compareTo((String) stl2.getName());
            }
        });
    }


    /*
    * Click listener for More Button.
    * @param v
    * */
    public void showMoreLocations(View v) {
        // showmore must be set before setFavourites so the full list is appended. It is never
        // reset here, so the button stays hidden for the life of this activity.
        showmore = true;
        hideMoreButton();
        setFavourites();
    }

    /*
	* Method for Task Completion from StoreListAdapter
	* @see StoreListAdapter
	* @param the list of Results after the filter applied
	* */
    @Override
    public void onPublishResults(ArrayList<BusinessLocation> filterResults) {

        // Any filter result hides the button. Clearing the search restores it through
        // afterTextChanged.
        hideMoreButton();
        if (filterResults.size() == 0)
            findViewById(R.id.tv_empty_List).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.tv_empty_List).setVisibility(View.GONE);
    }

    /*
    * To show the More button.
    * */
    protected void showMoreButton() {
        // show more button
        findViewById(R.id.moreBtn).setVisibility(View.VISIBLE);
    }

    /*
    * To hide the more button
    * */
    protected void hideMoreButton() {
        // hide more button
        findViewById(R.id.moreBtn).setVisibility(View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 122) {
            PermissionUtils.dispatchPermissionResults(requestCode, permissions, grantResults, this);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        startLocationUpdates();
        locationManager.requestLocationUpdates();

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // When hasNoRationale holds, the flag stops checkRuntimeLocationPermission from ever
        // asking again; otherwise the denial explanation is shown.
        if (PermissionUtils.hasNoRationale(this, perms)) {
            PreferenceStore.getInstance(this).putBoolean(AppConstants.LOCATION_DENIED_PERMISSION, true);
        } else {
            showDenialLocationPermission();
        }

    }

    @Override
    protected boolean finishOnAuthFail() {
        // Returns false, whereas TransactionDetailsActivity returns true.
        return false;
    }
}
