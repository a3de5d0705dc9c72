package app.videoplayer

import android.view.View

/**
 * The player screen's view: binds the fragment's layout, loads a video and pauses it.
 */
internal interface VideoPlayerView {
    fun bindView(view: View)

    fun loadVideo(videoUrl: String)

    fun pauseVideo()
}
