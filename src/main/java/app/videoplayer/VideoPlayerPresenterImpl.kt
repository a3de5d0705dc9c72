/*
 * Drives a video player screen from a channel of player view states and runs in the coroutine
 * context of the given scope. The init block consumes the channel while it stays open. Ready loads
 * the URL. Completed, Error and Close each close the screen. Progress and VideoPaused record
 * seekPosition. ToggleControls flips the closeable view's visibility. trackPlayback posts Progress
 * states back into the view's channel every 200 ms while a countdown runs beside it.
 */
package app.videoplayer

import android.app.Activity
import android.view.View
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal class VideoPlayerPresenterImpl(
  internal val view: VideoPlayerView,
  private val videoUrl: String,
  videoPlayerViewChannel: ReceiveChannel<PlayerViewState>,
  private val scope: CoroutineScope
) : VideoPlayerPresenter, CoroutineScope {
    /**
     * Cancelled by close, cancelJob and onVideoPaused.
     */
    var job: Job? = null
    /**
     * Last known playback position in the video, updated from Progress and VideoPaused states.
     */
    var seekPosition = 0

    override fun close() {
        job?.cancel()
        // The view's context is cast to Activity, so close requires the video view to be hosted by
        // an activity, which it then finishes.
        val videoPlayerView = (view as VideoPlayerViewImpl)
        videoPlayerView.stopPlayback()
        (videoPlayerView.videoView.context as Activity).finish()
    }

    init {
        launch {
            videoPlayerViewChannel.consumeEach {
                when (it) {
                    is PlayerViewState.Ready -> {
                        (view as VideoPlayerViewImpl).loadVideo(videoUrl)
                    }
                    PlayerViewState.Completed -> {
                        close()
                    }
                    is PlayerViewState.Progress -> {
                        seekPosition = it.position
                    }
                    PlayerViewState.Error -> {
                        close()
                    }
                    PlayerViewState.ToggleControls -> {
                        val customNavBar = (view as VideoPlayerViewImpl).closeableView
                        // Only toggles when closeableView is an actual View; a null or non-View
                        // value leaves everything unchanged.
                        if (customNavBar is View) {
                            customNavBar.visibility = if (customNavBar.visibility == View.VISIBLE) View.INVISIBLE else View.VISIBLE
                        }
                    }
                    PlayerViewState.Close -> {
                        close()
                    }
                    is PlayerViewState.VideoPaused -> {
                        seekPosition = it.seekPosition
                    }
                }
            }
        }
    }

    fun cancelJob() {
        job?.cancel()
    }

    /**
     * Runs while the video is shown: reports the position while it plays and ticks the countdown.
     */
    suspend fun trackPlayback() = coroutineScope {
        // The countdown is a child of this coroutineScope, so cancelling trackPlayback also stops
        // the countdown ticks.
        launch { CountdownJob(this@VideoPlayerPresenterImpl).run() }
        val playerView = view as VideoPlayerViewImpl
        while (isActive) {
            if (playerView.videoView.isPlaying) {
                // offer does not suspend when the channel cannot accept the state, so the loop
                // keeps its 200 ms pace even if states go undelivered.
                playerView.viewStateChannel.offer(PlayerViewState.Progress(playerView.videoView.currentPosition))
            }
            delay(200)
        }
    }

    /**
     * The view has sent the paused position; tracking stops until the next resume.
     */
    fun onVideoPaused() {
        cancelJob()
    }

    /**
     * Delegating to scope makes the init consumer a child of that scope's job, so cancelling scope
     * stops channel handling.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext
}
