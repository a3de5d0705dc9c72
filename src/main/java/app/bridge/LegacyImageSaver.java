/*
 * Saves a bitmap under the public Pictures directory as PNG or JPEG, registers it with the media
 * store and returns its absolute path, or null on failure.
 */
package app.bridge;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.hyprmx.android.sdk.utility.HyprMXLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import kotlin.io.FilesKt;
import kotlin.text.StringsKt;

/**
 * Writes bitmaps as files into the shared Pictures directory and asks the media scanner to add
 * them; for devices below API 29, where that needs the storage permission.
 */
public final class LegacyImageSaver implements ImageSaver {

    public final Context context;

    public LegacyImageSaver(final Context appContext) {
        this.context = appContext;
    }

    @Override
    public String saveBitmapToDisk(final String fileName, final Bitmap bitmap) {
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        // The extension match ignores case: "cat.PNG" gives PNG, while "cat.jpg", "cat.webp" or
        // "cat" with no extension all give JPEG; the name itself is kept as passed.
        if (StringsKt.equals(FilesKt.getExtension(new File(fileName)), "png", true)) {
            format = Bitmap.CompressFormat.PNG;
        }
        final File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!directory.isDirectory() && !directory.mkdirs()) {
            HyprMXLog.e("Unable to create the pictures directory " + directory);
            return null;
        }
        final File file = new File(directory, fileName);
        // Opening replaces any same-named file's contents; the stream is closed on every path, so
        // the media store call below sees a finished file.
        try (final OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(format, 100, out)) {
                return null;
            }
        } catch (final IOException e) {
            HyprMXLog.e("Unable to save picture " + file, e);
            return null;
        }
        DeviceUtils.addToMediaStore(context, file.getAbsolutePath());
        return file.getAbsolutePath();
    }
}
