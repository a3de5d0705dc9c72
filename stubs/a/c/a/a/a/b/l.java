// Stand-in for the Open Measurement library (no registry serves the copy the code calls): the session
// itself, with its main view, obstructions, start / finish state and state publisher.
package a.c.a.a.a.b;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The ad session the project's code reaches into; finishing is done by the caller on its fields. */
public final class l extends b_2 {

    /** One friendly obstruction. */
    public static final class Obstruction {
        public final WeakReference<View> view;
        public final g purpose;
        public final String reason;

        Obstruction(View view, g purpose, String reason) {
            this.view = new WeakReference<>(view);
            this.purpose = purpose;
            this.reason = reason;
        }
    }

    public final c configuration;
    public final d context;
    /** Friendly obstructions. */
    public final List<Obstruction> d = new ArrayList<>();
    /** The main view. */
    public WeakReference<View> e_3 = new WeakReference<>(null);
    /** Publisher of this session's events; null once finished. */
    public StatePublisher f = new StatePublisher();
    public boolean started;
    /** Finished. */
    public boolean h_3;
    /** Whether an impression was signalled. */
    public boolean impressionOccurred;

    l(c configuration, d context) {
        this.configuration = configuration;
        this.context = context;
    }

    @Override
    public void a() {
        if (started) {
            return;
        }
        started = true;
        a.c.a.a.a.e.a_2 registry = a.c.a.a.a.e.a_2.a;
        boolean wasActive = registry.a();
        registry.c.add(this);
        if (!wasActive) {
            a.c.a.a.a.e.h.a().b();
        }
        Map<String, Object> values = new HashMap<>();
        values.put("partner", context.partner == null ? null : context.partner.name);
        values.put("customReferenceData", context.customReferenceData);
        f.a("sessionStart", values);
    }

    @Override
    public void a(View view, g purpose, String reason) {
        if (h_3) {
            return;
        }
        if (view == null) {
            throw new IllegalArgumentException("FriendlyObstruction is null");
        }
        for (Obstruction obstruction : d) {
            if (obstruction.view.get() == view) {
                return;
            }
        }
        d.add(new Obstruction(view, purpose, reason));
    }

    /** Makes the view the session's main view. */
    public void a(View view) {
        if (!h_3) {
            e_3 = new WeakReference<>(view);
        }
    }

    /** Removes all friendly obstructions. */
    public void b() {
        if (!h_3) {
            d.clear();
        }
    }

    /** The main view, or null. */
    public View c() {
        return e_3.get();
    }

    /** Whether the session was started. */
    public boolean e() {
        return started;
    }
}
