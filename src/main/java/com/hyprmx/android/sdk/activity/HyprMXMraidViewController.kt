/*
 * Drives an MRAID ad inside the full-screen web view controller. createWebView takes over a
 * matching preloaded page or builds a fresh one, registers the session's MRAID JavaScript
 * interface on it and wraps the view in a bridge. The page's calls arrive through the
 * MraidListener methods, and all but onClose move into a coroutine before touching views or the
 * activity. Outgoing state goes through mraidBridge: features, size, state and viewability once
 * the page is ready, then viewability again on pause and resume and when the in-ad browser covers
 * or uncovers the page. onDestroy detaches every listener and drops the bridge, so late page calls
 * find nothing to act on.
 */
package com.hyprmx.android.sdk.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.provider.CalendarContract
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import app.ad.model.CalendarEvent
import app.ad.model.Orientation
import app.ad.model.RecurrenceRule
import app.bridge.DeviceUtils
import app.bridge.MraidListener
import app.bridge.PermissionChecker
import app.bridge.Result
import app.core.AdSessionModule
import app.mraid.preload.MraidPreloadWebView
import app.ui.activity.views.CustomWebView
import app.ui.activity.views.OrientationMap
import app.ui.activity.views.PageWebViewClient.PageListener.ClientUtils
import app.videoplayer.VideoPlayerActivity
import app.webview.bridge2.BridgeApi
import app.webview.bridge2.ViewState
import app.webview.bridge2.WebViewBridge
import app.webview.closeable.CloseableWebViewPresenter
import app.webview.closeable.CloseableWebViewView
import com.hyprmx.android.R
import com.hyprmx.android.sdk.utility.HyprMXLog
import com.hyprmx.android.sdk.webview.CloseableWebViewContract
import kotlinx.coroutines.launch
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * An MRAID offer: shows the page preloaded for it when there is one (else loads it), answers the
 * page's MRAID calls and tells the page its state, size, viewability and supported features.
 */
