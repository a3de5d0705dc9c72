/*
 * Builds a PageLoadTracker for a URL, giving it four new stopwatches and the result marker that
 * receives its timing event.
 */
package app.tracking.page;

import app.ad.state.AdResultMarker;
import app.util.clock.Stopwatch;

import org.jetbrains.annotations.NotNull;

public final class DefaultTrackerFactory implements TrackerFactory {
    public final AdResultMarker eventController;

    @NotNull
    public Tracker createTracker(@NotNull String urlToTrack) {
        // Each tracker gets its own stopwatches, so timings never mix between pages.
        return new PageLoadTracker(urlToTrack, new Stopwatch(null, 1), new Stopwatch(null, 1), new Stopwatch(null, 1), new Stopwatch(null, 1), this.eventController);
    }

    public DefaultTrackerFactory(@NotNull AdResultMarker adResultMarker) {
        this.eventController = adResultMarker;
    }
}
