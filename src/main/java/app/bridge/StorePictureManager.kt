package app.bridge

/**
 * Stores a picture from a URL on the device (MRAID storePicture).
 */
interface StorePictureManager {
    /** Success with where the picture was saved, or Failure with an [ErrorCode] code. */
    suspend fun storePicture(url: String): Result<String>

    enum class ErrorCode(val code: Int) {
        INVALID_URI(1),
        FAILED_TO_DECODE(2),
        FAILED_TO_STORE_TO_DISK(3),
        FAILED_TO_STORE_TO_DOWNLOAD(4)
    }
}
