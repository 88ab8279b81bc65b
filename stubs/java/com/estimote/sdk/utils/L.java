// Stand-in for the Estimote beacon SDK's logging switch (see com.estimote.sdk.BeaconManager).
package com.estimote.sdk.utils;

public class L {
    private static boolean debug;

    public static void enableDebugLogging(boolean enable) {
        debug = enable;
    }

}
