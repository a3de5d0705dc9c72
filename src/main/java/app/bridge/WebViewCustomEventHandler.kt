/*
 * Forwards a named custom event and its detail string to a WebView, switching to the main thread
 * because WebView calls must run there.
 */
package app.bridge

import android.webkit.WebView
import app.ui.activity.views.PageWebViewClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class WebViewCustomEventHandler(val webView: WebView) {
    suspend fun sendCustomEvent(eventName: String, eventDetail: String) {
        withContext(Dispatchers.Main) { // Execute this in the Main thread
            PageWebViewClient.PageListener.ClientUtils.sendToWebView(webView, eventName, eventDetail)
        }
    }
}
