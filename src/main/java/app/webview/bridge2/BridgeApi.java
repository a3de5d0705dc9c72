package app.webview.bridge2;

/**
 * Events the native side sends to an MRAID page.
 */
public interface BridgeApi {
    void notifySizeChange(int screenWidth, int screenHeight, int adWidth, int adHeight);

    void notifyStateChange(ViewState state);

    void notifyViewableChange(boolean viewable);

    void setSupportedFeatures(boolean sms, boolean tel, boolean calendar, boolean store, boolean inlineVideo);
}
