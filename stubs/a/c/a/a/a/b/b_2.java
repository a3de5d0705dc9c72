// Stand-in for the Open Measurement library (no registry serves the copy the code calls): ad session.
package a.c.a.a.a.b;

import android.view.View;

/** An ad session: created from configuration and context, started once, with friendly obstructions. */
public abstract class b_2 {

    /** Creates a session and adds it to the registry of sessions. */
    public static b_2 a(c configuration, d context) {
        if (configuration == null) {
            throw new IllegalArgumentException("AdSessionConfiguration is null");
        }
        if (context == null) {
            throw new IllegalArgumentException("AdSessionContext is null");
        }
        l session = new l(configuration, context);
        a.c.a.a.a.e.a_2.a.b.add(session);
        return session;
    }

    /** Starts the session. */
    public abstract void a();

    /** Registers a view over the ad that does not count against its visibility. */
    public abstract void a(View view, g purpose, String reason);
}
