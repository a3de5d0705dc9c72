/*
 * Runs a web traffic ad inside the full-screen web view. onCreate starts the trampoline
 * subscription. handleLoadResult checks the parsed offer, then builds a header (title, countdown,
 * next button) and an HTML footer around the web view, and loads page 0. loadPage, onPageLoaded
 * and nextPage step through the pages and share pageIndex, tracker, pageLoaded and visitJob, which
 * loadPage replaces for each page. After the last page, completeOffer posts the completion before
 * rewarding; all paging methods return early while webTrafficOffer is null.
 */
package com.hyprmx.android.sdk.activity

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.ad.model.ViewingConfig
import app.ad.model.WebTrafficAd
import app.ad.model.WebTrafficOffer
import app.ad.state.AdLoadState
import app.ad.state.DefaultEventController
import app.bridge.ErrorType
import app.bridge.LinkClickListener
import app.bridge.Result
import app.bridge.UrlLinkMovementMethod
import app.core.AdSessionModule
import app.tracking.AdLoadResult
import app.tracking.page.TrackReason
import app.tracking.page.Tracker
import app.ui.activity.views.PageWebViewClient.PageListener.ClientUtils
import app.ui.activity.views.trampolineSubscriptionCoroutine
import app.ui.activity.views.webTrafficCloseCoroutine
import app.ui.activity.views.webTrafficSetupCoroutine
import com.hyprmx.android.sdk.analytics.AdProgressState
import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * A web traffic ad: it waits for the trampoline answer on the session's channel, whose viewing
 * config names the viewing and whose SDK config is the web traffic offer. It visits the offer's
 * pages in turn, each for its minimum visit time, under the offer's header and above its footer,
 * then posts the completion, rewards and closes. An error answer or an offer without pages closes
 * the ad.
 */
