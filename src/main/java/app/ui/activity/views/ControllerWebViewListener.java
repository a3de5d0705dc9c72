/*
 * Forwards page events from a WebView client to a full-screen web view controller. On page finish
 * it checks that it is running on the main thread, clears history when the controller asks for it,
 * and then notifies the controller's page-finished listener. Load errors mark the controller's
 * page as failed. Page starts and URL overrides go through ClientUtils, which may launch an
 * external app. Page renders tell the controller to remove its closable navigation web view.
 */
package app.ui.activity.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;

import com.hyprmx.android.sdk.activity.HyprMXBaseFullScreenWebViewController;
import com.hyprmx.android.sdk.utility.HyprMXLog;

import app.ui.activity.views.PageWebViewClient.PageListener;
import app.ui.activity.views.PageWebViewClient.PageListener.ClientUtils;

public final class ControllerWebViewListener implements PageListener {
    public final HyprMXBaseFullScreenWebViewController controller;

    @Override
    public void onPageFinished(String url) {
        // The history clearing and listener callback below touch the controller, so they are
        // expected to run on the main thread.
        this.controller.threadAssert().runningOnMainThread();
        HyprMXLog.d("onPageFinished for url - " + url);
        if (this.controller.shouldClearHistory()) {
            this.controller.clearHistory();
        }
        HyprMXBaseFullScreenWebViewController.PageFinishedListener callback = this.controller.pageFinishedListener;
        if (callback != null) {
            callback.onPageFinished(url, false);
        }
    }

    public ControllerWebViewListener(HyprMXBaseFullScreenWebViewController hyprMXBaseFullScreenWebViewController) {
        this.controller = hyprMXBaseFullScreenWebViewController;
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        HyprMXLog.e("onReceivedError called with description - " + description + " for url - " + failingUrl);
        this.controller.onPageLoadError(true);
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        HyprMXLog.d("onPageStarted for url: " + url);
        Context context = webView.getContext();
        // Called for its side effect: if a non-web app matches the URL, isAppRegistered starts it
        // here.
        ClientUtils.canHandleUrl(context, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        return ClientUtils.handleUrlOverride(this, webView, url);
    }

    @Override
    public void onPageRender(WebView webView) {
        this.controller.removeClosableNavWebView(false);
    }
}
