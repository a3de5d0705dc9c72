package app.placement

import android.webkit.JavascriptInterface
import app.core.SessionResources
import app.core.WebViewEngine
import app.parameters.QueryParameters
import app.parameters.RequestContextParameters
import app.ui.activity.views.PageWebViewClient.PageListener.ClientUtils
import com.hyprmx.android.sdk.model.ParameterCollectorIf
import com.hyprmx.android.sdk.placement.Placement
import com.hyprmx.android.sdk.placement.PlacementListener
import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import kotlin.coroutines.CoroutineContext

/**
 * Instances of this class communicate with the JavaScript placement layer.
 *
 * @property jsEngine The engine used to communicate to the JS layer.
 * @property queryParams Parameters that are added to ad requests.
 */
internal class PlacementControllerImpl(
    private val jsEngine: SessionResources,
    private val queryParams: ParameterCollectorIf
) : PlacementController, CoroutineScope {

    /**
     * Callbacks launched here run on the main thread until the scope is cancelled.
     */
    private val scope = MainScope()

    /** The current placements */
    override val placements: MutableSet<DelegatedPlacement> = mutableSetOf()

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    companion object {
        /**
         * Parse JSON placement data.
         *
         * @param jsonString The JSON to parse
         * @return A set of DelegatedPlacement objects parsed from the JSON array.
         * @throws JSONException if the JSON is not a well-formatted array.
         */
        @Throws(JSONException::class)
        fun parsePlacements(placementDelegator: DelegatedPlacement.PlacementDelegate, jsonString: String): Set<DelegatedPlacement> {
            val placementArray = JSONArray(jsonString)

            // Each element is re-serialized and parsed on its own; a malformed element throws and
            // aborts the whole batch before any registration.
            return (0 until placementArray.length()).map { i ->
                val placementJson = placementArray[i].toString()
                DelegatedPlacement.Companion.create(placementDelegator, placementJson)
            }.toSet()
        }
    }

    /**
     * The cast assumes the engine is a WebViewEngine; any other SessionResources throws
     * ClassCastException during construction.
     */
    init {
        (jsEngine as WebViewEngine).addJavascriptInterface(this, "HYPRPlacementListener")
    }

    override fun getPlacement(placementName: String): Placement {
        // Lookup is by name, so the set holds at most one placement per name as long as all
        // additions go through here or initializePlacements.
        return placements.firstOrNull { placement ->
            placement.name == placementName
        } ?: ClientUtils.createPlacement(placementName).also {
            // An unknown name is registered on first request, so later callbacks for the same name
            // reach the same instance.
            placements.add(it as DelegatedPlacement)
        }
    }

    @Throws(JSONException::class)
    override fun initializePlacements(placementsJsonString: String, placementDelegator: DelegatedPlacement.PlacementDelegate) {
        val placements = parsePlacements(placementDelegator, placementsJsonString)

        for (placement in placements) {
            // If a placement with this name already exists, just update the props of the existing placement.
            val registeredPlacement = this.placements.firstOrNull { it.name == placement.name }
            // The existing object is updated in place rather than replaced, so references callers
            // already hold keep receiving callbacks.
            if (registeredPlacement != null) {
                registeredPlacement.type = placement.type
                registeredPlacement.delegate = placementDelegator
            } else {
                // Otherwise, register the new placement.
                this.placements.add(placement)
            }
        }

        // Tell the JS layer to initialize this set of placments.
        launch {
            // The raw JSON string is embedded as a JS expression; it already passed JSONArray
            // parsing above, so it is an array literal.
            jsEngine.evaluate("var HYPRPlacementController = ${"new PlacementController($placementsJsonString);"}")
        }
    }

    override fun loadAd(placementName: String) {
        launch {
            // Query parameters are gathered inside the coroutine, so they reflect values at send
            // time rather than call time.
            val queryParameters = QueryParameters(getQueryParams(), RequestContextParameters("inventoryCheck"))
            // The name is quoted as a JS string literal so it cannot break out of the call.
            jsEngine.evaluate("HYPRPlacementController.loadAd(${JSONObject.quote(placementName)}, ${queryParameters.getParameters()})")
        }
    }

    @JavascriptInterface
    override fun onAdCleared(placementName: String) {
        // JS invokes @JavascriptInterface methods on a background thread; launching on the
        // MainScope moves the set lookup and listener callbacks onto the main thread.
        launch {
            HyprMXLog.d("onAdCleared - $placementName")

            (getPlacement(placementName) as DelegatedPlacement).apply {
                this.adAvailable = false
            }
        }
    }

    @JavascriptInterface
    override fun onAdExpired(placementName: String) {
        launch {
            HyprMXLog.d("onAdExpired - $placementName")

            (getPlacement(placementName) as DelegatedPlacement).apply {
                this.adAvailable = false
                this.listener?.onAdExpired(this)
            }
        }
    }

    @JavascriptInterface
    override fun onLoadAdFailure(placementName: String, error: String) {
        launch {
            HyprMXLog.d("onLoadAdFailure - $error")

            (getPlacement(placementName) as DelegatedPlacement).apply {
                this.adAvailable = false
                this.listener?.onAdNotAvailable(this)
            }
        }
    }

    @JavascriptInterface
    override fun onLoadAdSuccess(placementName: String, available: Boolean) {
        launch {
            (getPlacement(placementName) as DelegatedPlacement).apply {
                // When available is false this reports not-available rather than a failure,
                // matching onLoadAdFailure's listener call.
                this.adAvailable = available
                this.listener?.let {
                    if (available) it.onAdAvailable(this) else it.onAdNotAvailable(this)
                }
            }
        }
    }

    fun getQueryParams(): ParameterCollectorIf {
        return queryParams
    }
}
