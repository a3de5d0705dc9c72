/*
 * Builds the no-ad screen in code from the UI components the presenter reference holds: a centred
 * title on white, with a close button in the top-right corner. The close button and back both go
 * through close, which reports the dismissal and finishes. onDestroy also reports it when the
 * screen is finishing by any other route, and dismissalReported keeps it to a single report.
 */
package com.hyprmx.android.sdk.activity

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import app.ui.activity.views.AdSessionPresenterReference
import app.ui.activity.views.OfferActivityBindings
import app.ui.activity.views.PageWebViewClient.PageListener.ClientUtils
import app.ui.activity.views.UiComponentsHolder
import app.webview.navbar.CloseButtonView
import com.hyprmx.android.sdk.utility.HyprMXLog

/**
 * Tells the user there is no ad, with the message, colour and size of the UI config; closing
 * reports the dismissal. With nothing to show it finishes.
 */
class HyprMXNoOffersActivity : Activity() {

    /**
     * Null when onCreate found no UI components; reportDismissal then does nothing.
     */
    private var bindings: OfferActivityBindings? = null
    private var dismissalReported = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The components are read from a shared static reference; anything other than a
        // UiComponentsHolder there ends the screen.
        val holder = AdSessionPresenterReference.uiComponents as? UiComponentsHolder
        if (holder == null) {
            HyprMXLog.e("No UI components for the no-ad screen; closing it.")
            finish()
            return
        }
        val offerBindings = OfferActivityBindings(this, holder.activityResultListener, holder.uiComponents)
        bindings = offerBindings
        val message = offerBindings.uiComponents.noAd
        val layout = FrameLayout(this).apply { setBackgroundColor(Color.WHITE) }
        layout.addView(TextView(this).apply {
            text = message.title
            setTextColor(parseColor(message.titleColor))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, message.titleSize.toFloat())
            gravity = Gravity.CENTER
        }, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        // A margin of 10 dp around the close button, converted to pixels for this display.
        val margin = ClientUtils.dipToPx(10, this)
        layout.addView(CloseButtonView(this).apply { setOnClickListener { close() } },
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.RIGHT).apply {
                setMargins(margin, margin, margin, margin)
            })
        setContentView(layout)
    }

    /**
     * A null or unparseable colour string makes Color.parseColor throw, and the title falls back
     * to black.
     */
    private fun parseColor(color: String?): Int = try {
        Color.parseColor(color)
    } catch (e: RuntimeException) {
        HyprMXLog.e("Invalid title colour $color")
        Color.BLACK
    }

    private fun close() {
        reportDismissal()
        finish()
    }

    private fun reportDismissal() {
        val offerBindings = bindings ?: return
        if (!dismissalReported) {
            dismissalReported = true
            // false is passed on every dismissal from this screen.
            offerBindings.resultListener.onAdDismissed(false)
        }
    }

    override fun onBackPressed() {
        close()
    }

    override fun onDestroy() {
        // Only a finishing screen reports, so recreation for a configuration change does not; if
        // close already ran, the flag stops a second report.
        if (isFinishing) reportDismissal()
        super.onDestroy()
    }
}
