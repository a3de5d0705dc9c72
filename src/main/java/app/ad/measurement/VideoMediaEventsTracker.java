/*
 * Reports a video ad's playback to the media events object it wraps. Each non-empty method first
 * asserts the main thread. Start and click call mediaEvents directly. Quartiles, completion,
 * pause, resume and skip first pass events.a_5 to ClientUtils.checkStarted and then send an event
 * name string through events.a_5.f. In each reporting method an IllegalStateException is logged,
 * not thrown, so it never reaches the player; the remaining callbacks are empty.
 */
package app.ad.measurement;

import app.tracking.page.AdTracker;
import app.ui.activity.views.PageWebViewClient.PageListener.ClientUtils;

import com.hyprmx.android.sdk.assert_.ThreadAssert;
import com.hyprmx.android.sdk.utility.HyprMXLog;

import kotlin.jvm.internal.Intrinsics;

public final class VideoMediaEventsTracker implements AdTracker {
    /**
     * Required; every reporting method reads it.
     */
    public final a.c.a.a.a.b.a.b_2 mediaEvents;
    /**
     * First value handed to mediaEvents.a in onStart; set once here.
     */
    public final float position;
    /**
     * Not final, but only the constructor assigns it in this class; onStart sends whatever value
     * it holds.
     */
    public float volume;
    public final ThreadAssert threadAssert;

    @Override
    public void onComplete() {
        this.threadAssert.runningOnMainThread();
        try {
            a.c.a.a.a.b.a.b_2 events = this.mediaEvents;
            // If this check throws IllegalStateException, complete is not sent and the error is
            // only logged.
            ClientUtils.checkStarted(events.a_5);
            events.a_5.f.a("complete");
        } catch (IllegalStateException e) {
            HyprMXLog.e("Error notifying video complete with error msg - " + e.getLocalizedMessage());
        }
    }


    @Override
    public void onFirstQuartile() {
        this.threadAssert.runningOnMainThread();
        try {
            a.c.a.a.a.b.a.b_2 events = this.mediaEvents;
            ClientUtils.checkStarted(events.a_5);
            events.a_5.f.a("firstQuartile");
        } catch (IllegalStateException e) {
            HyprMXLog.e("Error notifying video firstQuartile with error msg - " + e.getLocalizedMessage());
        }
    }


    @Override
    public void onMidpoint() {
        this.threadAssert.runningOnMainThread();
        try {
            a.c.a.a.a.b.a.b_2 events = this.mediaEvents;
            ClientUtils.checkStarted(events.a_5);
            events.a_5.f.a("midpoint");
        } catch (IllegalStateException e) {
            HyprMXLog.e("Error notifying video midpoint with error msg - " + e.getLocalizedMessage());
        }
    }


    @Override
    public void onPause() {
        this.threadAssert.runningOnMainThread();
        try {
            a.c.a.a.a.b.a.b_2 events = this.mediaEvents;
            ClientUtils.checkStarted(events.a_5);
            events.a_5.f.a("pause");
        } catch (IllegalStateException e) {
            HyprMXLog.e("Error notifying video pause with error msg - " + e.getLocalizedMessage());
        }
    }


    @Override
    public void onResume() {
        this.threadAssert.runningOnMainThread();
        try {
            a.c.a.a.a.b.a.b_2 events = this.mediaEvents;
            ClientUtils.checkStarted(events.a_5);
            events.a_5.f.a("resume");
        } catch (IllegalStateException e) {
            HyprMXLog.e("Error notifying video resume with error msg - " + e.getLocalizedMessage());
        }
    }


    @Override
    public void onSkip() {
        this.threadAssert.runningOnMainThread();
        try {
            a.c.a.a.a.b.a.b_2 events = this.mediaEvents;
            ClientUtils.checkStarted(events.a_5);
            // The string sent is skipped, not skip.
            events.a_5.f.a("skipped");
        } catch (IllegalStateException e) {
            HyprMXLog.e("Error notifying video skipped with error msg - " + e.getLocalizedMessage());
        }
    }


    @Override
    public void onStart() {
        this.threadAssert.runningOnMainThread();
        try {
            // Sends the stored position and volume; an IllegalArgumentException or
            // IllegalStateException from this call is logged with the same message.
            this.mediaEvents.a(this.position, this.volume);
        } catch (IllegalArgumentException e) {
            HyprMXLog.e("Error notifying video start with error msg - " + e.getLocalizedMessage());
        } catch (IllegalStateException e) {
            HyprMXLog.e("Error notifying video start with error msg - " + e.getLocalizedMessage());
        }
    }


    @Override
    public void onThirdQuartile() {
        this.threadAssert.runningOnMainThread();
        try {
            a.c.a.a.a.b.a.b_2 events = this.mediaEvents;
            ClientUtils.checkStarted(events.a_5);
            events.a_5.f.a("thirdQuartile");
        } catch (IllegalStateException e) {
            HyprMXLog.e("Error notifying video thirdQuartile with error msg - " + e.getLocalizedMessage());
        }
    }


    @Override
    public void onClick() {
        this.threadAssert.runningOnMainThread();
        try {
            // A click is reported through the CLICK constant rather than an event name string.
            this.mediaEvents.a(a.c.a.a.a.b.a.a_2.CLICK);
        } catch (IllegalArgumentException e) {
            HyprMXLog.e("Error notifying video adUserInteraction with error msg - " + e.getLocalizedMessage());
        } catch (IllegalStateException e) {
            HyprMXLog.e("Error notifying video adUserInteraction with error msg - " + e.getLocalizedMessage());
        }
    }


    /**
     * Buffering, close, expand, progress and volume-change callbacks send nothing.
     */
    public void onVideoBufferEnd() {
    }


    public void onVideoBufferStart() {
    }


    @Override
    public void onClose() {
    }


    @Override
    public void onExpand() {
    }


    @Override
    public void onProgress(long seconds) {
    }


    public void onVideoVolumeChange() {
    }

    /**
     * Impression, creative view, leaving fullscreen and viewability are not reported here either.
     */
    @Override
    public void onImpression() {
    }

    @Override
    public void onCreativeView() {
    }

    @Override
    public void onCollapse() {
    }

    @Override
    public void onViewable() {
    }

    @Override
    public void onNotViewable() {
    }

    /**
     * mediaEvents and threadAssert must be non-null; position and volume are stored without
     * checks.
     */
    public VideoMediaEventsTracker(a.c.a.a.a.b.a.b_2 mediaEvents, float position, float volume, ThreadAssert threadAssert) {
        Intrinsics.checkParameterIsNotNull(mediaEvents, "mediaEvents");
        Intrinsics.checkParameterIsNotNull(threadAssert, "assert");
        this.mediaEvents = mediaEvents;
        this.position = position;
        this.volume = volume;
        this.threadAssert = threadAssert;
    }
}
