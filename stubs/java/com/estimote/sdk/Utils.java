// Stand-in for the Estimote beacon SDK (see BeaconManager).
package com.estimote.sdk;

public class Utils {
    /** Distance in metres from the signal strength, by the log-distance path-loss model. */
    public static double computeAccuracy(Beacon beacon) {
        if (beacon.getRssi() == 0) {
            return -1;
        }
        return Math.pow(10, (beacon.getMeasuredPower() - beacon.getRssi()) / 20.0);
    }
}
