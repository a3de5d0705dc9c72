package app.ui.activity.views;

/**
 * Declares no methods; implementing types only gain this marker type.
 */
public interface OfferScreenMarker {
}
