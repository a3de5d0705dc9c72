package app.initialization

import app.core.HyprMXController2
import com.hyprmx.android.sdk.consent.ConsentStatus

/**
 * Fetches and rolls back the core script.
 */
internal interface DownloadManager {
    /**
     * Fetches the core script at [url] within [timeoutMillis] and starts a new controller with it.
     */
    suspend fun update(url: String, controller: HyprMXController2, consentStatus: ConsentStatus, timeoutMillis: Long): UpdateResult

    /**
     * Deletes the stored core script and starts a new controller with the base one.
     */
    suspend fun rollback(controller: HyprMXController2, consentStatus: ConsentStatus): UpdateResult
}
