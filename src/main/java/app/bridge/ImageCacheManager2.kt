package app.bridge

import android.graphics.Bitmap

/**
 * Downloads images and keeps them in memory and on disk.
 */
interface ImageCacheManager2 {
    /** True when the image of [url] is in memory or on disk. */
    suspend fun isMapped(url: String): Boolean

    /** Downloads and caches the image unless it is cached or already downloading. */
    suspend fun downloadAndCacheImage(url: String)

    /** The image from the cache, downloading it first when it is not there. */
    suspend fun retrieveBitmap(url: String): Result<Bitmap>
}
