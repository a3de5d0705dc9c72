package app.ad.state

import android.webkit.JavascriptInterface
import app.core.SessionResources
import app.core.WebViewEngine
import app.mraid.listener.MraidWebViewListener
import app.parameters.AdCacheParameters
import app.parameters.CacheParameterCollector
import app.ui.activity.views.PageWebViewClient.PageListener.ClientUtils
import com.hyprmx.android.sdk.model.ParameterCollectorIf
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import kotlin.coroutines.CoroutineContext

/**
 * Serves request parameters to page script through a JavaScript bridge. Most bridge methods launch
 * a coroutine that collects parameters and replies by evaluating a call to the script-named
 * callback. The callback receives the quoted identifiers first and the parameter JSON last.
 */
internal class ParameterControllerImpl(
    private val jsEngine: SessionResources,
    private val baseParameters: ParameterCollectorIf,
    private val vastParameters: ParameterCollectorIf,
    private val preloadedMraidParameters: ParameterCollectorIf,
    private val preloadedVastCache: AdCacheParameters,
    private val powerSaveModeListener: MraidWebViewListener,
    scope: CoroutineScope
) : AdStateMarker, CoroutineScope {

    /**
     * Uses the given scope's context with a coroutine name added, so work launched here is
     * cancelled along with that scope.
     */
    private val coroutineScope = CoroutineScope(scope.coroutineContext + CoroutineName("ParameterControllerImpl"))

    /**
     * Registered once, during construction; script can reach the annotated methods only after this
     * runs.
     */
    init {
        (jsEngine as WebViewEngine).addJavascriptInterface(this, "HYPRRequestParamListener")
    }

    /**
     * Routes every launch in this class into the named scope above.
     */
    override val coroutineContext: CoroutineContext
        get() = coroutineScope.coroutineContext

    // Without a placement the general VAST parameters are used, otherwise the preloaded cache for it
    suspend fun getVastParams(placement: String?): JSONObject = if (placement.isNullOrEmpty()) {
        vastParameters.getParameters()
    } else {
        (preloadedVastCache as CacheParameterCollector).getCacheParameters(placement)
    }

    suspend fun getMraidParams(): JSONObject = preloadedMraidParameters.getParameters()

    /**
     * Only methods with this annotation are visible to script, so getVastParams and getMraidParams
     * stay Kotlin-only.
     */
    @JavascriptInterface
    fun getCacheParams(context: String, placement: String?, callback: String) {
        launch {
            // Merges the VAST parameters first and then the MRAID parameters into one fresh
            // object.
            val params = JSONObject().apply {
                ClientUtils.addAll(this, getVastParams(placement))
                ClientUtils.addAll(this, getMraidParams())
            }
            println(getVastParams(placement).toString())
            println(getMraidParams().toString())
            // The context is quoted as a JSON string literal, while params goes in as raw object
            // text, giving a call such as cb("ctx", {...}).
            jsEngine.evaluate("$callback(${JSONObject.quote(context)}, $params)")
        }
    }

    @JavascriptInterface
    fun getCatalogFrameParams(placementName: String, callback: String) {
        launch {
            jsEngine.evaluate("$callback(${JSONObject.quote(placementName)}, ${baseParameters.getParameters()})")
        }
    }

    @JavascriptInterface
    fun getErrorParams(errorAsString: String, callback: String) {
        launch {
            jsEngine.evaluate("$callback(${JSONObject.quote(errorAsString)}, ${baseParameters.getParameters()})")
        }
    }

    /**
     * Answers synchronously, unlike the other bridge methods, and returns the value straight to
     * script.
     */
    @JavascriptInterface
    fun getIsLowPowerEnabled(): Boolean = powerSaveModeListener.isPowerSaveMode()

    @JavascriptInterface
    fun getTrackingParams(placement: String, trackingURL: String, callback: String) {
        launch {
            // Both strings are quoted so script receives string literals, with the base parameters
            // following as a JSON object.
            jsEngine.evaluate("$callback(${JSONObject.quote(placement)}, ${JSONObject.quote(trackingURL)}, ${baseParameters.getParameters()})")
        }
    }
}
