package app.webview.bridge2;

/**
 * The MRAID view states, with the value the page's state change event carries.
 */
public enum ViewState {
    LOADING("loading"),
    DEFAULT("default"),
    EXPANDED("expanded"),
    RESIZED("resized"),
    HIDDEN("hidden");

    public final String jsValue;

    ViewState(String jsValue) {
        this.jsValue = jsValue;
    }
}
