package app.bridge

import android.webkit.WebView

class CustomEventSender(private val webView: WebView, private val eventName: String, private val eventDetail: String) {

    fun send() {
        // Both values are escaped so quotes, backslashes or line breaks cannot end the string
        // literal early and break the script.
        webView.evaluateJavascript("window.dispatchEvent(new CustomEvent('${escapeForJsString(eventName)}', { detail: '${escapeForJsString(eventDetail)}' }));", null)
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal
    private fun escapeForJsString(value: String): String =
        value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")
}
