package com.hyprmx.android.sdk.activity

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import app.ad.model.AlertData
import app.ad.model.ViewingConfig
import app.alert.AdDialogPresenter
import app.alert.AlertDialogPresenter
import app.alert.JsAlertDialogViewImpl
import app.alert.WebViewPresenter
import app.bridge.ErrorType
import app.core.AdSessionModule
import app.presentation.DefaultWebViewPresentationCustomEventController
import app.presentation.PresentationCustomEventController
import app.ui.activity.views.BaseWebChromeClient
import app.ui.activity.views.ControllerWebViewListener
import app.ui.activity.views.CustomWebView
import app.ui.activity.views.FullScreenFileChooser
import app.ui.activity.views.PageWebViewClient
import app.ui.activity.views.PageWebViewClient.PageListener.ClientUtils
import app.ui.activity.views.Task
import app.webview.bridge.AppJSInterface
import app.webview.bridge.WebBridgeProxy
import com.hyprmx.android.sdk.analytics.AdClosedAction
import com.hyprmx.android.sdk.analytics.AdProgressState
import com.hyprmx.android.sdk.assert_.ThreadAssert
import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.launch
import org.json.JSONException

/**
 * An ad shown in one web view that fills the screen: the session's page client with
 * [ControllerWebViewListener], new windows and file choosers through [BaseWebChromeClient].
 */
