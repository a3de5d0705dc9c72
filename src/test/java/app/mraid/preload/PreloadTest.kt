/*
 * Tests of preloading through the cache bridge. An image is downloaded once, then served from
 * memory and, after that is cleared, from disk. An MRAID offer is posted into one hidden WebView,
 * listed in the cache parameters, left alone when sent again, and dropped when its page-ready
 * timeout runs out. A preload whose page reported ready survives a subresource error and that
 * timeout. The script is also given the screen size in dp. PostingWebView records posts so the
 * MRAID request can be checked.
 */
package app.mraid.preload

import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import android.webkit.WebView
import app.bridge.ImageCacheManager
import app.bridge.Result
import app.webview.bridge.AppJSInterface
import java.io.ByteArrayOutputStream
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

@Config(shadows = [PreloadTest.PostingWebView::class])
class PreloadTest : CacheTestBase() {
    /** Robolectric's WebView keeps no record of posts: this one does. */
    @Implements(WebView::class)
    class PostingWebView : ShadowWebView() {
        @Implementation
        protected fun postUrl(url: String, postData: ByteArray) {
            posts.add(url to String(postData))
        }

        companion object {
            /**
             * Shared by all shadow instances and kept across tests, so the test that reads it
             * clears it first.
             */
            val posts = mutableListOf<Pair<String, String>>()
        }
    }

    @Test
    fun preloadedImageIsServedFromMemoryThenDisk() {
        // A real 4x4 PNG, so the image cache has something it can decode.
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        server.answer("/i.png", 200, png)
        val url = server.url("/i.png")
        bridge.preloadUIImage(url, 4, 4, 1f, false, 0, 0)
        val images = module.getImageCacheManager() as ImageCacheManager
        // The image counts as cached once it is in memory and its download is no longer pending.
        waitFor { images.memoryCache.containsKey(url) && url !in images.pendingDownloads }

        assertTrue(runBlocking { images.retrieveBitmap(url) } is Result.Success)
        images.memoryCache.clear()
        assertTrue(runBlocking { images.retrieveBitmap(url) } is Result.Success)
        // Both retrievals were served without a new request: the single download fed memory, then
        // disk.
        assertEquals(1, server.requestsTo("/i.png").size)
    }

    @Test
    fun mraidOfferIsPreloadedOnceUntilItsPageReadyTimeout() {
        PostingWebView.posts.clear()
        val offer = JSONObject().put("id", "m1").put("type", "mraid").put("reward_token", "token")
            .put("webview_timeout", 30).put("preloaded_mraid_page_ready_timeout", 2)
            .put("preload_player_url", server.url("/catalog")).toString()
        val views = module.getMraidPreloadManager().mraidWebViews
        bridge.onMraidOfferToPreload(offer, "p1", 123L, """{"a":"b"}""")
        waitFor { views.size == 1 }
        val view = views.single()
        // The offer page is posted to the preload player URL, with the extra JSON object {"a":"b"}
        // sent as the form body a=b.
        assertEquals(listOf(server.url("/catalog") to "a=b"), PostingWebView.posts)
        val listed = cacheParams("p1").getJSONArray("preloaded_mraid_ads").getJSONObject(0)
        assertEquals("m1", listed.getString("ad_id"))
        // webview_timeout is 30 s, so the time left, read a moment later, is 29 or 30.
        assertTrue(listed.getInt("time_to_expiration") in 29..30)

        // The same ad again, 1.5 s later: its timers start over, nothing else happens.
        val looper = shadowOf(Looper.getMainLooper())
        // Trace: at 1.5 s the same offer arrives and its timers restart; at 3.0 s, past the first
        // 2 s page-ready timeout, the view is still there and no second post was made; at 3.6 s
        // the restarted timer, due at 3.5 s, has fired, so the timeout is reported and the view
        // removed.
        looper.idleFor(Duration.ofMillis(1500))
        bridge.onMraidOfferToPreload(offer, "p1", 123L, """{"a":"b"}""")
        looper.idle()
        looper.idleFor(Duration.ofMillis(1500))
        assertSame(view, views.single())
        assertEquals(1, PostingWebView.posts.size)

        looper.idleFor(Duration.ofMillis(600))
        waitFor { server.requestsTo("/client_error_captures").any { "Page load timeout" in it.body } }
        assertTrue(views.isEmpty())
        // A dropped preload is no longer listed in the cache parameters.
        assertFalse(cacheParams("p1").has("preloaded_mraid_ads"))
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    fun scriptGetsTheScreenSizeInDp() {
        bridge.initialize()
        waitFor { lastScript.startsWith("const HYPRPreloadController") }
        // The qualifiers give 360x640 dp, which at xhdpi is 720x1280 px; the script receives the
        // dp values.
        assertEquals("const HYPRPreloadController = new PreloadController(360, 640);", lastScript)
    }

    @Test
    fun readyPreloadOutlivesSubresourceErrorAndPageReadyTimeout() {
        val offer = JSONObject().put("id", "m1").put("type", "mraid").put("preloaded_mraid_page_ready_timeout", 2)
            .put("preload_player_url", server.url("/catalog")).toString()
        val views = module.getMraidPreloadManager().mraidWebViews
        bridge.onMraidOfferToPreload(offer, "p1", 123L, "{}")
        waitFor { views.size == 1 }
        val view = views.single()
        val image = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(server.url("/i.png"))
            override fun isForMainFrame() = false
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // An error on a subresource, not the main frame, leaves the preload in place.
        shadowOf(view).webViewClient.onReceivedError(view, image, null)
        assertSame(view, views.single())

        (shadowOf(view).getJavascriptInterface("AndroidOfferViewerJavascriptInterface") as AppJSInterface).pageReady()
        // 3 s passes the 2 s page-ready timeout; the page already reported ready, so the view
        // stays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertSame(view, views.single())
    }
}
