/*
 * PreloadController connects a JavaScript engine to native caching. At construction it registers
 * itself with the engine as HYPRCacheListener. initialize() then creates the script-side
 * controller, after which script calls the annotated methods to cache VAST assets, commit, remove
 * or retrieve offers, preload MRAID ads and download images. Every callback except resetVastCache
 * launches its work in the injected scope's context and returns at once. retrieveVastOffer answers
 * through sendVastOffer, whose script uses the HYPRPreloadController object that initialize()
 * declares, so initialize() must run first.
 */
package app.mraid.preload

import android.content.Context
import android.util.DisplayMetrics
import android.webkit.JavascriptInterface
import app.ad.model.AdDecorator
import app.ad.model.Offer
import app.bridge.ImageCacheManager2
import app.bridge.Result
import app.core.SessionResources
import app.ui.activity.views.PageWebViewClient.PageListener.ClientUtils
import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf
import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import kotlin.coroutines.CoroutineContext

/**
 * Screen width and height default to the display's pixel size converted to dp, and they are passed
 * to the script-side constructor.
 */
class PreloadController(
    private val jsEngine: SessionResources,
    private val clientErrorController: ClientErrorControllerIf,
    private val cacheController: CacheController2,
    private val mraidController: MraidPreloadManager,
    private val imageCacheManager: ImageCacheManager2,
    applicationContext: Context,
    displayMetrics: DisplayMetrics = applicationContext.resources.displayMetrics,
    private val screenWidth: Int =
        ClientUtils.pxToDp(displayMetrics.widthPixels, applicationContext),
    private val screenHeight: Int =
        ClientUtils.pxToDp(displayMetrics.heightPixels, applicationContext),
    private val coroutineScope: CoroutineScope
) : CoroutineScope {

    init {
        jsEngine.addJavascriptInterface(this, "HYPRCacheListener")
    }

    fun initialize() {
        launch {
            // This declares the global that sendVastOffer's script calls, using the dp sizes, for
            // example 411 and 891.
            jsEngine.evaluate(
                "const HYPRPreloadController = new PreloadController($screenWidth, $screenHeight);"
            )
        }
    }

    fun sendVastOffer(serializedAd: JSONObject, serializedAsset: String) {
        launch {
            // The JSONObject is inserted through its string form, and serializedAsset is inserted
            // verbatim, so it must already be valid script text such as JSON.
            jsEngine.evaluate(
                "HYPRPreloadController.cachedVastOfferWithDirective($serializedAd, $serializedAsset)"
            )
        }
    }

    @JavascriptInterface
    fun cacheVastAssetForOffer(
        adId: String,
        assetURL: String,
        cancelExistingDownloads: Boolean
    ) {
        HyprMXLog.d("cacheVastAssetForOffer adId=$adId cancelExistingDownloads=$cancelExistingDownloads")
        launch {
            // Cancelling comes before the new job starts, so the download started here is not
            // among those cancelled.
            if (cancelExistingDownloads) {
                cacheController.cancelDownloads(adId)
            }
            cacheController.startVideoCacheJob(assetURL, adId)
        }
    }

    @JavascriptInterface
    fun commitVastOffer(adState: String, adId: String) {
        HyprMXLog.d("commitVastOffer offerState=$adState adId=$adId")
        launch {
            // The ad entity is updated and committed first, then the asset entity keyed by its
            // mediaAssetURL gets the same state; with no media URL only the ad is committed.
            cacheController.getAdCacheEntity(adId).let { adCacheEntity ->
                adCacheEntity.updateFromJson(adState)
                cacheController.commitAd(adId, adCacheEntity)
                adCacheEntity.mediaAssetURL?.let { assetURLString ->
                    cacheController.getAssetCacheEntity(assetURLString).let {
                        it.updateFromJson(adState)
                        cacheController.commitAsset(assetURLString, it)
                    }
                }
            }
        }
    }

    @JavascriptInterface
    fun onMraidOfferToPreload(adJSONString: String, placementName: String, placementId: Long, catalogFrameParams: String) {
        launch {
            // Any result that is not a Success is dropped without further action.
            val adResult = Offer.PARSER.parse(adJSONString, true, clientErrorController)
            if (adResult is Result.Success<*>) {
                val ad = adResult.value as AdDecorator
                val webviewTimeout = ad.wrapped.getWebviewTimeout()
                // Ads with a zero or negative webview timeout, or with no preload player URL, are
                // dropped without preloading.
                if (webviewTimeout > 0 && ad.preloadPlayerUrl != null) {
                    // The existing entry for this placement id is handed to preloadAd, and the web
                    // view it returns is then passed to loadAd.
                    val preloadWebView =
                        mraidController.preloadAd(
                            ad,
                            placementName,
                            placementId,
                            mraidController.findByPlacementId(placementId)
                        )
                    mraidController.loadAd(ad, placementName, catalogFrameParams, preloadWebView)
                }
            }
        }
    }

    @JavascriptInterface
    fun preloadPortraitImage(
        portraitUrl: String,
        width: Int,
        height: Int,
        cropEnabled: Boolean
    ) {
        launch {
            // Only the URL is used; the size and crop arguments do not affect the download.
            imageCacheManager.downloadAndCacheImage(portraitUrl)
        }
    }

    @JavascriptInterface
    fun preloadUIImage(
        url: String,
        width: Int,
        height: Int,
        scale: Float,
        rememberFallbackOffer: Boolean,
        fallback: Int,
        role: Int
    ) {
        launch {
            imageCacheManager.downloadAndCacheImage(url)
        }
    }

    @JavascriptInterface
    fun removeVastOffer(adId: String) {
        launch {
            cacheController.removeAd(adId)
        }
    }

    @JavascriptInterface
    @Throws(InterruptedException::class)
    fun resetVastCache(): Boolean {
        HyprMXLog.d("resetVastCache")
        // runBlocking holds the calling bridge thread until clearCache finishes, so the script
        // receives its result synchronously.
        return runBlocking(Dispatchers.IO) {
            cacheController.clearCache()
        }
    }

    @JavascriptInterface
    fun retrieveVastOffer(adToPreload: String) {
        launch {
            val adJsonObject = JSONObject(adToPreload)
            // getString throws when "id" is absent, so no offer is sent back in that case.
            val adId = adJsonObject.getString("id")
            cacheController.getAdCacheEntity(adId).let { adCacheEntity ->
                val vastTagURL = adJsonObject.optString("vast_tag_url")
                // optString yields an empty string for a missing key, so the stored URL stays
                // unchanged. Example: stored "a" and incoming "b" sets "b" and commits it.
                if (vastTagURL.length > 0 && vastTagURL != adCacheEntity.url) {
                    adCacheEntity.url = vastTagURL
                    cacheController.commitAd(adId, adCacheEntity)
                }
                sendVastOffer(adJsonObject, adCacheEntity.toJSONString())
            }
        }
    }

    /**
     * Delegating to the injected scope ties every launched job to that scope's Job and dispatcher.
     */
    override val coroutineContext: CoroutineContext
        get() = coroutineScope.coroutineContext
}
