/*
 * Reacts to page load errors in the video controller's web view. It logs the error code,
 * description and failing URL, hides that web view and then tells the controller the load failed.
 * The superclass default handling runs before any of this.
 */
package app.ui.activity.views;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.hyprmx.android.sdk.activity.HyprMXVastViewController;
import com.hyprmx.android.sdk.utility.HyprMXLog;

public final class VastWebViewClient extends WebViewClient {
    public final HyprMXVastViewController controller;

    public VastWebViewClient(HyprMXVastViewController controller) {
        super();
        this.controller = controller;
    }

    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        super.onReceivedError(webView, errorCode, description, failingUrl);
        HyprMXLog.d("ERROR: " + errorCode + ' ' + description);
        HyprMXLog.d("ERROR: " + failingUrl);
        // Hidden as GONE, so the failed page also gives up its layout space before the controller
        // is told.
        this.controller.getWebView().setVisibility(View.GONE);
        this.controller.onWebViewLoadError();
    }
}
