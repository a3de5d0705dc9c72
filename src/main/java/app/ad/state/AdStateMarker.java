package app.ad.state;

/**
 * Declares no methods; implementing types only gain this marker type.
 */
public interface AdStateMarker {
}
