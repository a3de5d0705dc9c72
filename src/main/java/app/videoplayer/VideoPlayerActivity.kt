package app.videoplayer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity

/**
 * The video player screen: hosts [VideoPlayerFragment], which [VideoPlayerFragmentFactory] builds
 * for the URL in the intent.
 */
internal class VideoPlayerActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The factory must be set before super.onCreate, which may restore the fragment.
        supportFragmentManager.fragmentFactory = VideoPlayerFragmentFactory(intent.getStringExtra(EXTRA_URL)!!)
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, VideoPlayerFragment::class.java, null)
                .commit()
        }
    }

    companion object {
        const val EXTRA_URL = "url"

        fun createIntent(context: Context, url: String): Intent =
            Intent(context, VideoPlayerActivity::class.java).putExtra(EXTRA_URL, url)
    }
}
