/*
 * Starts playback when the video is ready. It marks the controller prepared, records the loaded,
 * start and impression tracking events in that order, and then plays.
 */
package app.ui.activity.views;

import android.media.MediaPlayer;
import android.widget.VideoView;

import com.hyprmx.android.sdk.activity.HyprMXVastViewController;

public final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public final HyprMXVastViewController controller;
    public final VideoView videoView;

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        this.controller.getDetection().runningOnMainThread();
        this.controller.videoPrepared = true;
        this.controller.onVideoPrepared();
        this.controller.videoTracking.trackLoaded();
        this.controller.videoTracking.trackStart();
        this.controller.videoTracking.trackImpression();
        this.controller.playVideo();
        // Unregisters itself after the first preparation, so a later prepare of the same view does
        // not record these tracking events again.
        this.videoView.setOnPreparedListener(null);
    }

    public VideoPreparedListener(HyprMXVastViewController hyprMXVastViewController, VideoView videoView) {
        this.controller = hyprMXVastViewController;
        this.videoView = videoView;
    }
}
