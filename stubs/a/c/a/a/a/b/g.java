// Stand-in for the Open Measurement library (no registry serves the copy the code calls): obstruction purpose.
package a.c.a.a.a.b;

/** Why a view that covers the ad is friendly (not counted against viewability). */
public enum g {
    VIDEO_CONTROLS,
    CLOSE_AD,
    OTHER
}
