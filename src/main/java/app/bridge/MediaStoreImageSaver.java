/*
 * Writes a bitmap into the shared Pictures collection through MediaStore and returns the path part
 * of the new content URI. The row is inserted as pending, filled by compressing the bitmap into
 * the resolver's output stream, then marked not pending so other apps can see it.
 */
package app.bridge;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public final class MediaStoreImageSaver implements ImageSaver {

    public final Context context;

    public MediaStoreImageSaver(final Context appContext) {
        this.context = appContext;
    }

    @Override
    public String saveBitmapToDisk(final String fileName, final Bitmap bitmap) {
        // JPEG is the default, and only a case-insensitive png extension switches the format:
        // photo.PNG gives PNG, while photo.jpg, photo.gif or a name with no extension gives JPEG.
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        String mimeType = "image/jpeg";
        if (kotlin.text.StringsKt.equals(kotlin.io.FilesKt.getExtension(new File(fileName)), "png", true)) {
            format = Bitmap.CompressFormat.PNG;
            mimeType = "image/png";
        }

        final ContentValues values = new ContentValues();

        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/");
        // Keeps the new row hidden from other apps until its bytes are written.
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        final Uri uriExternal = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);

        final Uri uri = context.getContentResolver().insert(uriExternal, values);
        if (uri != null) {
            try (final OutputStream imageOutStream = context.getContentResolver().openOutputStream(uri)) {
                // Quality 100 is the maximum; PNG is lossless and ignores the quality value.
                bitmap.compress(format, 100, imageOutStream);
            } catch (final IOException e) {
                // The method declares no checked exceptions, so the original exception is passed on as is
                throw rethrowUnchecked(e);
            }

            values.clear();
            // Clearing IS_PENDING publishes the item, and this runs only after the stream closed
            // without an exception.
            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
            context.getContentResolver().update(uri, values, null, null);

            // This is the path component of the content URI, not a file system path.
            return uri.getPath();
        }

        // Reached when the resolver could not create the row; nothing is written in that case.
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(final Throwable thrown) throws T {
        // The unchecked cast is erased at runtime, so the original checked exception propagates
        // unchanged while the caller sees T as unchecked.
        throw (T) thrown;
    }
}
