// Stand-in for the Estimote beacon SDK's BeaconManager. Bluetooth beacons are a device this machine
// has not: the beacons in range are the ones the radio reports through beaconsInRange(). Ranging
// reports the beacons of a region; monitoring reports entering a region when one of its beacons comes
// into range and leaving it when none is left. Bluetooth presence comes from Android's adapter.
package com.estimote.sdk;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BeaconManager {
    private static final List<BeaconManager> CONNECTED = new ArrayList<>();
    private static List<Beacon> inRange = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Region> ranged = new ArrayList<>();
    private final Map<Region, Boolean> monitored = new HashMap<>();
    private RangingListener rangingListener;
    private MonitoringListener monitoringListener;

    public interface RangingListener {
        void onBeaconsDiscovered(Region region, List<Beacon> beacons);
    }

    public interface MonitoringListener {
        void onEnteredRegion(Region region);

        void onExitedRegion(Region region);
    }

    public interface ServiceReadyCallback {
        void onServiceReady();
    }

    public BeaconManager(Context context) {
    }

    /** What the Bluetooth radio hears: every connected manager reports the change. */
    public static void beaconsInRange(List<Beacon> beacons) {
        inRange = new ArrayList<>(beacons);
        for (BeaconManager manager : new ArrayList<>(CONNECTED)) {
            manager.report();
        }
    }

    public boolean hasBluetooth() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    public boolean isBluetoothEnabled() {
        return hasBluetooth() && BluetoothAdapter.getDefaultAdapter().isEnabled();
    }

    /**
     * The scan period setters ignore their arguments, while the Estimote SDK changes its scan and
     * wait cycle with them.
     */
    public void setBackgroundScanPeriod(long scanMillis, long waitMillis) {
    }

    public void setForegroundScanPeriod(long scanMillis, long waitMillis) {
    }

    public void setRangingListener(RangingListener listener) {
        rangingListener = listener;
    }

    public void setMonitoringListener(MonitoringListener listener) {
        monitoringListener = listener;
    }

    public void connect(final ServiceReadyCallback callback) {
        CONNECTED.add(this);
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onServiceReady();
            }
        });
    }

    public void disconnect() {
        CONNECTED.remove(this);
        ranged.clear();
        monitored.clear();
    }

    public void startRanging(Region region) {
        ranged.add(region);
        postReport();
    }

    public void stopRanging(Region region) {
        ranged.remove(region);
    }

    public void startMonitoring(Region region) {
        monitored.put(region, false);
        postReport();
    }

    public void stopMonitoring(Region region) {
        monitored.remove(region);
    }

    private void postReport() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                report();
            }
        });
    }

    /**
     * Reports come only when a region starts or when beaconsInRange changes what is heard, not on
     * every scan cycle as in the SDK. A region is also left at once when its last beacon goes,
     * with no exit delay.
     */
    private void report() {
        for (Region region : new ArrayList<>(ranged)) {
            List<Beacon> found = new ArrayList<>();
            for (Beacon beacon : inRange) {
                if (region.contains(beacon)) {
                    found.add(beacon);
                }
            }
            if (rangingListener != null && ranged.contains(region)) {
                rangingListener.onBeaconsDiscovered(region, Collections.unmodifiableList(found));
            }
        }
        for (Region region : new ArrayList<>(monitored.keySet())) {
            boolean inside = false;
            for (Beacon beacon : inRange) {
                inside |= region.contains(beacon);
            }
            Boolean wasInside = monitored.get(region);
            if (wasInside == null || wasInside == inside) {
                continue;
            }
            monitored.put(region, inside);
            if (monitoringListener != null) {
                if (inside) {
                    monitoringListener.onEnteredRegion(region);
                } else {
                    monitoringListener.onExitedRegion(region);
                }
            }
        }
    }
}
