/*
 * Turns ad size, state, viewability and feature changes into calls on the page's hyprmx object by
 * building JavaScript text and evaluating it in the WebView. Every call goes through
 * evaluateScript, so a page without that object skips them.
 */
package app.webview.bridge2;

import android.webkit.WebView;

import kotlin.jvm.internal.Intrinsics;

/**
 * Forwards ad state and size events to the page's JavaScript bridge object.
 */
public final class WebViewBridge implements BridgeApi {
    public final WebView webView;

    public WebViewBridge(WebView webView) {
        Intrinsics.checkParameterIsNotNull(webView, "webView");
        this.webView = webView;
    }

    /** Runs the given call only when the bridge object is defined on the page. */
    public final void evaluateScript(String script) {
        // The result callback is null, so script results are not returned; the script string is
        // inserted as raw code.
        webView.evaluateJavascript("\n            if (typeof hyprmx !== 'undefined') {\n                hyprmx." + script + ";\n            }\n        ", null);
    }

    public void notifySizeChange(int screenWidth, int screenHeight, int adWidth, int adHeight) {
        // Example: (1080, 1920, 320, 50) sets the default and current position to 0, 0, 320, 50,
        // the max size to 320 by 50 and the screen size to 1080 by 1920; the event fires last,
        // after these values are set.
        evaluateScript("setDefaultPosition(0, 0, " + adWidth + ", " + adHeight + ")");
        evaluateScript("setCurrentPosition(0, 0, " + adWidth + ", " + adHeight + ")");
        evaluateScript("setMaxSize(" + adWidth + ", " + adHeight + ")");
        evaluateScript("setScreenSize(" + screenWidth + ", " + screenHeight + ")");
        evaluateScript("fireSizeChangeEvent(" + adWidth + ", " + adHeight + ")");
    }

    @Override
    public void notifyStateChange(ViewState state) {
        Intrinsics.checkParameterIsNotNull(state, "state");
        // jsValue is placed inside single quotes without escaping, so a quote in it would end the
        // string early.
        evaluateScript("fireStateChangeEvent('" + state.jsValue + "')");
    }

    @Override
    public void notifyViewableChange(boolean viewable) {
        // Java prints booleans as true or false, which are also JavaScript literals.
        evaluateScript("fireViewableChangeEvent(" + viewable + ")");
    }

    @Override
    public void setSupportedFeatures(boolean sms, boolean tel, boolean calendar, boolean store, boolean inlineVideo) {
        evaluateScript("setSupports(" + sms + ", " + tel + ", " + calendar + ", " + store + ", " + inlineVideo + ")");
    }
}
