// Stand-in for the Open Measurement library (no registry serves the copy the code calls): ad position.
package a.c.a.a.a.b.a;

/** Where a video ad plays. */
public enum c {
    STANDALONE
}
