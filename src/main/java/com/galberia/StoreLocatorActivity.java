package com.galberia;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galberia.app.AnalyticsHelper;
import com.galberia.app.GalberiaApplication;
import com.galberia.auth.AppHelper;
import com.galberia.auth.LocationProvider;
import com.galberia.constants.AppConstants;
import com.galberia.fragments.StoreMapFragment;
import com.galberia.fragments.StoreListFragment;
import com.galberia.models.BusinessLocation;
import com.galberia.permission.PermissionUtils;
import com.galberia.util.PreferenceStore;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Store locator screen with map, list and search tabs.
 */
public class StoreLocatorActivity extends DrawerBaseActivity implements StoreMapFragment.IStoreMapFragment, PermissionUtils.PermissionCallbacks {

	/**
	 * holds the instance of the current selected tab
	 * 
	 */
	protected StoreLocatorTab TAB = StoreLocatorTab.MAP;

	/**
	 * map fragment
	 * 
	 */
	protected StoreMapFragment fragmentMap;

	/**
	 * List fragment
	 * 
	 */
	protected StoreListFragment fragmentStoreList;

	/**
	 * This search field is used for searching the {@link BusinessLocation}
	 * Objects using the search action {@link StoreMapFragment#performSearchAction(String)}
	 * 
	 */
	public EditText searchLocationEditText;

	/**
	 * Header layout view
	 * 
	 */
	protected RelativeLayout headerLayout;

	/**
	 * Search edit text layout view
	 * 
	 */
	protected RelativeLayout searchLayout;

	/**
	 * Button for the list tab
	 * 
	 */
	protected Button buttonStoreList;

	/**
	 * button for the map tab
	 * 
	 */
	protected Button buttonMap;

	/**
	 * button for the search tab
	 * 
	 */
	protected Button buttonSearch;

	/**
	 * location provider to retrieve the user location and receiving location updates
	 */
	protected LocationProvider locationManager;

	/**
	 * button is 'x' icon present on the search field. This action is used to clear/delete any
	 * text in the search field. 
	 * 
	 */
	protected View buttonClearSearchText;

	/**
	 * This enum contains the all the tab orders, this can be used to identified the tab
	 * onClick of the tab buttons.
	 * 
	 */
	public enum StoreLocatorTab {
		LIST, MAP, SEARCH
	}

	/**
	 * Boolean value is 'true' if a search is already performed on the map. Else 'false'.
	 * 
	 */
	protected boolean searchPerformed;

