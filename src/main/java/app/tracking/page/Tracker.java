package app.tracking.page;

/**
 * Times one page of a web traffic offer, in the foreground and in the background, and reports it.
 */
public interface Tracker {

    /** The page started loading: starts the loading and on-page timers, in the foreground. */
    void startTracking();

    /** Sends the times collected so far. */
    void reportEvent();

    /** Whether the page is on screen; switches between the foreground and background timers. */
    void setVisible(boolean visible);

    /** Ends the loading time, giving the reason it ended. */
    void endTracking(TrackReason trackReason);
}
