/*
 * Empty marker type, implemented by ViewControllerModuleDelegate and returned by
 * createAdSessionPresenter.
 */
package app.ui.activity.views;

public interface ViewControllerComponent {
}
