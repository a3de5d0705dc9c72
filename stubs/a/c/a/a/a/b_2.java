// Stand-in for the Open Measurement library (no registry serves the copy the code calls): settings.
package a.c.a.a.a;

/** Library settings; {@code a} turns on the library's own error log. */
public final class b_2 {
    public static boolean a = false;
}
