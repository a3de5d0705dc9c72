/*
 * Hosts the video player screen and drives playback through the shared view and presenter as
 * lifecycle events arrive. onResume restarts playback or schedules a seek, then launches playback
 * tracking. onPause pauses the view and notifies the presenter. onDestroyView detaches listeners
 * and the overlay, and onDestroy cancels the coroutine scope.
 */
package app.videoplayer;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.webview.navbar.CountdownListener;

import com.hyprmx.android.R;
import com.hyprmx.android.sdk.utility.HyprMXLog;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.cancel;
import kotlinx.coroutines.launch;

internal class VideoPlayerFragment constructor(
    private val videoPlayerView: VideoPlayerView,
    private val presenter: VideoPlayerPresenter,
    private val scope: CoroutineScope
) : Fragment(), CoroutineScope by scope {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.hyprmx_video_player, container, false)

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The casts assume the concrete presenter and view implementations; the overlay's layout
        // params are rebuilt for the new configuration.
        val playerView = (presenter as VideoPlayerPresenterImpl).view as VideoPlayerViewImpl
        playerView.closeableView?.layoutParams = CountdownListener.overlayLayoutFactory.create(playerView.context)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        videoPlayerView.bindView(view)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        val playerView = videoPlayerView as VideoPlayerViewImpl
        playerView.videoView.setOnPreparedListener(null)
        playerView.videoView.setOnErrorListener(null)
        playerView.playerContainer?.setOnClickListener(null)
        playerView.playerContainer?.removeAllViews()
        playerView.closeableView?.removeAllViews()
        // With closeableView null, the next bindView builds a fresh overlay instead of reusing one
        // from the destroyed layout.
        playerView.closeableView = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // The factory passes this same scope to the presenter, so cancelling it is not limited to
        // this fragment.
        scope.cancel()
    }

    override fun onResume() {
        super.onResume()
        val presenterImpl = presenter as VideoPlayerPresenterImpl
        val playerView = presenterImpl.view as VideoPlayerViewImpl
        if (!playerView.videoView.isPlaying) {
            val position = presenterImpl.seekPosition
            playerView.videoView.requestFocus()
            HyprMXLog.d("Resume video to $position")
            // A position above zero is taken to mean the media is still prepared, so playback
            // simply restarts. Otherwise SeekOnPreparedListener waits for preparation and seeks to
            // the presenter's stored position, e.g. 5000 ms.
            if (playerView.videoView.currentPosition > 0) {
                HyprMXLog.d("Resuming video")
                playerView.videoView.start()
            } else {
                // Seek to the stored position once the video is prepared
                playerView.videoView.setOnPreparedListener(SeekOnPreparedListener(playerView, position))
            }
            // Tracking is relaunched on every resume, and its job is kept on the presenter.
            presenterImpl.job = presenterImpl.launch { presenterImpl.trackPlayback() }
        }
    }

    override fun onPause() {
        val presenterImpl = presenter as VideoPlayerPresenterImpl
        // The view reports its paused position before the presenter is told of the pause.
        presenterImpl.view.pauseVideo()
        presenterImpl.onVideoPaused()
        super.onPause()
    }
}
