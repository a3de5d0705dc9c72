package app.videoplayer

/**
 * Handles the player screen's events; closing stops playback and finishes the screen.
 */
internal interface VideoPlayerPresenter {
    fun close()
}
