/*
 * Map marker point for clustering: an immutable position and name, plus a brand that is an empty
 * string unless the three-argument constructor supplies one.
 */
package com.galberia.models;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class MarkerItem implements ClusterItem {
    private final LatLng mPosition;
    /**
     * With the two-argument constructor brand stays "", so getBrand does not return null for those
     * markers.
     */
    public String brand =  "";
    public final String name;

    public MarkerItem(LatLng latLng, String name) {
        this.name = name;
        mPosition = latLng;
    }

    public MarkerItem(LatLng latLng, String name, String brand) {
        this.name = name;
        this.brand = brand;
        mPosition = latLng;
    }

    public String getBrand() {
        return brand;
    }

    public String getName() {
        return name;
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }


}
