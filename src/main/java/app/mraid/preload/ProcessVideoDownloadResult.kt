package app.mraid.preload

import app.bridge.DeviceUtils
import app.bridge.VideoCacheManager.DownloadResult
import com.hyprmx.android.sdk.api.data.AssetCacheEntity
import com.hyprmx.android.sdk.utility.HyprMXLog

/**
 * Update the [entity] from the [downloadResult] and commit to disk.
 */
internal class ProcessVideoDownloadResult(
    private val cacheController: CacheController,
    private val downloadResult: DownloadResult,
    private val entity: AssetCacheEntity
) {
    /**
     * Returns true if video caching should be retried
     */
    suspend operator fun invoke(): Boolean { return try{
        when (downloadResult) {
            is DownloadResult.Failed -> {
                HyprMXLog.w("Error caching video for url: ${entity.assetUrl}")
                // Unable to cache video
                entity.assetCachingFailures++

                if (downloadResult.canRetry) {
                    // Remove from disk cache
                    cacheController.removeAssetFromDisk(entity.assetUrl)
                }
                // Save change to journal
                cacheController.writeAssetsToDisk()
                // Retry
                if (entity.assetCachingFailures <= 2) {
                    return true
                }

                // Give up
                false
            }
            is DownloadResult.Succeeded -> {
                // A download that is not playable is never retried. The file is removed, but the
                // entity is still committed with its failure count raised.
                if (downloadResult.isPlayable) {
                    HyprMXLog.d("Video successfully cached for url: ${entity.assetUrl}")
                    // Video successfully cached
                    entity.length = downloadResult.length
                    // The GMT timestamp keeps the cache date independent of the device time zone.
                    entity.lastCacheDate = DeviceUtils.getGmtTimestamp()
                    entity.assetCachingFailures = 0
                    // Set video as playable
                    entity.cacheComplete = true

                    // Save change
                    cacheController.commitAsset(entity.assetUrl, entity)
                    return false
                } else {
                    HyprMXLog.d("Video is not playable for url: ${entity.assetUrl}")
                    // Remove from disk cache
                    cacheController.removeAssetFromDisk(entity.assetUrl)
                    // Don't retry

                    // Save change
                    entity.assetCachingFailures++
                    cacheController.commitAsset(entity.assetUrl, entity)
                    return false
                }
            }
        }
    }
    catch(e: IllegalStateException) {
        // An IllegalStateException from the disk operations is treated as "don't retry".
        HyprMXLog.e("Exception while putting video to disk", e)
        false
    }
}
}
