package app.webview.navbar

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import app.ui.activity.views.PageWebViewClient.PageListener.ClientUtils
import com.hyprmx.android.R

/**
 * The close control: the word on the placeholder button shape, whose colour changes when pressed.
 */
class CloseButtonView(context: Context) : TextView(context) {
    init {
        setText(R.string.hyprmx_close)
        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER
        setBackgroundResource(R.drawable.hyprmx_close_button)
        val padding = ClientUtils.dipToPx(8, context)
        setPadding(padding, padding / 2, padding, padding / 2)
        contentDescription = context.getString(R.string.hyprmx_close)
        isClickable = true
    }
}
