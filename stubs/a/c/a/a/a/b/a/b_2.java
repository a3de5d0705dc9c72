// Stand-in for the Open Measurement library (no registry serves the copy the code calls): media events.
// Quartiles, pause, resume, skip and complete are published by the caller through a_5.f.
package a.c.a.a.a.b.a;

import a.c.a.a.a.b.l;

import java.util.HashMap;
import java.util.Map;

/** Media events of one session: loaded, start, user interaction. */
public final class b_2 {
    /** The session. */
    public final l a_5;

    b_2(l session) {
        this.a_5 = session;
    }

    public static b_2 a(a.c.a.a.a.b.b_2 adSession) {
        if (adSession == null) {
            throw new IllegalArgumentException("AdSession is null");
        }
        l session = (l) adSession;
        if (session.h_3) {
            throw new IllegalStateException("AdSession is finished");
        }
        return new b_2(session);
    }

    /** Signals that the video ad loaded, with its properties. */
    public void a(d properties) {
        if (properties == null) {
            throw new IllegalArgumentException("VastProperties is null");
        }
        checkNotFinished();
        Map<String, Object> values = new HashMap<>();
        values.put("skippable", properties.isSkippable);
        values.put("skipOffset", properties.skipOffset);
        values.put("autoPlay", properties.isAutoPlay);
        values.put("position", properties.position);
        a_5.f.a("loaded", values);
    }

    /** Signals the start of playback with its duration (seconds) and the player's volume (0 to 1). */
    public void a(float duration, float volume) {
        if (duration <= 0) {
            throw new IllegalArgumentException("Invalid Media duration");
        }
        if (volume < 0 || volume > 1) {
            throw new IllegalArgumentException("Invalid Media volume");
        }
        checkStarted();
        Map<String, Object> values = new HashMap<>();
        values.put("duration", duration);
        values.put("mediaPlayerVolume", volume);
        a_5.f.a("start", values);
    }

    /** Signals a user interaction. */
    public void a(a_2 interactionType) {
        if (interactionType == null) {
            throw new IllegalArgumentException("InteractionType is null");
        }
        checkStarted();
        Map<String, Object> values = new HashMap<>();
        values.put("interactionType", interactionType);
        a_5.f.a("adUserInteraction", values);
    }

    private void checkNotFinished() {
        if (a_5.h_3) {
            throw new IllegalStateException("AdSession is finished");
        }
    }

    private void checkStarted() {
        if (!a_5.e()) {
            throw new IllegalStateException("AdSession is not started");
        }
        checkNotFinished();
    }
}
