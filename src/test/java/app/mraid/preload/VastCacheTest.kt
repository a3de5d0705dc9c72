/*
 * Tests of the VAST video cache. An ad's state and its video asset are recorded in two JSON
 * journal files, and the video bytes go to a disk file named by the MD5 of its URL. cacheOffer
 * plays the script's part by committing an ad and asking for its video, then waits on the
 * journals. The tests check listing in the cache parameters, retrieval back to the script, and a
 * reload that drops assets no ad holds. They also cover the retry limit on failed downloads,
 * removal and reset, and a disk write cut short by an I/O error.
 */
package app.mraid.preload

import app.bridge.DeviceUtils
import java.io.File
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

class VastCacheTest : CacheTestBase() {
    /**
     * 5000 bytes, so the journal's length and the file's length can both be checked against 5000.
     */
    private val video = ByteArray(5000) { it.toByte() }

    private fun diskFile(url: String) = File(context.filesDir, "hyprmx_cache/${DeviceUtils.md5(url)}.0")
    private fun journalFile(name: String) = File(context.filesDir, "hyprmx_cache_journal_internal_$name")
    /** The journal as last written (empty while it is being written). */
    private fun journal(name: String) = runCatching { JSONObject(journalFile(name).readText()) }.getOrDefault(JSONObject())
    private fun assetEntry(url: String) = journal("asset").optString(DeviceUtils.md5(url)).takeIf { it.isNotEmpty() }?.let(::JSONObject)
    private fun adState(adId: String, url: String) = JSONObject().put("id", adId).put("vast_tag_url", server.url("/tag"))
        .put("media_asset_url", url).put("placement_name", "p1").toString()

    /**
     * The script commits the ad [adId] and asks to cache its video; served and playable, the video
     * ends up complete, which is the last journal write of the two.
     */
    private fun cacheOffer(adId: String, name: String): String {
        val url = server.url("/$name.mp4")
        server.answer("/$name.mp4", 200, video)
        // The shadow MediaPlayer must know the cached file's path to treat it as playable: 1000 ms
        // long, no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(diskFile(url).path), ShadowMediaPlayer.MediaInfo(1000, 0))
        bridge.commitVastOffer(adState(adId, url), adId)
        // The ad is in the vast journal before its asset is requested.
        waitFor { journal("vast").has(adId) }
        bridge.cacheVastAssetForOffer(adId, url, false)
        waitFor { assetEntry(url)?.optBoolean("cache_complete") == true }
        return url
    }

    @Test
    fun cachedOfferIsListedSentBackAndReloaded() {
        val url = cacheOffer("ad1", "v")
        assertEquals(5000L, assetEntry(url)!!.getLong("length"))
        assertEquals(5000L, diskFile(url).length())

        val listed = cacheParams("p1").getJSONArray("preloaded_vast_ads")
        assertEquals("ad1", listed.getJSONObject(0).getString("id"))
        assertTrue(listed.getJSONObject(0).getBoolean("cache_complete"))
        // An ad cached for p1 is not listed for p2, which gets an empty array.
        assertEquals(0, cacheParams("p2").getJSONArray("preloaded_vast_ads").length())

        bridge.retrieveVastOffer("""{"id":"ad1"}""")
        waitFor { lastScript.startsWith("HYPRPreloadController.cachedVastOfferWithDirective(") }
        // The callback's last argument, after the first JSON object, is the asset entry sent with
        // the offer.
        val sent = JSONObject(lastScript.substringAfter("}, ").removeSuffix(")"))
        assertEquals(url, sent.getString("media_asset_url"))
        assertTrue(sent.getBoolean("cache_complete"))

        // A cached asset that no ad holds, left from an earlier run.
        val orphan = server.url("/orphan.mp4")
        diskFile(orphan).writeBytes(video)
        journalFile("asset").writeText(journal("asset").put(DeviceUtils.md5(orphan),
            JSONObject().put("asset_url", orphan).put("cache_complete", true).toString()).toString())
        val reloaded = CacheController(module.getClientErrorController(), context, module.getNetworkController(),
            scope = module.getCoroutineScope(), assert = module.getThreadAssert())
        runBlocking { reloaded.initialize() }
        assertTrue(reloaded.getAdCache().getValue("ad1").cacheComplete)
        assertFalse(diskFile(orphan).exists())
        assertNull(assetEntry(orphan))
    }

    @Test
    fun failedDownloadIsRetriedThenGivenUp() {
        server.answer("/bad.mp4", 500, "")
        val url = server.url("/bad.mp4")
        bridge.cacheVastAssetForOffer("ad1", url, false)
        // The server answers 500; the asset records three failures, each one a request, and no
        // further download follows.
        waitFor { assetEntry(url)?.optInt("asset_caching_failures") == 3 }
        assertFalse(assetEntry(url)!!.getBoolean("cache_complete"))
        assertEquals(3, server.requestsTo("/bad.mp4").size)
    }

    @Test
    fun removeAndResetClearTheCache() {
        val url = cacheOffer("ad1", "v")
        bridge.removeVastOffer("ad1")
        waitFor { !journal("vast").has("ad1") }
        assertNull(assetEntry(url))
        assertFalse(diskFile(url).exists())

        val url2 = cacheOffer("ad2", "w")
        // The reset empties the in-memory ad cache and deletes both journals and the asset file.
        assertTrue(bridge.resetVastCache())
        assertTrue(module.getCacheController().getAdCache().isEmpty())
        assertFalse(journalFile("vast").exists() || journalFile("asset").exists() || diskFile(url2).exists())
    }

    @Test
    fun copyCutShortIsNotCached() {
        // A stream that yields 100 bytes and then throws; the put must fail and leave no entry
        // under that key.
        val cut = object : InputStream() {
            var left = 100
            override fun read() = if (left-- > 0) 1 else throw IOException("cut")
        }
        val cache = DiskCache(context)
        runBlocking {
            cache.initialize()
            assertFalse(cache.putToDiskCache("cut", cut))
            assertFalse(cache.containsKeyDiskCache("cut"))
        }
    }
}
