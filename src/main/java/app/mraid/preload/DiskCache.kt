/*
 * Stores and reads byte streams by key in a CacheMetadata store opened under the app's files
 * directory. The store is usable only after initialize opens it. Until then, most operations
 * return false or zero, and clearAllCache attempts to open it. Every public operation except
 * initialize, isInitialized and close first takes one shared Mutex and then runs on the IO
 * dispatcher, so the store is used by one caller at a time. Writes copy a stream into slot 0 of an
 * editor, and getFilePathDiskCache points at that slot's file. Clearing closes the store, deletes
 * the directory's contents and opens it again.
 */
package app.mraid.preload

import android.content.Context

import com.hyprmx.android.sdk.utility.HyprMXLog

import java.io.BufferedOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream

import app.bridge.CacheMetadata
import app.ui.activity.views.PageWebViewClient.PageListener.ClientUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class DiskCache(
    private val context: Context
) : DiskCacheHelper {
    /**
     * This is null until initialize opens the store, and null again if opening throws.
     * isInitialized treats null or closed as not ready.
     */
    private var diskCache: CacheMetadata? = null

    /**
     * Mutex is not reentrant. The locked methods therefore call only the unlocked isInitialized
     * and initialize, never each other.
     */
    private val mutex = Mutex()

    /**
     * Gives the same directory as the companion function, but is built from the passed context.
     */
    fun getCacheDirectory(context: Context): File {
        return File(context.filesDir.path + File.separator + "hyprmx_cache")
    }

    override suspend fun containsKeyDiskCache(key: String): Boolean = mutex.withLock {
        withContext(Dispatchers.IO) {
            if (!isInitialized()) {
                return@withContext false
            }

            val snapshot = try {
                diskCache?.get(key)
            } catch (e: Exception) {
                HyprMXLog.e("Failed to get from DiskLruCache: ${e.message}")
                null
            }

            val contains = snapshot != null
            // Only whether the entry exists matters, so the snapshot is closed at once.
            snapshot?.close()
            return@withContext contains
        }
    }

    override suspend fun getFilePathDiskCache(key: String, context: Context): String = mutex.withLock {
        withContext(Dispatchers.IO) {
            // Builds the path without consulting the store. For example, key "abc" becomes "abc.0"
            // in the cache directory, matching slot 0 written by putToDiskCache.
            getCacheDirectory(context).path + File.separator + key + ".0"
        }
    }

    override suspend fun putToDiskCache(key: String, stream: InputStream): Boolean = mutex.withLock {
        withContext(Dispatchers.IO) {
            if (!isInitialized()) {
                // Closed here so the stream is released on this early return as well as by the use
                // block below.
                stream.close()
                return@withContext false
            }

            stream.use {
                val editor = try {
                    // A thrown exception or a null editor ends the write with false before any
                    // bytes are copied.
                    diskCache?.edit(key, -1L)
                } catch (e: Exception) {
                    HyprMXLog.e("Unable to finish writing to DiskLruCache with exception: ${e.message}")
                    return@withContext false
                } ?: return@withContext false

                var successful = false
                try {
                    successful = BufferedOutputStream(editor.newOutputStream(0)).use { bufferedOutputStream ->
                        val buffer = ByteArray(1024 * 8)
                        var byteCount = 0
                        // Copies in 8192-byte chunks until read returns -1 or the coroutine is
                        // cancelled. For example, a 20000-byte stream takes reads of 8192, 8192
                        // and 3616, then -1.
                        while (it.read(buffer).also { byteCount = it } >= 0 && isActive) {
                            bufferedOutputStream.write(buffer, 0, byteCount)
                        }
                        // A cancelled copy yields false, so the finally block aborts instead of
                        // committing.
                        isActive
                    }

                    return@withContext successful
                } catch (e: Exception) {
                    HyprMXLog.e("Unable to finish writing to DiskLruCache with exception: ${e.message}")
                    return@withContext false
                } finally {
                    // Only a complete copy is committed; a failed or cancelled one, or a failed
                    // commit, is aborted
                    try {
                        if (successful) editor.commit() else editor.abort()
                        if (editor.hasErrors) {
                            HyprMXLog.e("There was an error during writing to the disk. key: $key")
                            // A return inside finally replaces any value already returned from the
                            // try or catch.
                            return@withContext false
                        }
                    } catch (e: Exception) {
                        HyprMXLog.e("Unable to put to DiskLruCache with exception: ${e.message}")
                        try {
                            // Abort failures are ignored because the method already reports false.
                            editor.abort()
                        } catch (e: IOException) { }

                        return@withContext false
                    }
                }
            }
        }
    }

    override suspend fun initialize() {
        withContext(Dispatchers.IO) {
            // The companion's function is named explicitly, using the context held by the
            // instance.
            val cacheDirectory = DiskCache.getCacheDirectory(this@DiskCache.context)
            diskCache = try {
                CacheMetadata.open(cacheDirectory, 1, 1, 0)
            } catch (e: IOException) {
                HyprMXLog.e("Unable to create DiskLruCache", e)
                null
            }

            if (diskCache != null) {
                HyprMXLog.d("DiskLRUCache created successfully")
            }
        }
    }

    override suspend fun isInitialized(): Boolean {
        return withContext(Dispatchers.IO) {

            diskCache?.let {
                !it.isClosed
            } ?: false
        }
    }

    override suspend fun removeFromDiskCache(key: String): Boolean = mutex.withLock {
        return@withLock withContext(Dispatchers.IO) {
            if (!isInitialized()) {
                return@withContext false
            }

            return@withContext try {
                diskCache?.remove(key) ?: false
            } catch (e: IOException) {
                HyprMXLog.e("Exception removing $key from disk cache", e)
                false
            }
        }
    }

    override suspend fun getLength(key: String): Long = mutex.withLock {
        return@withLock withContext(Dispatchers.IO) {
            if (!isInitialized()) {
                return@withContext 0L
            }

            val snapshot = try {
                diskCache?.get(key)
            } catch (e: Exception) {
                HyprMXLog.e("Failed to get key, $key, from DiskLruCache", e)
                null
            }
            // lengths[0] is the stored size of slot 0. A missing entry or a lookup failure gives
            // 0.
            snapshot?.use { it.lengths[0] } ?: 0L
        }
    }

    override suspend fun clearAllCache(): Boolean = mutex.withLock {
        return@withLock withContext(Dispatchers.IO) {
            if (!isInitialized()) {
                // The cache is not ready, so this only tries to open it and reports that nothing
                // was cleared.
                initialize()
                return@withContext false
            }

            return@withContext try {
                diskCache?.flush()
                diskCache?.let {
                    it.close()
                    // Files are deleted only after the store is closed. initialize then opens a
                    // store on the emptied directory.
                    ClientUtils.deleteContents(it.directory)
                }
                diskCache?.close()
                HyprMXLog.d("DiskLRUCache cleared")
                initialize()
                true
            } catch (e: IOException) {
                HyprMXLog.e("Exception clearing DiskLruCache", e)
                // The store is reopened even after a failure, so later calls can work if opening
                // succeeds.
                initialize()
                false
            }
        }
    }

    override suspend fun size(): Long = mutex.withLock {
        withContext(Dispatchers.IO) {
            if (!isInitialized()) 0L else diskCache?.size() ?: 0L
        }
    }

    @Throws(IOException::class)
    override fun close() {
        // This takes no lock. Afterwards isInitialized reports false while diskCache stays
        // non-null.
        diskCache?.close()
    }

    companion object {
        /**
         * Returns the File containing this [Context]'s caches.
         */
        fun getCacheDirectory(context: Context): File {
            return File(context.filesDir.path + File.separator + "hyprmx_cache")
        }
    }
}
