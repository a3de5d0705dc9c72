/*
 * Controls an overlay web view that can be shown for a URL and hidden again, and reports each
 * change to a parent presenter. showUrl accepts only http and https URLs, loads them with history
 * clearing and makes the container visible. hideWebView blanks the page, hides the container and
 * notifies the parent. The view is cast to CloseableWebViewView to reach its container and web
 * view directly.
 */
package app.webview.closeable;

import android.view.View;

import com.hyprmx.android.sdk.utility.HyprMXLog;
import com.hyprmx.android.sdk.webview.CloseableWebViewContract;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

public final class CloseableWebViewPresenter implements CloseableWebViewContract.Presenter {

    public final CloseableWebViewContract.View view;
    public final CloseableWebViewContract.ParentPresenter parentPresenter;

    /**
     * Returns false while the overlay is not visible, so the caller handles the press. Otherwise
     * it steps back in web history, or hides the overlay when no history is left.
     */
    public boolean onBackPressed() {
        CloseableWebViewView closeableView = (CloseableWebViewView) view;
        if (!(closeableView.container.getVisibility() == View.VISIBLE)) {
            return false;
        } else if (closeableView.webView.canGoBack()) {
            closeableView.webView.goBack();
            return true;
        } else {
            hideWebView();
            return true;
        }
    }

    public void hideWebView() {
        CloseableWebViewView closeableView = (CloseableWebViewView) view;
        // Setting the flag first makes the blank page's load clear the history, so a later back
        // press cannot return to the old site.
        closeableView.clearHistoryOnLoad = true;
        closeableView.webView.loadUrl("about:blank");
        ((CloseableWebViewView) view).container.setVisibility(View.GONE);
        parentPresenter.onWebViewHidden();
    }

    public void showUrl(String url) {
        if (StringsKt.startsWith(url, "http://", false) || StringsKt.startsWith(url, "https://", false)) {
            ((CloseableWebViewView) view).loadUrl(url, true);
            ((CloseableWebViewView) view).container.setVisibility(View.VISIBLE);
            parentPresenter.onWebViewShown();
            return;
        }
        HyprMXLog.w("URL(" + url + ") does not start with http or https");
    }

    public CloseableWebViewPresenter(CloseableWebViewContract.View view, CloseableWebViewContract.ParentPresenter parentPresenter) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        Intrinsics.checkParameterIsNotNull(parentPresenter, "parentPresenter");
        this.view = view;
        this.parentPresenter = parentPresenter;
        // Registers itself with the view; the view's close button depends on this registration.
        this.view.setPresenter(this);
    }
}
