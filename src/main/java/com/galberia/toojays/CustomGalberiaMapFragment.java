/*
 * Shows business locations on a Google Map. They appear either as single store pins or, when the
 * doShowMapClustering resource flag is true, through a cluster manager with a custom renderer.
 * setMarkersOnMap adds one pin per location and records it in markerHashMap by trimmed name. With
 * clustering on, each pin is removed from the map again and a MarkerItem goes to the cluster
 * manager instead. arrangeMap later reads positions back from markerHashMap to zoom in on nearby
 * stores, and clicking an info window opens the store detail page for the location whose name
 * matches the marker title.
 */
package com.galberia.toojays;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.google.maps.android.ui.SquareTextView;
import com.galberia.models.BusinessLocation;
import com.galberia.models.MarkerItem;
import com.galberia.auth.AppHelper;
import com.galberia.fragments.StoreMapFragment;

import java.io.Serializable;

/**
 * Map page which shows the business locations as (optionally clustered) markers.
 */
public class CustomGalberiaMapFragment extends StoreMapFragment {

    @Override
    protected void initClusterManager() {
        super.initClusterManager();
        // Installed after the base setup so clusters are drawn with counted square icons and
        // single items with the store pin.
        mClusterManager.setRenderer(new MoesIconRenderer());
    }

    @Override
    protected void setMarkersOnMap() {
        /*Check if clustering is enabled. If "true" then show clustered markers.
          If "false", shows simple markers.*/
        boolean doShowMapClustering = getResources().getBoolean(R.bool.doShowMapClustering);

        /*Add markers on the google map*/
        for (int i = 0; i < mLocations.size(); i++) {
            BusinessLocation bizLocation = mLocations.get(i);

            // Each pin is created even when clustering is on, because markerHashMap keeps it and
            // arrangeMap reads its position later.
            Marker marker = mGoogleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(bizLocation.getLatitude(), bizLocation.getLongitude()))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin_store)));

            marker.setTitle(bizLocation.getName());
            // Keyed by trimmed name, so two locations whose names trim to the same text share one
            // entry and the later one wins.
            markerHashMap.put(bizLocation.getName().trim(), marker);

            if (doShowMapClustering) {
                //markerItem used for clustering
                MarkerItem item = new MarkerItem(new LatLng(bizLocation.getLatitude(), bizLocation.getLongitude()), bizLocation.getName());
                mClusterManager.addItem(item);
                // Removing the pin hides it from the map, yet the Marker object stays in
                // markerHashMap with its position.
                marker.remove();
            }
        }

        /*Adjust map boundary to show all the locations on google map.*/
        moveToShowAllLocations(false);
        // open the store details of the location whose info window was clicked
        mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker clickedMarker) {
                AppHelper.hideKeyboard(act, view);
                for (int i = 0; i < mLocations.size(); i++) {
                    // Matching compares the untrimmed name with the marker title; the first match
                    // wins, so with duplicate names the earliest location opens.
                    if (mLocations.get(i).getName().equals(clickedMarker.getTitle())) {
                        startActivity(new Intent(getString(R.string.INTENT_STORE_DETAIL)).putExtra("EXTRA_MAP_BUSINESS_LOCATION", (Serializable) mLocations.get(i)));
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void arrangeMap() {
        if (mLocations != null && mLocations.size() > 0) {

            // Set once any location lies within MAX_ZOOM_DISTANCE; otherwise the map centres on
            // the first location.
            boolean isClose = false;
            try {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (int i = 0; i < mLocations.size(); i++) {
                    // Distance arrives as a string. A value that does not parse, or a location
                    // with no stored marker, throws and falls to the catch, which shows all
                    // locations instead.
                    double distVal = Double.parseDouble(mLocations.get(i).getDistance());
                    if (distVal <= MAX_ZOOM_DISTANCE) {
                        builder.include(markerHashMap.get(mLocations.get(i).getName().trim()).getPosition());
                        isClose = true;
                    }
                }
                if (isClose) {
                    // isMapAnimatedForUser makes the zoom to nearby stores plus the
                    // "current_locaion" marker happen only once; later calls with close stores
                    // change nothing.
                    if (!isMapAnimatedForUser) {
                        isMapAnimatedForUser = true;
                        builder.include(markerHashMap.get("current_locaion").getPosition());
                        showCloseLocations(builder);
                    }
                } else {
                    LatLng latCenter = new LatLng(mLocations.get(0).getLatitude(), mLocations.get(0).getLongitude());
                    setMapBoundryAndZoom(latCenter);
                }


            } catch (Exception e) {
                e.printStackTrace();
                moveToShowAllLocations(false);
            }
        }
    }

    /**
     * Creates markers for a cluster of items.
     */
    protected class MoesIconRenderer extends DefaultClusterRenderer<MarkerItem> {
        private final IconGenerator mIconGenerator = new IconGenerator(mApp);
        private final float mDensity;
        /**
         * Cache of cluster icons keyed by cluster size.
         */
        private SparseArray<BitmapDescriptor> mIcons = new SparseArray<>();
        private final Context context;

        public MoesIconRenderer() {
            super(mApp, mGoogleMap, mClusterManager);

            context = mApp;
            mDensity = context.getResources().getDisplayMetrics().density;

            // Customize marker text
            mIconGenerator.setContentView(makeSquareTextView(mApp));
            mIconGenerator.setTextAppearance(R.style.clusterTextStyle);
            mIconGenerator.setBackground(context.getResources().getDrawable(R.drawable.clustring_img_copy_2));
        }

        @Override
        protected void onBeforeClusterItemRendered(MarkerItem item, MarkerOptions markerOptions) {
            // Single items use the store pin labelled with the item name.
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin_store)).title(item.name);
        }

        @Override
        protected void onBeforeClusterRendered(Cluster<MarkerItem> cluster, MarkerOptions markerOptions) {
            // Show number of items in this cluster
            final int numItems = cluster.getSize();

            // Re-use the icons per cluster size.
            BitmapDescriptor descriptor = mIcons.get(numItems);
            if (descriptor == null) {
                // An icon is built once per distinct size: two clusters of 5 share the descriptor
                // made from the text "5", while a cluster of 6 adds a second entry.
                descriptor = BitmapDescriptorFactory.fromBitmap(mIconGenerator.makeIcon("" + numItems));
                mIcons.put(numItems, descriptor);
            }
            markerOptions.icon(descriptor);
        }

        private SquareTextView makeSquareTextView(Context context) {
            SquareTextView squareTextView = new SquareTextView(context);
            squareTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            squareTextView.setId(R.id.text);
            int twelveDpi = (int) (5 * mDensity);
            int cntp = (int) (10 * mDensity);
            squareTextView.setPadding(cntp, twelveDpi, cntp, twelveDpi);
            int fourDpi = (int) (12 * mDensity);
            // This call replaces the padding set just above. At density 2.0 it gives 24 px on the
            // left, top and right and a fixed 60 px at the bottom.
            squareTextView.setPadding(fourDpi, fourDpi, fourDpi, 60);

            return squareTextView;
        }
    }

    /**
     * @return a new instance of this map fragment
     */
    public static StoreMapFragment newInstance() {
        return new CustomGalberiaMapFragment();
    }


}
