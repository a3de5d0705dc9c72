/*
 * Contract with two calls, one to show an ad dialog and one to dismiss it.
 */
package app.alert;

public interface AdDialogPresenter {
    void showAd();
    void dismissAd();
}
