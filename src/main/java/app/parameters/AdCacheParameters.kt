package app.parameters

import app.mraid.preload.CacheController2
import com.hyprmx.android.sdk.api.data.AdCacheEntity
import com.hyprmx.android.sdk.model.ParameterCollectorIf
import org.json.JSONArray
import org.json.JSONObject

/**
 * Request parameters that list the VAST ads in the cache and whether their videos are cached.
 */
interface AdCacheParameters : ParameterCollectorIf {
    val cacheController: CacheController2

    /** The cached ads that the script committed for the placement [placementName]. */
    suspend fun getCacheParameters(placementName: String): JSONObject =
        cachedAdsParameters(cacheController) { it.placementName == placementName }

    override suspend fun getParameters(): JSONObject = cachedAdsParameters(cacheController) { true }

    companion object {
        const val PRELOADED_VAST_ADS = "preloaded_vast_ads"

        suspend fun cachedAdsParameters(
            cacheController: CacheController2,
            filter: (AdCacheEntity) -> Boolean
        ): JSONObject {
            // The ad map is read on the main thread, where request parameters are collected.
            val ads = cacheController.getAdCache().values.filter(filter)
            val list = JSONArray()
            for (ad in ads) {
                list.put(
                    JSONObject()
                        .put(AdCacheEntity.ID, ad.id)
                        .putOpt(AdCacheEntity.VAST_TAG_URL, ad.url)
                        .putOpt(AdCacheEntity.MEDIA_ASSET_URL, ad.mediaAssetURL)
                        .put(AdCacheEntity.CACHE_COMPLETE, ad.cacheComplete)
                )
            }
            return JSONObject().put(PRELOADED_VAST_ADS, list)
        }
    }
}
