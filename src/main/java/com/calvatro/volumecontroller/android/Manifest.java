/*
 * Holds the app's cloud-to-device messaging permission name as a constant.
 */
package com.calvatro.volumecontroller.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.calvatro.volumecontroller.android.permission.C2D_MESSAGE";
    }
}
