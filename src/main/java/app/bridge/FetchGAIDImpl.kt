package app.bridge

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object FetchGAIDImpl : GaidController {
    /**
     * Retrieves GAID for the device
     * @param context an application context
     * @return a [GaidResult]
     *
     */
    override suspend fun retrieveGaid(context: Context): GaidResult =
        withContext(Dispatchers.IO) { // Suspending function
            var message = "Google Play Services not linked."
            var adInfo: AdvertisingIdClient.Info? = null

            try {
                // This call blocks, which is why the whole lookup runs on Dispatchers.IO.
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
            } catch (e: GooglePlayServicesNotAvailableException) {
                message = "Google Play Services not available on device."
                HyprMXLog.d(message)
            } catch (e: NoClassDefFoundError) {
                // We do not have an AdvertisingIdClient class.
                HyprMXLog.d(message)
            } catch (t: Throwable) {
                // We were unable retrieve google play services Advertising ID.
                message = "There was a problem retrieving GAID: $t "
                HyprMXLog.d(message)
            }
            // Every failure path leaves adInfo null, so callers only ever see GaidFailure, never
            // the message text.
            if (adInfo != null) {
                GaidResult.Available(adInfo.id, adInfo.isLimitAdTrackingEnabled)
            } else {
                GaidResult.GaidFailure
            }
        }
}
