/*
 * Reports playback progress as duration updates, but only for a random sample of calls; every
 * other tracking callback does nothing. onProgress must run on the main thread, ignores
 * non-positive seconds, picks a sampling rate, and on a hit passes the viewing token, viewing id
 * and the seconds as text to the event controller.
 */
package app.tracking;

import app.ad.state.AdResultMarker;
import app.ad.state.DefaultEventController;
import app.bridge.DeviceUtils;
import app.tracking.page.AdTracker;

import com.hyprmx.android.sdk.assert_.ThreadAssert;

import java.util.Random;

public final class SampledEventTracker implements AdTracker {
    public final ThreadAssert threadAssert;
    public final String viewingId;
    public final String viewingToken;
    /**
     * Fraction of progress calls to send, compared against a uniform float in [0, 1); -1 means
     * unset and falls back to the default.
     */
    public final float sampleRate;
    /**
     * Must be a DefaultEventController at runtime, because onProgress casts to that type before
     * sending.
     */
    public final AdResultMarker eventController;
    /**
     * One generator per tracker, reused for every sampling draw.
     */
    public final Random random = new Random();

    public SampledEventTracker(
            AdResultMarker eventController,
            float sampleRate,
            String viewingToken,
            String viewingId,
            ThreadAssert threadAssert) {

        this.eventController = eventController;
        this.sampleRate = sampleRate;
        this.viewingToken = viewingToken;
        this.viewingId = viewingId;
        this.threadAssert = threadAssert;
    }

    @Override
    public void onStart() { /*no-op*/ }

    @Override
    public void onFirstQuartile() { /*no-op*/ }

    @Override
    public void onMidpoint() { /*no-op*/ }

    @Override
    public void onThirdQuartile() { /*no-op*/ }

    @Override
    public void onComplete() { /*no-op*/ }

    @Override
    public void onImpression() { /*no-op*/ }

    @Override
    public void onClick() { /*no-op*/ }

    @Override
    public void onCreativeView() { /*no-op*/ }

    @Override
    public void onClose() { /*no-op*/ }

    @Override
    public void onExpand() { /*no-op*/ }

    @Override
    public void onCollapse() { /*no-op*/ }

    @Override
    public void onSkip() { /*no-op*/ }

    @Override
    public void onPause() { /*no-op*/ }

    @Override
    public void onResume() { /*no-op*/ }

    @Override
    public void onViewable() { /*no-op*/ }

    @Override
    public void onNotViewable() { /*no-op*/ }

    @Override
    public void onProgress(final long seconds) {
        // Zero or negative progress returns before the thread check, so it is never sampled or
        // sent.
        if (seconds <= 0) {
            return;
        }
        threadAssert.runningOnMainThread();

        boolean shouldSend;
        // Sampling rate priority: the DeviceUtils override when it is 0 or more, then sampleRate
        // unless it is -1, otherwise a 0.2 default. For example, 0.25 sends about one in four
        // calls.
        if (DeviceUtils.INSTANCE.currentSampleRateOverride() >= 0) {
            shouldSend = random.nextFloat() < DeviceUtils.INSTANCE.currentSampleRateOverride();
        } else if (sampleRate != -1) {
            shouldSend = random.nextFloat() < sampleRate;
        } else {
            shouldSend = random.nextFloat() <= 0.2f; // 1 in 5 chance
        }

        // For example, seconds 12 on a hit sends the string 12 as the duration.
        if (shouldSend) {
            ((DefaultEventController) eventController)
                    .sendDurationUpdateTracking(viewingToken, viewingId, String.valueOf(seconds));
        }
    }
}
