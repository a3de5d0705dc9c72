/*
 * Builds a vertical black layout: a 45 dp bar with a close button on its left, and below it the
 * given CustomWebView filling the rest. setupWebView sets a PageListener on the PageWebViewClient
 * that sends page events to baseViewController.removeClosableNavWebView. The close button, a back
 * press with no history and a load error pass true. A rendered page or a URL that ClientUtils can
 * handle passes false. attachToTransport hands this WebView to a pending new-window Message, and
 * viewFactory creates instances.
 */
package app.webview.navbar

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Message
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import app.ui.activity.views.CustomWebView
import app.ui.activity.views.PageWebViewClient
import app.ui.activity.views.PageWebViewClient.PageListener.ClientUtils
import com.hyprmx.android.sdk.activity.HyprMXBaseViewController
import com.hyprmx.android.sdk.utility.HyprMXLog

class ClosableNavWebView(
    context: Context,
    baseViewController: HyprMXBaseViewController,
    val webView: CustomWebView,
    val webViewClient: PageWebViewClient
) : LinearLayout(context) {

    init {
        orientation = VERTICAL
        setBackgroundColor(Color.BLACK)

        // Header bar: full width and 45 dp tall, with the close button vertically centred,
        // left-aligned and given a 10 dp left margin.
        addView(RelativeLayout(context).apply {
            setBackgroundColor(Color.BLACK)
            addView(CloseButtonView(context).apply {
                setOnClickListener(CloseClickListener(baseViewController))
            }, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                .apply {
                    addRule(RelativeLayout.CENTER_VERTICAL)
                    addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                    setMargins(ClientUtils.dipToPx(10, context), 0, 0, 0)
                })
        },
            RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ClientUtils.dipToPx(45, context)))

        webView.setBackgroundColor(Color.BLACK)
        // The listener and client are set here, before loadClickThroughUrl can start any load.
        setupWebView(baseViewController)
        addView(webView,
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    private fun setupWebView(baseViewController: HyprMXBaseViewController) {
        // Multiple-window support is turned off on this WebView.
        webView.settings.setSupportMultipleWindows(false)
        webViewClient.listener = object: PageWebViewClient.PageListener {
            // The page is blanked and the view removed with false as soon as it reports a render.
            override fun onPageRender(webView: WebView) {
                // Blanks the content before calling removeClosableNavWebView(false), so the rendered page stops running.
                webView.loadUrl("about:blank")
                baseViewController.removeClosableNavWebView(false)
            }

            override fun onReceivedError(webView: WebView, errorCode: Int,
                                          description: String, failingUrl: String) {
                HyprMXLog.e("Error loading url, $failingUrl with error message, $description")
                // A load error is handled like a back press. The view goes back in history if it
                // can, otherwise it calls removeClosableNavWebView(true).
                handleBackPress(baseViewController)
            }

            // The URL override decision is left wholly to ClientUtils.
            override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
                return ClientUtils.handleUrlOverride(this, webView, url)
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                // URLs that ClientUtils reports it can handle are not shown here. Loading stops
                // and removeClosableNavWebView(false) is called.
                if (ClientUtils.canHandleUrl(context, url)) {
                    // Stops loading the web page on the webview
                    view.loadUrl("about:blank")
                    baseViewController.removeClosableNavWebView(false)
                }
            }

            // Nothing is done when a page finishes.
            override fun onPageFinished(url: String) {}
        }

        // Assigned only after listener is set, so every event this client reports reaches the
        // listener above.
        webView.webViewClient = webViewClient
    }

    fun loadClickThroughUrl(clickThroughUrl: String) {
        webView.loadUrl(clickThroughUrl)
    }

    class CloseClickListener(
        private val baseViewController: HyprMXBaseViewController
    ) : View.OnClickListener {

        override fun onClick(v: View?) {
            HyprMXLog.d("Closing new window.")
            baseViewController.removeClosableNavWebView(true)
        }
    }

    /**
     * Always returns true, so the back press counts as handled in both branches.
     */
    fun handleBackPress(baseViewController: HyprMXBaseViewController): Boolean {
        if (webView.canGoBack()) {
            HyprMXLog.d(
                "HyprMXWebViewWithClosableNavBar WebView going back. WebView going back.")
            // Steps back through this view's own history instead of closing.
            webView.goBack()
        } else {
            HyprMXLog.d(
                "HyprMXWebViewWithClosableNavBar - hiding and showing primary.")
            baseViewController.removeClosableNavWebView(true)
        }
        return true
    }

    /**
     * Exposed as a function value so callers take a plain factory function, and viewFactory in the
     * companion points to it.
     */
    object ViewFactory: (Activity, HyprMXBaseViewController, CustomWebView, PageWebViewClient) ->
    ClosableNavWebView {
        override fun invoke(activity: Activity, baseViewController: HyprMXBaseViewController,
                            customWebView: CustomWebView,
                            pageWebViewClient: PageWebViewClient
        ): ClosableNavWebView {
            return ClosableNavWebView(activity, baseViewController, customWebView, pageWebViewClient)
        }
    }

    /**
     * Destroys only the WebView and leaves this layout's views in place.
     */
    fun destroy() {
        webView.destroy()
    }

    fun attachToTransport(resultMsg: Message) {
        // resultMsg.obj must be a WebView.WebViewTransport, or this cast throws
        // ClassCastException.
        val transport = resultMsg.obj as WebView.WebViewTransport
        transport.webView = webView
        // Sending the message returns it to the WebView that asked for a new window, which then
        // uses this webView for that window.
        resultMsg.sendToTarget()
    }

    companion object {
        val viewFactory: (Activity, HyprMXBaseViewController, CustomWebView, PageWebViewClient) ->
        ClosableNavWebView = ViewFactory
    }
}
