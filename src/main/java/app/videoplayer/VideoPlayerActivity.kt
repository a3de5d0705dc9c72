package app.videoplayer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.hyprmx.android.R
import com.hyprmx.android.sdk.utility.HyprMXLog

/**
 * The video player screen: hosts [VideoPlayerFragment], which [VideoPlayerFragmentFactory] builds
 * for the URL in the intent. Without a URL it finishes.
 */
internal class VideoPlayerActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        val url = intent.getStringExtra(EXTRA_URL)
        if (url == null) {
            super.onCreate(null)
            HyprMXLog.e("No video to play; closing the player.")
            finish()
            return
        }
        // The factory must be set before super.onCreate, which may restore the fragment.
        supportFragmentManager.fragmentFactory = VideoPlayerFragmentFactory(url)
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this).apply { id = R.id.hyprmx_video_player_container }
        setContentView(container)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(container.id, VideoPlayerFragment::class.java, null)
                .commit()
        }
    }

    companion object {
        const val EXTRA_URL = "url"

        fun createIntent(context: Context, url: String): Intent =
            Intent(context, VideoPlayerActivity::class.java).putExtra(EXTRA_URL, url)
    }
}
