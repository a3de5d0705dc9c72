/*
 * Gathers device, permission, storage, media, display, text and URL helpers in one singleton
 * object, so Kotlin and Java callers can use them without an instance. Most methods read platform
 * state afresh on each call and keep nothing between calls. md5 passes its digest through
 * bytesToHex. getValidatedUrl runs a key lookup, an emptiness check, URL parsing and URI
 * conversion in turn, and can fall back to the default URL at each stage. The two mutable fields
 * are process-wide state shared by every caller, and sampleRateOverride is read back through
 * currentSampleRateOverride.
 */
package app.bridge

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Surface
import androidx.core.content.ContextCompat
import app.ui.activity.views.PageWebViewClient
import com.hyprmx.android.R
import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf
import com.hyprmx.android.sdk.utility.HyprMXLog
import java.io.File
import java.io.IOException
import java.net.URISyntaxException
import java.net.URL
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONException
import org.json.JSONObject

object DeviceUtils {
  @JvmField
  val nextId = AtomicInteger(1)
  @JvmField
  var sampleRateOverride = -1f

  fun isPreLollipop(): Boolean {
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
  }

  fun isWebScheme(scheme: String): Boolean {
    // Case is ignored, so "HTTPS" or "JavaScript" match, while "mailto" or "file" give false.
    return scheme.equals("http", ignoreCase = true) || scheme.equals(
        "https",
        ignoreCase = true
    ) || scheme.equals("about", ignoreCase = true) || scheme.equals(
        "javascript",
        ignoreCase = true
    )
  }

  fun md5(data: String): String {
    // Kotlin's toByteArray encodes as UTF-8, and bytesToHex turns the 16-byte digest into a
    // 32-character lowercase hex string.
    val digest = MessageDigest.getInstance("MD5")
    val bytes = data.toByteArray()
    return bytesToHex(digest.digest(bytes))
  }

  fun getGmtTimestamp(): String {
    // A new formatter on each call keeps SimpleDateFormat's mutable state from being shared
    // between threads. The quoted 'Z' is a literal suffix, and it is accurate only because the
    // next line forces the zone to UTC.
    val dateFormatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
    dateFormatter.timeZone = TimeZone.getTimeZone("UTC")
    return dateFormatter.format(Date())
  }

  fun hasPermission(context: Context, permission: String): Boolean {
    return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
  }

  @JvmStatic
  @Throws(PackageManager.NameNotFoundException::class)
  fun getRequestedPermissions(context: Context): List<String> {
    val requestedPermissions = ArrayList<String>()

    val packageInfo = context.packageManager.getPackageInfo(
        context.packageName,
        PackageManager.GET_PERMISSIONS
    )

    // When the package declares no permissions the array is null and an empty list is returned,
    // while a missing package throws NameNotFoundException instead.
    packageInfo.requestedPermissions?.forEach { requestedPermissions.add(it) }

    return requestedPermissions
  }

  @JvmStatic
  fun hasWriteStoragePermission(context: Context): Boolean {
    return hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
  }

  fun getAvailableInternalStorage(): Long {
    val path = Environment.getDataDirectory().path
    val statFs = StatFs(path)

    val blockSize = statFs.blockSizeLong
    val availableBlocks = statFs.availableBlocksLong

    // Gives bytes free for apps on the data partition, so 1000 available blocks of 4096 bytes give
    // 4,096,000.
    return availableBlocks * blockSize
  }

  fun isPlayableMedia(mediaFilePath: String): Boolean {
    var mediaPlayer: MediaPlayer? = null
    return try {
      // Any failure to open or prepare the file, including an unsupported format, ends in the
      // catch and yields false. The finally block releases the player on both paths.
      mediaPlayer = MediaPlayer()
      mediaPlayer.setDataSource(mediaFilePath)
      mediaPlayer.prepare()
      true
    } catch (e: Exception) {
      false
    } finally {
      mediaPlayer?.release()
    }
  }