	public boolean searchSuccessfullyPerformed;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// performDefaultAction must run first, because it creates fragmentMap, which the GPS
		// warning dialog and onUserLocationChange use.
		performDefaultAction();
		checkRuntimeLocationPermission();
	}

	@Override
	protected boolean finishOnAuthFail() {
		return false;
	}

	/**
	 * With permission already held, updates start at once. Otherwise the request is posted after
	 * R.integer.permission_dialog_delay, and it is skipped if the denied flag from
	 * onPermissionsDenied is set.
	 */
	protected void checkRuntimeLocationPermission() {
		if (PermissionUtils.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
			startLocationUpdates();
		} else {
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					// The denied flag is read when the delayed runnable fires, not when it is
					// posted.
					if (!PreferenceStore.getInstance(StoreLocatorActivity.this).getBoolean(AppConstants.locationDeniedPermission, false))
						requestPermission(122, Manifest.permission.ACCESS_FINE_LOCATION);
				}
			}, getResources().getInteger(R.integer.permission_dialog_delay));
		}
	}

	public void requestLocationPermission() {
		// Once the denied flag is set, the permission is not requested again and the settings
		// dialog is shown instead.
		if (!PreferenceStore.getInstance(this).getBoolean(AppConstants.locationDeniedPermission, false)) {
			requestPermission(122, Manifest.permission.ACCESS_FINE_LOCATION);
		} else {
			showNeverAskLocationPermissionSettingDialog();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A provider is only created once permission is held, so each resume tries again until it
		// succeeds. After that the provider is kept.
		if (locationManager == null)
			initLocationManager();
	}

	/**
	 * Without permission, locationManager stays null, so every user of it checks for null.
	 */
	protected void initLocationManager() {
		if (PermissionUtils.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
			locationManager = new LocationProvider(this, new LocationProvider.LocationCallback() {
				@Override
				public void onLocationChanged(Location location) {
					onUserLocationChange(location);
				}
			});
		}
	}

	protected void startLocationUpdates() {
		initLocationManager();
		if (locationManager != null && !locationManager.isGpsEnabled()) {
			// The dialog's OK button fits the map to all locations, so stores stay visible without
			// a GPS fix.
			createInfoDialog(null, getString(R.string.map_msg_gps_disables_warning));
		}

	}

	public boolean isSearchPerformed() {
		return searchPerformed;
	}

	/**
	 * initialize map and list view fragments
	 * 
	 */
	protected void initializeFragments() {
		fragmentMap = StoreMapFragment.newInstance();
		fragmentStoreList = StoreListFragment.newInstance();
	}

	protected void performDefaultAction() {
		setContentView(R.layout.new_activity_map_screen, true);
		initializeFragments();

		// The map goes into view_fragment_container. The list later goes into the separate
		// view_fragment_container1.
		getSupportFragmentManager().beginTransaction().replace(R.id.view_fragment_container, fragmentMap).commit();

		searchLocationEditText = (EditText) findViewById(R.id.view_edittext_map_serach_location);
		headerLayout = (RelativeLayout) findViewById(R.id.view_map_header_layout);
		searchLayout = (RelativeLayout) findViewById(R.id.view_map_search_layout);

		buttonStoreList = (Button) findViewById(R.id.view_button_store_list);
		buttonMap = (Button) findViewById(R.id.view_button_map);
		buttonSearch = (Button) findViewById(R.id.view_button_search);
		buttonClearSearchText = findViewById(R.id.view_map_button_clear_search_text);
		searchPerformed = false;
		searchLocationEditText.setOnEditorActionListener(new EditText.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the IME done action searches. Returning false leaves the action unconsumed,
				// so the editor's default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					String text = v.getText().toString();
					// This checks the untrimmed length, so whitespace reaches performMapSearch,
					// which trims it and then does nothing.
					if (text.length() > 0)
						performMapSearch();

				}
				return false;
			}
		});
		searchLocationEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().trim().length() > 0) {
					buttonClearSearchText.setVisibility(View.VISIBLE);

					// List filtering follows every keystroke, but only when
					// enableLocationFiltering is set.
					if (getResources().getBoolean(R.bool.enableLocationFiltering)) {
						if (fragmentStoreList != null)
							fragmentStoreList.filterLocations(s.toString());
					}

				}
				// Any edit marks the earlier search as stale.
				searchPerformed = false;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString().trim();
				// Clearing the field undoes a search. This includes the 'x' button, which sets "".
				// The results and the marker are dropped, the map re-centres on the user when GPS
				// is on and otherwise fits all locations, and the list is re-sorted.
				if (text.length() == 0) {
					buttonClearSearchText.setVisibility(View.GONE);
					fragmentMap.resetSearchedLocations();
					fragmentMap.isMapAnimatedForUser = false;
					
					if(locationManager != null && locationManager.isGpsEnabled())
						fragmentMap.arrangeMap();
					else
						fragmentMap.moveToShowAllLocations(false);
					
					fragmentMap.clearSearchMarker();
					searchPerformed = false;
					sortList(fragmentMap.getBusinessLocation());
				}

			}
		});

	}

	/**
	 * Tab buttons do nothing when their tab is already selected. The info, clear and search
	 * buttons act on any tab.
	 */
	public void onMapTabsClick(View view) {

		if (view.getId() == R.id.view_button_store_list && !TAB.equals(StoreLocatorTab.LIST)) {
			handleMapListClick();

		} else if (view.getId() == R.id.view_button_map && !TAB.equals(StoreLocatorTab.MAP)) {
			handleMapScreenClick();

		} else if (view.getId() == R.id.view_button_search && !TAB.equals(StoreLocatorTab.SEARCH)) {
			handleMapSearchClick();

		} else if (view.getId() == R.id.view_button_info) {
			startActivity(new Intent(getString(R.string.INTENT_INFO)));
			// The info screen replaces this one rather than stacking on it.
			finish();
		} else if (view.getId() == R.id.view_map_button_clear_search_text) {
			// The empty text fires afterTextChanged, which does the whole reset.
			searchLocationEditText.setText("");

		} else if (view.getId() == R.id.view_map_button_search) {
			performMapSearch();
		}

	}

	/**
	 * this method perform the search action on the map
	 * 
	 */
	protected void performMapSearch() {
		String text = searchLocationEditText.getText().toString().trim();
		if (text.length() > 0) {
			// searchPerformed is only set when location filtering is enabled. The map search runs
			// either way.
			if (getResources().getBoolean(R.bool.enableLocationFiltering))
				searchPerformed = true;

			fragmentMap.performSearchAction(searchLocationEditText.getText().toString().trim());

		}
	}

	/**
	 * this method sorts the list by name when the first two {@link BusinessLocation} objects
	 * have no usable distance.
	 * 
	 * @param distances list of locations to be sorted
	 */
	protected void sortList(final List<BusinessLocation> distances) {
		// A null list or one with fewer than two entries is left as is. The list is sorted by name
		// when either of the first two distances is null or unparsable, or when both parse to 0.
		// For example, "0" and "0.0" give a name sort, while "1.2" and "0" keep the current order.
		if (distances != null && distances.size() >= 2) {
			if (distances.get(0).getDistance() != null && distances.get(1).getDistance() != null) {
				try {
					// checking if these two values are parsable as double
					double val1 = Double.parseDouble(distances.get(0).getDistance());
					double val2 = Double.parseDouble(distances.get(1).getDistance());

					// This is an exact comparison, so "0", "0.0" and "-0" all count as zero.
					if (val1 == 0 && val2 == 0) {
						// both distances are zero, so sort by name instead
						sortListByNames(distances);
					}

				} catch (Exception e) {
					if (!GalberiaApplication.getAppliation().isRelease()) {
						e.printStackTrace();
					}
					sortListByNames(distances);
				}
			} else {
				// without a distance property sorting by distance is not possible, so we sort by the name
				sortListByNames(distances);
			}

		}
	}

	/**
	 * this method should sort the list by name property of the {@link BusinessLocation} object.
	 * 
	 * @param list to be sorted
	 */
	protected void sortListByNames(List<BusinessLocation> list) {
		// String.compareTo is case-sensitive, so "Zeta" sorts before "alpha". A null name throws
		// NullPointerException.
		Collections.sort(list, new Comparator() {

			@Override
			public int compare(Object paramObject1, Object paramObject2) {
				return compareByName((BusinessLocation) paramObject1, (BusinessLocation) paramObject2);
			}

			public int compareByName(BusinessLocation param1BusinessLocation1, BusinessLocation param1BusinessLocation2) {
				return param1BusinessLocation1.getName().compareTo(param1BusinessLocation2.getName());
			}
		});
	}

	/**
	 * sets inactive drawable on all the three button, then the given drawable on the given button
	 * 
	 */
	protected void switchButtonDrawables(Button button, int colorString) {
		// All three buttons are reset first, so exactly one shows the active drawable.
		buttonStoreList.setBackgroundResource(R.drawable.button_list_inactive);
		buttonMap.setBackgroundResource(R.drawable.button_map_inactive);
		buttonSearch.setBackgroundResource(R.drawable.button_search_inactive);

		button.setBackgroundResource(colorString);

	}

	/**
	 * returns the store list fragment inside the parent activity, otherwise it returns null
	 * 
	 * @return {@link StoreListFragment}
	 */
	public StoreListFragment getGalberiaMapStoreListFragmentInstance() {

		return fragmentStoreList;

	}

	/**
	 * return the map fragment inside the activity else it return null.
	 * 
	 * @return {@link StoreMapFragment}
	 */
	public StoreMapFragment getGalberiaMapFragmentInstance() {

		return fragmentMap;

	}

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsHelper.logEvent(this.getString(R.string.ga_Screen_StoreLocator), null);
		if (locationManager != null)
			locationManager.requestLocationUpdates();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (locationManager != null)
			locationManager.stopLocationUpdates();
	}

	/**
	 * shows the keypad when the search button is clicked
	 * 
	 */
	public void showKeypad() {

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInputFromWindow(searchLocationEditText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);

		searchLocationEditText.requestFocus();
	}

	protected void hideSearchLocationEditText() {
		headerLayout.setVisibility(View.VISIBLE);
		searchLayout.setVisibility(View.GONE);
	}

	/**
	 * shows the edittext view on the map and hides the header.
	 * 
	 */
	protected void showSearchLocationEditText() {
		headerLayout.setVisibility(View.GONE);
		searchLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * this method is called when the List button is clicked
	 * 
	 */
	protected void handleMapListClick() {

		// The existing list fragment is reused and is only recreated when null.
		getSupportFragmentManager().beginTransaction().hide(fragmentMap).commit();

		if (fragmentStoreList == null)
			fragmentStoreList = StoreListFragment.newInstance();
		getSupportFragmentManager().beginTransaction().replace(R.id.view_fragment_container1, fragmentStoreList).commit();
		hideSearchLocationEditText();
		switchButtonDrawables(buttonStoreList, R.drawable.button_list_active);
		AppHelper.hideKeyboard(this, buttonStoreList);
		TAB = StoreLocatorTab.LIST;

	}

	/**
	 * this method is called when the Map button is clicked
	 * 
	 */
	protected void handleMapScreenClick() {
		// The list fragment is only touched when it exists and is not detached.
		if (fragmentStoreList != null && !fragmentStoreList.isDetached())
			getSupportFragmentManager().beginTransaction().remove(fragmentStoreList).commit();
		getSupportFragmentManager().beginTransaction().show(fragmentMap).commit();
		hideSearchLocationEditText();
		switchButtonDrawables(buttonMap, R.drawable.button_map_active);
		AppHelper.hideKeyboard(this, buttonMap);
		TAB = StoreLocatorTab.MAP;

	}

	/**
	 * this method is called when the search button is clicked
	 * 
	 */
	protected void handleMapSearchClick() {

		if (fragmentStoreList != null && !fragmentStoreList.isDetached())
			getSupportFragmentManager().beginTransaction().remove(fragmentStoreList).commit();
		getSupportFragmentManager().beginTransaction().show(fragmentMap).commit();
		showSearchLocationEditText();
		switchButtonDrawables(buttonSearch, R.drawable.button_search_active);

		// Only the search tab opens the keyboard. The list and map tabs hide it.
		showKeypad();
		TAB = StoreLocatorTab.SEARCH;

	}

	@Override
	public void onLocationUpdate() {
		if (fragmentStoreList != null)
			fragmentStoreList.refreshList();
	}

	protected void createInfoDialog(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		// The dialog cannot be cancelled, so OK is the only way out, and OK always fits the map to
		// all locations.
		builder.setCancelable(false);
		builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
				fragmentMap.moveToShowAllLocations(false);
			}
		});
		builder.create().show();
	}

	/**
	 * Stores the new location, passes it to the map fragment and stops further location updates.
	 * 
	 * @param newLocation the received user location
	 */
	protected void onUserLocationChange(Location newLocation) {
		// Null fixes are ignored. The first real fix is stored app-wide and then stops updates
		// until the next onStart.
		if (newLocation != null) {
			GalberiaApplication.getAppliation().setLocation(newLocation);
			if (fragmentMap != null)
				fragmentMap.gotLocation(newLocation);

			if (locationManager != null)
				locationManager.stopLocationUpdates();
		}
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		startLocationUpdates();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
								int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only request 122 is dispatched to the permission callbacks.
		if (requestCode == 122) {
			PermissionUtils.dispatchPermissionResults(requestCode, permissions, grantResults, this);
		}
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		// When hasNoRationale holds, the flag is persisted. This stops the automatic request and
		// makes requestLocationPermission show the settings dialog.
		if (PermissionUtils.hasNoRationale(this, perms)) {
			PreferenceStore.getInstance(this).putBoolean(AppConstants.locationDeniedPermission, true);
		} else {
			showDenialLocationPermission();
		}
	}
}