class HyprMXWebTrafficViewController(
    activity: Activity,
    savedInstanceState: Bundle?,
    session: AdSessionModule
) : HyprMXBaseFullScreenWebViewController(activity, savedInstanceState, session) {

    val adLoadChannel: ReceiveChannel<AdLoadResult> = session.trampolineChannel

    /**
     * Set together with webTrafficOffer, and only once an offer with pages has parsed;
     * onPageLoaded and completeOffer read its viewing id and tokens.
     */
    var viewingConfig: ViewingConfig? = null
        private set
    var webTrafficOffer: WebTrafficOffer? = null
        private set

    /** The index of the page being visited, -1 before the first. */
    var pageIndex = -1
        private set
    /**
     * Times the current page: loadPage creates one for each page, and endPage finishes it, reports
     * it and clears it.
     */
    private var tracker: Tracker? = null
    /**
     * loadPage replaces it for each page, so each visit waits on a fresh deferred; once it is
     * completed, onPageLoaded ignores further finished loads.
     */
    private var pageLoaded = CompletableDeferred<Unit>()
    /**
     * The current page's wait-and-countdown coroutine; endPage cancels it, so a page that has been
     * left stops updating the header.
     */
    private var visitJob: Job? = null

    /**
     * Created in showHeaderAndFooter, which must run before loadPage and its visit job write to
     * it.
     */
    private lateinit var countdownView: TextView
    /** Shown once the page's visit time is over: goes on to the next page, or ends the offer. */
    lateinit var nextButton: Button
        private set

    /**
     * Cast on each access, so a session whose event controller is not a DefaultEventController
     * throws ClassCastException here.
     */
    private val eventController get() = session.eventController as DefaultEventController

    override fun onCreate() {
        super.onCreate()
        // Every finished load, failed or not, is passed on; onPageLoaded keeps only the first for
        // each page.
        pageFinishedListener = object : PageFinishedListener {
            override fun onPageFinished(url: String, failed: Boolean) = onPageLoaded(url)
        }
        launch { trampolineSubscriptionCoroutine() }
    }

    fun handleLoadResult(loadResult: AdLoadResult) {
        when (loadResult) {
            is AdLoadResult.Success -> {
                val config = loadResult.trampoline
                val parsed = WebTrafficOffer.parser.parse(loadResult.sdkConfig)
                val offer = (parsed as? Result.Success)?.value
                // A parse failure and a parsed offer with an empty page list take the same path;
                // in the second case the default message is logged and reported with severity 3.
                if (offer == null || offer.urls.isEmpty()) {
                    val message = (parsed as? Result.Failure)?.message ?: "The web traffic offer has no pages."
                    HyprMXLog.e(message)
                    clientErrorController.sendClientError(ErrorType.HYPRErrorTypeWebTrafficEmptyResponse, message, 3)
                    launch { webTrafficSetupCoroutine() }
                    return
                }
                // Stored only after validation, so a rejected offer leaves the paging methods
                // returning early.
                viewingConfig = config
                webTrafficOffer = offer
                session.pageReadyTimer.cancel()
                adFinishedLoading = true
                launch { adProgressTracking().startAdProgressTracking(config.viewingId) }
                // Registered before the first page shows, ahead of the completion posted after the
                // last page.
                eventController.setCompletionEndpoint(offer.completionUrl)
                eventController.sendPixelTrackingEvents(loadResult.impressions)
                // Must come before loadPage(0), because it creates nextButton and countdownView,
                // which loadPage and the visit job use.
                showHeaderAndFooter()
                loadPage(0)
            }
            is AdLoadResult.Error -> {
                HyprMXLog.e("The web traffic offer failed to load.")
                launch { webTrafficSetupCoroutine() }
            }
        }
    }

    /** Leaves the page being visited, reporting its times, and starts the visit of page [index]. */
    private fun loadPage(index: Int) {
        val offer = webTrafficOffer ?: return
        // Ends the previous page first; before page 0 the tracker and job are null, so nothing is
        // reported.
        endPage(TrackReason.NAVIGATED)
        pageIndex = index
        // index must be within urls: nextPage checks the bound, and handleLoadResult passes 0 only
        // for a non-empty list.
        val page = offer.urls[index]
        pageLoaded = CompletableDeferred()
        tracker = session.pageTimeRecorder.createTracker(page.url).also { it.startTracking() }
        nextButton.visibility = View.GONE
        clearHistoryOnLoad = true
        webView.loadUrl(page.url)
        visitJob = launch {
            // The visit time counts from the page's load, or from the end of the longest wait for it.
            withTimeoutOrNull(offer.maximumPageLoadWaitTime * 1000L) { pageLoaded.await() }
            // For example, a minimumVisitTime of 3 shows 3, 2, 1 a second apart; zero or less
            // skips the loop and shows the button at once.
            for (seconds in offer.minimumVisitTime downTo 1) {
                countdownView.text = seconds.toString()
                delay(1000)
            }
            countdownView.text = ""
            // On the last index the label is Done, and a tap then completes the offer instead of
            // loading another page.
            nextButton.text = if (index == offer.urls.size - 1) "Done" else "Next"
            nextButton.visibility = View.VISIBLE
        }
    }

    /** The first finished load of a page: its scripts are injected and the visit is reported. */
    private fun onPageLoaded(url: String) {
        val offer = webTrafficOffer ?: return
        // Drops loads before the first page and any after the current page's first, so the scripts
        // and the impression go out once per page.
        if (pageIndex < 0 || pageLoaded.isCompleted) return
        // Ended here with LOADED; endPage ends it again with the reason for leaving and then
        // reports it.
        tracker?.endTracking(TrackReason.LOADED)
        for (script in offer.urls[pageIndex].onPageLoadJS) {
            webView.evaluateJavascript(script, null)
        }
        // viewingConfig is stored together with webTrafficOffer, which was checked non-null above.
        eventController.sendTrackWebViewImpression(url, viewingConfig!!.viewingId)
        // Releases the visit job's wait, which starts the countdown.
        pageLoaded.complete(Unit)
    }

    private fun endPage(reason: TrackReason) {
        visitJob?.cancel()
        tracker?.let {
            it.endTracking(reason)
            it.reportEvent()
        }
        // Cleared, so a later endPage finds no tracker and reports nothing again; for example,
        // onDestroy after the offer completed.
        tracker = null
    }

    fun nextPage() {
        val offer = webTrafficOffer ?: return
        // With 3 pages, indices 0 and 1 load the next page; at index 2 the offer completes.
        if (pageIndex + 1 < offer.urls.size) {
            loadPage(pageIndex + 1)
        } else {
            // A GONE button takes no taps, so the completion is not started twice.
            nextButton.visibility = View.GONE
            endPage(TrackReason.LOADED)
            launch { completeOffer() }
        }
    }

    /** Posts the offer's completion; on success the ad is rewarded, and closed either way. */
    private suspend fun completeOffer() {
        val config = viewingConfig ?: return
        val state = eventController.sendOfferCompletionRequest(adId, config.rewardToken, config.token, config.viewingId)
        // A failed completion skips the progress update, the reward and the close steps below.
        if (state is AdLoadState.Failure) {
            HyprMXLog.e("The web traffic offer's completion failed: ${state.message}")
            webTrafficSetupCoroutine()
            return
        }
        adProgressTracking().updateAdProgressState(AdProgressState.COMPLETED)
        session.activityResultListener.onAdRewarded()
        setCloseEnabled(true)
        webTrafficCloseCoroutine()
    }

    private fun showHeaderAndFooter() {
        // The controller's ad must be a WebTrafficAd here; any other type throws
        // ClassCastException.
        val ad = ad as WebTrafficAd
        // Header and footer colors are strings; one that cannot be parsed falls back, so a bad
        // text color gives white.
        val textColor = color(ad.webTrafficHeader.textColor, Color.WHITE)
        // 8 dp in pixels; every padding here is a multiple of it.
        val padding = ClientUtils.dipToPx(8, activity)
        val header = LinearLayout(activity).apply {
            // Generated ids let the web view be placed below the header and above the footer.
            id = View.generateViewId()
            gravity = Gravity.CENTER_VERTICAL
            // The right end stays free for the close button.
            setPadding(padding, padding, padding * 6, padding)
            setBackgroundColor(color(ad.webTrafficHeader.backgroundColor, Color.DKGRAY))
            addView(TextView(activity).apply {
                text = ad.webTrafficHeader.text
                setTextColor(textColor)
            }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
        countdownView = TextView(activity).apply { setTextColor(textColor) }
        header.addView(countdownView)
        nextButton = Button(activity).apply {
            visibility = View.GONE
            setOnClickListener { nextPage() }
        }
        header.addView(nextButton)
        addContentView(header, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
            addRule(RelativeLayout.ALIGN_PARENT_TOP)
        })
        // With showHeader true, header text "Terms" and footer text "Read more", this yields bold
        // Terms, a line break, then Read more.
        val footerHtml = (if (ad.footer.showHeader) "<b>${ad.footer.headerText}</b><br>" else "") + ad.footer.text
        val footer = TextView(activity).apply {
            id = View.generateViewId()
            text = Html.fromHtml(footerHtml, Html.FROM_HTML_MODE_LEGACY)
            setPadding(padding, padding, padding, padding)
            setTextColor(color(ad.footer.textColor, Color.WHITE))
            setBackgroundColor(color(ad.footer.backgroundColor, Color.DKGRAY))
            // Link taps in the footer go to openLink rather than to the web view.
            movementMethod = UrlLinkMovementMethod(object : LinkClickListener {
                override fun onLinkedClicked(url: String) = openLink(url)
            })
            // Empty only when no header line is added and the footer text is empty.
            visibility = if (footerHtml.isEmpty()) View.GONE else View.VISIBLE
        }
        addContentView(footer, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
            addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        })
        // Replaces the web view's layout, so it fills the space between the header and the footer.
        webView.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT).apply {
            addRule(RelativeLayout.BELOW, header.id)
            addRule(RelativeLayout.ABOVE, footer.id)
        }
    }

    /**
     * Color.parseColor throws IllegalArgumentException on an unknown color string; that exception
     * becomes the fallback.
     */
    private fun color(value: String, fallback: Int) = try {
        Color.parseColor(value)
    } catch (e: IllegalArgumentException) {
        fallback
    }

    /** A footer link opens outside the ad. */
    private fun openLink(url: String) {
        try {
            // ACTION_VIEW lets the system choose an app for the URL; if none can handle it, the
            // error is logged and the ad stays open.
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            HyprMXLog.e("No activity to open $url")
        }
    }

    override fun onPause() {
        super.onPause()
        // Pause and resume set the visibility of the current page's tracker only.
        tracker?.setVisible(false)
    }

    override fun onResume() {
        super.onResume()
        tracker?.setVisible(true)
    }

    override fun onDestroy() {
        // The current page is ended and reported with CLOSED before the base teardown runs.
        endPage(TrackReason.CLOSED)
        super.onDestroy()
    }
}
