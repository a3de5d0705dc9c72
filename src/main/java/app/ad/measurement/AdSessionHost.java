package app.ad.measurement;

import app.parameters.vast.VastAd;
import app.tracking.page.AdTracker;

import android.view.View;
import android.webkit.WebView;

/**
 * Holds the Open Measurement session of the ad on screen; the module keeps it as its ad session host.
 */
public interface AdSessionHost {

    boolean startSession(View view, VastAd vastAd, String customData);

    /** Starts the session of a web page from the session data its script sends. */
    boolean startWebSession(WebView webView, String sessionData);

    void registerFriendlyObstruction(View view, a.c.a.a.a.b.g purpose, String reason);

    void endSession();

    /** A tracker sending video playback to the current session; a no-op one without a session. */
    AdTracker createVideoEvents(float duration, float volume);
}
