package app.webview.bridge2;

/**
 * The MRAID view state the native side reports, with the value the page's state change event
 * carries.
 */
public enum ViewState {
    DEFAULT("default");

    public final String jsValue;

    ViewState(String jsValue) {
        this.jsValue = jsValue;
    }
}
