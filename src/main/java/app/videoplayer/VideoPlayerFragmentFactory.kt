/*
 * Builds the player's objects once and hands the same view, presenter and scope to every
 * VideoPlayerFragment it creates. The view publishes state events to a buffered broadcast channel,
 * and the presenter reads them through a subscription opened at construction. Any other fragment
 * class falls through to the default factory.
 */
package app.videoplayer;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.MainScope;
import kotlinx.coroutines.channels.BroadcastChannel;
import kotlinx.coroutines.channels.Channel;

/**
 * Instantiates the [VideoPlayerFragment].
 */
internal class VideoPlayerFragmentFactory constructor(
    url: String,
    viewStateEvents: BroadcastChannel<PlayerViewState> = BroadcastChannel(Channel.BUFFERED),
    private val scope: CoroutineScope = MainScope(),
    private val view: VideoPlayerView = VideoPlayerViewImpl(viewStateEvents),
    private val presenter: VideoPlayerPresenter = VideoPlayerPresenterImpl(view, url, viewStateEvents.openSubscription(), scope)
) : FragmentFactory() {

    override fun instantiate(classLoader: ClassLoader, className: String): Fragment =
        if (className == VideoPlayerFragment::class.java.name) {
            VideoPlayerFragment(view, presenter, scope)
        } else {
            super.instantiate(classLoader, className)
        }
}
