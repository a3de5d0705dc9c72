// Stand-in for the Open Measurement library (no registry serves the copy the code calls): the registry
// of sessions.
package a.c.a.a.a.e;

import a.c.a.a.a.b.l;

import java.util.ArrayList;

/** All sessions created ({@code b}) and those started and not finished ({@code c}). */
public final class a_2 {
    public static final a_2 a = new a_2();

    public final ArrayList<l> b = new ArrayList<>();
    public final ArrayList<l> c = new ArrayList<>();

    /** Whether any session is active. */
    public boolean a() {
        return !c.isEmpty();
    }
}
