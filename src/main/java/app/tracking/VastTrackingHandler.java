/*
 * Turns player events into HTTP tracking pings for one VAST ad. The constructor copies the ad's
 * tracker maps and lists into fields; each event callback looks up its URL list by VAST event
 * name, playback offset or viewability state and hands it to fireUrls. fireUrls must run on the
 * main thread, skips strings URLUtil rejects and starts one request job per remaining URL in this
 * coroutine scope.
 */
package app.tracking;

import app.parameters.vast.VastAd;
import app.tracking.page.AdTracker;

import android.webkit.URLUtil;

import com.hyprmx.android.sdk.assert_.ThreadAssert;
import com.hyprmx.android.sdk.network.NetworkController;
import com.hyprmx.android.sdk.utility.HyprMXLog;

import java.util.List;
import java.util.Map;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

public final class VastTrackingHandler implements AdTracker, CoroutineScope {

    /**
     * A supervisor job, so one failed request does not cancel sibling requests or the scope.
     */
    public final CompletableJob job = SupervisorKt.SupervisorJob(null);
    public final ThreadAssert threadAssert;
    public final NetworkController networkController;
    /**
     * Keyed by playback offset in whole seconds.
     */
    public final Map<Long, List<String>>  progressUrls;
    /**
     * Keyed by VAST event name such as start, midpoint or closeLinear; a missing key means no
     * pings for that event.
     */
    public final Map<String, List<String>> trackingEvents;
    public final List<String> clickUrls;
    public final List<String> impressionUrls;
    /**
     * Keyed by Viewable or NotViewable.
     */
    public final Map<String, List<String>> viewabilityUrls;

    @Override
    public void onStart() {
        final List<String> urls = trackingEvents.get("start");
        if (urls != null) {
            fireUrls(urls);
        }
    }

    @Override
    public void onProgress(final long seconds) {
        // Looks up by the exact offset in whole seconds, so only progress values matching a
        // configured offset fire anything.
        final List<String> trackers = progressUrls.get(seconds);
        if (trackers != null) {
            fireUrls(trackers);
        }
    }

    @Override
    public void onFirstQuartile() {
        final List<String> trackers = trackingEvents.get("firstQuartile");
        if (trackers != null) {
            fireUrls(trackers);
        }
    }

    @Override
    public void onMidpoint() {
        final List<String> trackers = trackingEvents.get("midpoint");
        if (trackers != null) {
            fireUrls(trackers);
        }
    }

    @Override
    public void onThirdQuartile() {
        final List<String> trackers = trackingEvents.get("thirdQuartile");
        if (trackers != null) {
            fireUrls(trackers);
        }
    }

    @Override
    public void onComplete() {
        final List<String> trackers = trackingEvents.get("complete");
        if (trackers != null) {
            fireUrls(trackers);
        }
    }

    @Override
    public void onImpression() {
        // Impressions and clicks pass their lists directly, without a map lookup or null check.
        fireUrls(impressionUrls);
    }

    @Override
    public void onClick() {
        fireUrls(clickUrls);
    }

    @Override
    public void onCreativeView() {
        final List<String> trackers  = trackingEvents.get("creativeView");
        if (trackers != null) {
            fireUrls(trackers);
        }
    }

    @Override
    public void onClose() {
        // Close fires the close trackers and then the closeLinear trackers; either may be absent.
        List<String> trackers = trackingEvents.get("close");

        if (trackers != null) {
            fireUrls(trackers);
        }

        trackers = trackingEvents.get("closeLinear");
        if (trackers != null) {
            fireUrls(trackers);
        }
    }

    /**
     * Expand, collapse, pause and resume send nothing.
     */
    @Override
    public void onExpand() {

    }

    @Override
    public void onCollapse() {

    }

    @Override
    public void onSkip() {
        final List<String> trackers = trackingEvents.get("skip");
        if (trackers != null) {
            fireUrls(trackers);
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onViewable() {
        final List<String> urls = viewabilityUrls.get("Viewable");
        if (urls != null) {
            fireUrls(urls);
        }
    }

    @Override
    public void onNotViewable() {
        final List<String> urls = viewabilityUrls.get("NotViewable");
        if (urls != null) {
            fireUrls(urls);
        }
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        // Requests run in this job combined with the IO dispatcher.
        return job.plus(Dispatchers.getIO());
    }

    public VastTrackingHandler(
            final VastAd hyprVastAd,
            final NetworkController networkController,
            final ThreadAssert threadAssert) {

        this.networkController = networkController;
        this.threadAssert = threadAssert;
        // trackingEvents is filled from the ad's by-name progress trackers, separately from this
        // by-offset map.
        this.progressUrls = hyprVastAd.getProgressTrackingUrlsByOffset();
        this.impressionUrls = hyprVastAd.getImpressionUrls();
        this.trackingEvents = hyprVastAd.getProgressTrackingUrlsByName();
        this.clickUrls = hyprVastAd.getClickTrackingUrls();
        this.viewabilityUrls = hyprVastAd.getViewableTrackersByEvent();
    }

    public final void fireUrls(final List<String> urls) {
        // Checked before the loop, so even an empty list must be fired from the main thread.
        threadAssert.runningOnMainThread();

        for (final String url : urls) {
            // Strings without a recognised URL scheme are skipped without logging.
            if (URLUtil.isValidUrl(url)) {
                HyprMXLog.d("Sending tracking to " + url);
                // Each valid URL gets its own job, built with this handler as its scope.
                new VastTrackingRequestJob(this, url).start();
            }
        }
    }
}
