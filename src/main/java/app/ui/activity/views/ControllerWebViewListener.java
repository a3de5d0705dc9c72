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
    public void onPageFinished2(String str) {
        this.controller.threadAssert().runningOnMainThread();
        HyprMXLog.d("onPageFinished for url - " + str);
        if (this.controller.shouldClearHistory()) {
            this.controller.clearHistory();
        }
        HyprMXBaseFullScreenWebViewController.PageFinishedListener callback = this.controller.pageFinishedListener;
        if (callback != null) {
            callback.onPageFinished(str, false);
        }
    }

    public ControllerWebViewListener(HyprMXBaseFullScreenWebViewController hyprMXBaseFullScreenWebViewController) {
        this.controller = hyprMXBaseFullScreenWebViewController;
    }

    @Override
    public void onReceivedError2(WebView webView, int i, String str, String str2) {
        HyprMXLog.e("onReceivedError called with description - " + str + " for url - " + str2);
        this.controller.onPageLoadError(true);
    }

    @Override
    public void onPageStarted2(WebView webView, String str, Bitmap bitmap) {
        HyprMXLog.d("onPageStarted for url: " + str);
        Context context = webView.getContext();
        ClientUtils.canHandleUrl(context, str);
    }

    @Override
    public boolean shouldOverrideUrlLoading2(WebView webView, String str) {
        return ClientUtils.handleUrlOverride(this, webView, str);
    }

    @Override
    public void onPageRender(WebView webView) {
        this.controller.removeClosableNavWebView(false);
    }
}