  @Suppress("DEPRECATION")
  fun getScreenOrientation(activity: Activity): Int {
    val rotation = activity.windowManager.defaultDisplay.rotation
    val dm = DisplayMetrics()
    activity.windowManager.defaultDisplay.getMetrics(
        dm
    )
    val width = dm.widthPixels
    val height = dm.heightPixels
    val screenOrientation: Int
    // devices whose natural orientation is portrait
    if ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width || (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height) {
      screenOrientation = when (rotation) {
        Surface.ROTATION_0 -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        Surface.ROTATION_90 -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        Surface.ROTATION_180 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
        Surface.ROTATION_270 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
        else -> {
          HyprMXLog.e("Unknown screen orientation. Defaulting to portrait.")
          ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
      }
    } else {
      screenOrientation = when (rotation) {
        Surface.ROTATION_0 -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        Surface.ROTATION_90 -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        Surface.ROTATION_180 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
        Surface.ROTATION_270 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
        else -> {
          HyprMXLog.e("Unknown screen orientation. Defaulting to landscape.")
          ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
      }
    }
    return screenOrientation
  }

  fun parseHtml(spanText: String): Spanned {
    // From API 24 the CSS-colors flag is passed, and older releases use the single-argument form.
    return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
      Html.fromHtml(spanText, Html.FROM_HTML_OPTION_USE_CSS_COLORS)
    } else {
      @Suppress("DEPRECATION")
      Html.fromHtml(spanText)
    }
  }

  fun getNetworkErrorMessage(context: Context): String {
    val connMgr =
      context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val activeInfo = connMgr.activeNetworkInfo
    // A connected active network selects the ad display error, and a missing or disconnected
    // network selects the no-internet message.
    return if (activeInfo != null && activeInfo.isConnected) {
      context.getString(R.string.hyprmx_ad_display_error)
    } else {
      context.getString(R.string.hyprmx_no_internet_error_message)
    }
  }

  fun bytesToHex(bytes: ByteArray): String {
    // %02x pads each byte to two lowercase hex digits and prints negative bytes as unsigned, so -1
    // becomes "ff" and 10 becomes "0a".
    return bytes.joinToString(separator = "") { String.format("%02x", it) }
  }

  fun canAddCalendarEvent(context: Context): Boolean {
    val intent = Intent(Intent.ACTION_INSERT).setType("vnd.android.cursor.item/event")
    var hasHandler = false
    try {
      val activities = context.packageManager.queryIntentActivities(intent, 0)
      // True when at least one installed activity accepts an event insert intent.
      hasHandler = activities.isNotEmpty()
    } catch (e: NullPointerException) {
      // treated as no matching activity
    }
    return hasHandler
  }

  @JvmStatic
  @Suppress("DEPRECATION")
  fun addToMediaStore(context: Context, photoPath: String) {
    val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
    intent.data = Uri.fromFile(File(photoPath))
    context.sendBroadcast(intent)
  }

  /**
   * Reads the URL stored under [key]; falls back to [defaultUrl] when the key is missing,
   * the value is empty or the URL is invalid.
   */
  fun getValidatedUrl(
      json: JSONObject,
      key: String,
      defaultUrl: String?,
      reportErrors: Boolean,
      clientErrorController: ClientErrorControllerIf
  ): String? {
    // This call runs only for its exception: org.json throws JSONException for an absent key,
    // which returns defaultUrl without logging.
    try {
      json.get(key)
    } catch (e: JSONException) {
      return defaultUrl
    }
    var url: String? = PageWebViewClient.PageListener.ClientUtils.getStringOrNull(json, key)
    if (TextUtils.isEmpty(url)) {
      HyprMXLog.d("URL for $key is null or empty")
      return defaultUrl
    }
    var parsedUrl: URL? = null
    try {
      // MalformedURLException is an IOException, so an unparsable string replaces url with
      // defaultUrl and leaves parsedUrl null, which skips the URI check below.
      parsedUrl = URL(url)
    } catch (e: IOException) {
      if (reportErrors) {
        val message = "URL for $key is invalid"
        HyprMXLog.e(message)
        clientErrorController.sendClientError(ErrorType.HYPRErrorTypeJSONParsingFailure, message, 3)
      }
      url = defaultUrl
    }
    if (parsedUrl != null) {
      try {
        // A string can parse as a URL and still fail URI syntax, for example with a space. That
        // case is also reported when reportErrors is set, and it returns defaultUrl.
        parsedUrl.toURI()
      } catch (e: URISyntaxException) {
        if (reportErrors) {
          val message = "URL for $key contains invalid characters"
          HyprMXLog.e(message)
          clientErrorController.sendClientError(ErrorType.HYPRErrorTypeJSONParsingFailure, message, 3)
        }
        return defaultUrl
      }
    }
    // This returns the original string when both checks pass, or defaultUrl after a parse failure.
    return url
  }

  fun currentSampleRateOverride(): Float {
    // The field is returned as is, so callers see -1 until sampleRateOverride is assigned.
    return sampleRateOverride
  }

}
