// Replacement for android-maps-utils' ClusterManager (see ClusterItem). When the camera comes to
// rest it groups the items that fall into one grid cell at the current zoom (a cell is about a
// fifth of the visible width) and has the renderer draw each group: a single item as its own
// marker, a larger group as one cluster marker. A tap on a drawn marker goes to the item or
// cluster listeners.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener {
    private final GoogleMap map;
    private final MarkerManager markerManager;
    private final List<T> items = new ArrayList<>();
    private DefaultClusterRenderer<T> renderer;
    private final Map<Marker, Object> drawn = new HashMap<>();
    private MarkerManager.Collection drawnMarkers;
    private OnClusterClickListener<T> clusterClickListener;
    /**
     * Both info window listeners are kept but never called in this stub, whereas
     * android-maps-utils calls them on an info window tap.
     */
    private OnClusterInfoWindowClickListener<T> clusterInfoWindowClickListener;
    private OnClusterItemClickListener<T> clusterItemClickListener;
    private OnClusterItemInfoWindowClickListener<T> clusterItemInfoWindowClickListener;

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterInfoWindowClickListener<T extends ClusterItem> {
        void onClusterInfoWindowClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    public interface OnClusterItemInfoWindowClickListener<T extends ClusterItem> {
        void onClusterItemInfoWindowClick(T item);
    }

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        this.markerManager = new MarkerManager(map);
        this.drawnMarkers = markerManager.newCollection();
        this.renderer = new DefaultClusterRenderer<>(context, map, this);
    }

    public MarkerManager getMarkerManager() {
        return markerManager;
    }

    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        this.renderer = renderer;
    }

    public void addItem(T item) {
        items.add(item);
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        clusterClickListener = listener;
    }

    public void setOnClusterInfoWindowClickListener(OnClusterInfoWindowClickListener<T> listener) {
        clusterInfoWindowClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        clusterItemClickListener = listener;
    }

    public void setOnClusterItemInfoWindowClickListener(OnClusterItemInfoWindowClickListener<T> listener) {
        clusterItemInfoWindowClickListener = listener;
    }

    /**
     * Clusters at once on the calling thread and redraws every marker, where android-maps-utils
     * clusters in the background and animates the changes.
     */
    public void cluster() {
        drawnMarkers.clear();
        drawn.clear();
        // Items group by fixed grid cell here, not by distance as in android-maps-utils; at zoom
        // 10 a cell is 360 / 1024 / 5, about 0.07 degrees, so close items on opposite sides of a
        // cell edge stay apart.
        double cell = 360.0 / Math.pow(2, map.getZoom()) / 5;
        Map<String, List<T>> groups = new LinkedHashMap<>();
        for (T item : items) {
            String key = Math.floor(item.getPosition().latitude / cell) + ":" + Math.floor(item.getPosition().longitude / cell);
            if (!groups.containsKey(key)) {
                groups.put(key, new ArrayList<T>());
            }
            groups.get(key).add(item);
        }
        for (List<T> group : groups.values()) {
            if (group.size() < renderer.getMinClusterSize()) {
                for (T item : group) {
                    drawn.put(drawnMarkers.addMarker(renderer.itemMarker(item)), item);
                }
            } else {
                StaticCluster<T> cluster = new StaticCluster<>(group);
                drawn.put(drawnMarkers.addMarker(renderer.clusterMarker(cluster)), cluster);
            }
        }
    }

    @Override
    public void onCameraIdle() {
        cluster();
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean onMarkerClick(Marker marker) {
        Object target = drawn.get(marker);
        if (target instanceof StaticCluster) {
            return clusterClickListener != null && clusterClickListener.onClusterClick((Cluster<T>) target);
        }
        return target != null && clusterItemClickListener != null && clusterItemClickListener.onClusterItemClick((T) target);
    }

    static class StaticCluster<T extends ClusterItem> implements Cluster<T> {
        private final List<T> items;

        StaticCluster(List<T> items) {
            this.items = items;
        }

        @Override
        public LatLng getPosition() {
            double lat = 0, lng = 0;
            for (T item : items) {
                lat += item.getPosition().latitude;
                lng += item.getPosition().longitude;
            }
            return new LatLng(lat / items.size(), lng / items.size());
        }

        @Override
        public Collection<T> getItems() {
            return items;
        }

        @Override
        public int getSize() {
            return items.size();
        }
    }
}
