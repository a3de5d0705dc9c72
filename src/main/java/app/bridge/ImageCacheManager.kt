/*
 * Caches bitmaps by url in two tiers: a map of soft references in memory and PNG files in the app
 * cache directory. retrieveBitmap checks isMapped, then either reads memory and then disk or
 * downloads through networkController and stores the result in both tiers. downloadAndCacheImage
 * prefetches the same way but skips urls already cached or listed in pendingDownloads.
 * pendingDownloads is shared state that downloadAndCacheBitmap fills before fetching and always
 * clears afterwards.
 */
package app.bridge

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.hyprmx.android.sdk.network.NetworkController
import com.hyprmx.android.sdk.network.NetworkResponse
import com.hyprmx.android.sdk.utility.HyprMXLog

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.SoftReference
import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ImageCacheManager(
    val context: Context,
    val networkController: NetworkController,
    val memoryCache: MutableMap<String, SoftReference<Bitmap>> = ConcurrentHashMap(),
    val maxRetries: Int = 3,
) : ImageCacheManager2 {
    // Urls whose download is currently running
    val pendingDownloads: MutableSet<String> = ConcurrentHashMap.newKeySet()

    suspend fun putBitmapToCaches(bitmap: Bitmap, url: String) {
        withContext(Dispatchers.IO) {
            // The memory entry is set before the disk write, so it stays usable even if the write
            // fails with an IOException.
            memoryCache[url] = SoftReference(bitmap)
            try {
                // The file name is the decimal hashCode of the url, which openImageFileByUrl
                // rebuilds for every lookup.
                val file = File(context.cacheDir, url.hashCode().toString())
                BufferedOutputStream(FileOutputStream(file), BUFFER_SIZE).use { bos ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos)
                    bos.flush()
                }
            } catch (e: IOException) {
                HyprMXLog.e("Exception storing the image $url to disk", e)
            }
        }
    }

    override suspend fun isMapped(url: String): Boolean {
        return withContext(Dispatchers.IO) {
            // A key whose soft reference was cleared still counts as mapped, so retrieval then has
            // to rely on the disk file.
            memoryCache.containsKey(url) || openImageFileByUrl(url).exists()
        }
    }

    suspend fun openImageFileByUrl(url: String): File {
        return withContext(Dispatchers.IO) {
            File(context.cacheDir, url.hashCode().toString())
        }
    }

    suspend fun getBitmapFromCache(url: String): Bitmap? {
        return withContext(Dispatchers.IO) {
            // A cleared SoftReference yields null here and falls through to the disk copy.
            val ret = memoryCache[url]?.get()
            if (ret != null) return@withContext ret

            getBitmapFromFileCache(url)
        }
    }

    suspend fun getBitmapFromFileCache(url: String): Bitmap? {
        return withContext(Dispatchers.IO) {
            val imageFileName = openImageFileByUrl(url).absolutePath
            // decodeFile returns null when the file is missing or cannot be decoded.
            BitmapFactory.decodeFile(imageFileName)
        }
    }

    suspend fun fetchBitmap(url: String): Bitmap? {
        return withContext(Dispatchers.IO) {
            HyprMXLog.d("---fetchBitmap($url)")
            var currentRetry = maxRetries
            var bmp: Bitmap? = null
            do {
                val response = networkController.request(url) { stream ->
                    stream.use { BitmapFactory.decodeStream(it) }
                }
                if (response is NetworkResponse.Success && response.isResponseCodeSuccessful()) {
                    bmp = response.value
                } else {
                    HyprMXLog.e("error fetching bitmap $url")
                }
            } while (--currentRetry > 0 && bmp == null)
            return@withContext bmp
        }
    }

    suspend fun downloadAndCacheBitmap(url: String): Result<Bitmap> {
        return withContext(Dispatchers.IO) {
            pendingDownloads.add(url)
            val bmp = try {
                // The bitmap is cached only when the fetch returned one, so a null result leaves
                // both caches unchanged.
                fetchBitmap(url)?.also { putBitmapToCaches(it, url) }
            } finally {
                // Runs even if the fetch throws or the coroutine is cancelled, so a url never
                // stays marked as in progress.
                pendingDownloads.remove(url)
            }
            bmp?.let {
                Result.Success(bmp)
            } ?: Result.Failure("Failed to download and cache image", 0, null)
        }
    }

    override suspend fun downloadAndCacheImage(url: String) {
        withContext(Dispatchers.IO) {
            if (pendingDownloads.contains(url)) {
                HyprMXLog.d("Image $url download already in progress")
                return@withContext
            }

            if (isMapped(url)) {
                HyprMXLog.d("Image $url already cached")
                return@withContext
            }

            downloadAndCacheBitmap(url)
        }
    }

    override suspend fun retrieveBitmap(url: String): Result<Bitmap> {
        return withContext(Dispatchers.IO) {
            HyprMXLog.d("fetching [$url]")
            // If it's not in memory and not in disk cache, download and cache
            if (!isMapped(url)) {
                // A freshly downloaded bitmap is returned directly, with no second read from the
                // cache.
                return@withContext downloadAndCacheBitmap(url)
            }

            // Retrieve from cache and return
            val bitmap = getBitmapFromCache(url)
            return@withContext bitmap?.let {
                Result.Success(it)
            } ?: Result.Failure("Failed to retrieve image from cache", 0, null)
        }
    }

    companion object {
        /**
         * Buffer size for the disk writes in putBitmapToCaches.
         */
        const val BUFFER_SIZE = 65535
    }
}
