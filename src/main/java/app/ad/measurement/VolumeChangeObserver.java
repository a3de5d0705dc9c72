/*
 * Watches for content changes on the given handler and rereads the music stream volume on each
 * one. It passes the new level to the listener as a fraction of maxVolume, but only when the raw
 * level differs from the last one seen.
 */
package app.ad.measurement;

import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

/** A [ContentObserver] that notifies [VolumeListener] of device volume changes. */
public final class VolumeChangeObserver extends ContentObserver {
    public final AudioManager audioManager;

    public final VolumeListener volumeListener;

    /**
     * The last raw level seen; onChange compares against it to drop repeats.
     */
    public int currentVolume;

    /**
     * Fixed divisor for the fraction; a value of 0 gives Infinity or NaN from float division
     * rather than an exception.
     */
    public final int maxVolume;

    public VolumeChangeObserver(
            Handler handler,
            AudioManager audioManager,
            VolumeListener volumeListener,
            int currentVolume,
            int maxVolume,
            int defaultsMask
    ) {
        super(handler);
        // Bits 8 and 16 replace the given values with the current music stream volumes.
        if ((defaultsMask & 8) != 0)
            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if ((defaultsMask & 16) != 0)
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(handler, "handler");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(audioManager, "audioManager");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(volumeListener, "volumeChangeListener");
        this.audioManager = audioManager;
        this.volumeListener = volumeListener;
        // Example: a mask of 24 sets both bits, so both stored values come from the AudioManager
        // and the passed ones are ignored; a mask of 0 keeps the passed ones.
        this.currentVolume = currentVolume;
        this.maxVolume = maxVolume;
    }


    @Override
    public void onChange(boolean selfChange) {
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Example: with maxVolume 15, a change from 7 to 9 reports 9 / 15 = 0.6, and a later
        // notice that leaves the level at 9 reports nothing.
        if (currentVolume != this.currentVolume) {
            this.currentVolume = currentVolume;
            float volume = currentVolume / (float) maxVolume;
            volumeListener.onVolumeChanged(volume);
        }
    }
}
