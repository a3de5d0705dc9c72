/*
 * Tells web content about ad presentation changes by sending one custom event name,
 * hyprAdPresentationChanged, whose detail names the change, through a handler built from the given
 * WebView. Each send method launches its own coroutine and returns without waiting for delivery.
 * The class acts as its own coroutine scope over the supplied one, so cancelling that scope drops
 * sends that have not run yet.
 */
package app.presentation

import android.webkit.WebView
import app.bridge.WebViewCustomEventHandler
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

class DefaultWebViewPresentationCustomEventController(webView: WebView, scope: CoroutineScope) :
    PresentationCustomEventController, CoroutineScope {

    /**
     * Adding a CoroutineName only labels the coroutines; the Job stays the caller's, which ties
     * their lifetime to it.
     */
    private val scope = scope + CoroutineName("DefaultWebViewPresentationCustomEventController")
    private val webViewEventDispatcher = WebViewCustomEventHandler(webView)
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    override fun sendAdClosed() {
        // Android WebView methods must run on the main thread, so sends hop to Main and can be
        // fired from any thread.
        launch(Dispatchers.Main) {
            webViewEventDispatcher.sendCustomEvent("hyprAdPresentationChanged", "ad_closed")
        }
    }

    override fun sendSharingPresented() {
        launch(Dispatchers.Main) {
            webViewEventDispatcher.sendCustomEvent("hyprAdPresentationChanged", "sharing_presented")
        }
    }

    override fun sendSharingClosed() {
        launch(Dispatchers.Main) {
            webViewEventDispatcher.sendCustomEvent("hyprAdPresentationChanged", "sharing_closed")
        }
    }

    override fun sendAppPaused() {
        launch(Dispatchers.Main) {
            webViewEventDispatcher.sendCustomEvent("hyprAdPresentationChanged", "app_paused")
        }
    }

    override fun sendAppResumed() {
        launch(Dispatchers.Main) {
            webViewEventDispatcher.sendCustomEvent("hyprAdPresentationChanged", "app_resumed")
        }
    }
}
