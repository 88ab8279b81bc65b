/*
 * Lets the user pick favourite business locations from the current card's location list and saves
 * the choice to the server. onCreate checks the fine-location permission first, then builds the
 * screen. The list comes from the current card, IDs already marked selected are collected into
 * arrSelectedLocations, and taps toggle entries up to a resource-defined maximum. Each onResume
 * rebuilds the adapter. The list is sorted by distance when a location provider exists, a fix with
 * non-zero latitude is stored and GPS is enabled; it is sorted by name when no provider exists.
 * The done button sends the selected IDs in a user update request, and on success a subclass hook
 * runs before the screen finishes.
 */
package com.galberia;

import android.Manifest;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.LatLng;
import com.galberia.adapters.FavoriteStoreListAdapter;
import com.galberia.adapters.StoreListAdapter;
import com.galberia.app.GalberiaApplication;
import com.galberia.app.RequestQueueHolder;
import com.galberia.auth.AlertBanner;
import com.galberia.auth.AppHelper;
import com.galberia.auth.LocationProvider;
import com.galberia.constants.AppConstants;
import com.galberia.models.BusinessLocation;
import com.galberia.models.Card;
import com.galberia.models.User;
import com.galberia.permission.PermissionUtils;
import com.galberia.request.ErrorUtils;
import com.galberia.request.UserUpdateRequest;
import com.galberia.util.PreferenceStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class SelectFavLocationActivity extends DrawerBaseActivity implements StoreListAdapter.PublishResultsListener, PermissionUtils.PermissionCallbacks {

	protected ArrayList<BusinessLocation> mFavLocations;
	/**
	 * IDs of the chosen locations, kept in step with each BusinessLocation's selected flag by the
	 * item click handler and sent as favourite_locations.
	 */
	protected ArrayList<Integer> arrSelectedLocations;

	protected Card currentCard;

	/**
	 * The card's own location list. The same instance is handed to the adapter as both of its
	 * lists, so distance writes and sorting here change what the adapter shows.
	 */
	protected ArrayList<BusinessLocation> mLocationsAll = null;

	protected EditText mSearchLocationEditBox;
	protected ListView mStoresListView;
	protected LatLng mCurrentLocationLatLng;

	protected LocationProvider locationManager;

	protected FavoriteStoreListAdapter mListAdapter;
	protected Location mCurrentLocation = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// startLocationUpdates only creates the provider; actual updates begin in onStart, so the
		// check must run before the activity starts.
		checkRuntimeLocationPermission();
		performDefaultBehaviour();
	}

	protected void checkRuntimeLocationPermission() {
		if (PermissionUtils.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
			startLocationUpdates();
		} else {
			if (PreferenceStore.getInstance(this).getBoolean(AppConstants.locationDeniedPermission, false)) {

			} else {
				// The request code 122 must match the one tested in onRequestPermissionsResult, or
				// the result is never forwarded.
				requestPermission(122, Manifest.permission.ACCESS_FINE_LOCATION);
			}
		}

	}

	protected void performDefaultBehaviour() {
		currentCard = GalberiaApplication.getAppliation().getCurrentCard();
		setContentView(R.layout.activity_select_fav_location, true);

		initializeViews();
		mSearchLocationEditBox.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(final CharSequence text, int start, int before, int count) {
				runOnUiThread(new Runnable() {
					public void run() {
						// The adapter is created in onResume, after this watcher is attached, so
						// typing before then is not filtered.
						if (mListAdapter != null) {
							mListAdapter.getFilter().filter(text.toString());
						}
					}
				});
			}
		});
		getStoreLocations();

		// The selection list is reset here and then refilled from the card by
		// updateSelectedLocation.
		mFavLocations = new ArrayList<>();
		arrSelectedLocations = new ArrayList<>();

		User.updateSelectedLocations();
		updateSelectedLocation();

		mStoresListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {
				BusinessLocation location = (BusinessLocation) adapter.getAdapter().getItem(position);
				// A selected row is deselected by removing its ID and clearing its flag. An
				// unselected row is selected only while the count is below MAX_FAV_LOCATIONS; with
				// a maximum of 3 and three already chosen, a fourth tap silently changes nothing.
				if (location.isSelected()) {
					for (int i = 0; i < arrSelectedLocations.size(); i++) {
						// The list holds Integer objects, so intValue compares by value rather
						// than by reference.
						if (arrSelectedLocations.get(i).intValue() == location.getLocationId()) {
							// remove with an int argument removes by position, which is why the
							// loop index is used instead of the ID.
							arrSelectedLocations.remove(i);
							break;
						}
					}
					location.setSelected(false);
				} else {
					if (arrSelectedLocations.size() < getResources().getInteger(R.integer.MAX_FAV_LOCATIONS)) {
						arrSelectedLocations.add(location.getLocationId());
						location.setSelected(true);
					}
				}
				mListAdapter.notifyDataSetChanged();
			}
		});

		((Button) findViewById(R.id.btn_fav_loc_done)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				/*
				 * First check if user has selected one or more locations, if
				 * yes, then only update on server.
				 */
				GalberiaApplication.getAppliation().setCurrentCard(currentCard);
				// The server is only contacted when at least one location is chosen; otherwise a
				// toast is shown.
				if (arrSelectedLocations != null && arrSelectedLocations.size() > 0) {
					if (AppHelper.isNetworkAvailable(SelectFavLocationActivity.this)) {
						updateUser();
					} else {
						AlertBanner.show(SelectFavLocationActivity.this);
					}

				} else {
					Toast.makeText(SelectFavLocationActivity.this, getString(R.string.str_no_location), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	protected void startLocationUpdates() {
		locationManager = new LocationProvider(SelectFavLocationActivity.this, new LocationProvider.LocationCallback() {
			@Override
			public void onLocationChanged(Location location) {
				onUserLocationChange(location);
			}
		});
	}

	protected void initializeViews() {
		mStoresListView = (ListView) findViewById(R.id.lv_fav_loc_list);
		mSearchLocationEditBox = (EditText) findViewById(R.id.editTextSearchText);
	}

	/**
	 * Stores each location's distance in miles as a string, or null when no current position is
	 * known. A null distance makes the distance comparator treat that entry as equal to every
	 * other.
	 */
	protected void setDistance(LatLng currrentLocation) {
		if (mLocationsAll != null) {
			for (int i = 0; i < mLocationsAll.size(); i++) {
				BusinessLocation location = mLocationsAll.get(i);

				LatLng storeLocation = new LatLng(location.getLatitude(), location.getLongitude());
				if (currrentLocation != null) {
					mLocationsAll.get(i).setDistance(String.valueOf(AppHelper.calculateDistanceMiles(currrentLocation, storeLocation)));
				} else {
					mLocationsAll.get(i).setDistance(null);
				}
			}
		}
	}

	protected void onUserLocationChange(Location location) {
		if (location != null) {
			GalberiaApplication.getAppliation().setLocation(location);
			mCurrentLocation = location;
			// The fix is already saved globally before this check, so a fix with latitude exactly
			// 0 is still stored but does not update distances.
			if (mCurrentLocation.getLatitude() == 0) {
				return;
			}
			mCurrentLocationLatLng = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
			setDistance(mCurrentLocationLatLng);
			// Only refreshes the rows; re-sorting by distance happens in plotListOnScreen.
			if (mListAdapter != null) {
				mListAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Reads the selected flags from the card's locations. Any exception, such as a missing
	 * location list, is caught and printed only in non-release builds.
	 */
	protected void updateSelectedLocation() {
		if (arrSelectedLocations == null)
			arrSelectedLocations = new ArrayList<>();
		try {
			Card card = GalberiaApplication.getAppliation().getCurrentCard();
			if (card != null) {
				for (int i = 0; i < card.getBusinessLocation().size(); i++) {
					if (card.getBusinessLocation().get(i).isSelected())
						arrSelectedLocations.add(card.getBusinessLocation().get(i).getLocationId());
				}
			}
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease())
				e.printStackTrace();
		}
	}

	// Get all locations
	protected void getStoreLocations() {
		mLocationsAll = GalberiaApplication.getAppliation().getCurrentCard().getBusinessLocation();
	}

	/*
	 * Update user
	 */
	protected void updateUser() {
		showProgressDialog("", getString(R.string.updating_profile), false);
		Listener<User> success = new Listener<User>() {
			@Override
			public void onResponse(User user) {
				handleUpdateSuccess(user);
			}

			public void handleUpdateSuccess(User user) {

				// Update screen components
				dismissProgressDialog();

				// update User object with changes
				User.updateSelectedLocations();

				Toast.makeText(getApplicationContext(), "Locations updated successfully!", Toast.LENGTH_SHORT).show();

				/**
				 *  let subclass perform code once User is updated (i.e. favorite locations have been updated)
				 */
				performActionOnUpdationCompletion();
				finish();

			}

		};
		ErrorListener error = new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgressDialog();
				String message = null;
				try {
					// When the error carries no network response, this dereference throws. The
					// exception is caught, message stays null, and ErrorUtils supplies the text
					// instead.
					message = new String(error.networkResponse.data, "utf-8");
				} catch (Exception e) {
					if (!GalberiaApplication.getAppliation().isRelease())
						e.printStackTrace();
				}
				if (message == null)
					message = ErrorUtils.getErrorMessage(error, SelectFavLocationActivity.this);
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			}
		};

		HashMap<String, String> params = new HashMap<>();
		// The user's current menu-notification setting is sent again together with the new
		// favourites.
		UserUpdateRequest.putIfNotNull("wants_menu_notifications", Boolean.toString(GalberiaApplication.getAppliation().getCurrentUser().isWantsMenuNotifications()), params);
		UserUpdateRequest.putIfNotNull("favourite_locations", UserUpdateRequest.joinIds(arrSelectedLocations), params);
		RequestQueueHolder.getRequestQueue().add(new UserUpdateRequest(SelectFavLocationActivity.this, params,
				success, error, String.valueOf(System.currentTimeMillis()), null));
	}


	/**
	 * String.compareTo is case-sensitive, so "Zeta" sorts before "alpha".
	 */
	public void sortByStoresListNames(ArrayList<BusinessLocation> locations) {
		Collections.sort(locations, new Comparator<BusinessLocation>() {
			public int compare(BusinessLocation lhs, BusinessLocation rhs) {
				return compareByName(lhs, rhs);
			}

			public int compareByName(BusinessLocation lhs, BusinessLocation rhs) {
				return lhs.getName().compareTo(rhs.getName());
			}
		});
	}

	protected void sortLocations(ArrayList<BusinessLocation> locations) {
		Collections.sort(locations, new Comparator<BusinessLocation>() {
			public int compare(BusinessLocation lhs, BusinessLocation rhs) {
				return compareByDistance(lhs, rhs);
			}

			public int compareByDistance(BusinessLocation lhs, BusinessLocation rhs) {
				// If either distance is empty, the pair counts as equal. Otherwise the values are
				// compared numerically, so "0.8" comes before "2.5".
				if (TextUtils.isEmpty(lhs.getDistance()) || TextUtils.isEmpty(rhs.getDistance()))
					return 0;

				Double value1 = Double.parseDouble(lhs.getDistance());
				Double value2 = Double.parseDouble(rhs.getDistance());
				return value1.compareTo(value2);
			}
		});
	}

	protected void onStart() {
		super.onStart();
		// locationManager is null when permission was not granted in onCreate, so no updates are
		// requested.
		if (locationManager != null) {
			locationManager.requestLocationUpdates();
		}
	}

	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the list is re-sorted and a fresh adapter replaces the previous
		// one.
		plotListOnScreen();
	}

	protected void plotListOnScreen() {

		if (locationManager != null) {
			Location currentLocation = GalberiaApplication.getAppliation().getLocation();
			if (currentLocation != null) {
				mCurrentLocation = currentLocation;
				if (mCurrentLocation.getLatitude() != 0) {
					mCurrentLocationLatLng = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
					if (locationManager.isGpsEnabled()) {
						setDistance(mCurrentLocationLatLng);
						sortLocations(mLocationsAll);
					}
				}
			}
		} else {
			sortByStoresListNames(mLocationsAll);
		}

		// load list view
		mListAdapter = getAdapterStoreLocationSelection();
		mListAdapter.setPublishFilterResults(this);
		mStoresListView.setAdapter(mListAdapter);
	}


	public FavoriteStoreListAdapter getAdapterStoreLocationSelection() {
		// The same list is passed for both adapter arguments.
		return new FavoriteStoreListAdapter(mLocationsAll, mLocationsAll, this);
	}

	@Override
	public void onPublishResults(ArrayList<BusinessLocation> locations) {
		// handle method in subclass

	}

	@Override
	protected void onDestroy() {
		// Removes any network banner shown by the done button.
		AlertBanner.dismiss(SelectFavLocationActivity.this);
		super.onDestroy();
	}

	// handle method in subclass
	protected void performActionOnUpdationCompletion() {
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		// The provider did not exist when onStart ran, so updates are requested directly here.
		startLocationUpdates();
		locationManager.requestLocationUpdates();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only request 122 is forwarded to PermissionUtils.
		if (requestCode == 122) {
			// Forward results to the permission helper
			PermissionUtils.dispatchPermissionResults(requestCode, permissions, grantResults, this);
		}
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		// When hasNoRationale holds, the flag is stored so that checkRuntimeLocationPermission
		// stops requesting on later visits; otherwise an explanation is shown.
		if (PermissionUtils.hasNoRationale(this, perms)) {
			PreferenceStore.getInstance(this).putBoolean(AppConstants.locationDeniedPermission, true);
		} else {
			showDenialLocationPermission();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the updates started in onStart or after the permission grant.
		if (locationManager != null)
			locationManager.stopLocationUpdates();
	}

	//TODO : not used
	private ArrayList<BusinessLocation> setFavAtTop() {
		int favPosition = 0;
		for (int i = 0; mLocationsAll != null && i < mLocationsAll.size(); i++) {
			if (mLocationsAll.get(i).isSelected()) {
				favPosition = i;
				break;
			}
		}
		if (favPosition != 0) // favourite not at top
		{
			BusinessLocation favLoc = new BusinessLocation();
			favLoc = mLocationsAll.get(favPosition);
			mLocationsAll.remove(favPosition);
			mLocationsAll.add(0, favLoc);
		}
		return mLocationsAll;
	}
}
