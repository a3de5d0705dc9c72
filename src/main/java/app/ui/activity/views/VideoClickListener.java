/*
 * Switches the video controller between paused and playing when the video view is tapped.
 */
package app.ui.activity.views;

import android.view.View;
import android.widget.VideoView;

import com.hyprmx.android.sdk.activity.HyprMXVastViewController;

public final class VideoClickListener implements View.OnClickListener {
    public final HyprMXVastViewController controller;
    public final VideoView videoView;

    @Override
    public final void onClick(View view) {
        // Taps do nothing while a closable navigation web view is open or once the video has
        // completed; otherwise a playing video is paused as a user pause and a stopped one is
        // played.
        if (this.controller.getClosableNavWebView() == null) {
            if (!this.controller.videoCompleted && this.videoView.isPlaying()) {
                this.controller.pauseVideoByUser();
            } else if (!this.controller.videoCompleted && !this.videoView.isPlaying()) {
                this.controller.playVideo();
            }
        }
    }

    public VideoClickListener(HyprMXVastViewController hyprMXVastViewController, VideoView videoView) {
        this.controller = hyprMXVastViewController;
        this.videoView = videoView;
    }
}
