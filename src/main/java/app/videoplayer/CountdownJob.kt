/*
 * Every 200 ms until its coroutine is cancelled, passes the remaining video time to the presenter
 * view's closeable view, and skips ticks while that view is null. For example, a 30000 ms video at
 * 12000 ms passes 18000.
 */
package app.videoplayer

import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal class CountdownJob(
  private val presenter: VideoPlayerPresenterImpl
) {

    suspend fun run() {
        while (coroutineContext.isActive) {
            val videoView = (presenter.view as VideoPlayerViewImpl)
            videoView.closeableView?.let {
                val duration = videoView.videoView.duration
                it.onTick(duration - videoView.videoView.currentPosition)
            }
            delay(200)
        }
    }
}
