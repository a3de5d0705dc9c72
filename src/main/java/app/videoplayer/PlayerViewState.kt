package app.videoplayer;

internal sealed class PlayerViewState {
    object Ready : PlayerViewState()

    object Error : PlayerViewState()

    object Completed : PlayerViewState()

    object ToggleControls : PlayerViewState()

    object Close : PlayerViewState()

    /**
     * Playback position in milliseconds, as read from VideoView.
     */
    data class VideoPaused(val seekPosition: Int) : PlayerViewState()

    /**
     * Playback position in milliseconds, reported while the video plays.
     */
    data class Progress(val position: Int) : PlayerViewState()
}
