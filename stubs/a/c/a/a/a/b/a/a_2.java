// Stand-in for the Open Measurement library (no registry serves the copy the code calls): interaction type.
package a.c.a.a.a.b.a;

/** How the user interacted with a video ad. */
public enum a_2 {
    CLICK
}
