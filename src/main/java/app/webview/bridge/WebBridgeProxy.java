/*
 * Forwards every AppJSInterface call made from page JavaScript to a replaceable delegate, marking
 * each method with @JavascriptInterface so a WebView can expose it. The delegate can be swapped or
 * set to null at any time. Each method reads the field once into a local and drops the call when
 * it is null, so the page keeps one bridge object while the handler behind it changes.
 */
package app.webview.bridge;

import android.webkit.JavascriptInterface;

public final class WebBridgeProxy implements AppJSInterface {

    /**
     * May be null, which turns every bridge call into a no-op.
     */
    public AppJSInterface delegate;

    public WebBridgeProxy(AppJSInterface delegate) {
        this.delegate = delegate;
    }

    /**
     * Passing null detaches the handler; later calls from the page are dropped instead of failing.
     */
    public final void setDelegate(AppJSInterface appJSInterfaceDelegate) {
        this.delegate = appJSInterfaceDelegate;
    }

    @Override
    @JavascriptInterface
    public void abort(String context) {
        // Copying the field to a local means the null check and the call use the same delegate
        // even if setDelegate runs between them.
        final AppJSInterface delegate = this.delegate;
        if (delegate != null) {
            delegate.abort(context);
        }
    }

    @Override
    @JavascriptInterface
    public void presentDialog(String presentDialogJsonString) {
        final AppJSInterface delegate = this.delegate;
        if (delegate != null) {
            delegate.presentDialog(presentDialogJsonString);
        }
    }


    @Override
    @JavascriptInterface
    public void payoutComplete() {
        final AppJSInterface delegate = this.delegate;
        if (delegate != null) {
            delegate.payoutComplete();
        }
    }

    @Override
    @JavascriptInterface
    public void pageReady() {
        final AppJSInterface delegate = this.delegate;
        if (delegate != null) {
            delegate.pageReady();
        }
    }

    @Override
    @JavascriptInterface
    public void adDidComplete() {
        final AppJSInterface delegate = this.delegate;
        if (delegate != null) {
            delegate.adDidComplete();
        }
    }

    @Override
    @JavascriptInterface
    public void closeAd() {
        final AppJSInterface delegate = this.delegate;
        if (delegate != null) {
            delegate.closeAd();
        }
    }

    @Override
    @JavascriptInterface
    public void setClosable(boolean isClosable) {
        final AppJSInterface delegate = this.delegate;
        if (delegate != null) {
            delegate.setClosable(isClosable);
        }
    }


    @Override
    @JavascriptInterface
    public void setRecoveryPostParameters(String params) {
        final AppJSInterface delegate = this.delegate;
        if (delegate != null) {
            delegate.setRecoveryPostParameters(params);
        }
    }

    @Override
    @JavascriptInterface
    public void setTrampoline(String trampoline) {
        final AppJSInterface delegate = this.delegate;
        if (delegate != null) {
            delegate.setTrampoline(trampoline);
        }
    }

    @Override
    @JavascriptInterface
    public void startWebtraffic(String webTrafficJsonString) {
        final AppJSInterface delegate = this.delegate;
        if (delegate != null) {
            delegate.startWebtraffic(webTrafficJsonString);
        }
    }

    @Override
    @JavascriptInterface
    public void startOMSession(String sessionData) {
        // Session data is passed on as the raw string, and any parsing is left to the delegate.
        final AppJSInterface delegate = this.delegate;
        if (delegate != null) {
            delegate.startOMSession(sessionData);
        }
    }
    @Override
    @JavascriptInterface
    public void endOMSession() {
        final AppJSInterface delegate = this.delegate;
        if (delegate != null) {
            delegate.endOMSession();
        }
    }
}
