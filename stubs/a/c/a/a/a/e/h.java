// Stand-in for the Open Measurement library (no registry serves the copy the code calls): measurement
// that runs while any session is active.
package a.c.a.a.a.e;

/** Runs while at least one session is active: started with the first, stopped after the last. */
public final class h {
    private static final h INSTANCE = new h();

    public boolean running;

    public static h a() {
        return INSTANCE;
    }

    public void b() {
        running = true;
    }

    public void c() {
        running = false;
    }
}
