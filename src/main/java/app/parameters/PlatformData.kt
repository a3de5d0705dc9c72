package app.parameters

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import app.bridge.FetchGAIDImpl
import app.bridge.GaidController
import app.bridge.GaidResult
import com.hyprmx.android.sdk.assert_.ThreadAssert
import com.hyprmx.android.sdk.model.ParameterCollectorIf
import java.util.Locale
import org.json.JSONObject

/**
 * Device and app parameters that go with every request to the script and the ad server.
 *
 * @param context the application context
 * @param distributorId the distributor id given at start
 * @param userId the user id given at start
 * @param gaidController looks up the advertising id
 */
internal class PlatformData(
    private val context: Context,
    private val distributorId: String,
    private val userId: String,
    private val gaidController: GaidController = FetchGAIDImpl,
    threadAssert: ThreadAssert
) : ParameterCollectorIf {

    /** Version of the core script, reported by the script when it initialized. */
    @Volatile
    var mobileJsVersion: Int? = null

    /** The advertising id lookup, set by [initGaid]. */
    @Volatile
    var gaidResult: GaidResult = GaidResult.GaidFailure
        private set

    /**
     * Looks up the advertising id (off the main thread) and keeps it for the parameters.
     */
    suspend fun initGaid(context: Context) {
        gaidResult = gaidController.retrieveGaid(context)
    }

    override suspend fun getParameters(): JSONObject {
        val displayMetrics = context.resources.displayMetrics
        return JSONObject().apply {
            put("distributorid", distributorId)
            put("userid", userId)
            put("platform", "android")
            put("os_version", Build.VERSION.RELEASE)
            put("api_level", Build.VERSION.SDK_INT)
            put("device_make", Build.MANUFACTURER)
            put("device_model", Build.MODEL)
            put("bundle_id", context.packageName)
            put("app_version", appVersion())
            put("locale", Locale.getDefault().toString())
            put("screen_width", displayMetrics.widthPixels)
            put("screen_height", displayMetrics.heightPixels)
            put("screen_density", displayMetrics.density.toDouble())
            put("mobile_js_version", mobileJsVersion)
            (gaidResult as? GaidResult.Available)?.let {
                put("gaid", it.gaid)
                put("limit_ad_tracking", it.isLimitAdTrackingEnabled)
            }
        }
    }

    private fun appVersion(): String? = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }
}
