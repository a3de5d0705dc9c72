/*
 * Keeps a JSON journal in a private file named journalName in the app's files directory, and does
 * all reads, writes and deletes on the IO dispatcher. A write returns a Boolean for success. A
 * load returns an empty JSONObject when the file is missing or cannot be read or parsed. Only a
 * failed load is reported to the client error controller.
 */
package app.bridge

import android.content.Context
import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf
import com.hyprmx.android.sdk.utility.HyprMXLog
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal class CacheJournalSerializer(private val journalName: String,
                                      private val clientErrorController: ClientErrorControllerIf) : CacheSerializer {
    override suspend fun writeCacheJournalToStorage(applicationContext: Context, journalJSON: String): Boolean =
        withContext(Dispatchers.IO) {
            try {
                // MODE_PRIVATE replaces any earlier journal instead of appending to it, so the
                // file holds exactly journalJSON after a successful write.
                applicationContext.openFileOutput(journalName, Context.MODE_PRIVATE).use {
                    it.write(journalJSON.toByteArray())
                }
                true
            } catch (e: Exception) {
                HyprMXLog.d("Exception writing cache journal to disk")
                false
            }
        }

    override suspend fun loadCacheJournal(applicationContext: Context): JSONObject = withContext(Dispatchers.IO) {
        try {
            val file = File(applicationContext.filesDir, journalName)
            // Don't print logs if the journal was never made.
            if (!file.exists()) {
                return@withContext JSONObject()
            }

            // Malformed or unreadable content throws here and is caught below, so callers get an
            // empty object instead of an exception.
            JSONObject(file.readText())
        } catch (e: Exception) {
            val message = "Error loading $journalName from disk."
            HyprMXLog.e(message)
            clientErrorController.sendClientError(ErrorType.HYPRErrorTypeFailureToLoad, message, 2)
            JSONObject()
        }
    }

    override suspend fun deleteCacheJournal(applicationContext: Context): Boolean = withContext(Dispatchers.IO) {
        // File.delete returns false when nothing was removed, including when the journal was never
        // written.
        File(applicationContext.filesDir, journalName).delete()
    }
}
