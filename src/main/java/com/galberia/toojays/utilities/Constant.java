/*
 * Holds shared string keys and the camera permission request code used by other classes; nothing
 * here is read or changed at runtime.
 */
package com.galberia.toojays.utilities;

public class Constant {

    public static String KEY_FROM_SPLASH = "KEY_FROM_SPLASH";
    public static String SHARED_PREF_IS_FROM_FAVORITE_LOCATION_SCREEN = "SHARED_PREF_IS_FROM_FAVORITE_LOCATION_SCREEN";
    public static String SHARED_PREF_IS_SELECTED_LOCATION = "SHARED_PREF_IS_SELECTED_LOCATION";
    public static final int CAMERA_PERMISSION_REQUEST = 129;

}
