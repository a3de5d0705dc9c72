// Stand-in for the Open Measurement library (no registry serves the copy the code calls): ad events.
package a.c.a.a.a.b;

/** Ad events of one session: the impression. */
public final class a_2 {
    public final l session;

    a_2(l session) {
        this.session = session;
    }

    public static a_2 a(b_2 adSession) {
        if (adSession == null) {
            throw new IllegalArgumentException("AdSession is null");
        }
        l session = (l) adSession;
        if (session.h_3) {
            throw new IllegalStateException("AdSession is finished");
        }
        return new a_2(session);
    }

    /** Signals the impression, once per session. */
    public void a() {
        if (session.h_3) {
            throw new IllegalStateException("AdSession is finished");
        }
        if (!session.e()) {
            throw new IllegalStateException("AdSession is not started");
        }
        if (!session.impressionOccurred) {
            session.impressionOccurred = true;
            session.f.a("impression");
        }
    }
}