open class HyprMXBaseFullScreenWebViewController(
    activity: Activity,
    savedInstanceState: Bundle?,
    session: AdSessionModule
) : HyprMXBaseViewController(activity, savedInstanceState, session), AppJSInterface, AdDialogPresenter {

    /** Hears each finished page load: the url, and whether the load failed. */
    interface PageFinishedListener {
        fun onPageFinished(url: String, failed: Boolean)
    }

    /** The page-load listener, if any. */
    @JvmField
    var pageFinishedListener: PageFinishedListener? = null

    lateinit var webView: CustomWebView
        private set
    val webViewClient: PageWebViewClient = session.webViewClient

    /** When set, the next finished load clears the history, so back does not return to old pages. */
    var clearHistoryOnLoad = false
    private var fileChooserCallback: ValueCallback<Array<Uri>>? = null

    /** The page's bridge; cut from the controller when the screen goes. */
    private val bridge = WebBridgeProxy(this)

    /** Tells the page that the app was paused or resumed and that the ad closed. */
    lateinit var customEvents: PresentationCustomEventController
        private set

    override fun onCreate() {
        super.onCreate()
        webView = createWebView()
        webViewClient.listener = ControllerWebViewListener(this)
        webView.webViewClient = webViewClient
        webView.webChromeClient = BaseWebChromeClient(this).apply {
            fileChooserHandler = FullScreenFileChooser(this@HyprMXBaseFullScreenWebViewController)
        }
        addContentView(webView)
        customEvents = DefaultWebViewPresentationCustomEventController(webView, this)
        webView.addJavascriptInterface(bridge, JS_INTERFACE_NAME)
        // The page has the offer's initiation timeout to say it is ready.
        session.pageReadyTimer.schedule(ad.offerInitiationTimeout * 1000L, Task { launch { onPageReadyTimeout() } })
        loadCatalogFrame()
    }

    /** The ad's web view; a subclass may hand a preloaded one. */
    protected open fun createWebView(): CustomWebView = CustomWebView(activity, ad.userAgent)

    private fun onPageReadyTimeout() {
        if (dismissed) return
        HyprMXLog.e("The offer page was not ready in time.")
        clientErrorController.sendClientError(ErrorType.HYPRErrorAdDisplay, "Page ready timeout for offer $adId", 2)
        dismissAd()
    }

    /**
     * Posts the session's parameters to the offer's page. The offer keeps its catalog frame URL
     * under `description` (its fields follow the parser's order).
     */
    open fun loadCatalogFrame() {
        webView.postUrl(ad.catalogFrameUrl, ClientUtils.buildQueryString(session.catalogFrameParams).toByteArray(Charsets.UTF_8))
    }

    fun threadAssert(): ThreadAssert = detection

    fun shouldClearHistory(): Boolean = clearHistoryOnLoad

    /** Clears the web view's history after the load that asked for it. */
    fun clearHistory() {
        clearHistoryOnLoad = false
        webView.clearHistory()
    }

    /**
     * A page failed to load; without a network, the connection dialog shows when [showDialog] is set.
     */
    fun onPageLoadError(showDialog: Boolean) {
        if (!isNetworkConnected()) {
            HyprMXLog.d("Page load failed without a network connection.")
            if (showDialog) showNetworkErrorDialog()
        }
    }

    /** A page may open a new window: it goes into the closable nav web view. */
    override fun supportsMultipleWindows(): Boolean {
        showClosableNavWebView()
        return true
    }

    /**
     * Asks the system for a file to hand to the page; the answer arrives in [onActivityResult].
     */
    fun showFileChooser(callback: ValueCallback<Array<Uri>>): Boolean {
        fileChooserCallback?.onReceiveValue(null)
        fileChooserCallback = callback
        val intent = Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")
        return try {
            activity.startActivityForResult(Intent.createChooser(intent, null), FILE_CHOOSER_REQUEST_CODE)
            true
        } catch (e: ActivityNotFoundException) {
            HyprMXLog.e("No activity to choose a file: ${e.message}")
            fileChooserCallback = null
            false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
            fileChooserCallback?.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data))
            fileChooserCallback = null
        }
    }

    override fun onPause() {
        super.onPause()
        customEvents.sendAppPaused()
        webView.onPause()
    }

    override fun onResume() {
        super.onResume()
        webView.onResume()
        customEvents.sendAppResumed()
    }

    override fun dismissAd() {
        if (!dismissed) customEvents.sendAdClosed()
        super.dismissAd()
    }

    // region AppJSInterface: the page's calls arrive off the main thread and run on it.

    override fun abort(context: String) {
        launch {
            HyprMXLog.e("The offer page aborted: $context")
            dismissAd()
        }
    }

    override fun presentDialog(presentDialogJsonString: String) {
        launch {
            val alertData = try {
                AlertData.parser.parse(presentDialogJsonString)
            } catch (e: JSONException) {
                HyprMXLog.e("Invalid dialog from the page: ${e.message}")
                return@launch
            }
            if (!activity.isFinishing) {
                AlertDialogPresenter(JsAlertDialogViewImpl(), WebViewPresenter { webView.loadUrl("javascript:$it") }, this@HyprMXBaseFullScreenWebViewController)
                    .showDialog(activity, alertData)
            }
        }
    }

    override fun payoutComplete() {
        launch { session.activityResultListener.onAdRewarded() }
    }

    override fun pageReady() {
        launch {
            session.pageReadyTimer.cancel()
            adFinishedLoading = true
        }
    }

    override fun adDidComplete() {
        launch { adProgressTracking().updateAdProgressState(AdProgressState.COMPLETED) }
    }

    override fun closeAd() {
        launch {
            adProgressTracking().updateAdClosedAction(AdClosedAction.UNKNOWN)
            dismissAd()
        }
    }

    override fun setClosable(isClosable: Boolean) {
        launch { setCloseEnabled(isClosable) }
    }

    /** Nothing reloads the page, so the parameters to post again are not kept. */
    override fun setRecoveryPostParameters(params: String) {}

    /** The page's viewing config: its viewing id starts the ad progress tracking. */
    override fun setTrampoline(trampoline: String) {
        launch {
            val viewingId = try {
                ViewingConfig.PARSER.parse(trampoline).viewingId
            } catch (e: JSONException) {
                HyprMXLog.e("Invalid trampoline from the page: ${e.message}")
                return@launch
            }
            adProgressTracking().startAdProgressTracking(viewingId)
        }
    }

    override fun startWebtraffic(webTrafficJsonString: String) {
        HyprMXLog.d("Web traffic from the page: $webTrafficJsonString")
    }

    override fun startOMSession(sessionData: String) {
        launch { session.adSessionHost?.startWebSession(webView, sessionData) }
    }

    override fun endOMSession() {
        launch { session.adSessionHost?.endSession() }
    }

    // endregion

    /** A dialog from the page shows over the ad, which is already on screen. */
    override fun showAd() {}

    override fun onDestroy() {
        bridge.setDelegate(null)
        session.pageReadyTimer.cancel()
        fileChooserCallback?.onReceiveValue(null)
        fileChooserCallback = null
        webView.destroy()
        super.onDestroy()
    }

    companion object {
        const val FILE_CHOOSER_REQUEST_CODE = 1001

        /** The name the page's script calls the bridge by, as for a preloaded page. */
        const val JS_INTERFACE_NAME = "AndroidOfferViewerJavascriptInterface"

        @JvmStatic
        fun showFileChooser(controller: HyprMXBaseFullScreenWebViewController, callback: ValueCallback<Array<Uri>>): Boolean =
            controller.showFileChooser(callback)
    }
}
