package app.bridge

import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView

/**
 * Movement method that passes the URL of a tapped [URLSpan] to [urlHandler] and selects
 * a link while it is pressed.
 * It can be added via tv.movementMethod = UrlLinkMovementMethod(linkClickListener).
 */
class UrlLinkMovementMethod(val urlHandler: LinkClickListener) : LinkMovementMethod() {

  override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
    val action = event.action
    if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
      val intX = event.x.toInt()
      val intY = event.y.toInt()

      // Convert the touch point from view coordinates to layout coordinates. Remove the padding,
      // then add the scroll offset so scrolled text maps to the right character.
      val xOffset = intX - widget.totalPaddingLeft
      val yOffset = intY - widget.totalPaddingTop

      val layoutX = xOffset + widget.scrollX
      val layoutY = yOffset + widget.scrollY

      val layout = widget.layout
      val line = layout.getLineForVertical(layoutY)
      val off = layout.getOffsetForHorizontal(line, layoutX.toFloat())

      // A zero-length range returns every clickable span that covers the touched character.
      val link = buffer.getSpans(off, off, ClickableSpan::class.java)

      if (link.isNotEmpty()) {
        when {
          // The URL is opened only on release, and only for URLSpan. Other ClickableSpans are
          // consumed but get no callback.
          action == MotionEvent.ACTION_UP -> {
            if (link[0] is URLSpan) {
              val url = (link[0] as URLSpan).url
              urlHandler.onLinkedClicked(url)
            }
          }
          action == MotionEvent.ACTION_DOWN -> {
            // On press, the link is highlighted by selecting its span range.
            Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]))
          }
        }
        // The event is consumed so the superclass does not also fire the span's own onClick.
        return true

      } else {
        // A touch off any link clears an earlier highlight.
        Selection.removeSelection(buffer)
      }
    }
    return super.onTouchEvent(widget, buffer, event)
  }

}

/**
 * Receives the URL of a link tapped in a text that uses [UrlLinkMovementMethod].
 */
interface LinkClickListener {
  fun onLinkedClicked(url: String)
}
