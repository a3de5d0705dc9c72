package app.bridge

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.webkit.URLUtil
import app.ui.activity.views.PageWebViewClient.PageListener.ClientUtils
import com.hyprmx.android.sdk.network.NetworkController
import com.hyprmx.android.sdk.network.NetworkResponse
import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class StorePictureManagerImpl(
    private val networkController: NetworkController,
    private val imageSaver: ImageSaver
) : StorePictureManager, ImageSaver {

    /**
     * Downloads to acquire image, stores to disk and returns path if successful
     *
     * @param url to acquire image
     * @return Success with path to downloaded resource or Failure with resultMessage
     */
    override suspend fun storePicture(url: String): Result<String> = withContext(Dispatchers.IO) {
        // Both http(s) URLs and file URLs are accepted; anything else fails before any network
        // work.
        if (!ClientUtils.isValidUrl(url) && !URLUtil.isFileUrl(url)) {
            HyprMXLog.e("Picture URI is invalid")
            return@withContext Result.Failure(
                "Picture URI is invalid",
                StorePictureManager.ErrorCode.INVALID_URI.code,
                null
            )
        }

        try {
            val pictureResponse = networkController.request(
                url = url
            ) { inputStream ->
                inputStream.use(BitmapFactory::decodeStream)
            }

            // A non-success response falls through to the download failure below rather than
            // returning here.
            if (pictureResponse is NetworkResponse.Success) {
                val bitmap = pictureResponse.value
                // Rejection needs both dimensions to be non-positive; a bitmap with only one zero
                // dimension still goes on to be saved.
                if (bitmap == null || (bitmap.width <= 0 && bitmap.height <= 0)) {
                    return@withContext Result.Failure(
                        "Picture failed to decode",
                        StorePictureManager.ErrorCode.FAILED_TO_DECODE.code,
                        null
                    )
                }
                // Only the first Content-Disposition value is used; when absent, the file name is
                // guessed from the URL alone.
                val contentDisposition = pictureResponse.headers["Content-Disposition"]?.get(0)
                val fileName = URLUtil.guessFileName(url, contentDisposition, null)
                val path = saveBitmapToDisk(fileName, bitmap)

                return@withContext if (path != null) {
                    Result.Success(path)
                } else {
                    Result.Failure(
                        "Picture failed to store to disk",
                        StorePictureManager.ErrorCode.FAILED_TO_STORE_TO_DISK.code,
                        null
                    )
                }
            }
        } catch (illegalArgumentException: IllegalArgumentException) {
            HyprMXLog.e("Error making request to image url: ${illegalArgumentException.message}")
        }
        Result.Failure(
            "Picture failed to download",
            StorePictureManager.ErrorCode.FAILED_TO_STORE_TO_DOWNLOAD.code,
            null
        )
    }

    /**
     * Takes in a bitmap and a fileName to store the bitmap into disk if successful
     *
     * @param fileName to save bitmap to disk
     * @param bitmap to save to disk
     * @return fullFileName of the file name successfully saved away to disk
     */
    override fun saveBitmapToDisk(fileName: String, bitmap: Bitmap): String? {
        // The actual disk write is delegated to the injected saver.
        return imageSaver.saveBitmapToDisk(fileName, bitmap)
    }
}
