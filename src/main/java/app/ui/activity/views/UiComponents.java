package app.ui.activity.views;

/**
 * The presenter of the no-offers screen: its result listener and UI config.
 */
public interface UiComponents extends ActivityPresenter {
}
