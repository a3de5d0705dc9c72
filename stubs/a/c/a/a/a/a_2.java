// Stand-in for the Open Measurement library (no registry serves the copy the code calls): activation.
package a.c.a.a.a;

import android.content.Context;

/** Activation of the measurement library, called as {@code a_2.a.a(context)}. */
public final class a_2 {
    public static final a_2 a = new a_2();

    /** The context given at activation; null while not activated. */
    public Context context;

    public void a(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Application Context cannot be null");
        }
        this.context = context;
    }
}
