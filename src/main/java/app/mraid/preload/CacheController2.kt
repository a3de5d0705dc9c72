package app.mraid.preload

import com.hyprmx.android.sdk.api.data.AdCacheEntity
import com.hyprmx.android.sdk.api.data.AssetCacheEntity

/**
 * The cache of VAST ads and their video assets.
 */
interface CacheController2 {
    /** Opens the disk cache and loads the journals. */
    suspend fun initialize()

    suspend fun commitAd(adId: String, ad: AdCacheEntity)

    suspend fun commitAsset(url: String, asset: AssetCacheEntity)

    /** Downloads the asset at [url] for the ad [adID] unless it is already cached. */
    suspend fun startVideoCacheJob(url: String, adID: String)

    suspend fun getAssetCacheEntity(url: String): AssetCacheEntity

    fun setCacheStateToMemory(adCache: Map<String, AdCacheEntity>, assetCache: Map<String, AssetCacheEntity>)

    fun getAdCacheEntity(adId: String): AdCacheEntity

    /** The committed ads by id. */
    fun getAdCache(): Map<String, AdCacheEntity>

    suspend fun setAssetIncomplete(url: String)

    suspend fun clearCache(): Boolean

    fun close()

    suspend fun removeAd(adId: String)

    /** Cancels the download of the ad [adId], or every download when it is null. */
    suspend fun cancelDownloads(adId: String? = null)
}
