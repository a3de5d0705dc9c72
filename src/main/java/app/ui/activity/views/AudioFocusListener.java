/*
 * Pauses the controller's video when the app loses audio focus while that video is playing;
 * regaining focus, or losing it while paused, does nothing.
 */
package app.ui.activity.views;

import android.media.AudioManager;

import com.hyprmx.android.sdk.activity.HyprMXVastViewController;
import com.hyprmx.android.sdk.utility.HyprMXLog;

public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    public final HyprMXVastViewController controller;

    public AudioFocusListener(HyprMXVastViewController hyprMXVastViewController) {
        this.controller = hyprMXVastViewController;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        // Runs the controller's main-thread check before the video view is read below.
        this.controller.getDetection().runningOnMainThread();
        // All three loss kinds, including the one that allows ducking, pause the video rather than
        // lowering its volume.
        if ((focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT || focusChange == AudioManager.AUDIOFOCUS_LOSS) && this.controller.getVideoView().isPlaying()) {
            HyprMXLog.d("Audio focus loss while playing video");
            this.controller.pauseVideo();
        }
    }
}
