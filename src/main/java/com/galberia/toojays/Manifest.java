/*
 * Holds this app's custom permission name strings for cloud-to-device messaging and map receiving.
 */
package com.galberia.toojays;

public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "com.galberia.toojays.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.galberia.toojays.permission.MAPS_RECEIVE";
    }
}
