/*
 * Holds the app's custom permission names for cloud-to-device messages and maps receiving as
 * string constants.
 */
package com.dranetro.ryder;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.dranetro.ryder.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.dranetro.ryder.permission.MAPS_RECEIVE";
    }
}
