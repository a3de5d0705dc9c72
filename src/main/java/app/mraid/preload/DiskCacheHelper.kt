package app.mraid.preload

import android.content.Context
import java.io.InputStream

/**
 * Access to the disk cache of downloaded assets, keyed by the md5 of the asset URL.
 */
interface DiskCacheHelper {
    suspend fun initialize()

    suspend fun isInitialized(): Boolean

    suspend fun containsKeyDiskCache(key: String): Boolean

    suspend fun getFilePathDiskCache(key: String, context: Context): String

    /** Copies [stream] into the entry for [key]; true when all of it was written. */
    suspend fun putToDiskCache(key: String, stream: InputStream): Boolean

    suspend fun removeFromDiskCache(key: String): Boolean

    /** Length in bytes of the entry for [key], 0 when there is none. */
    suspend fun getLength(key: String): Long

    /** Bytes held by the cache. */
    suspend fun size(): Long

    suspend fun clearAllCache(): Boolean

    fun close()
}
