package app.webview.bridge;

/**
 * The calls an offer page makes on its native side through the JavaScript bridge.
 */
public interface AppJSInterface {
    void abort(String context);

    void presentDialog(String presentDialogJsonString);

    void payoutComplete();

    void pageReady();

    void adDidComplete();

    void closeAd();

    void setClosable(boolean isClosable);

    void setRecoveryPostParameters(String params);

    void setTrampoline(String trampoline);

    void startWebtraffic(String webTrafficJsonString);

    void startOMSession(String sessionData);

    void endOMSession();
}
