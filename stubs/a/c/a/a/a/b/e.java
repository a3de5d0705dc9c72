// Stand-in for the Open Measurement library (no registry serves the copy the code calls): context type.
package a.c.a.a.a.b;

/** Whether a session measures a web page (HTML) or a native view. */
public enum e {
    HTML,
    NATIVE
}
