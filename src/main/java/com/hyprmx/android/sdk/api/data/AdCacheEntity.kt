package com.hyprmx.android.sdk.api.data

import app.mraid.preload.CacheController
import app.ui.activity.views.PageWebViewClient.PageListener.ClientUtils.getStringOrNull
import org.json.JSONObject

/**
 * A cached VAST ad: the ad state the script committed, with the fields the cache reads from it.
 * Its JSON form is what the ad journal keeps and what the script gets back on retrieval, together
 * with whether the ad's video is cached.
 */
class AdCacheEntity(val id: String, private val cacheController: CacheController) {
    /** The VAST tag URL. */
    var url: String? = null

    /** The URL of the ad's video asset. */
    var mediaAssetURL: String? = null

    /** The placement the script cached the ad for. */
    var placementName: String? = null

    private var state = JSONObject()

    /** True when the asset held by this ad is fully cached. */
    val cacheComplete: Boolean
        get() = cacheController.findAssetByAdId(id)?.cacheComplete ?: false

    /** Takes the script's ad state [adState] (a JSON object) as this ad's state. */
    fun updateFromJson(adState: String) {
        val json = JSONObject(adState)
        state = json
        getStringOrNull(json, VAST_TAG_URL)?.let { url = it }
        getStringOrNull(json, MEDIA_ASSET_URL)?.let { mediaAssetURL = it }
        getStringOrNull(json, PLACEMENT_NAME)?.let { placementName = it }
    }

    fun toJSONString(): String = JSONObject(state.toString())
        .put(ID, id)
        .putOpt(VAST_TAG_URL, url)
        .putOpt(MEDIA_ASSET_URL, mediaAssetURL)
        .putOpt(PLACEMENT_NAME, placementName)
        .put(CACHE_COMPLETE, cacheComplete)
        .toString()

    companion object {
        const val ID = "id"
        const val VAST_TAG_URL = "vast_tag_url"
        const val MEDIA_ASSET_URL = "media_asset_url"
        const val PLACEMENT_NAME = "placement_name"
        const val CACHE_COMPLETE = "cache_complete"

        /** Rebuilds an ad from its [toJSONString] form. */
        fun deserialize(json: String, cacheController: CacheController): AdCacheEntity =
            AdCacheEntity(JSONObject(json).getString(ID), cacheController).apply { updateFromJson(json) }
    }
}
