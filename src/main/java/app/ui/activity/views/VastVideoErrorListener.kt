/*
 * Handles a playback error for a VAST ad: it stops progress updates, discards the cached video in
 * the background, reports a client error, notifies the controller, then enables close and closes
 * the ad.
 */
package app.ui.activity.views

import android.media.MediaPlayer
import app.bridge.ErrorType
import app.mraid.preload.CacheController
import com.hyprmx.android.sdk.activity.HyprMXVastViewController
import com.hyprmx.android.sdk.analytics.AdClosedAction
import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.launch

/**
 * This class listens for an error during playback and notifies the controller
 */
internal class VastVideoErrorListener(private val controller: HyprMXVastViewController) : MediaPlayer.OnErrorListener {
    override fun onError(mediaPlayer: MediaPlayer, what: Int, extra: Int): Boolean {
        HyprMXLog.e("There was an error trying to play the video.")

        controller.videoView.stopProgressUpdates()
        // Marks the cached media asset incomplete and deletes it from disk; both calls require
        // mediaAssetURL to be non-null.
        controller.launch {
            (controller.cacheController as CacheController).setAssetIncomplete(controller.vastAd.mediaAssetURL!!)
            (controller.cacheController as CacheController).removeAssetFromDisk(controller.vastAd.mediaAssetURL!!)
        }
        controller.clientErrorController.sendClientError(
            ErrorType.HYPRErrorTypeVastPlayerError,
            "There was an error trying to play the video for ad id: ${controller.adId}",
            3
        )
        controller.onVideoError()
        controller.launch {
            controller.setCloseEnabled(true)
            controller.closeAd(AdClosedAction.UNKNOWN)
        }
        // Returning true means MediaPlayer does not go on to call its completion listener for this
        // error.
        return true // true means we handled it ourselves
    }
}
