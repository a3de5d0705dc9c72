package app.ui.activity.views;

/**
 * What an offer screen reads its listener and UI config from; the presentation controller stores
 * one before it starts the screen's activity.
 */
public interface ActivityPresenter {
}
