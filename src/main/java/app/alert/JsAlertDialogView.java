package app.alert;

/**
 * The view side of a page dialog; it reports the picked button to its presenter.
 */
public interface JsAlertDialogView {
    void setPresenter(AlertPresenter presenter);
}
