// Stand-in for com.google.android.gms.maps.model.JointType (play-services-maps, whose map needs the Play services app); not the library itself.
package com.google.android.gms.maps.model;

/**
 * How the segments of a line join.
 */
public final class JointType {
    /** Sharp corners. */
    public static final int DEFAULT = 0;
    /** Round corners. */
    public static final int ROUND = 2;

    private JointType() {
    }
}
