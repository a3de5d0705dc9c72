/*
 * Finds the on-disk path of a cached asset by hashing its url to an MD5 disk cache key, and
 * returns the path only when that key is present.
 */
package app.mraid.preload

import android.content.Context
import app.bridge.DeviceUtils

/**
 * Retrieves the file path for an asset url.
 */
internal class RetrieveAssetFilePath(
    private val cacheController: CacheController,
    private val assetUrl: String,
    private val context: Context
) {
    suspend operator fun invoke(): String? {
        val key = DeviceUtils.md5(assetUrl)

        return try {
            if (cacheController.diskLruCacheHelper.containsKeyDiskCache(key)) {
                cacheController.diskLruCacheHelper.getFilePathDiskCache(key, context)
            } else {
                null
            }
        } catch (e: Exception) {
            // Any exception from the lookup is reported the same as an uncached asset.
            null
        }
    }
}
