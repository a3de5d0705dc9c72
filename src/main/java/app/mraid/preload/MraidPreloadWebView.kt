package app.mraid.preload

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import app.ad.model.AdDecorator
import app.bridge.MraidBridge
import app.mraid.listener.MraidWebViewListener
import app.ui.activity.views.CustomWebView
import app.ui.activity.views.PageWebViewClient
import app.webview.bridge.AppJSInterface
import com.hyprmx.android.sdk.model.ParameterCollectorIf
import com.hyprmx.android.sdk.utility.HyprMXLog

/**
 * The MRAID preload web view.
 */
internal class MraidPreloadWebView (

    context: Context,
    /**
     * The placement name of the ad being loaded.
     */
    val placementName: String,
    /**
     * The preload handler to tie to the view.
     */
    val mraidPreloadHandler: MraidPreloadHandler,
    /**
     * The listener waiting for page ready.
     */
    private val mraidPreloadedWebViewListener: MraidPreloadedWebViewListener,
    /**
     * The JS bridge created for the MRAID web view.
     */
    val mraidJSInterface: MraidBridge = MraidBridge(),
    /**
     * The query parameters.
     */
    queryParams: ParameterCollectorIf,
    /**
     * The placement id.
     */
    val placementId: Long,
    powerSaveModeListener: MraidWebViewListener

) : CustomWebView(context, null), AppJSInterface, MraidPreloadHandler.MraidHandlerListener {

    internal var blankPage = false
    internal var preloadMraidCalled = 0
    var pageReadyCalled = false
    internal var displayed = false

    /**
     * The id of the ad in the preloaded web view.
     */
    var adId: String? = null

    /**
     * The reward token received from the ad in the preloaded web view.
     */
    var rewardToken: String? = null

    init {
        mraidPreloadHandler.setListener(this)
        // The web view counts as blank until an offer is preloaded into it.
        blankPage = true
    }

    /**
     * Called to trigger preloading for the underlying web view.
     *
     * @param ad The ad to preload.
     * @param catalogFrameParams The catalog frame query parameters.
     */
    fun preloadMraidOffer(ad: AdDecorator, catalogFrameParams: String) {
        HyprMXLog.d("preloadMraidOffer for placement " + placementName)
        preloadMraidCalled++
        rewardToken = ad.wrapped.rewardToken
        blankPage = false
        pageReadyCalled = false
        adId = ad.wrapped.id

        mraidPreloadHandler.removeCallbacksAndMessages(null)
        webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                HyprMXLog.d("WebView onPageStarted for url - $url")
            }

            override fun onPageFinished(view: WebView, url: String) {
                HyprMXLog.d("WebView onPageFinished for url - $url")
                if (blankPage) {
                    HyprMXLog.i("Mraid ad was cleared before WebView was finished loading.")
                } else if ("about:blank" == url) {
                    HyprMXLog.i("about:blank finished loading so ignoring firing MRAID events.")
                }
            }

            override fun onReceivedHttpError(
                view: WebView,
                request: WebResourceRequest,
                errorResponse: WebResourceResponse
            ) {
                if (request.url != null && request.url.toString() == this@MraidPreloadWebView.url) {
                    failPreload("onReceivedHttpError called while loading in MRAID ad")
                }
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError?) {
                if (request.isForMainFrame) {
                    failPreload("onReceivedError called while loading in MRAID ad")
                }
            }

            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                failPreload("deprecated onReceivedError called while loading in MRAID ad: $description")
            }
        }

        val catalogFrameUrl = ad.preloadPlayerUrl
        addJavascriptInterface(this, "AndroidOfferViewerJavascriptInterface")
        addJavascriptInterface(mraidJSInterface, "mraidJSInterface")
        postUrl(catalogFrameUrl, PageWebViewClient.PageListener.ClientUtils.buildQueryString(catalogFrameParams)
                .toByteArray(Charsets.UTF_8))
        mraidPreloadHandler.startPageReadyTimer(ad.pageReadyTimeout * 1000)
        mraidPreloadHandler.startHoldTimer(ad.wrapped.webviewTimeout * 1000)
    }

    /**
     * Called when a preloaded MRAID ad has successfully loaded the ad markup.
     */
    @JavascriptInterface
    override fun pageReady() {
        appJSInterface?.pageReady()
        // Without an attached interface the call is handled on the preload handler.
        appJSInterface ?: mraidPreloadHandler.post {
            pageReadyCalled = true
            mraidPreloadHandler.cancelPageReadyTimer()
        }

    }

    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    override fun setTrampoline(trampoline: String) {
        appJSInterface?.setTrampoline(trampoline)
    }

    @JavascriptInterface
    override fun setRecoveryPostParameters(params: String) {
        appJSInterface?.setRecoveryPostParameters(params)
    }

    /**
     * Ignores the web traffic request.
     */
    @JavascriptInterface
    override fun startWebtraffic(webTrafficJsonString: String) {
        // Not used.
    }

    @JavascriptInterface
    override fun presentDialog(presentDialogJsonString: String) {
        appJSInterface?.presentDialog(presentDialogJsonString)
    }

    @JavascriptInterface
    override fun closeAd() {
        appJSInterface?.closeAd()
    }

    @JavascriptInterface
    override fun setClosable(closable: Boolean) {
        appJSInterface?.setClosable(closable)
    }

    @JavascriptInterface
    override fun startOMSession(sessionData: String) {
        appJSInterface?.startOMSession(sessionData)
    }

    @JavascriptInterface
    override fun endOMSession() {
        appJSInterface?.endOMSession()
    }

    @JavascriptInterface
    override fun adDidComplete() {
        appJSInterface?.adDidComplete()
    }


    @JavascriptInterface
    override fun abort(context: String) {
        appJSInterface?.abort(context)
        appJSInterface ?: mraidPreloadHandler.post { failPreload("abort called while preloading MRAID ad") }

    }

    @JavascriptInterface
    override fun payoutComplete() {
        appJSInterface?.payoutComplete()
    }

    /**
     * Called when the page ready timeout has been reached.
     */
    override fun onPageReadyTimeout() {
        if (!displayed) {
            mraidPreloadedWebViewListener.onPageReadyTimeout(placementName)
            failPreload("Page ready timer timed out during preload for " + placementName + ". "
                    + "Clearing from MRAID cache.")
        }
    }

    /**
     * Called when the hold timeout has been reached.
     */
    override fun onHoldTimeout() {
        if (!displayed) {
            failPreload("Preloaded MRAID ad hold timer timed out for " + placementName
                    + ". Clearing from MRAID cache.")
        }
    }

    /**
     * Cancels the current page ready and hold timers.
     */
    fun cancelTimers() {
        mraidPreloadHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Marked as displayed so it can then be remove from the cache.
     */
    fun markDisplayed() {
        displayed = true
    }

    /**
     * Logs the error, cancels the timers, removes this web view from the cache and destroys it.
     */
    fun failPreload(errorMsg: String) {
        HyprMXLog.e(errorMsg)
        mraidPreloadHandler.removeCallbacksAndMessages(null)
        mraidPreloadedWebViewListener.removePreloadedWebView(this)
        destroy()
    }

    /**
     * A listener that is notified when a preloaded MRAID web view has timed out waiting for
     * pageReady.
     */
    interface MraidPreloadedWebViewListener {
        fun onPageReadyTimeout(placementName: String)

        fun removePreloadedWebView(mraidPreloadedWebView: MraidPreloadWebView)
    }

    // region AppJSInterface
    /**
     * The [AppJSInterface] that JS calls are forwarded to.
     */
    var appJSInterface: AppJSInterface? = null
    // endregion

}
