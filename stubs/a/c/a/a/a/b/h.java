// Stand-in for the Open Measurement library (no registry serves the copy the code calls): impression type.
package a.c.a.a.a.b;

/** When an impression counts. */
public enum h {
    DEFINED_BY_JAVASCRIPT,
    BEGIN_TO_RENDER
}
