package app.ad.measurement;

import app.ui.activity.views.PageWebViewClient;
import app.parameters.vast.VastAd;

import android.content.Context;
import android.view.View;

import com.hyprmx.android.sdk.assert_.ThreadAssert;
import com.hyprmx.android.sdk.network.NetworkController;
import com.hyprmx.android.sdk.utility.HyprMXLog;

import kotlinx.coroutines.ag;
import kotlinx.coroutines.ay;
import kotlinx.coroutines.bu;
import kotlinx.coroutines.t;

import org.json.JSONException;

public final class OmAdSessionManager implements AdSessionHost, ag {
    public static final Factory Companion = new Factory(null);

    public final a.c.a.a.a.b.j omPartner;

    public final NetworkController networkController;

    public final ThreadAssert threadAssert;
    /**
     * One job backs the coroutine scope, and launched work runs on that job plus the dispatcher
     * from ay.b().
     */
    public final t job = bu.a(null, 1, null);
    @Override
    public kotlin.c.g getCoroutineContext() {
        return job.plus(ay.b());
    }
    public OmSession adSession;
    public String omJsSource;

    /**
     * Returns false without touching the view when a session already exists, the partner could not
     * be created, or the measurement script has not loaded or is empty; main thread only.
     */
    public boolean startSession(View view, VastAd vastAd, String customData) {
        kotlin.e.b.g.c(view, "adView");
        kotlin.e.b.g.c(vastAd, "vastAd");
        kotlin.e.b.g.c(customData, "customData");
        this.threadAssert.runningOnMainThread();
        if (this.adSession != null) {
            HyprMXLog.d("Existing Ad Session already exists.");
            return false;
        } else if (this.omPartner == null) {
            HyprMXLog.d("OM Partner does not exist");
            return false;
        } else {
            CharSequence charSequence = this.omJsSource;
            if (charSequence == null || charSequence.length() == 0) {
                HyprMXLog.d("OM JS does not exist or is empty");
                return false;
            }
            try {
                // The session is stored before it is started, so a failure in startAdSession still
                // leaves it set and later starts are refused until endSession runs.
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


    public void registerFriendlyObstruction(View view, a.c.a.a.a.b.g purpose, String reason) {
        kotlin.e.b.g.c(view, "friendlyObstruction");
        kotlin.e.b.g.c(purpose, "purpose");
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
     * Clears the session reference even when none was active, so a new session can be started
     * afterward.
     */
    public void endSession() {
        this.threadAssert.runningOnMainThread();
        OmSession omSession = this.adSession;
        if (omSession != null) {
            omSession.finishAdSession();
        }
        adSession = null;
    }


    public OmAdSessionManager(a.c.a.a.a.b.j omPartner, NetworkController networkController, ThreadAssert threadAssert) {
        this.omPartner = omPartner;
        this.networkController = networkController;
        this.threadAssert = threadAssert;
    }

    public static final class Factory {
        public Factory(kotlin.e.b.e marker) {
        }

        /**
         * Always returns a manager: if activation or partner creation fails, the partner is null
         * and every startSession call returns false.
         */
        public final AdSessionHost createSession(Context context, String omPartnerName, String omApiVersion, String omSdkUrl, NetworkController networkController, ThreadAssert threadAssert) {
            kotlin.e.b.g.c(context, "appContext");
            kotlin.e.b.g.c(omPartnerName, "omPartnerName");
            kotlin.e.b.g.c(omApiVersion, "omApiVersion");
            kotlin.e.b.g.c(omSdkUrl, "omSdkUrl");
            kotlin.e.b.g.c(networkController, "networkController");
            kotlin.e.b.g.c(threadAssert, "assert");
            threadAssert.runningOnMainThread();
            boolean activated = false;
            try {
                // Activation uses the application context so no activity is retained.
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
                PageWebViewClient.Support.ClientUtils.checkNotEmpty(omPartnerName, "Name is null or empty");
                PageWebViewClient.Support.ClientUtils.checkNotEmpty(omApiVersion, "Version is null or empty");
                partner = new a.c.a.a.a.b.j(omPartnerName, omApiVersion);
            } catch (IllegalArgumentException e2) {
                HyprMXLog.e("Error creating Open Measurement Partner with error: " + e2.getLocalizedMessage());
                partner = null;
            }
            OmAdSessionManager omAdSessionManager = new OmAdSessionManager(partner, networkController, threadAssert);
            kotlin.e.b.g.c(omSdkUrl, "omSdkUrl");
            // The measurement script is fetched in the background; until it arrives startSession
            // returns false.
            kotlinx.coroutines.e.a(omAdSessionManager, null, null, new OmSdkJsFetchCoroutine(omAdSessionManager, omSdkUrl, null), 3, null);
            return omAdSessionManager;
        }
    }
}
