/*
 * Wraps a measurement session for a web ad whose page sends its own session data. startAdSession
 * parses that data as JSON and checks the partner, the WebView and the custom data. It then builds
 * the context and configuration objects, stores the result through setAdSession and calls
 * ClientUtils.startSession. The stored adSession is the state the other methods share:
 * finishAdSession, registerFriendlyObstruction and destroyAdSession each pass this object to a
 * ClientUtils call.
 */
package app.ad.measurement;

import app.tracking.page.AdTracker;
import app.ui.activity.views.PageWebViewClient.PageListener.ClientUtils;

import android.view.View;
import android.webkit.WebView;

import com.hyprmx.android.sdk.utility.HyprMXLog;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;

public final class OmAdSession implements OmSession {

    public final String sessionData;
    public final a.c.a.a.a.b.j omPartner;
    public a.c.a.a.a.b.b_2 adSession;

    @Override
    public void finishAdSession() {
        ClientUtils.endSession(this);
    }

    @Override
    public AdTracker createVideoEvents(float position, float volume) {
        // Both arguments are ignored, so sessions of this kind always give a tracker that sends
        // nothing.
        return new NoOpAdTracker();
    }

    @Override
    public void startAdSession(View view) throws JSONException {
        Intrinsics.checkParameterIsNotNull(view, "adView");
        AdConfig adConfig = AdConfig.Companion.parse(this.sessionData);
        // Video events go to JAVASCRIPT only when the parsed data asks for video; otherwise they
        // go to NONE.
        a.c.a.a.a.b.i videoEventsOwner = adConfig.forVideo ? a.c.a.a.a.b.i.JAVASCRIPT : a.c.a.a.a.b.i.NONE;
        // The view must be a WebView; any other view fails this cast with ClassCastException, and
        // that exception is not caught below.
        WebView webView = (WebView) view;
        String customData = adConfig.customData;
        try {
            ClientUtils.checkNotNull(omPartner, "Partner is null");
            ClientUtils.checkNotNull(webView, "WebView is null");
            // Custom data is optional, but when present it may be at most 256 characters; for
            // example, a 300-character string throws IllegalArgumentException here.
            if (customData != null) {
                ClientUtils.checkMaxLength(customData, 256, "CustomReferenceData is greater than 256 characters");
            }
            a.c.a.a.a.b.d adSessionContext = new a.c.a.a.a.b.d(omPartner, webView, null, null, null, customData, a.c.a.a.a.b.e.HTML);
            a.c.a.a.a.b.i creativeOwner = a.c.a.a.a.b.i.JAVASCRIPT;
            ClientUtils.checkNotNull(creativeOwner, "Impression owner is null");
            ClientUtils.validateImpression(creativeOwner, null, null);
            setAdSession(a.c.a.a.a.b.b_2.a(new a.c.a.a.a.b.c(null, null, creativeOwner, videoEventsOwner, false), adSessionContext));
            if (adSession == null) {
                HyprMXLog.e("OM AdSession is null.");
            }
        } catch (IllegalArgumentException e) {
            // A failed check is logged and swallowed before setAdSession runs, so a new object
            // keeps a null adSession, which startWebSession reads to drop it.
            HyprMXLog.e("Error creating or configuring open measurement ad session: " + e.getLocalizedMessage());
        }
        // Reached whether or not the inner session was built.
        ClientUtils.startSession(this);
    }

    @Override
    public a.c.a.a.a.b.b_2 getAdSession() {
        return this.adSession;
    }

    @Override
    public void setAdSession(a.c.a.a.a.b.b_2 adSession) {
        this.adSession = adSession;
    }

    @Override
    public void registerFriendlyObstruction(View view, a.c.a.a.a.b.g purpose, String reason) {
        Intrinsics.checkParameterIsNotNull(view, "friendlyObstruction");
        Intrinsics.checkParameterIsNotNull(purpose, "purpose");
        ClientUtils.addObstruction(this, view, purpose);
    }

    @Override
    public void destroyAdSession() {
        ClientUtils.clearEvents(this);
    }

    /**
     * Both arguments are required; sessionData is not parsed until startAdSession.
     */
    public OmAdSession(a.c.a.a.a.b.j omPartner, String sessionData) {
        Intrinsics.checkParameterIsNotNull(omPartner, "omPartner");
        Intrinsics.checkParameterIsNotNull(sessionData, "sessionData");
        this.omPartner = omPartner;
        this.sessionData = sessionData;
    }
}
