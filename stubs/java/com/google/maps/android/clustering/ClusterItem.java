// Replacement for android-maps-utils' clustering (it draws on the Google Maps renderer, absent here;
// this works on the GoogleMap stand-in): an item with a position.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();
}
