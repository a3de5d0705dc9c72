/*
 * Keeps one measurement session at a time in adSession and starts, ends and feeds it from the main
 * thread. Factory.create builds the manager, with a null partner when activation fails; otherwise
 * it builds the partner from a non-empty name and version and starts an OmSdkJsFetchCoroutine with
 * the manager and the script URL. startSession builds a native session for a VAST ad and needs
 * omJsSource to be non-empty, while startWebSession wraps session data supplied by a page. Both
 * starts are refused while adSession is set, and endSession clears it so another can start.
 */
package app.ad.measurement;

import app.ui.activity.views.PageWebViewClient.PageListener.ClientUtils;
import app.parameters.vast.VastAd;
import app.tracking.page.AdTracker;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.hyprmx.android.sdk.assert_.ThreadAssert;
import com.hyprmx.android.sdk.network.NetworkController;
import com.hyprmx.android.sdk.utility.HyprMXLog;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

import org.json.JSONException;

public final class OmAdSessionManager implements AdSessionHost, CoroutineScope {
    public static final Factory factory = new Factory(null);

    /**
     * Null when activation failed or the name or version was empty; both start methods then
     * refuse.
     */
    public final a.c.a.a.a.b.j omPartner;

    public final NetworkController networkController;

    public final ThreadAssert threadAssert;
    /**
     * One job backs the coroutine scope, and launched work runs on that job plus the dispatcher
     * Dispatchers.Main.
     */
    public final Job job = JobKt.Job(null);
    @Override
    public CoroutineContext getCoroutineContext() {
        return job.plus(Dispatchers.getMain());
    }
    /**
     * The current session; while it is non-null both start methods return false until endSession
     * clears it.
     */
    public OmSession adSession;
    /**
     * Script text needed for native sessions; nothing in this class assigns it, and startSession
     * refuses while it is null or empty.
     */
    public String omJsSource;

    public boolean startSession(View view, VastAd vastAd, String customData) {
        Intrinsics.checkParameterIsNotNull(view, "adView");
        Intrinsics.checkParameterIsNotNull(vastAd, "vastAd");
        Intrinsics.checkParameterIsNotNull(customData, "customData");
        this.threadAssert.runningOnMainThread();
        if (this.adSession != null) {
            HyprMXLog.d("Existing Ad Session already exists.");
            return false;
        } else if (this.omPartner == null) {
            HyprMXLog.d("OM Partner does not exist");
            return false;
        } else {
            String jsSource = this.omJsSource;
            if (jsSource == null || jsSource.length() == 0) {
                HyprMXLog.d("OM JS does not exist or is empty");
                return false;
            }
            try {
                // Assigned before startAdSession runs, so a JSONException from the start still
                // leaves this session in adSession, and later starts are refused until endSession.
                this.adSession = new OmAdSession2(this.omPartner, this.omJsSource, vastAd, customData, threadAssert);
                OmSession omSession = this.adSession;
                if (omSession != null) {
                    omSession.startAdSession(view);
                }
                return true;
            } catch (JSONException e) {
                HyprMXLog.d("Error starting native om ad session - " + e.getLocalizedMessage());
                return false;
            }
        }
    }


    /**
     * Starts a session for a web page from the session data its script sends (OmAdSession); the
     * page brings its own measurement script. Refused like startSession when a session exists or
     * no partner was created; main thread only.
     */
    @Override
    public boolean startWebSession(WebView webView, String sessionData) {
        Intrinsics.checkParameterIsNotNull(webView, "webView");
        Intrinsics.checkParameterIsNotNull(sessionData, "sessionData");
        this.threadAssert.runningOnMainThread();
        if (this.adSession != null || this.omPartner == null) {
            HyprMXLog.d("OM session already exists or OM Partner does not exist");
            return false;
        }
        try {
            // A new OmAdSession for each call; it is stored only if startAdSession produced an
            // inner session.
            OmSession webSession = new OmAdSession(this.omPartner, sessionData);
            webSession.startAdSession(webView);
            if (webSession.getAdSession() == null) {
                // The session data was refused (bad custom data); no session is kept.
                return false;
            }
            this.adSession = webSession;
            return true;
        } catch (JSONException e) {
            HyprMXLog.d("Error starting web om ad session - " + e.getLocalizedMessage());
            return false;
        }
    }


