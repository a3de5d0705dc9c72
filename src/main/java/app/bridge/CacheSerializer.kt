package app.bridge

import android.content.Context
import org.json.JSONObject

/**
 * Reads, writes and deletes one cache journal in the app's internal storage.
 */
interface CacheSerializer {
    suspend fun writeCacheJournalToStorage(applicationContext: Context, journalJSON: String): Boolean

    suspend fun loadCacheJournal(applicationContext: Context): JSONObject

    suspend fun deleteCacheJournal(applicationContext: Context): Boolean
}
