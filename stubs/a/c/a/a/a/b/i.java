// Stand-in for the Open Measurement library (no registry serves the copy the code calls): event owner.
package a.c.a.a.a.b;

/** Which side signals impressions or media events. */
public enum i {
    NATIVE,
    JAVASCRIPT,
    NONE
}
