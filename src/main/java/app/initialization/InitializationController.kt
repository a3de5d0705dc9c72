/*
 * Connects a WebView-hosted JavaScript initialization flow to a suspending Kotlin call.
 * `initialize` or `rollback` stores a continuation and then evaluates script. The script later
 * reports back through the methods exposed as "HYPRInitListener". Those methods turn its outcome
 * into an `InitializationResult` and resume the stored continuation once. Other callbacks pass
 * endpoints, logging and OM settings to the delegator or logger on this controller's scope. Those
 * callbacks read the lateinit delegator, so `initialize` must have run before script invokes them.
 */
package app.initialization

import android.content.Context
import android.webkit.JavascriptInterface
import app.bridge.ErrorType
import app.core.EngineListener
import app.core.SessionResources
import app.core.WebViewEngine
import app.parameters.PlatformData
import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf
import com.hyprmx.android.sdk.assert_.ThreadAssert
import com.hyprmx.android.sdk.model.ParameterCollectorIf
import com.hyprmx.android.sdk.utility.HyprMXLog
import com.hyprmx.android.sdk.utility.HyprMXProperties
import java.net.URL
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import org.json.JSONObject

/**
 * The casts below require `jsEngine` to be a `WebViewEngine`. Registering in `init` makes these
 * callbacks reachable from script before `initialize` is called.
 */
internal class InitializationController(
    private val jsEngine: SessionResources,
    private val platformData: PlatformData,
    private val errorCaptureController: ClientErrorControllerIf,
    private val context: Context,
    scope: CoroutineScope,
    threadAssert: ThreadAssert
    ) : EngineListener, InitializationController2, CoroutineScope {

    /**
     * `coroutineContext` delegates to this named scope, so every `launch` in this class runs on
     * it.
     */
    private val scope = scope + CoroutineName("InitializationController")
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext
    /**
     * Holds the caller waiting on `initialize` or `rollback`; it is null when nothing is waiting.
     */
    private var continuation: Continuation<InitializationResult>? = null
    lateinit var initializationDelegator: InitializationDelegator
    init {
        (jsEngine as WebViewEngine).addJavascriptInterface(this, "HYPRInitListener")
    }

    @JavascriptInterface
    fun initializationSuccessWithPlacements(placementsJsonString: String, mobileJsVersion: Int) {
        // The version is recorded before resuming so that the resumed caller already sees it.
        platformData.mobileJsVersion = mobileJsVersion
        completeInitialization(InitializationResult.Success(placementsJsonString))
    }

    @JavascriptInterface
    fun initializationFailed(error: String) {
        // Any message containing "406", such as "HTTP 406", becomes `Forbidden`; every other
        // message becomes `Failure` carrying the raw text.
        if (error.contains("406")) {
            completeInitialization(InitializationResult.Forbidden)
        } else {
            completeInitialization(InitializationResult.Failure(error))
        }
    }

    @JavascriptInterface
    fun updateJavascript(url: String, version: Int, cacheVersion: Int) {
        HyprMXLog.d("updateJavascript to version $version")
        // An update that names no script asks to go back to the base core script.
        completeInitialization(if (url.isEmpty()) InitializationResult.Rollback else InitializationResult.Upgrade(url, version, cacheVersion))
    }

    /**
     * Suspends until a script callback or the engine listener calls `completeInitialization`; no
     * result is produced inside this block itself.
     */
    override suspend fun initialize(initializationDelegator: InitializationDelegator, parameterCollector: ParameterCollectorIf): InitializationResult = suspendCoroutine { cont ->
        this.initializationDelegator = initializationDelegator
        continuation = cont
        // A base URL with an explicit port 8443 yields "host:8443"; without one, `URL.port` is -1
        // and only the host is used.
        val hostAndPort = URL(HyprMXProperties.baseUrl).run {
            if (port != -1) {
                "$host:$port"
            } else {
                host
            }
        }
        (jsEngine as WebViewEngine).addListener(this)
        // Evaluation is launched rather than awaited, so the block returns and the caller stays
        // suspended until script reports back.
        this@InitializationController.launch {
            jsEngine.evaluate(
                """
          const HYPRInitializationController = new InitializationController("${hostAndPort}");
          HYPRInitializationController.initialize(${parameterCollector.getParameters()});
          """
                )
        }
    }

    /**
     * The failed upgrade is reported as an internal error, then the script is told to recover; its
     * answer arrives through the same callbacks.
     */
    override suspend fun rollback(error: String): InitializationResult = suspendCoroutine { cont ->
        HyprMXLog.e(error)
        continuation = cont
        errorCaptureController.sendClientError(ErrorType.HYPRErrorTypeSDKInternalError, error, 4)
        this@InitializationController.launch {
            // The message is passed as a quoted JS string literal so it cannot break out of the call
            jsEngine.evaluate("""HYPRInitializationController.javascriptUpgradeFailed(${JSONObject.quote(error)});""")
        }
    }

    /**
     * Resumes the pending initialize or rollback call exactly once. A second result
     * finds no continuation, is reported as an internal error and dropped, so late JavaScript
     * callbacks never resume twice.
     */
    private fun completeInitialization(result: InitializationResult) {
        if (continuation == null) {
            errorCaptureController.sendClientError(
                ErrorType.HYPRErrorTypeSDKInternalError,
                "Initialization received complete already. Ignoring ${result::class.java.simpleName}",
                4
            )
            return
        }

        // The field is cleared before resuming, so a callback arriving during or after resume
        // takes the already-complete path instead of resuming twice.
        val continuation = this.continuation
        this.continuation = null
        continuation?.resume(result)
        (jsEngine as WebViewEngine).removeListener(this)
    }
    /**
     * A failure reported by the engine itself resolves the pending call like a script failure.
     */
    override fun initializationFailedWithError(error: String) {
        completeInitialization(InitializationResult.Failure(error))
    }

    @JavascriptInterface
    fun initializeOMSDK(omSdkUrl: String, omPartnerName: String, omApiVersion: String) {
        // JavascriptInterface methods are called on a WebView background thread; launching moves
        // the delegator call onto this controller's scope.
        this.launch {
            initializationDelegator.initializeOm(omSdkUrl, omPartnerName, omApiVersion)
        }
    }

    @JavascriptInterface
    fun setEnableAllLogs(enable: Boolean) {
        // The setting is applied on the controller's scope with the stored Android context.
        this.launch {
            HyprMXLog.setAllLoggingEnabled(context, enable)
        }
    }

    @JavascriptInterface
    fun setCompletionEndpoint(completionEndpoint: String) {
        // The completion endpoint is passed to the delegator unchanged.
        this.launch {
            initializationDelegator.reportCompletion(completionEndpoint)
        }
    }

    @JavascriptInterface
    fun setDurationUpdateEndpoint(durationUpdateEndpoint: String) {
        // The duration update endpoint is passed to the delegator unchanged.
        this.launch {
            initializationDelegator.reportDurationUpdate(durationUpdateEndpoint)
        }
    }

    @JavascriptInterface
    fun setSharingEndpoint(sharingEndpoint: String) {
        // The sharing endpoint is passed to the delegator unchanged.
        this.launch {
            initializationDelegator.reportSharingEndpoint(sharingEndpoint)
        }
    }
}
