package app.mraid.preload

import com.hyprmx.android.sdk.api.data.AdCacheEntity
import com.hyprmx.android.sdk.utility.HyprMXLog

/**
 * Loads cached ad data from disk.
 */
internal class LoadAdCacheMap(private val cacheController: CacheController) {
    /**
     * Reads the ad cache journal and builds the ad cache from it. The disk cache is only
     * cleared when it holds entries but none of them could be loaded.
     */
    suspend operator fun invoke(): MutableMap<String, AdCacheEntity> {
        val cacheJournal = cacheController.adCacheSerializer.loadCacheJournal(cacheController.appContext)
        // toMutableMap gives the caller its own map to add to or remove from.
        val map = cacheController.populateAdCacheJournal(cacheJournal).toMutableMap()
        // Disk entries with nothing loaded leave the disk out of step with the map, so both are
        // reset and start empty together.
        if (cacheController.diskLruCacheHelper.size() > 0 && map.isEmpty()) {
            HyprMXLog.e("Error loading ad cache state from disk. Clearing cache.")
            cacheController.diskLruCacheHelper.clearAllCache()
            map.clear()
        }
        return map
    }
}