class HyprMXMraidViewController(
    activity: Activity,
    savedInstanceState: Bundle?,
    session: AdSessionModule
) : HyprMXBaseFullScreenWebViewController(activity, savedInstanceState, session), MraidListener, CloseableWebViewContract.ParentPresenter {

    /** The page preloaded with this offer, if any. */
    private val preloaded: MraidPreloadWebView? = session.mraidPreloadManager.mraidWebViews.firstOrNull { it.adId == ad.id && !it.displayed }

    /**
     * Set in createWebView and cleared in onDestroy; every use is null-checked, so messages after
     * destruction are dropped.
     */
    private var mraidBridge: BridgeApi? = null
    /**
     * The in-ad browser for onOpen, created on the first URL and reused for later ones; back
     * presses go to it first.
     */
    private var browser: CloseableWebViewPresenter? = null

    /**
     * A preloaded page is marked displayed and taken out of the preload manager, so no other
     * controller's lookup can claim it, because that lookup skips displayed pages. Its timers stop
     * and both of its interfaces point at this controller. Whichever view is used, the session's
     * MRAID interface is then pointed here and registered under MRAID_INTERFACE_NAME.
     */
    override fun createWebView(): CustomWebView {
        val view = preloaded?.apply {
            markDisplayed()
            cancelTimers()
            session.mraidPreloadManager.removePreloadedWebView(this)
            appJSInterface = this@HyprMXMraidViewController
            mraidJSInterface.listener = this@HyprMXMraidViewController
        } ?: super.createWebView()
        session.mraidJSInterface.listener = this
        view.addJavascriptInterface(session.mraidJSInterface, MRAID_INTERFACE_NAME)
        // The bridge must exist before pageReady runs, since pageReady's coroutine returns early
        // without it.
        mraidBridge = WebViewBridge(view)
        return view
    }

    /** A preloaded page is already loaded; if it was ready, it is ready now. */
    override fun loadCatalogFrame() {
        // preloaded is a val, so the null check smart-casts it; a preloaded page that has not
        // reported ready yet gets no pageReady call here.
        if (preloaded == null) super.loadCatalogFrame() else if (preloaded.pageReadyCalled) pageReady()
    }

    override fun pageReady() {
        super.pageReady()
        // The notifications run in a coroutine in this order: features, then size, then DEFAULT
        // state, then viewable.
        launch {
            val bridge = mraidBridge ?: return@launch
            // Features are probed on the device: whether an app handles sms: and tel: links,
            // whether a calendar event can be added and whether pictures may be stored; the fifth
            // flag is always true.
            bridge.setSupportedFeatures(ClientUtils.canHandleUrl(activity, "sms:"), ClientUtils.canHandleUrl(activity, "tel:"),
                DeviceUtils.canAddCalendarEvent(activity), canStorePicture(), true)
            val metrics = activity.resources.displayMetrics
            val width = ClientUtils.pxToDp(metrics.widthPixels, activity)
            val height = ClientUtils.pxToDp(metrics.heightPixels, activity)
            // The whole display, in dp, is reported as both the maximum and the current size,
            // since the ad fills the screen.
            bridge.notifySizeChange(width, height, width, height)
            bridge.notifyStateChange(ViewState.DEFAULT)
            bridge.notifyViewableChange(true)
        }
    }

    /**
     * From Android 10 (API 29) no storage permission is checked; below it the permission must be
     * held.
     */
    private fun canStorePicture() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || PermissionChecker.instance.hasStoragePermission(activity)

    // region MraidListener: called off the main thread, each runs on it.

    override fun onClose() {
        // Unlike the other listener calls, this one is not wrapped in launch.
        closeAd()
    }

    override fun onOpen(url: String) {
        launch {
            // On the first call the browser's layout is inflated against layout without attaching,
            // then its container is added on top; later calls reuse the same presenter.
            val presenter = browser ?: CloseableWebViewPresenter(CloseableWebViewView(
                LayoutInflater.from(activity).inflate(R.layout.hyprmx_closeable_web_view, layout, false) as LinearLayout
            ).also { layout.addView(it.container) }, this@HyprMXMraidViewController)
            browser = presenter
            presenter.showUrl(url)
        }
    }

    override fun onCreateCalendarEvent(params: String) {
        launch {
            val event = CalendarEvent.PARSER.parse(params)
            // A failed parse or a device with no calendar app is only logged; the insert screen
            // opens only when both checks pass.
            if (event !is Result.Success) {
                HyprMXLog.e("Invalid calendar event: ${(event as Result.Failure).message}")
            } else if (!DeviceUtils.canAddCalendarEvent(activity)) {
                HyprMXLog.e("No calendar to add the event to.")
            } else {
                activity.startActivity(calendarIntent(event.value))
            }
        }
    }

    override fun onPlayVideo(url: String) {
        launch { activity.startActivity(VideoPlayerActivity.createIntent(activity, url)) }
    }

    override fun onSetOrientation(allowOrientationChange: Boolean, forceOrientation: String) {
        launch {
            // The key is parsed to an Orientation, and its ordinal indexes
            // OrientationMap.ORIENTATION_SWITCH. An entry of 1 locks portrait and 2 locks
            // landscape. Anything else follows the sensor if changes are allowed, or else keeps
            // the current screen orientation.
            activity.requestedOrientation = when (OrientationMap.ORIENTATION_SWITCH[Orientation.parser.fromKey(forceOrientation).ordinal]) {
                1 -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                2 -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                else -> if (allowOrientationChange) ActivityInfo.SCREEN_ORIENTATION_SENSOR else DeviceUtils.getScreenOrientation(activity)
            }
        }
    }

    override fun onStorePicture(uri: String) {
        launch {
            // The permission is checked again at call time rather than relying on the flag sent in
            // pageReady.
            if (!canStorePicture()) {
                HyprMXLog.e("No permission to store pictures.")
                return@launch
            }
            when (val stored = session.storePictureManager.storePicture(uri)) {
                is Result.Success -> HyprMXLog.d("Picture stored at ${stored.value}")
                is Result.Failure -> HyprMXLog.e("Picture not stored: ${stored.message}")
            }
        }
    }

    /** The ad draws its own close control: the native one hides (closing stays possible). */
    override fun onSetCustomClose(customClose: Boolean) {
        // The button shows only when the page asks for no custom close and closing is already
        // enabled.
        launch { closeButton.visibility = if (customClose || !closeEnabled) View.GONE else View.VISIBLE }
    }

    // endregion

    override fun onWebViewShown() {
        // The in-ad browser covers the page, so the ad is reported not viewable; hiding the
        // browser reports it viewable again.
        mraidBridge?.notifyViewableChange(false)
    }

    override fun onWebViewHidden() {
        mraidBridge?.notifyViewableChange(true)
    }

    override fun onBackPressed() {
        // The browser gets the back press first; the screen's own back handling runs only when
        // there is no browser or the browser returns false.
        if (browser?.onBackPressed() != true) super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen makes the ad not viewable.
        mraidBridge?.notifyViewableChange(false)
    }

    override fun onResume() {
        super.onResume()
        // Viewable is reported on resume only after the ad has finished loading, so a page still
        // loading gets no viewable change from here.
        if (adFinishedLoading) mraidBridge?.notifyViewableChange(true)
    }

    override fun onDestroy() {
        // Listeners are detached before the base teardown, so page calls arriving later reach no
        // destroyed controller.
        session.mraidJSInterface.listener = null
        preloaded?.mraidJSInterface?.listener = null
        preloaded?.appJSInterface = null
        mraidBridge = null
        super.onDestroy()
    }

    companion object {
        /** The name the MRAID page calls its bridge by, as in a preloaded page. */
        const val MRAID_INTERFACE_NAME = "mraidJSInterface"

        /**
         * Indexed by day number with Sunday first, as rrule uses it.
         */
        private val DAYS = arrayOf("SU", "MO", "TU", "WE", "TH", "FR", "SA")

        /** The calendar's insert screen, filled with the event. */
        fun calendarIntent(event: CalendarEvent): Intent = Intent(Intent.ACTION_INSERT).setType("vnd.android.cursor.item/event").apply {
            // Each field is added only when present; absent ones are left to the calendar screen's
            // defaults.
            event.summary?.let { putExtra(CalendarContract.Events.TITLE, it) }
            event.description?.let { putExtra(CalendarContract.Events.DESCRIPTION, it) }
            event.location?.let { putExtra(CalendarContract.Events.EVENT_LOCATION, it) }
            // A start or end that fails every date pattern is left out rather than failing the
            // intent.
            event.start?.let(::parseDate)?.let { putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, it) }
            event.end?.let(::parseDate)?.let { putExtra(CalendarContract.EXTRA_EVENT_END_TIME, it) }
            // Only these two transparency values set availability; any other value sets none.
            when (event.transparency) {
                "transparent" -> putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_FREE)
                "opaque" -> putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY)
            }
            // rrule joins the rule's parts with ';' and skips empty ones. Frequency weekly,
            // interval 2 and days in week [1, 3] give FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE. A day
            // number of 7 wraps to SU through % 7, and an expiry becomes UNTIL in UTC.
            event.recurrence?.let { putExtra(CalendarContract.Events.RRULE, rrule(it)) }
        }

        /** An MRAID date (W3C, with or without seconds) in milliseconds, or null. */
        fun parseDate(date: String): Long? = listOf("yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mmXXX", "yyyy-MM-dd").firstNotNullOfOrNull {
            try {
                // A fresh formatter per attempt avoids sharing a SimpleDateFormat, which is not
                // thread-safe.
                SimpleDateFormat(it, Locale.US).parse(date)?.time
            } catch (e: ParseException) {
                // A mismatch moves on to the next pattern; if all fail, the result is null and
                // logged.
                null
            }
        }.also { if (it == null) HyprMXLog.e("Invalid calendar date $date") }

        /** The repeat rule in RFC 5545 form (days of the week count from Sunday = 0). */
        fun rrule(rule: RecurrenceRule): String = listOfNotNull(
            rule.frequency?.let { "FREQ=${it.uppercase(Locale.US)}" },
            if (rule.interval > 0) "INTERVAL=${rule.interval}" else null,
            rule.daysInWeek.takeIf { it.isNotEmpty() }?.joinToString(",", "BYDAY=") { DAYS[it % 7] },
            rule.daysInMonth.takeIf { it.isNotEmpty() }?.joinToString(",", "BYMONTHDAY="),
            rule.daysInYear.takeIf { it.isNotEmpty() }?.joinToString(",", "BYYEARDAY="),
            rule.monthsInYear.takeIf { it.isNotEmpty() }?.joinToString(",", "BYMONTH="),
            rule.expires?.let(::parseDate)?.let { "UNTIL=" + SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US).apply { timeZone = java.util.TimeZone.getTimeZone("UTC") }.format(it) }
        ).joinToString(";")
    }
}
