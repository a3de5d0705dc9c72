/*
 * Binds the player layout and turns widget callbacks into PlayerViewState events offered on the
 * shared broadcast channel. bindView must run before loadVideo, stopPlayback or pauseVideo, since
 * those use the lateinit videoView.
 */
package app.videoplayer;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import app.webview.navbar.CountdownListener;

import com.hyprmx.android.R;

import kotlinx.coroutines.channels.BroadcastChannel;

internal class VideoPlayerViewImpl(val viewStateChannel: BroadcastChannel<PlayerViewState>) : VideoPlayerView {
    lateinit var context: Context
    lateinit var videoView: VideoView
    var closeableView: CountdownListener? = null
    var playerContainer: ViewGroup? = null

    override fun bindView(view: View) {
        context = view.context.applicationContext

        videoView = view.findViewById<VideoView>(R.id.hyprmx_video_view)!!
        playerContainer = view.findViewById(R.id.hyprmx_video_player_fragment_view)

        val overlayParams = CountdownListener.overlayLayoutFactory.create(context)
        // An existing overlay only gets new layout params. A new one starts invisible and is added
        // to the container, which is the path taken after onDestroyView has cleared it.
        if (closeableView != null) {
            closeableView?.layoutParams = overlayParams
        } else {
            closeableView = CountdownListener(context, true).apply {
                visibility = View.INVISIBLE
            }

            playerContainer?.addView(closeableView, overlayParams)
        }

        // offer returns false instead of suspending when the channel's buffer is full, so the
        // event is not delivered in that case.
        playerContainer?.setOnClickListener { viewStateChannel.offer(PlayerViewState.ToggleControls) }

        videoView.run {
            setOnCompletionListener { viewStateChannel.offer(PlayerViewState.Completed) }
            setOnErrorListener { _, _, _ -> viewStateChannel.offer(PlayerViewState.Error) }
        }

        closeableView?.setCloseButtonOnClickListener {
            viewStateChannel.offer(PlayerViewState.Close)
        }
        // Ready is offered last, after every listener is attached.
        viewStateChannel.offer(PlayerViewState.Ready)
    }

    override fun loadVideo(videoUrl: String) {
        videoView.setVideoURI(Uri.parse(videoUrl))
    }

    fun stopPlayback() {
        videoView.stopPlayback()
    }

    override fun pauseVideo() {
        // The position is read before pausing, e.g. 12000 ms, so subscribers receive the point
        // where playback stopped.
        viewStateChannel.offer(PlayerViewState.VideoPaused(videoView.currentPosition))
        videoView.pause()
    }
}
