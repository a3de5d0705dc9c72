package app.bridge

import android.graphics.Bitmap

/**
 * Saves a bitmap where the user's pictures are kept.
 */
interface ImageSaver {
    /** Where the image was saved, or null when it could not be saved. */
    fun saveBitmapToDisk(fileName: String, bitmap: Bitmap): String?
}
