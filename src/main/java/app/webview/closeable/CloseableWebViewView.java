/*
 * Wraps a container layout holding a web view and a close button for the closeable overlay. The
 * constructor finds both children, enables JavaScript, DOM storage and wide-viewport overview
 * scaling, and installs a client that clears history after a page finishes while
 * clearHistoryOnLoad is set. The close button calls back into the presenter, which must be set
 * through setPresenter before it is clicked. loadUrl and the presenter's hide step both set the
 * history flag before loading.
 */
package app.webview.closeable;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.hyprmx.android.R;
import com.hyprmx.android.sdk.utility.HyprMXLog;
import com.hyprmx.android.sdk.webview.CloseableWebViewContract;

import kotlin.jvm.internal.Intrinsics;

public final class CloseableWebViewView implements CloseableWebViewContract.View {

    /**
     * Null until setPresenter runs; the close handler throws if it is still null.
     */
    public CloseableWebViewContract.Presenter presenter;
    public final LinearLayout container;
    /**
     * One-shot flag consumed by onPageFinished; when true, the next finished page clears the
     * history.
     */
    public boolean clearHistoryOnLoad;
    public final WebView webView;

    @Override
    public void setPresenter(Object presenter) {
        // The cast fails for any object that is not a contract presenter, before the null check
        // runs.
        Intrinsics.checkParameterIsNotNull((CloseableWebViewContract.Presenter) presenter, "<set-?>");
        this.presenter = (CloseableWebViewContract.Presenter) presenter;
    }

    public CloseableWebViewView(LinearLayout webViewContainer) {
        Intrinsics.checkParameterIsNotNull(webViewContainer, "webViewContainer");
        this.container = webViewContainer;
        // Both ids must exist in the container's layout: a missing web view fails this check, and
        // a missing close button fails at setOnClickListener.
        View findViewById = webViewContainer.findViewById(R.id.hyprmx_webview);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "webViewContainer.findViewById(R.id.hyprmx_webview)");
        this.webView = (WebView) findViewById;
        WebSettings settings = this.webView.getSettings();
        Intrinsics.checkExpressionValueIsNotNull(settings, "webView.settings");
        settings.setLoadWithOverviewMode(true);
        WebSettings settings2 = this.webView.getSettings();
        Intrinsics.checkExpressionValueIsNotNull(settings2, "webView.settings");
        settings2.setUseWideViewPort(true);
        WebSettings settings3 = this.webView.getSettings();
        Intrinsics.checkExpressionValueIsNotNull(settings3, "webView.settings");
        settings3.setJavaScriptEnabled(true);
        WebSettings settings4 = this.webView.getSettings();
        Intrinsics.checkExpressionValueIsNotNull(settings4, "webView.settings");
        settings4.setDomStorageEnabled(true);
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Intrinsics.checkParameterIsNotNull(view, "view");
                Intrinsics.checkParameterIsNotNull(url, "url");
                CloseableWebViewView closeableView = CloseableWebViewView.this;
                // Clearing only after the page finishes leaves the new page as the only history
                // entry; resetting the flag lets later pages keep their history.
                if (closeableView.clearHistoryOnLoad) {
                    closeableView.clearHistoryOnLoad = false;
                    closeableView.webView.clearHistory();
                }
                super.onPageFinished(view, url);
            }
        });
        ((ImageView) webViewContainer.findViewById(R.id.hyprmx_close_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            final public void onClick(View view) {
                HyprMXLog.d("Closing new window.");
                // The cast limits the close button to CloseableWebViewPresenter; any other
                // presenter type throws ClassCastException.
                CloseableWebViewPresenter closeablePresenter = (CloseableWebViewPresenter) presenter;
                if (closeablePresenter != null) {
                    closeablePresenter.hideWebView();
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("presenter");
                    throw null;
                }
            }
        });
    }

    /**
     * With clearHistory true, back navigation cannot reach pages shown before this URL once it
     * finishes loading.
     */
    public void loadUrl(String url, boolean clearHistory) {
        Intrinsics.checkParameterIsNotNull(url, "url");
        this.clearHistoryOnLoad = clearHistory;
        this.webView.loadUrl(url);
    }
}
