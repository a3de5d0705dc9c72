package app.tracking.page;

import app.ad.measurement.VolumeListener;

/**
 * Told by the video player of playback; hands the events on to its ad trackers.
 */
public interface ProgressObserver extends VolumeListener {

    void addTracker(AdTracker adTracker);

    /** Playback reached position (ms) of a video of the given duration (ms). */
    void trackProgress(long duration, long position);

    void onStart();

    void onFirstQuartile();

    void onMidpoint();

    void onThirdQuartile();

    void onSecondReached(long second);

    void onAdInteraction();

    void onAdSkipped();

    void onClosed();

    void onCloseRequested();

    void onCompleted();

    void onFullscreenEntered();

    void onFullscreenExited();

    void onPaused();

    void onPlaybackUpdate();

    void onResumed();
}
