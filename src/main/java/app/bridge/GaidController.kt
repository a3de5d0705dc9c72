package app.bridge

import android.content.Context

/**
 * Looks up the device's advertising id (GAID).
 */
interface GaidController {
    /**
     * @param context an application context
     * @return [GaidResult.Available] with the id, or [GaidResult.GaidFailure] when it can't be had
     */
    suspend fun retrieveGaid(context: Context): GaidResult
}
