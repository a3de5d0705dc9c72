package app.ui.activity.views;

import app.ad.model.Orientation;

// Maps orientation constants to the case indices used when switching on them.
public final class OrientationMap {
    public static final int[] ORIENTATION_SWITCH = new int[Orientation.values().length];

    static {
        ORIENTATION_SWITCH[Orientation.PORTRAIT.ordinal()] = 1;
        ORIENTATION_SWITCH[Orientation.LANDSCAPE.ordinal()] = 2;
        ORIENTATION_SWITCH[Orientation.ANY.ordinal()] = 3;
    }
}
