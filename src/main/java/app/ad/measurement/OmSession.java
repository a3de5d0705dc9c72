package app.ad.measurement;

import app.tracking.page.AdTracker;

import android.view.View;

import org.json.JSONException;

/**
 * One Open Measurement session: a web one (OmAdSession) or a native video one (OmAdSession2).
 */
public interface OmSession {

    a.c.a.a.a.b.b_2 getAdSession();

    void setAdSession(a.c.a.a.a.b.b_2 adSession);

    void startAdSession(View adView) throws JSONException;

    void registerFriendlyObstruction(View view, a.c.a.a.a.b.g purpose, String reason);

    void finishAdSession();

    void destroyAdSession();

    /** A tracker that sends video playback to this session. */
    AdTracker createVideoEvents(float duration, float volume);
}
