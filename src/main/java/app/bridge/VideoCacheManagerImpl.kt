/*
 * Downloads a video URL into a disk cache under an MD5 key of the URL and reports the outcome as a
 * DownloadResult. downloadVideo clears any earlier entry, streams the response body into the
 * cache, then checks the write, the free storage, the stored byte count against the response
 * length, and playability. isVideoPlayable finds the cached file path and reports unplayable files
 * to the client error controller. The class acts as a CoroutineScope by borrowing the context of
 * the injected scope.
 */
package app.bridge

import android.content.Context
import app.mraid.preload.DiskCacheHelper
import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf
import com.hyprmx.android.sdk.network.NetworkController
import com.hyprmx.android.sdk.network.NetworkResponse
import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

class VideoCacheManagerImpl(
    private val context: Context,
    private val clientErrorController: ClientErrorControllerIf,
    private val networkRequestController: NetworkController,
    private val diskLruCacheHelper: DiskCacheHelper,
    private val scope: CoroutineScope
) : VideoCacheManager, CoroutineScope {

    /**
     * Because this delegates to the injected scope, cancelling that scope also cancels any
     * coroutine launched on this object.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    fun getAvailableStorage(): Long {
        return DeviceUtils.getAvailableInternalStorage()
    }

    override suspend fun downloadVideo(url: String): VideoCacheManager.DownloadResult = withContext(Dispatchers.IO) {
        HyprMXLog.d("Starting video download.")
        // attempt to download and cache video
        try {
            // The same URL always gives the same key, so a new download replaces the earlier cache
            // entry rather than adding a second one.
            val assetKey = DeviceUtils.md5(url)
            // clear previous
            diskLruCacheHelper.removeFromDiskCache(assetKey)
            // download video
            val response = networkRequestController.request(url, readBody = { inputStream ->
                diskLruCacheHelper.putToDiskCache(assetKey, inputStream)
            })
            // A response that is not a Success, or a Success with an unsuccessful response code,
            // goes to a plain Failed.
            if (response is NetworkResponse.Success && response.isResponseCodeSuccessful()) {
                if (response.value != true) {
                    // failed to write to disk
                    HyprMXLog.e("Download not put to disk.")
                    VideoCacheManager.DownloadResult.Failed(true)
                } else {
                    val freeStorage = getAvailableStorage()
                    // This check runs after the write. With 500 bytes free, a 500-byte response
                    // fails, because equal counts as insufficient.
                    if (response.length >= freeStorage) {
                        // not enough disk space
                        clientErrorController.sendClientError(ErrorType.HYPRErrorTypeVastCachingAssetError, """Failed to cache vast video. Insufficient storage. 
                  Free space left: $freeStorage, 
                  video length: ${response.length}, 
                  video url: $url""".trimMargin(), 4)
                        VideoCacheManager.DownloadResult.Failed()
                    } else {
                        // Playability is checked before the length comparison, so an unplayable
                        // file is reported even when the download later proves incomplete.
                        val downloadedBytes = diskLruCacheHelper.getLength(assetKey)
                        val playable = isVideoPlayable(assetKey)
                        if (downloadedBytes != response.length) {
                            // incomplete download
                            HyprMXLog.e("""Incomplete Download. 
                |Downloaded: $downloadedBytes. Expected: ${response.length}.""".trimMargin())
                            VideoCacheManager.DownloadResult.Failed(true)
                        } else {
                            // Succeeded carries the playability flag, so a complete but unplayable
                            // file still counts as downloaded.
                            VideoCacheManager.DownloadResult.Succeeded(playable, response.length)
                        }
                    }
                }
            } else {
                VideoCacheManager.DownloadResult.Failed()
            }
        } catch (ex: Exception) {
            // Cancellation exceptions also land here. An inactive coroutine logs them as a
            // cancellation rather than an error, and either way Failed is returned.
            if (isActive) {
                HyprMXLog.e("Exception downloading video", ex)
            } else {
                HyprMXLog.d("Download cancelled for $url")
            }
            VideoCacheManager.DownloadResult.Failed()
        }
    }

    fun isFilePlayable(mediaFilePath: String): Boolean {
        return DeviceUtils.isPlayableMedia(mediaFilePath)
    }

    suspend fun isVideoPlayable(assetKey: String): Boolean = withContext(Dispatchers.IO) {
        val filePath = diskLruCacheHelper.getFilePathDiskCache(assetKey, context)
        var playable = true
        if (!isFilePlayable(filePath)) {
            val errorMsg = "Video NOT playable with asset key: $assetKey"
            HyprMXLog.e(errorMsg)
            clientErrorController.sendClientError(ErrorType.HYPRErrorTypeVastCachingAssetError, errorMsg, 4)
            playable = false
        }

        playable
    }
}
