/*
 * Resumes a VideoView from a stored position once its media is prepared. It detaches itself, seeks
 * (closest frame on API 26+, otherwise through the view), then starts at once for position zero or
 * waits for the seek-complete callback.
 */
package app.videoplayer;

import android.media.MediaPlayer;
import android.os.Build;

import com.hyprmx.android.sdk.utility.HyprMXLog;

internal class SeekOnPreparedListener(
    private val playerView: VideoPlayerViewImpl,
    val seekPosition: Int
) : MediaPlayer.OnPreparedListener {
    override fun onPrepared(mediaPlayer: MediaPlayer) {
        HyprMXLog.d("Video view has prepared.")
        // Cleared first so that a later prepare does not run this seek again.
        playerView.videoView.setOnPreparedListener(null)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mediaPlayer.seekTo(seekPosition.toLong(), MediaPlayer.SEEK_CLOSEST)
        } else {
            playerView.videoView.seekTo(seekPosition)
        }
        if (seekPosition == 0) {
            HyprMXLog.d("Starting video from beginning.")
            playerView.videoView.start()
        } else {
            mediaPlayer.setOnSeekCompleteListener {
                HyprMXLog.d("Seek completed.  Resuming video from ${playerView.videoView.currentPosition}. ${mediaPlayer.currentPosition}")
                it.start()
            }
        }
    }
}
