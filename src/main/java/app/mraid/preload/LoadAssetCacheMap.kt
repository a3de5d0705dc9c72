/*
 * Rebuilds the in-memory asset map from the asset journal on disk, using the serializer, journal
 * parser and disk cache of the shared CacheController.
 */
package app.mraid.preload

import com.hyprmx.android.sdk.api.data.AssetCacheEntity
import com.hyprmx.android.sdk.utility.HyprMXLog

/**
 * Loads cached asset data from disk.
 */
internal class LoadAssetCacheMap(private val cacheController: CacheController) {
    suspend operator fun invoke(): MutableMap<String, AssetCacheEntity> {
        HyprMXLog.d("loadAssetCacheMap")

        val cacheJournal = cacheController.assetCacheSerializer.loadCacheJournal(cacheController.appContext)
        val map = cacheController.populateAssetCacheJournal(cacheJournal).toMutableMap()
        // A disk cache that holds entries while the map is empty means no journal entry loaded, so
        // the disk cache is cleared and an empty map is returned.
        if (cacheController.diskLruCacheHelper.size() > 0 && map.isEmpty()) {
            HyprMXLog.e("Error loading asset cache state from disk. Clearing cache.")
            cacheController.diskLruCacheHelper.clearAllCache()
            map.clear()
        }
        return map
    }
}