    /**
     * Does nothing when no session exists; an IllegalArgumentException from the session is logged
     * instead of thrown.
     */
    public void registerFriendlyObstruction(View view, a.c.a.a.a.b.g purpose, String reason) {
        Intrinsics.checkParameterIsNotNull(view, "friendlyObstruction");
        Intrinsics.checkParameterIsNotNull(purpose, "purpose");
        this.threadAssert.runningOnMainThread();
        try {
            OmSession omSession = this.adSession;
            if (omSession != null) {
                omSession.registerFriendlyObstruction(view, purpose, reason);
            }
        } catch (IllegalArgumentException e) {
            HyprMXLog.e("Error registering obstruction with error msg - " + e.getLocalizedMessage());
        }
    }


    /**
     * Clears adSession even when it was already null, so a second call only clears it again and a
     * new start becomes possible.
     */
    public void endSession() {
        this.threadAssert.runningOnMainThread();
        OmSession omSession = this.adSession;
        if (omSession != null) {
            omSession.finishAdSession();
        }
        adSession = null;
    }

    /**
     * Hands on the video events of the current session, so the video's progress tracker can add
     * them; a no-op tracker when no session exists.
     */
    @Override
    public AdTracker createVideoEvents(float duration, float volume) {
        this.threadAssert.runningOnMainThread();
        OmSession omSession = this.adSession;
        return omSession != null ? omSession.createVideoEvents(duration, volume) : new NoOpAdTracker();
    }


    /**
     * omPartner may be null, as Factory.create passes on failure; the other two are stored as
     * given.
     */
    public OmAdSessionManager(a.c.a.a.a.b.j omPartner, NetworkController networkController, ThreadAssert threadAssert) {
        this.omPartner = omPartner;
        this.networkController = networkController;
        this.threadAssert = threadAssert;
    }

    public static final class Factory {
        public Factory(DefaultConstructorMarker marker) {
        }

        public final AdSessionHost create(Context context, String omPartnerName, String omApiVersion, String omSdkUrl, NetworkController networkController, ThreadAssert threadAssert) {
            Intrinsics.checkParameterIsNotNull(context, "appContext");
            Intrinsics.checkParameterIsNotNull(omPartnerName, "omPartnerName");
            Intrinsics.checkParameterIsNotNull(omApiVersion, "omApiVersion");
            Intrinsics.checkParameterIsNotNull(omSdkUrl, "omSdkUrl");
            Intrinsics.checkParameterIsNotNull(networkController, "networkController");
            Intrinsics.checkParameterIsNotNull(threadAssert, "assert");
            threadAssert.runningOnMainThread();
            boolean activated = false;
            try {
                // Called with the application context rather than the given one; if it throws
                // IllegalArgumentException, a manager without a partner is returned and no script
                // fetch starts.
                a.c.a.a.a.a_2.a.a(context.getApplicationContext());
                activated = true;
            } catch (IllegalArgumentException e) {
                HyprMXLog.e("Open Measurement SDK failed to activate with exception: " + e.getLocalizedMessage());
            }
            if (!activated) {
                HyprMXLog.e("Open Measurement SDK failed to activate");
                return new OmAdSessionManager(null, networkController, threadAssert);
            }
            a.c.a.a.a.b.j partner;
            try {
                // Name and version must be non-empty; if either check fails, the manager is still
                // built and the fetch still starts, but the partner is null, so every start is
                // refused.
                ClientUtils.checkNotEmpty(omPartnerName, "Name is null or empty");
                ClientUtils.checkNotEmpty(omApiVersion, "Version is null or empty");
                partner = new a.c.a.a.a.b.j(omPartnerName, omApiVersion);
            } catch (IllegalArgumentException e) {
                HyprMXLog.e("Error creating Open Measurement Partner with error: " + e.getLocalizedMessage());
                partner = null;
            }
            OmAdSessionManager omAdSessionManager = new OmAdSessionManager(partner, networkController, threadAssert);
            Intrinsics.checkParameterIsNotNull(omSdkUrl, "omSdkUrl");
            // The fetch starts with the new manager before the manager is returned.
            new OmSdkJsFetchCoroutine(omAdSessionManager, omSdkUrl).start();
            return omAdSessionManager;
        }
    }
}
