/*
 * One-call contract to load a URL; AlertDialogPresenter passes a button's script string through
 * it.
 */
package app.alert;

public interface WebViewPresenter {
    void loadUrl(String url);
}
