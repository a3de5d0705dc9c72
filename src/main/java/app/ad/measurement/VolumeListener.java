package app.ad.measurement;

/** Told of device volume changes, as a level from 0 to 1. */
public interface VolumeListener {

    void onVolumeChanged(float volume);
}
