package com.hyprmx.android.sdk.activity

import android.app.Activity
import android.os.Bundle
import app.ad.model.ViewingConfig
import app.core.AdSessionModule
import app.tracking.AdLoadResult
import app.ui.activity.views.trampolineSubscriptionCoroutine
import app.ui.activity.views.webTrafficSetupCoroutine
import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.launch

/**
 * A web traffic ad: it waits for the trampoline answer on the session's channel, then shows the
 * pages it names; an error answer closes the ad.
 */
class HyprMXWebTrafficViewController(
    activity: Activity,
    savedInstanceState: Bundle?,
    session: AdSessionModule
) : HyprMXBaseFullScreenWebViewController(activity, savedInstanceState, session) {

    val adLoadChannel: ReceiveChannel<AdLoadResult> = session.trampolineChannel

    var viewingConfig: ViewingConfig? = null
        private set

    override fun onCreate() {
        super.onCreate()
        launch { trampolineSubscriptionCoroutine() }
    }

    fun handleLoadResult(loadResult: AdLoadResult) {
        when (loadResult) {
            is AdLoadResult.Success -> {
                val config = loadResult.trampoline
                viewingConfig = config
                if (config.urls.isEmpty()) {
                    HyprMXLog.e("The web traffic offer has no pages.")
                    launch { webTrafficSetupCoroutine() }
                    return
                }
                adFinishedLoading = true
                launch { adProgressTracking().startAdProgressTracking(config.viewingId) }
                clearHistoryOnLoad = true
                webView.loadUrl(config.urls[0])
            }
            is AdLoadResult.Error -> {
                HyprMXLog.e("The web traffic offer failed to load.")
                launch { webTrafficSetupCoroutine() }
            }
        }
    }
}
