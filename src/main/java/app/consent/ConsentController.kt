/*
 * Holds the consent status and mirrors it into the JavaScript engine. Construction exposes
 * getConsentStatus to scripts, and load() creates the script-side HYPRConsentController.
 * setConsent() stores the new status and then notifies that script object, so load should run
 * before it.
 */
package app.consent

import android.webkit.JavascriptInterface
import app.core.SessionResources
import app.core.WebViewEngine
import com.hyprmx.android.sdk.consent.ConsentStatus
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

internal class ConsentController(
    private val jsEngine: SessionResources,
    givenConsent: ConsentStatus,
    scope: CoroutineScope
) : BrowserConfig, CoroutineScope {
    override val coroutineContext: CoroutineContext = scope.coroutineContext + CoroutineName("ConsentController")

    override var consentStatus: ConsentStatus = givenConsent

    /**
     * The cast means jsEngine must be a WebViewEngine, or construction throws ClassCastException.
     */
    init {
        (jsEngine as WebViewEngine).addJavascriptInterface(this, "HYPRNativeConsentController")
    }

    override fun load() {
        launch {
            jsEngine.evaluate("const HYPRConsentController = new ConsentController();")
        }
    }

    override fun setConsent(givenConsent: ConsentStatus) {
        // The status is stored synchronously, so getConsentStatus returns the new value even
        // before the launched script runs.
        consentStatus = givenConsent
        launch {
            jsEngine.evaluate("HYPRConsentController.consentStatusChanged(${givenConsent.consent})")
        }
    }

    @JavascriptInterface
    fun getConsentStatus() = consentStatus.consent
}
