/*
 * Shows the current card's store locations as pins on a Google map, optionally grouped into
 * numbered clusters, and moves the camera to frame them. onCreateView loads the store list and
 * asks for the map. onMapReady then sets up clustering, adds one marker per store and frames them
 * all. gotLocation is called from outside with device fixes; it stores distances in miles on each
 * store, sorts the list nearest first, draws a current-location pin and reframes the camera.
 * performSearchAction geocodes a typed address and redoes distances and framing around that point.
 * All of these share mLocations, which is sorted in place, and markerHashMap; the host activity is
 * notified through IStoreMapFragment and is also cast to StoreLocatorActivity.
 */
package com.galberia.fragments;

import com.galberia.R;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.galberia.BaseActivity;
import com.galberia.request.ApiError;
import com.galberia.util.DialogHelper;
import com.galberia.models.BusinessLocation;
import com.galberia.models.MarkerItem;
import com.galberia.auth.AppHelper;
import com.galberia.StoreLocatorActivity;
import com.galberia.app.AnalyticsHelper;
import com.galberia.app.GalberiaApplication;
import com.galberia.auth.AlertBanner;
import com.galberia.auth.SpinKitHelper;
import com.galberia.geocode.GeocodeClient;
import com.galberia.geocode.GeocodeResponse;
import com.galberia.geocode.GeocodeResponseParser;
import com.galberia.geocode.GeocodeResult;
import com.galberia.permission.PermissionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class StoreMapFragment
        extends Fragment
        implements OnMapReadyCallback, ClusterManager.OnClusterClickListener<MarkerItem>,
        ClusterManager.OnClusterInfoWindowClickListener<MarkerItem>,
        ClusterManager.OnClusterItemClickListener<MarkerItem>,
        ClusterManager.OnClusterItemInfoWindowClickListener<MarkerItem> {
    /**
     * Threshold in miles, because distances come from calculateDistanceMiles: arrangeMap frames
     * only stores at or under 3 miles from the user.
     */
    static protected double MAX_ZOOM_DISTANCE = 3;
    protected static Bitmap bitmapClusterIcon = null;

    /**
     * Callback the host activity must implement; onAttach enforces it, and onLocationUpdate is
     * called after distances or the search state change.
     */
    static public interface IStoreMapFragment {
        public void onLocationUpdate();
    }

    /**
     * Set once the current-location pin is added, so later fixes in gotLocation don't add more
     * pins; the pin is never moved afterwards.
     */
    public boolean isCurrentLocMarkerDrawn = false;
    protected View view;
    protected ProgressDialog mProgressDialog;
    protected DialogHelper mDialog;
    protected LatLng mCurrentLocationLatLng;

    protected GalberiaApplication mApp;
    protected Activity act = null;
    /**
     * Keys are each store's trimmed name, plus the literal key "current_locaion" for the user pin.
     * arrangeMap and moveToShowAllLocations read marker positions from here for camera bounds. Two
     * stores with the same trimmed name share one entry, and the later store's marker wins.
     */
    protected HashMap<String, Marker> markerHashMap = new HashMap<String, Marker>();

    protected ClusterManager<MarkerItem> mClusterManager;
    /**
     * The list from the current card's getBusinessLocation; this fragment writes each entry's
     * distance string and sorts the list in place.
     */
    protected ArrayList<BusinessLocation> mLocations;

    protected LatLng searchLocation;
    protected Marker searchLocationMarker;

    protected Location mCurrentLocation;

    /**
     * isDistanceCalculated limits the distance pass in gotLocation to the first successful fix.
     * isMapAnimatedForUser is shared by arrangeMap and setMapBoundryAndZoom, so the user-centred
     * camera move runs at most once.
     */
    public boolean isDistanceCalculated, isMapAnimatedForUser;
    protected boolean areLocationsLoaded;

    public static StoreMapFragment newInstance() {
        return new StoreMapFragment();
    }

    protected GoogleMap mGoogleMap;

    /**
     * Draws single stores with the store pin and clusters as a text bubble showing the member
     * count. The constructor reads mApp, mGoogleMap and mClusterManager, so it must run after all
     * three are set; initClusterManager creates it last for this reason.
     */
    protected class MarkerRenderer extends DefaultClusterRenderer {

        /**
         * Keyed by exact cluster size, so each count's bitmap is generated once; for example two
         * clusters of 5 reuse one descriptor, while a cluster of 6 gets its own.
         */
        private SparseArray<BitmapDescriptor> clusterIconCache = new SparseArray<>();
        private final Context context = mApp;
        private final float density = context.getResources().getDisplayMetrics().density;
        private final IconGenerator iconGenerator = new IconGenerator(context);

        public MarkerRenderer() {
            super(mApp, mGoogleMap, mClusterManager);
            iconGenerator.setContentView(
                    LayoutInflater.from(getContext()).inflate(R.layout.text_bubble, null));
            // Clears IconGenerator's default bubble frame, so only the inflated text_bubble layout
            // is drawn.
            iconGenerator.setBackground((Drawable) null);
        }

        @Override
        protected void onBeforeClusterItemRendered(ClusterItem clusterItem, MarkerOptions markerOptions) {
            styleClusterItem((MarkerItem) clusterItem, markerOptions);
        }

        /**
         * Styles a cluster item before it is rendered.
         */
        protected void styleClusterItem(MarkerItem clusterItem, MarkerOptions markerOptions) {
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin_store))
                    .title(clusterItem.name);
            // Turns off the map toolbar that appears when a marker is tapped; it is repeated on
            // every render rather than set once.
            mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
        }

        @Override
        protected void onBeforeClusterRendered(Cluster cluster, MarkerOptions markerOptions) {
            int bucket = cluster.getSize();
            BitmapDescriptor descriptor = clusterIconCache.get(bucket);
            if (descriptor == null) {
                // The icon text is the size itself, so a cluster of 12 stores shows "12".
                descriptor = BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon(bucket + ""));
                clusterIconCache.put(bucket, descriptor);
            }
            mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
            markerOptions.icon(descriptor);
        }

    }

    /**
     * setMarkersOnMap calls mClusterManager when clustering is on, so the manager is created
     * first. If Google Play services are missing, no markers are added and a blocking dialog is
     * shown instead. The closing resetSearchedLocations recomputes distances from the last known
     * fix, or clears them to null if there is none yet.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        if (getResources().getBoolean(R.bool.doShowMapClustering)) {
            initClusterManager();
        }

        if (isGoogleMapsInstalled()) {
            setMarkersOnMap();
            moveToShowAllLocations(false);
        } else {
            showNoGoogleServiceDialog();
        }
        // The button is wired here rather than in onCreateView, so a tap can't reach
        // moveToCurrentLocation before mGoogleMap is set.
        buttonCurrentLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToCurrentLocation();
            }
        });
        resetSearchedLocations();
    }

    protected int padding_for_markers = 0;

    /**
     * Converts dp to pixels with the activity's display metrics; onCreateView passes 90. The
     * result is the edge padding used by showCloseLocations.
     */
    protected void setPaddingForMarkers(int padding_in_dp) {
        padding_for_markers = AppHelper.dpToPx(padding_in_dp, act);
    }

    protected Button buttonCurrentLocation;
    boolean showSpinkitDialog = false;

    @Override
    public View onCreateView(LayoutInflater i, ViewGroup container, Bundle savedInstanceState) {
        view = i.inflate(R.layout.view_fragment_tab_map, container, false);
        act = getActivity();
        showSpinkitDialog = getResources().getBoolean(R.bool.showSpinkitDialog);
        // Must follow the assignment of act, which dpToPx uses for the conversion.
        setPaddingForMarkers(90);

        ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.fragment_google_map_view))
                .getMapAsync(this);

        mApp = GalberiaApplication.getAppliation();

        buttonCurrentLocation = (Button) view.findViewById(R.id.view_map_button_current_location);

        mDialog = new DialogHelper(act);

        mLocations = GalberiaApplication.getAppliation().getCurrentCard().getBusinessLocation();

        MAX_SEARCH_DISTANCE =GalberiaApplication.getAppliation().getCurrentCard().getMaxStoreDistanceRadius();

        return view;
    }

    protected int MAX_SEARCH_DISTANCE;

    /**
     * The camera-idle listener lets the manager recluster after every camera move. The
     * marker-click listener sends marker taps to the manager, which then calls the four cluster
     * callbacks at the bottom of this class.
     */
    protected void initClusterManager() {

        mClusterManager = new ClusterManager<>(act, mGoogleMap);

        mGoogleMap.setOnCameraIdleListener((GoogleMap.OnCameraIdleListener) mClusterManager);
        mGoogleMap.setOnMarkerClickListener((GoogleMap.OnMarkerClickListener) mClusterManager);

        mClusterManager.setOnClusterClickListener(StoreMapFragment.this);
        mClusterManager.setOnClusterInfoWindowClickListener(StoreMapFragment.this);
        mClusterManager.setOnClusterItemClickListener(StoreMapFragment.this);
        mClusterManager.setOnClusterItemInfoWindowClickListener(StoreMapFragment.this);

        // Set after the listeners because MarkerRenderer's constructor reads the now non-null
        // mClusterManager.
        mClusterManager.setRenderer(new MarkerRenderer());

    }

    /**
     * Any failure while removing the map fragment is caught; the stack trace is printed only in
     * non-release builds.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            SupportMapFragment fragment = (SupportMapFragment) getFragmentManager()
                    .findFragmentById(R.id.fragment_google_map_view);
            if (fragment != null)
                getFragmentManager().beginTransaction().remove(fragment).commit();
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Method to get businesslocation
     **/
    public ArrayList<BusinessLocation> getBusinessLocation() {
        return mLocations;
    }

    protected IStoreMapFragment mIGalberiaMapFragment = null;

    /**
     * Fails at attach time if the host does not implement IStoreMapFragment. Several methods below
     * also cast act to StoreLocatorActivity, so in practice the host must be that class.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity == null || !(activity instanceof IStoreMapFragment)) {
            throw new RuntimeException("Activity must implement GalberiaMapFragment.IGalberiaMapFragment interface");
        }
        mIGalberiaMapFragment = (IStoreMapFragment) activity;
    }

    /**
     * A plain marker is added for each store and stored in markerHashMap. With clustering on, the
     * store is also added to the cluster manager and the plain marker is removed from the map. The
     * Marker object stays in markerHashMap, and its position is still read later when camera
     * bounds are built.
     */
    protected void setMarkersOnMap() {

        boolean doShowMapClustering = getResources().getBoolean(R.bool.doShowMapClustering);
        Marker mapMarker;
        for (int i = 0; i < mLocations.size(); i++) {
            BusinessLocation b = mLocations.get(i);
            MarkerOptions markerOption = new MarkerOptions()
                    .position(new LatLng(b.getLatitude(), b.getLongitude()))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin_store));
            mapMarker = mGoogleMap.addMarker(markerOption);
            mapMarker.setTitle(b.getName());
            // The key is trimmed but the title is not; the info-window lookup below compares the
            // untrimmed name with the title.
            markerHashMap.put(b.getName().trim(), mapMarker);
            if (doShowMapClustering) {
                mClusterManager.addItem(new MarkerItem(new LatLng(b.getLatitude(), b.getLongitude()), b.getName()));
                mapMarker.remove();
            }
        }

        moveToShowAllLocations(false);

        // On an info-window tap, the first store whose name exactly equals the marker title is
        // sent to the store-detail screen as an extra. A title with no matching name opens
        // nothing.
        mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {

                AppHelper.hideKeyboard(act, view);

                for (int i = 0; i < mLocations.size(); i++) {
                    if (mLocations.get(i).getName().equals(marker.getTitle())) {

                        Intent objIntent = new Intent(getString(R.string.INTENT_STORE_DETAIL))
                                .putExtra("EXTRA_MAP_BUSINESS_LOCATION", mLocations.get(i));
                        startActivity(objIntent);
                        break;
                    }
                }
            }

        });
    }

    /**
     * With clustering on, a second current-location marker is added through a new collection of
     * the cluster's marker manager. A plain map marker is always added as well and stored under
     * "current_locaion", which arrangeMap needs to include the user in its bounds.
     */
    protected void setMarkersOnMapCurrentLocation() {

        if (getResources().getBoolean(R.bool.doShowMapClustering))
            mClusterManager.getMarkerManager().newCollection().addMarker(
                    setDefaultMaker(getResources().getBoolean(R.bool.doShowDefaultMapPin), mCurrentLocationLatLng))
                    .setTitle(getString(R.string.str_current_location));
        Marker mapMarker = mGoogleMap.addMarker(
                setDefaultMaker(getResources().getBoolean(R.bool.doShowDefaultMapPin), mCurrentLocationLatLng)

        );

        mapMarker.setTitle(getString(R.string.str_current_location));
        markerHashMap.put("current_locaion", mapMarker);

    }

    /**
     * Centres on the store at a fixed zoom level of 10, the same zoom moveToCurrentLocation uses.
     */
    protected void animateCamera(BusinessLocation b) {
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                new LatLng(b.getLatitude(), b.getLongitude()), 10);
        mGoogleMap.animateCamera(cameraUpdate);
    }

    /**************
     * gotlocation
     */
    public void gotLocation(Location location) {

        if (location != null) {

            mCurrentLocation = location;
            if (mCurrentLocation.getLatitude() == 0.0) {
                return;
            }
            mCurrentLocationLatLng = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());

            GalberiaApplication.getAppliation().setLocation(mCurrentLocation);

            if (mCurrentLocationLatLng != null && mCurrentLocationLatLng.latitude != 0.0 && !isCurrentLocMarkerDrawn
                    && mGoogleMap != null) {

                setMarkersOnMapCurrentLocation();
                isCurrentLocMarkerDrawn = true;
            }

            // setDistance runs inside the try and the flag is set only after it returns, so if
            // distances or sorting throw, the next fix tries again.
            try {
                if (!isDistanceCalculated) {
                    setDistance(mCurrentLocationLatLng);
                    isDistanceCalculated = true;
                }

            } catch (Exception e) {
                if (!GalberiaApplication.getAppliation().isRelease()) {
                    e.printStackTrace();
                }
            }

            if (mGoogleMap != null)
                arrangeMap();
            // With location filtering on, the host is notified only when the search box is blank
            // or a search has already been performed. For example, if text is typed but not yet
            // searched, a new fix does not refresh the host.
            if (mIGalberiaMapFragment != null) {
                if (((StoreLocatorActivity) act).getResources().getBoolean(R.bool.enableLocationFiltering)) {
                    if (((StoreLocatorActivity) act).searchLocationEditText.getText() != null) {
                        if (((StoreLocatorActivity) act).searchLocationEditText.getText().toString().trim()
                                .length() == 0 || ((StoreLocatorActivity) act).isSearchPerformed()) {
                            mIGalberiaMapFragment.onLocationUpdate();
                        }
                    }
                } else {
                    mIGalberiaMapFragment.onLocationUpdate();
                }

            }
        }
    }

    /**
     * Method to animate cemere on user location
     */
    public void arrangeMap() {

        if (mLocations != null && mLocations.size() > 0) {

            try {
                boolean hasCloseLocations = false;
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (int index = 0; index < mLocations.size(); index++) {
                    if (Double.parseDouble(mLocations.get(index).getDistance()) <= MAX_ZOOM_DISTANCE) {
                        hasCloseLocations = true;
                        builder.include(markerHashMap.get(mLocations.get(index).getName().trim()).getPosition());
                    }
                }

                if (hasCloseLocations) {
                    if (!isMapAnimatedForUser) {
                        isMapAnimatedForUser = true;
                        builder.include(markerHashMap.get("current_locaion").getPosition());
                        showCloseLocations(builder);
                    }
                } else {
                    setMapBoundryAndZoom(new LatLng(mLocations.get(0).getLatitude(), mLocations.get(0).getLongitude()));

                }
            } catch (Exception e) {
                if (!GalberiaApplication.getAppliation().isRelease()) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * LatLngBounds.Builder.build throws when no point was included; every caller wraps this call
     * in a try. The camera jumps rather than animates and uses the dp-derived padding.
     */
    protected void showCloseLocations(LatLngBounds.Builder builder) {
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), padding_for_markers);
        mGoogleMap.moveCamera(cu);
    }

    /****************************
     * Method to set distance from user
     * 
     * @param location
     ****************************/
    protected void setDistance(LatLng location) {
        for (int index = 0; index < mLocations.size(); index++) {
            BusinessLocation businessLocation = mLocations.get(index);
            LatLng locationFromList = new LatLng(businessLocation.getLatitude(), businessLocation.getLongitude());
            if (location != null) {
                double distance = AppHelper.calculateDistanceMiles(location, locationFromList);
                mLocations.get(index).setDistance(String.valueOf(distance));
            } else {
                mLocations.get(index).setDistance(null);
            }
        }
        if (location != null) {
            sortLocations();
        }
    }

    /**********************
     * Sort Store Locations object (its internal variable)
     **********************/
    protected void sortLocations() {
        Collections.sort(mLocations, new Comparator<BusinessLocation>() {
            @Override
            public int compare(BusinessLocation c1, BusinessLocation c2) {
                return compareLocations(c1, c2);
            }

            public int compareLocations(BusinessLocation c1, BusinessLocation c2) {
                Double a = Double.valueOf(Double.parseDouble(c1.getDistance()));
                Double b = Double.valueOf(Double.parseDouble(c2.getDistance()));
                return a.compareTo(b);
            }
        });
    }

    /****************************
     * Method to search
     * 
     * @param query
     ****************************/
    public void performSearchAction(String query) {
        AppHelper.hideKeyboard(act, view);
        if (query.length() > 0) {

            if (AppHelper.isNetworkAvailable(act)) {
                showProgressDialog(null, getString(R.string.fetch_store), false);
                Response.Listener<String> responseListener = new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        onSearchSuccess(response);

                    }

                    // Marks the host's search as successful before the result is checked, so the
                    // flag is true even when the geocoder returns no usable result.
                    public void onSearchSuccess(String response) {
                        ((StoreLocatorActivity) act).searchSuccessfullyPerformed = true;
                        onSearchedLocationRecived(GeocodeResponseParser.parse(response));

                        Bundle params = new Bundle();
                        params.putString(getString(R.string.ga_event_LocationSearch),
                                getString(R.string.ga_action_LocationSeachSucess));
                        AnalyticsHelper.logEvent(getString(R.string.ga_Screen_StoreLocator),
                                params);
                    }
                };

                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissProgressDialog();
                        Bundle params = new Bundle();
                        params.putString(getString(R.string.ga_event_LocationSearch),
                                getString(R.string.ga_action_LocationSearchFailure));
                        AnalyticsHelper.logEvent(getString(R.string.ga_Screen_StoreLocator),
                                params);

                        // An error alert showing the response body appears only when the host is a
                        // BaseActivity and its isAuthorizationFailure check returns false.
                        if (act instanceof BaseActivity) {
                            if (!((BaseActivity) act).isAuthorizationFailure(error, true)) {
                                ((BaseActivity) act).showAlertDialog(act, null, new ApiError(error).getBodyText(),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        });
                            }
                        }
                    }
                };

                GeocodeClient.geocodeAddress(act, query, responseListener, errorListener,
                        getString(R.string.place_api_key));
            } else {

                AlertBanner.show(act);
            }
        }
    }

    /*****************************************
     * Method to Display Stores After search
     * 
     * @param response
     *            geocoding result
     */

    protected void onSearchedLocationRecived(GeocodeResponse response) {

        if (response.getStatus().equalsIgnoreCase("Ok") && checkIfLocationNull(response)) {

            searchLocation = new LatLng(((GeocodeResult) response.getResults().get(0)).getLatitude(),
                    ((GeocodeResult) response.getResults().get(0)).getLongitude());
            // A false result clears the search box and shows the search error;
            // dismissProgressDialog then runs again on the next line.
            if (!setmSearchedStoreLocations(searchLocation)) {
                dismissProgressDialog();
                ((StoreLocatorActivity) act).searchLocationEditText.setText("");
                mDialog.showErrorDialog(getResources().getString(R.string.map_search_error));
            }
            dismissProgressDialog();
        } else {
            ((StoreLocatorActivity) act).searchLocationEditText.setText("");
            mDialog.showErrorDialog(getResources().getString(R.string.map_search_error));
            dismissProgressDialog();
        }
    }

    /**
     * Removes the pin from the map but keeps the reference; moveToShowAllLocations removes it
     * again before adding a new one.
     */
    public void clearSearchMarker() {
        if (searchLocationMarker != null) {
            searchLocationMarker.remove();
        }
    }

    /**
     * Overwrites every store's distance with its distance from the search point and counts stores
     * strictly under the card's radius. For example, with radius 25 and distances 10 and 30, one
     * store matches. A radius of 0 disables the limit. If no store matches under a non-zero
     * radius, distances are restored from the user's location and the method returns true after
     * its own dialog, so the caller shows no second error. It returns false only for an empty list
     * with radius 0.
     */
    protected Boolean setmSearchedStoreLocations(LatLng location) {

        int maxdistance = GalberiaApplication.getAppliation().getCurrentCard().getMaxStoreDistanceRadius();
        BusinessLocation businessLocation;
        LatLng locationFromList;
        double distance;

        int matchedCount = 0;
        
        for (int index = 0; index < mLocations.size(); index++) {
            businessLocation = mLocations.get(index);
            locationFromList = new LatLng(businessLocation.getLatitude(), businessLocation.getLongitude());
            distance = AppHelper.calculateDistanceMiles(location, locationFromList);
            mLocations.get(index).setDistance(String.valueOf(distance));
            if (maxdistance != 0 && distance < maxdistance) {
                matchedCount++;
            }

        }

        if (matchedCount == 0 && maxdistance != 0) {

            resetSearchedLocations();

            mDialog.showErrorDialog(getString(R.string.str_no_location_found, maxdistance));
            return true;
        }

        if (mLocations.size() < 1) {
            resetSearchedLocations();
            return false;

        } else {
            
            // Sorting here also reframes the camera around the search point.
            sortNearByStoresListbyDistance();

            if (((StoreLocatorActivity) act).getResources()
                    .getBoolean(R.bool.enableLocationFiltering)) {
                if (mIGalberiaMapFragment != null) {
                    mIGalberiaMapFragment.onLocationUpdate();
                }
            }
            return true;

        }
    }

    /**
     * Same ascending comparator as sortLocations, followed by search-mode framing.
     */
    protected void sortNearByStoresListbyDistance() {
        Collections.sort(mLocations, new Comparator<BusinessLocation>() {
            @Override
            public int compare(BusinessLocation c1, BusinessLocation c2) {
                return compareLocations(c1, c2);
            }

            public int compareLocations(BusinessLocation c1, BusinessLocation c2) {
                Double a = Double.valueOf(Double.parseDouble(c1.getDistance()));
                Double b = Double.valueOf(Double.parseDouble(c2.getDistance()));
                return a.compareTo(b);
            }
        });

        moveToShowAllLocations(true);
    }

    /**
     * Any status other than success, such as an update being required, is treated as not
     * installed.
     */
    public boolean isGoogleMapsInstalled() {
        // 0 means Google Play services are available
        return com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(act) == 0;
    }

    /**
     * The dialog can't be cancelled or dismissed by an outside touch, so its OK button, which
     * opens the store listing and closes the activity, is the only way out.
     */
    protected void showNoGoogleServiceDialog() {
        Dialog alertDialog = new Dialog(act);
        alertDialog.setContentView(R.layout.dialog_get_googleplay);
        alertDialog.setTitle(act.getString(R.string.str_get_google_play_sevices));
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        Button btnOk = (Button) alertDialog.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getGoogleMapsListener();
            }
        });
        alertDialog.show();
    }

    /**
     * Opens the Play services listing through the market: scheme and then finishes the host
     * activity; an exception from finish is caught.
     */
    protected void getGoogleMapsListener() {
        String url = "market://details?id=" + "com.google.android.gms";
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(i);
        try {
            act.finish();
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A resource flag picks the spinner style; the SpinKit path ignores title and msg.
     */
    protected void showProgressDialog(String title, String msg, boolean isCancelable) {
        if (showSpinkitDialog) {
            showSpinkitProgressDialog(title, msg, isCancelable);
        } else {
            showNativeProgressDialog(title, msg, isCancelable);
        }
    }

    /**
     * Exceptions here are swallowed, so calling this with nothing showing, or after the window has
     * gone, is harmless.
     */
    protected void dismissProgressDialog() {
        try {
            if (showSpinkitDialog) {
                SpinKitHelper.dismissSpinKit();
            } else {
                if (mProgressDialog != null && mProgressDialog.isShowing())
                    mProgressDialog.dismiss();
            }
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dismissing first keeps at most one progress indicator on screen.
     */
    protected void showSpinkitProgressDialog(String title, String msg, boolean isCancelable) {
        dismissProgressDialog();

        SpinKitHelper.showSpinKit(act, isCancelable, true);
    }

    /**
     * Replaces mProgressDialog; if ProgressDialog.show throws, the old reference stays, but it has
     * already been dismissed.
     */
    protected void showNativeProgressDialog(String title, String msg, boolean isCancelable) {
        dismissProgressDialog();
        try {
            mProgressDialog = ProgressDialog.show(act, title, msg, true, isCancelable);
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Method to reset searched list
     */
    public void resetSearchedLocations() {
        ((StoreLocatorActivity) act).searchSuccessfullyPerformed = false;
        setDistance(mCurrentLocationLatLng);
        if (((StoreLocatorActivity) act).getResources().getBoolean(R.bool.enableLocationFiltering)) {
            if (mIGalberiaMapFragment != null) {
                mIGalberiaMapFragment.onLocationUpdate();
            }
        }
    }

    /***************************
     * MOVE TO CURRENT LOCATION
     ***************************/
    public void moveToCurrentLocation() {
        if (mCurrentLocationLatLng != null) {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(mCurrentLocationLatLng, 10);
            mGoogleMap.animateCamera(cameraUpdate);

        } else {
            if (PermissionUtils.hasPermissions(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                Toast.makeText(act, R.string.map_msg_enable_newtwork_or_gps, Toast.LENGTH_SHORT).show();

            } else {
                ((StoreLocatorActivity) getActivity()).requestLocationPermission();
            }
        }
    }

    /***************************
     * MOVE To ALL Locations
     ***************************/
    public void moveToShowAllLocations(boolean isSearch) {
        if (isSearch) {
            double maxdistance = GalberiaApplication.getAppliation().getCurrentCard().getMaxStoreDistanceRadius();


            if (mLocations != null && mLocations.size() > 0) {
                double distance = 0;

                try {
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();

                    if (searchLocation != null) {
                        if (searchLocationMarker != null)
                            searchLocationMarker.remove();
                        searchLocationMarker = mGoogleMap.addMarker(setSearchDefaultMaker(false, searchLocation));
                        builder.include(searchLocationMarker.getPosition());
                    }
                    for (int i = 0; i < mLocations.size(); i++) {
                        try {
                            distance = Double.parseDouble(mLocations.get(i).getDistance());
                        } catch (Exception e) {
                            distance = 0;
                        }
                        // With no search point and no store included, build throws inside
                        // showCloseLocations; the exception is caught and the camera does not
                        // move.
                        if (maxdistance != 0 && distance < maxdistance) {
                            builder.include(markerHashMap.get(mLocations.get(i).getName().trim()).getPosition());
                        }
                    }
                    showCloseLocations(builder);
                } catch (Exception e) {
                    if (!GalberiaApplication.getAppliation().isRelease()) {
                        e.printStackTrace();
                    }
                }

            }
        } else {
            try {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (int i = 0; i < mLocations.size(); i++) {
                    builder.include(markerHashMap.get(mLocations.get(i).getName().trim()).getPosition());
                }
                showCloseLocations(builder);
            } catch (Exception e) {
                if (!GalberiaApplication.getAppliation().isRelease()) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Method to animate cemere on user location
     * 
     * @param location
     */
    protected void setMapBoundryAndZoom(LatLng location) {

        try {

            if (!isMapAnimatedForUser) {
                isMapAnimatedForUser = true;

                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(location);
                builder.include(mCurrentLocationLatLng);
                LatLngBounds bounds = builder.build();
                int padding = 50; // offset from edges of the map in pixels
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                mGoogleMap.animateCamera(cu);

            }
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Method to check if any location found or not
     * 
     * @param geocodeLocations
     */
    protected boolean checkIfLocationNull(GeocodeResponse geocodeLocations) {
        if (geocodeLocations != null && geocodeLocations.getResults() != null
                && geocodeLocations.getResults().size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * True gives the platform's default pin; false gives the custom current-location drawable,
     * chosen by the doShowDefaultMapPin resource.
     */
    protected MarkerOptions setDefaultMaker(boolean doShowDefaultMapPin, LatLng location) {

        if (doShowDefaultMapPin)
            return new MarkerOptions().position(location);
        return new MarkerOptions().position(location)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin_current_location));

    }

    /**
     * Same choice for the search pin; the only caller passes false, so the custom search drawable
     * is what gets used.
     */
    protected MarkerOptions setSearchDefaultMaker(boolean doShowDefaultMapPin,
            LatLng location) {

        if (doShowDefaultMapPin)
            return new MarkerOptions().position(location);
        return new MarkerOptions().position(location)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_search_pin));

    }

    @Override
    public void onClusterItemInfoWindowClick(MarkerItem clusterItem) {
    }

    /**
     * Returning false leaves the tap unconsumed, so the map's default marker-tap behaviour still
     * runs.
     */
    @Override
    public boolean onClusterItemClick(MarkerItem clusterItem) {
        return false;
    }

    @Override
    public void onClusterInfoWindowClick(Cluster<MarkerItem> cluster) {
    }

    /**
     * Returning false lets the default cluster-tap handling run; the cluster is not zoomed into
     * here.
     */
    @Override
    public boolean onClusterClick(Cluster<MarkerItem> cluster) {
        return false;
    }

}
