package app.webview.navbar

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.ui.activity.views.PageWebViewClient.PageListener.ClientUtils

/**
 * The bar laid over a playing video: a close button on the left (when the video may be closed) and
 * the seconds left on the right, updated on each tick.
 */
internal class CountdownListener(context: Context, closeable: Boolean) : FrameLayout(context) {

    private val closeButton = CloseButtonView(context)
    private val countdownView = TextView(context)

    init {
        setBackgroundColor(Color.argb(128, 0, 0, 0))
        val margin = ClientUtils.dipToPx(10, context)
        addView(closeButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
            Gravity.LEFT or Gravity.CENTER_VERTICAL).apply { leftMargin = margin })
        closeButton.visibility = if (closeable) View.VISIBLE else View.GONE
        countdownView.setTextColor(Color.WHITE)
        addView(countdownView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
            Gravity.RIGHT or Gravity.CENTER_VERTICAL).apply { rightMargin = margin })
    }

    fun setCloseButtonOnClickListener(listener: OnClickListener?) {
        closeButton.setOnClickListener(listener)
    }

    /**
     * Shows the remaining time, in whole seconds rounded up.
     */
    fun onTick(millisRemaining: Int) {
        val seconds = if (millisRemaining > 0) (millisRemaining + 999) / 1000 else 0
        countdownView.text = seconds.toString()
    }

    /**
     * Layout params of the bar in the player's frame: full width, 45dp high, at the top.
     */
    object OverlayLayoutFactory {
        fun create(context: Context): LayoutParams =
            LayoutParams(LayoutParams.MATCH_PARENT, ClientUtils.dipToPx(45, context), Gravity.TOP)
    }

    companion object {
        val overlayLayoutFactory = OverlayLayoutFactory
    }
}
