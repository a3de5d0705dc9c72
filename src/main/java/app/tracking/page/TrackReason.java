package app.tracking.page;

/**
 * Why the loading time of a page ended; {@link #value} is the reported text.
 */
public enum TrackReason {
    LOADED("loaded"),
    CLOSED("closed"),
    NAVIGATED("navigated");

    public final String value;

    TrackReason(String value) {
        this.value = value;
    }
}
