package app.tracking.page;

/**
 * Receives the events of a playing video ad. VideoProgressTracker dispatches to every tracker added
 * to it; each tracker acts on the events it handles and ignores the rest.
 */
public interface AdTracker {

    void onStart();

    /** A whole second of playback was reached, given in seconds from the start. */
    void onProgress(long seconds);

    void onFirstQuartile();

    void onMidpoint();

    void onThirdQuartile();

    void onComplete();

    void onImpression();

    /** The user interacted with the ad. */
    void onClick();

    void onCreativeView();

    void onClose();

    /** The player entered fullscreen. */
    void onExpand();

    /** The player left fullscreen. */
    void onCollapse();

    void onSkip();

    void onPause();

    void onResume();

    void onViewable();

    void onNotViewable();
}
