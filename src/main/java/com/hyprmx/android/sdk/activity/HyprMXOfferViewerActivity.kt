/*
 * Reads the ad session from the shared presenter reference, picks a controller by the ad's type
 * and forwards the activity lifecycle to it. Back presses, activity results, configuration
 * changes, pause, resume and destroy are all passed on. The controller exists only between a
 * successful onCreate and onDestroy. Every forward is null-safe, so a screen that finished early
 * just runs the default behaviour.
 */
package com.hyprmx.android.sdk.activity

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import app.ad.model.AdDecorator
import app.ad.model.VastOffer
import app.ad.model.WebTrafficAd
import app.core.AdSessionModule
import app.ui.activity.views.AdSessionPresenterReference
import com.hyprmx.android.sdk.utility.HyprMXLog

/**
 * Shows the ad session that the presentation controller left in [AdSessionPresenterReference]:
 * builds the controller for the offer's kind and hands it the screen's lifecycle. With no session
 * it finishes.
 */
class HyprMXOfferViewerActivity : Activity() {

    /**
     * Readable from outside but set only by this activity.
     */
    var controller: HyprMXBaseViewController? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val session = AdSessionPresenterReference.adSessionPresenter as? AdSessionModule
        if (session == null) {
            HyprMXLog.e("No ad session to show; closing the offer viewer.")
            finish()
            return
        }
        // The first matching type wins; an ad that is none of these gets the plain full-screen web
        // view controller. The controller's own onCreate runs right after construction, before it
        // is stored.
        controller = when (session.ad) {
            is WebTrafficAd -> HyprMXWebTrafficViewController(this, savedInstanceState, session)
            is VastOffer -> HyprMXVastViewController(this, savedInstanceState, session, (session.ad as VastOffer).vastAd, session.omCustomData)
            is AdDecorator -> HyprMXMraidViewController(this, savedInstanceState, session)
            else -> HyprMXBaseFullScreenWebViewController(this, savedInstanceState, session)
        }.also { it.onCreate() }
    }

    override fun onBackPressed() {
        // With no controller, the default back handling runs.
        controller?.onBackPressed() ?: super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        controller?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        controller?.onConfigurationChanged(newConfig)
    }

    override fun onPause() {
        super.onPause()
        controller?.onPause()
    }

    override fun onResume() {
        super.onResume()
        controller?.onResume()
    }

    override fun onDestroy() {
        // The controller tears down before the activity's own onDestroy, and the field is cleared
        // so nothing is forwarded afterwards.
        controller?.onDestroy()
        controller = null
        super.onDestroy()
    }
}
