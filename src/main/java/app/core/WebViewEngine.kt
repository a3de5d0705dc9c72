/*
 * Runs a JavaScript bundle inside a WebView and lets callers evaluate scripts in it and expose
 * objects to it. loadSharedJs wraps the bundle in an HTML page, installs an EngineClient and
 * suspends until that page finishes loading. The result is false if handleMessage saw an
 * uncaught-error pattern first. handleMessage logs every message, and on a match it notifies the
 * listeners, sets hasError and reports to errorController. webView is lateinit, so it must be
 * assigned before any other call, and close disables and destroys it.
 */
package app.core

import android.content.Context
import android.webkit.ValueCallback
import android.webkit.WebView
import app.bridge.ErrorType
import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf
import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import android.graphics.Bitmap
import android.webkit.WebViewClient

internal class WebViewEngine(
    private val context: Context
) :
    SessionResources {

    /**
     * Optional; while null, matched errors are only logged and passed to listeners.
     */
    internal var errorController: ClientErrorControllerIf? = null
    internal lateinit var webView: WebView
    /**
     * Set by handleMessage and never cleared here, so once true every later loadSharedJs call
     * resumes with false.
     */
    internal var hasError = false

    /**
     * Matched as substrings, so "Uncaught TypeError: x is undefined" counts as an error.
     */
    val errorPatterns = listOf(
        "Uncaught ReferenceError",
        "Uncaught SyntaxError",
        "Unexpected token",
        "Uncaught TypeError"
    )

    private val listeners = arrayListOf<EngineListener>()

    fun addListener(listener: EngineListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: EngineListener) {
        listeners.remove(listener)
    }

    /**
     * Every message is logged; only one containing an entry of errorPatterns triggers the
     * listener, flag and report steps.
     */
    fun handleMessage(message: String) {
        HyprMXLog.longDebugLog("HyprMXCore", message)

        if (errorPatterns.any { error -> message.contains(error) }) {
            HyprMXLog.e("Core threw an uncaught error. $message")

            // A copy, since a listener may remove itself while it is told.
            listeners.toList().forEach { it.initializationFailedWithError(message) }
            hasError = true

            // Only the first 800 characters of the message are sent.
            errorController?.sendClientError(
                ErrorType.HYPRErrorCollectionTypeJavaScriptEvaluation,
                message.take(800),
                4
            )
        }
    }

    /**
     * The EngineClient resumes cont in onPageFinished with !hasError, so errors reported through
     * handleMessage while the bundle runs make this return false.
     */
    suspend fun loadSharedJs(sharedJSBundle: String) =
        suspendCoroutine<Boolean> { cont ->

            webView.webViewClient = EngineClient(cont, this, sharedJSBundle)
            val html =
                """
            <!DOCTYPE html>
            <html lang="en">
            <head>
                <meta charset="UTF-8">
            </head>
            <body>
                <script>$sharedJSBundle</script>
            </body>
            </html>
            """

            HyprMXLog.d("Loading shared JS...")
            webView.loadDataWithBaseURL("file://", html, "text/html", "UTF-8", null)
        }

    override suspend fun evaluate(script: String, callback: ((String) -> Unit)?) {
        withContext(Dispatchers.Main) {
            // Collapses the script onto one line by joining its lines with spaces, so "a()\nb()"
            // becomes "a() b()".
            val escapedJs = script.trimIndent().trimMargin().lines().joinToString(" ")
            // Without a callback, null is passed and the script's result is dropped.
            webView.evaluateJavascript(escapedJs, callback?.let { cb -> ValueCallback<String> { result -> cb(result) } })
        }
    }

    override fun addJavascriptInterface(exposedObject: Any, interfaceName: String) {
        webView.addJavascriptInterface(exposedObject, interfaceName)
    }

    /**
     * JavaScript is disabled and the clients are replaced before about:blank loads, so that load's
     * onPageFinished no longer reaches an earlier EngineClient.
     */
    override fun close() = webView.run {
        settings.javaScriptEnabled = false
        webViewClient = WebViewClient()
        webChromeClient = null

        loadUrl("about:blank")
        destroy()
        Unit
    }

    class EngineClient(
        val cont: Continuation<Boolean>,
        private val engine: WebViewEngine,
        sharedJSBundle: String? = null
    ) : WebViewClient() {

        override fun onPageFinished(webView: WebView?, url: String?) {
            super.onPageFinished(webView, url)
            HyprMXLog.d("onPageFinished for core WebView")
            // Resumes with true unless handleMessage has already set hasError.
            cont.resume(!engine.hasError)
        }

        override fun onPageStarted(webview: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(webview, url, favicon)
            HyprMXLog.d("onPageStarted")
        }

    }
}
