package app.bridge

/**
 * Downloads a video into the disk cache.
 */
interface VideoCacheManager {
    suspend fun downloadVideo(url: String): DownloadResult

    /** What a video download ended with. */
    sealed class DownloadResult {
        /** The video did not reach the cache; [canRetry] when what was written must be removed first. */
        class Failed(val canRetry: Boolean = false) : DownloadResult()

        /** The whole video of [length] bytes is in the cache. */
        class Succeeded(val isPlayable: Boolean, val length: Long) : DownloadResult()
    }
}
