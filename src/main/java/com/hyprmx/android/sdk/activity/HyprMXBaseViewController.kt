package com.hyprmx.android.sdk.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import app.ad.model.Offer
import app.ad.state.AdProgressTracking
import app.core.AdSession
import app.core.AdSessionModule
import app.network.monitor.NetworkListener
import app.ui.activity.views.CustomWebView
import app.ui.activity.views.ErrorDialogOkCoroutine
import app.ui.activity.views.PageWebViewClient
import app.ui.activity.views.PageWebViewClient.PageListener.ClientUtils
import app.ui.activity.views.ViewControllerModuleDelegate
import app.ui.activity.views.controlCloseCoroutine
import app.webview.navbar.ClosableNavWebView
import app.webview.navbar.CloseButtonView
import com.hyprmx.android.sdk.analytics.AdClosedAction
import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf
import com.hyprmx.android.sdk.assert_.ThreadAssert
import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Runs one ad session on the offer viewer's screen: the screen's layout with its close button, the
 * window a page opens (a [ClosableNavWebView]), the connection dialog, and closing the ad. The
 * activity hands its lifecycle to the controller.
 */
open class HyprMXBaseViewController(
    val activity: Activity,
    val savedInstanceState: Bundle?,
    val session: AdSessionModule
) : CoroutineScope, NetworkListener {

    /** A child of the module's scope: cancelled with the screen, or with the whole module. */
    override val coroutineContext: CoroutineContext =
        SupervisorJob(session.coroutineScope.coroutineContext[Job]) + Dispatchers.Main

    val detection: ThreadAssert = session.threadAssert
    val clientErrorController: ClientErrorControllerIf = session.clientErrorController
    val ad: Offer = session.ad
    val adId: String get() = ad.id

    /** The screen's root; the ad's own views go beneath the close button. */
    lateinit var layout: RelativeLayout
        private set
    protected lateinit var closeButton: CloseButtonView

    /** The window a page opened, shown over the ad until it is closed. */
    var closableNavWebView: ClosableNavWebView? = null
        private set

    var closeEnabled = false
        private set

    /** The session's factory of new windows, else the default one. */
    @Suppress("UNCHECKED_CAST")
    private val navWebViewFactory: (Activity, HyprMXBaseViewController, CustomWebView, PageWebViewClient) -> ClosableNavWebView =
        ((session as? ViewControllerModuleDelegate)?.viewControllerModule as? AdSession)?.createWebViewWithClosableNavBar
            as? (Activity, HyprMXBaseViewController, CustomWebView, PageWebViewClient) -> ClosableNavWebView
            ?: ClosableNavWebView.viewFactory

    /** Set once the ad's content has loaded; the dismissal reports it. */
    var adFinishedLoading = false

    var dismissed = false
        private set

    private var cancellationDialog: AlertDialog? = null

    open fun onCreate() {
        layout = RelativeLayout(activity).apply { setBackgroundColor(Color.BLACK) }
        activity.setContentView(layout, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        closeButton = CloseButtonView(activity).apply {
            setOnClickListener { askToClose { controlCloseCoroutine() } }
        }
        val margin = ClientUtils.dipToPx(10, activity)
        layout.addView(closeButton, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
            addRule(RelativeLayout.ALIGN_PARENT_TOP)
            addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            setMargins(margin, margin, margin, margin)
        })
        setCloseEnabled(ad.isCloseButtonShown)
        session.networkConnectionMonitor.addListener(this)
    }

    /** Adds one of the ad's views under the close button and any open window. */
    fun addContentView(view: View, params: ViewGroup.LayoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)) {
        layout.addView(view, 0, params)
    }

    fun setCloseEnabled(enabled: Boolean) {
        closeEnabled = enabled
        if (this::closeButton.isInitialized) {
            closeButton.visibility = if (enabled) View.VISIBLE else View.GONE
        }
    }

    fun adProgressTracking(): AdProgressTracking = session.adProgressTracking

    /**
     * Records how the ad was closed and dismisses it; refused while closing is not enabled.
     */
    open suspend fun closeAd(action: AdClosedAction) {
        if (!closeEnabled) {
            HyprMXLog.d("Closing is not enabled; ignoring close (${action.value}).")
            return
        }
        adProgressTracking().updateAdClosedAction(action)
        dismissAd()
    }

    /**
     * The close button and the back key: the offer's cancellation dialog asks first when it has
     * one, and its exit button closes.
     */
    fun askToClose(close: suspend () -> Unit) {
        val texts = ad.cancellationDialog
        if (texts == null) {
            launch { close() }
            return
        }
        cancellationDialog?.dismiss()
        cancellationDialog = AlertDialog.Builder(activity)
            .setMessage(texts.messageText)
            .setPositiveButton(texts.exitText) { _, _ -> launch { close() } }
            .setNegativeButton(texts.continueText, null)
            .show()
    }

    /** Tells the presentation controller the ad is gone and finishes the screen, once. */
    open fun dismissAd() {
        if (dismissed) return
        dismissed = true
        session.activityResultListener.onAdDismissed(adFinishedLoading)
        activity.finish()
    }

    /** The connection dialog's OK: its closed action is recorded, the ad goes. */
    fun onNetworkErrorDismissed() {
        dismissAd()
    }

    /** The monitor calls from its own thread; the dialog shows on the main thread. */
    override fun onConnectivityChanged(connected: Boolean) {
        if (!connected) launch { showNetworkErrorDialog() }
    }

    fun showNetworkErrorDialog() {
        if (dismissed || activity.isFinishing) return
        session.internetConnectionDialog.presentAd(activity) {
            launch { ErrorDialogOkCoroutine(this@HyprMXBaseViewController).run() }
            Unit
        }
    }

    fun isNetworkConnected(): Boolean {
        val connectivityManager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }

    /** Whether a page may open a new window (into a [ClosableNavWebView]). */
    open fun supportsMultipleWindows(): Boolean = false

    /** Shows the window a page opens over the ad, making it on first use. */
    fun showClosableNavWebView(): ClosableNavWebView {
        closableNavWebView?.let { return it }
        val navWebView = navWebViewFactory(activity, this, CustomWebView(activity, ad.userAgent), PageWebViewClient())
        layout.addView(navWebView, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))
        closableNavWebView = navWebView
        return navWebView
    }

    /**
     * Removes the window a page opened: closed by the user (true), or left for another app (false).
     */
    fun removeClosableNavWebView(closedByUser: Boolean) {
        val navWebView = closableNavWebView ?: return
        HyprMXLog.d("Removing the new window (closed by the user: $closedByUser).")
        closableNavWebView = null
        layout.removeView(navWebView)
        navWebView.destroy()
    }

    open fun onBackPressed() {
        closableNavWebView?.let {
            it.handleBackPress(this)
            return
        }
        if (closeEnabled && session.internetConnectionDialog.isBackAllowed) {
            askToClose { closeAd(AdClosedAction.UNKNOWN) }
        }
    }

    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    open fun onConfigurationChanged(newConfig: Configuration) {}

    open fun onPause() {}

    open fun onResume() {}

    open fun onDestroy() {
        session.networkConnectionMonitor.removeListener(this)
        session.internetConnectionDialog.close()
        cancellationDialog?.dismiss()
        removeClosableNavWebView(false)
        // A screen the system finishes still reports its dismissal.
        if (!dismissed) {
            dismissed = true
            session.activityResultListener.onAdDismissed(adFinishedLoading)
        }
        cancel()
    }
}
