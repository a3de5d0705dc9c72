// Stand-in for the Open Measurement library (no registry serves the copy the code calls): creative type.
package a.c.a.a.a.b;

/** Kind of creative a session measures. */
public enum f {
    DEFINED_BY_JAVASCRIPT,
    VIDEO
}
