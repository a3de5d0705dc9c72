/*
 * Forwards video playback events to every registered AdTracker, turning raw position updates into
 * start, quartile and per-second callbacks. trackProgress derives a progress fraction from
 * position and duration, and boolean flags make start, each quartile, close, complete, fullscreen
 * enter and exit, pause and resume reach the trackers at most once per instance. reportedSeconds
 * remembers every second already sent so none repeats. Clicks and skips are forwarded on every
 * call, and a tracker added after a milestone never receives that milestone.
 */
package app.tracking.page;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class VideoProgressTracker implements ProgressObserver {
    public final List<AdTracker> trackers = new ArrayList();
    public final Set<Long> reportedSeconds = new HashSet();
    public boolean completed;
    public boolean closed;
    public boolean fullscreenEntered;
    public boolean fullscreenExited;
    public boolean paused;
    public boolean reachedFirstQuartile;
    public boolean reachedMidpoint;
    public boolean reachedStart;
    public boolean reachedThirdQuartile;
    public boolean resumed;

    @Override
    public void trackProgress(long duration, long position) {
        // A zero or negative duration would make progress meaningless, so such updates are ignored
        // entirely, including the start event.
        if (duration > 0) {
            // Integer division truncates, so position 2999 gives second 2.
            long second = position / 1000;
            // For example position 30000 of duration 60000 gives 0.5, which is not above 0.5, so
            // the midpoint waits for a later update.
            float progress = ((float) position) / ((float) duration);
            // Start fires on the first update with a positive duration, whatever the position.
            if (!this.reachedStart) {
                this.reachedStart = true;
                for (AdTracker adTracker : this.trackers) {
                    adTracker.onStart();
                }
            }
            // Checks are strictly greater and not chained, so one update past 0.75 fires first
            // quartile, midpoint and third quartile in that order within a single call.
            if (!this.reachedFirstQuartile && progress > 0.25f) {
                this.reachedFirstQuartile = true;
                for (AdTracker adTracker : this.trackers) {
                    adTracker.onFirstQuartile();
                }
            }
            if (!this.reachedMidpoint && progress > 0.5f) {
                this.reachedMidpoint = true;
                for (AdTracker adTracker : this.trackers) {
                    adTracker.onMidpoint();
                }
            }
            if (!this.reachedThirdQuartile && progress > 0.75f) {
                this.reachedThirdQuartile = true;
                for (AdTracker adTracker : this.trackers) {
                    adTracker.onThirdQuartile();
                }
            }
            // Each distinct second is sent once, even when seeking back replays it; seconds jumped
            // over between updates are never sent.
            if (!this.reportedSeconds.contains(Long.valueOf(second))) {
                this.reportedSeconds.add(Long.valueOf(second));
                for (AdTracker adTracker : this.trackers) {
                    adTracker.onProgress(second);
                }
            }
        }
    }

    @Override
    public void onAdInteraction() {
        // No flag here, so every interaction reaches the trackers.
        for (AdTracker adTracker : this.trackers) {
            adTracker.onClick();
        }
    }

    @Override
    public void onAdSkipped() {
        for (AdTracker adTracker : this.trackers) {
            adTracker.onSkip();
        }
    }

    @Override
    public void onClosed() {
        // onClosed and onCloseRequested share this flag, so whichever comes first sends the single
        // onClose.
        if (!this.closed) {
            this.closed = true;
            for (AdTracker adTracker : this.trackers) {
                adTracker.onClose();
            }
        }
    }

    @Override
    public void onCloseRequested() {
        if (!this.closed) {
            this.closed = true;
            for (AdTracker adTracker : this.trackers) {
                adTracker.onClose();
            }
        }
    }

    @Override
    public void onCompleted() {
        if (!this.completed) {
            this.completed = true;
            for (AdTracker adTracker : this.trackers) {
                adTracker.onComplete();
            }
        }
    }

    @Override
    public void onFullscreenEntered() {
        // Neither fullscreen flag is ever reset, so only the first enter and the first exit are
        // reported.
        if (!this.fullscreenEntered) {
            this.fullscreenEntered = true;
            for (AdTracker adTracker : this.trackers) {
                adTracker.onExpand();
            }
        }
    }

    @Override
    public void onFullscreenExited() {
        if (!this.fullscreenExited) {
            this.fullscreenExited = true;
            for (AdTracker adTracker : this.trackers) {
                adTracker.onCollapse();
            }
        }
    }

    @Override
    public void onPaused() {
        // Pause and resume are each reported once only, even across repeated pause and resume
        // cycles.
        if (!this.paused) {
            this.paused = true;
            for (AdTracker adTracker : this.trackers) {
                adTracker.onPause();
            }
        }
    }

    @Override
    public void onPlaybackUpdate() {
    }

    @Override
    public void onResumed() {
        if (!this.resumed) {
            this.resumed = true;
            for (AdTracker adTracker : this.trackers) {
                adTracker.onResume();
            }
        }
    }

    @Override
    public void onVolumeChanged(float volume) {
    }

    @Override
    public void onFirstQuartile() {
    }

    @Override
    public void onMidpoint() {
    }

    @Override
    public void onSecondReached(long second) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onThirdQuartile() {
    }

    @Override
    public void addTracker(@NotNull AdTracker adTracker) {
        // Trackers are kept in insertion order and called in that order; adding the same tracker
        // twice makes it receive every event twice.
        this.trackers.add(adTracker);
    }
}
