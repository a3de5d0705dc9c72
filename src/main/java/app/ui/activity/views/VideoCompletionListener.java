/*
 * Marks the controller's video as completed and notifies the controller on the first completion
 * event.
 */
package app.ui.activity.views;

import android.media.MediaPlayer;

import com.hyprmx.android.sdk.activity.HyprMXVastViewController;

public final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    public final HyprMXVastViewController controller;

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        // The flag check turns repeated completion callbacks into no-ops, so
        // onVideoCompleted(true) runs only once while the flag stays set.
        if (!this.controller.videoCompleted) {
            this.controller.videoCompleted = true;
            this.controller.onVideoCompleted(true);
        }
    }

    public VideoCompletionListener(HyprMXVastViewController hyprMXVastViewController) {
        this.controller = hyprMXVastViewController;
    }
}
