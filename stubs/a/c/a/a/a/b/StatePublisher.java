// Stand-in for the Open Measurement library (no registry serves the copy the code calls): a session's
// state publisher. It keeps every event the session publishes, in order, so a test can read them back.
package a.c.a.a.a.b;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Publishes a session's events; here it records them. */
public final class StatePublisher {
    /** Event names in the order they were published. */
    public final List<String> events = new ArrayList<>();
    /** The values sent with each event, same index as {@link #events}. */
    public final List<Map<String, Object>> values = new ArrayList<>();
    public boolean destroyed;

    /** Publishes a media event by name (firstQuartile, midpoint, pause, complete, ...). */
    public void a(String event) {
        a(event, Collections.<String, Object>emptyMap());
    }

    public void a(String event, Map<String, Object> eventValues) {
        events.add(event);
        values.add(eventValues);
    }

    /** Releases the publisher once its session has finished. */
    public void b() {
        destroyed = true;
    }

    /** Publishes the end of the session. */
    public void d() {
        a("sessionFinish");
    }

    /** Publishes that the session's main view changed. */
    public void f() {
        a("adViewChanged");
    }
}
