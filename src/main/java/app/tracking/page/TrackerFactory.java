package app.tracking.page;

public interface TrackerFactory {

    /** A new tracker for the page at urlToTrack. */
    Tracker createTracker(String urlToTrack);
}
