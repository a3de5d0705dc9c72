package com.hyprmx.android.sdk.api.data

import app.mraid.preload.CacheController
import app.ui.activity.views.PageWebViewClient.PageListener.ClientUtils.getStringOrNull
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONObject

/**
 * A cached video asset: its download state and the ids of the ads that hold it. An asset that no
 * ad holds is removed from the cache.
 */
class AssetCacheEntity(val assetUrl: String) {
    /** Length in bytes of the cached file. */
    var length: Long = 0L

    /** GMT time of the last complete download. */
    var lastCacheDate: String? = null

    /** True when the whole file is cached and playable. */
    var cacheComplete: Boolean = false

    /** Failed downloads since the last complete one. */
    var assetCachingFailures: Int = 0

    val adsToPreloadIdSet: MutableSet<String> = Collections.newSetFromMap(ConcurrentHashMap())

    /** The ad whose state [adState] is committed holds this asset. */
    fun updateFromJson(adState: String) {
        getStringOrNull(JSONObject(adState), AdCacheEntity.ID)?.let { adsToPreloadIdSet.add(it) }
    }

    companion object {
        private const val ASSET_URL = "asset_url"
        private const val LENGTH = "length"
        private const val LAST_CACHE_DATE = "last_cache_date"
        private const val CACHE_COMPLETE = "cache_complete"
        private const val CACHING_FAILURES = "asset_caching_failures"
        private const val AD_IDS = "ads_to_preload"

        fun serialize(entity: AssetCacheEntity): String = JSONObject()
            .put(ASSET_URL, entity.assetUrl)
            .put(LENGTH, entity.length)
            .putOpt(LAST_CACHE_DATE, entity.lastCacheDate)
            .put(CACHE_COMPLETE, entity.cacheComplete)
            .put(CACHING_FAILURES, entity.assetCachingFailures)
            .put(AD_IDS, JSONArray(entity.adsToPreloadIdSet.toList()))
            .toString()

        /** Rebuilds an asset from its [serialize] form; [cacheController] is the cache it belongs to. */
        @Suppress("UNUSED_PARAMETER")
        fun deserialize(json: String, cacheController: CacheController): AssetCacheEntity {
            val jsonObject = JSONObject(json)
            return AssetCacheEntity(jsonObject.getString(ASSET_URL)).apply {
                length = jsonObject.optLong(LENGTH)
                lastCacheDate = getStringOrNull(jsonObject, LAST_CACHE_DATE)
                cacheComplete = jsonObject.optBoolean(CACHE_COMPLETE)
                assetCachingFailures = jsonObject.optInt(CACHING_FAILURES)
                val ids = jsonObject.optJSONArray(AD_IDS) ?: JSONArray()
                for (i in 0 until ids.length()) adsToPreloadIdSet.add(ids.getString(i))
            }
        }
    }
}
