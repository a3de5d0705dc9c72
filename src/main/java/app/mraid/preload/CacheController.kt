package app.mraid.preload

import android.content.Context
import app.bridge.CacheJournalSerializer
import app.bridge.CacheSerializer
import app.bridge.DeviceUtils
import app.bridge.ErrorType
import app.bridge.VideoCacheManager
import app.bridge.VideoCacheManagerImpl
import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf
import com.hyprmx.android.sdk.api.data.AdCacheEntity
import com.hyprmx.android.sdk.api.data.AssetCacheEntity
import com.hyprmx.android.sdk.assert_.ThreadAssert
import com.hyprmx.android.sdk.network.NetworkController
import com.hyprmx.android.sdk.utility.HyprMXLog
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.newCoroutineContext
import kotlinx.coroutines.plus
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * The purpose of this class is to allow easy interaction with the disk cache for storing Ad
 * configurations and assets.
 *
 * @param clientErrorController Sends errors back to server to be logged
 * @param appContext To get internal storage.
 * @param networkController Fetches assets from the network.
 * @param diskLruCacheHelper Helper class to access disk cache, can be overwritten or defaults to [DiskCache]
 * @param adCacheSerializer Ad serializer, can be overwritten or defaults to [CacheJournalSerializer]
 * @param assetCacheSerializer Asset serializer, can be overwritten or defaults to [CacheJournalSerializer]
 * @param scope Parent scope of the controller's coroutines.
 * @param assert Checks which thread an operation runs on.
 * @param supervisorJob Parent job of the controller's coroutines; its children are cancelled by [cancelDownloads].
 */
class CacheController(
    private val clientErrorController: ClientErrorControllerIf,
    internal val appContext: Context,
    private val networkController: NetworkController,
    internal val diskLruCacheHelper: DiskCacheHelper = DiskCache(appContext),
    internal val adCacheSerializer: CacheSerializer =
        CacheJournalSerializer(
            "hyprmx_cache_journal_internal_vast",
            clientErrorController
        ),
    internal val assetCacheSerializer: CacheSerializer =
        CacheJournalSerializer(
            "hyprmx_cache_journal_internal_asset",
            clientErrorController
        ),
    private val scope: CoroutineScope,
    private val assert: ThreadAssert,
    private val supervisorJob: Job = SupervisorJob()
) : CacheController2, CoroutineScope {

    override val coroutineContext: CoroutineContext
        get() = coroutineScope.coroutineContext

    /**
     * The controller's own scope inherits from scope but parents its coroutines under
     * supervisorJob on Dispatchers.IO, so one failed child does not cancel its siblings and
     * cancelDownloads(null) can cancel them all at once.
     */
    private val coroutineScope = scope + scope.newCoroutineContext(supervisorJob + Dispatchers.IO)

    private val cachingVideos = VideoCacheManagerImpl(
        appContext,
        clientErrorController,
        networkController,
        diskLruCacheHelper,
        scope = scope,
    )

    private val cachingVideosMutex = Mutex()

    private val downloadJobs = ConcurrentHashMap<String, Job>()

    /**
     * internalAdCacheMap and internalAssetCacheMap are state variables. They both
     * exist in memory, and in a cache-journal file
     *
     * any modification to the internalAdCacheMap must result in a state change
     * written to both disk and memory
     *
     * Memory
     * - ensure any operations that modify adCache object run on main thread
     * Disk
     * - ensure any operations that modify disk via adCache object run on background thread
     *
     * any modification to the internalAssetCacheMap must result in a state change
     * written to both disk and memory
     *
     * Removal of an Asset from the assetCache has no side-effect on the adCache.
     */
    private val internalAdCacheMap = ConcurrentHashMap<String, AdCacheEntity>()
    private val internalAssetCacheMap = ConcurrentHashMap<String, AssetCacheEntity>()


    internal suspend fun removeAssetFromDiskAndCache(entity: AssetCacheEntity) {
        withContext(coroutineScope.coroutineContext) {
            removeAssetFromDisk(entity.assetUrl)
            // Asset map keys are the md5 of the url, the same key toCacheKey produces, so the disk
            // file and map entry are removed under one key.
            internalAssetCacheMap.remove(DeviceUtils.md5(entity.assetUrl))
            writeAssetsToDisk()
        }
    }


    /**
     * Initializes the disk cache, loads both cache journals into memory and
     * removes the assets that no ad references.
     */
    override suspend fun initialize() {
        diskLruCacheHelper.initialize()
        val ads = withContext(coroutineScope.coroutineContext) {
            loadAdCacheJournal()
        }

        val assets = withContext(coroutineScope.coroutineContext) {
            loadAssetCacheJournal()
        }

        // Replaces both in-memory maps wholesale, so anything committed before initialize finishes
        // is dropped. The maps are changed on the main thread, as the class comment requires.
        withContext(Dispatchers.Main.immediate) { setCacheStateToMemory(ads, assets) }
        // This runs after the journals are in memory, because it decides which assets to delete
        // from the asset map just loaded.
        cleanupUnreferencedAssets()

    }

    private suspend fun startVideoDownload(
        assetCacheEntity: AssetCacheEntity,
    ) {
        // A completed asset is not downloaded again; its ad id has still been added to
        // adsToPreloadIdSet by the caller.
        if (assetCacheEntity.cacheComplete) {
            return
        }
        val result = cachingVideos.downloadVideo(assetCacheEntity.assetUrl)
        withContext(coroutineScope.coroutineContext) {
            storeDownloadResult(assetCacheEntity, result)
        }
    }

    private suspend fun loadAdCacheJournal() = LoadAdCacheMap(this)()

    private suspend fun loadAssetCacheJournal() = LoadAssetCacheMap(this)()

    private suspend fun removeAdFromStorage(adId: String) = RemoveAdFromAsset(this, adId)()

    /**
     * Records the download result in the asset entity and journal, and downloads again while
     * [ProcessVideoDownloadResult] asks for a retry.
     */
    private suspend fun storeDownloadResult(
        assetCacheEntity: AssetCacheEntity,
        result: VideoCacheManager.DownloadResult
    ) {
        if (ProcessVideoDownloadResult(this, result, assetCacheEntity)()) {
            startVideoDownload(assetCacheEntity)
        }
    }

    private suspend fun removeAssetFromDiskByAssetKey(assetKey: String) {
        withContext(coroutineScope.coroutineContext) {
            HyprMXLog.d("Removing asset from disk with key: $assetKey")
            val removalSuccessful = diskLruCacheHelper.removeFromDiskCache(assetKey)
            // A failed deletion is logged and reported but does not stop the caller from removing
            // the map entry.
            if (!removalSuccessful) {
                val errorMessage =
                    "There was an error removing the asset with assetKey: $assetKey"
                HyprMXLog.e(errorMessage)
                clientErrorController.sendClientError(
                    ErrorType.HYPRErrorTypeCacheJournal,
                    errorMessage,
                    4
                )
            }
        }
    }

    suspend fun writeAssetsToDisk() {
        withContext(coroutineScope.coroutineContext) {
            val assetCacheJournal = JSONObject()
            internalAssetCacheMap.forEach { (assetKey, asset) -> assetCacheJournal.put(assetKey, AssetCacheEntity.serialize(asset)) }
            // The asset journal is pretty-printed with an indent of 2, while the ad journal is
            // written compactly.
            val assetCacheString = assetCacheJournal.toString(2)
            HyprMXLog.d(
                """writing the following to asset cache
        |$assetCacheString
      """.trimMargin()
            )
            val cacheJournalSaved =
                assetCacheSerializer.writeCacheJournalToStorage(appContext, assetCacheString)
            if (cacheJournalSaved) {
                HyprMXLog.d("Cache Journal saved to file")
            } else {
                HyprMXLog.e("There was an error saving the Asset cache journal")
                clientErrorController.sendClientError(
                    ErrorType.HYPRErrorTypeCacheJournal,
                    "There was an error saving the Asset cache journal",
                    4
                )
            }
        }
    }

    suspend fun writeAdsToDisk() {
        withContext(coroutineScope.coroutineContext) {
            val adCacheJournal = JSONObject()
            internalAdCacheMap.forEach { (adId, ad) -> adCacheJournal.put(adId, ad.toJSONString()) }

            val cacheJournalString: String = adCacheJournal.toString()

            // The journal is written on a background thread, as the class comment requires for
            // disk changes.
            assert.runningOnBackgroundThread()
            val cacheJournalSaved =
                adCacheSerializer.writeCacheJournalToStorage(appContext, cacheJournalString)
            if (cacheJournalSaved) {
                HyprMXLog.d("Cache Journal saved to file")
            } else {
                HyprMXLog.e("There was an error saving the Ad cache journal")
                clientErrorController.sendClientError(
                    ErrorType.HYPRErrorTypeCacheJournal,
                    "There was an error saving the Ad cache journal",
                    4
                )
            }
        }
    }

    suspend fun removeAssetFromDisk(url: String) {
        withContext(coroutineScope.coroutineContext) {
            removeAssetFromDiskByAssetKey(DeviceUtils.md5(url))
        }
    }

    fun findAssetByAdId(adId: String): AssetCacheEntity? =
        internalAssetCacheMap.values.firstOrNull { it.adsToPreloadIdSet.contains(adId) }

    override suspend fun commitAd(adId: String, ad: AdCacheEntity) {
        assert.runningOnMainThread()
        // The map is updated on the main thread before writeAdsToDisk moves to the background
        // context to persist it.
        internalAdCacheMap[adId] = ad

        writeAdsToDisk()

    }

    override suspend fun commitAsset(url: String, asset: AssetCacheEntity) {
        withContext(Dispatchers.IO) {
            internalAssetCacheMap[toCacheKey(url)] = asset
            writeAssetsToDisk()
        }
    }

    override suspend fun startVideoCacheJob(url: String, adID: String) {
        kotlinx.coroutines.coroutineScope {
            // The mutex serialises the lookup, ad id registration and download for every url, so
            // only one video download runs at a time through this path.
            cachingVideosMutex.withLock {
                withContext(Dispatchers.IO) {
                    val assetCacheKey = toCacheKey(url)
                    val existingEntity = internalAssetCacheMap[assetCacheKey]
                    // An existing entry is reused; otherwise putIfAbsent keeps whichever entity
                    // reached the map first, so two callers for the same url share one entity and
                    // its ad id set.
                    val assetEntity = existingEntity ?: AssetCacheEntity(url)
                        .let { freshEntity ->
                            internalAssetCacheMap.putIfAbsent(
                                assetCacheKey,
                                freshEntity
                            ) ?: freshEntity
                        }

                    assetEntity.adsToPreloadIdSet.add(adID)
                    // The download runs under supervisorJob, registered under its ad id, so
                    // cancelDownloads can stop it.
                    val job = coroutineScope.launch { startVideoDownload(assetEntity) }
                    downloadJobs[adID] = job
                    job.join()
                    downloadJobs.remove(adID, job)
                }
            }
        }
    }

    override suspend fun getAssetCacheEntity(url: String): AssetCacheEntity {
        // A missing entry yields a new unstored entity, so changes to it are not kept unless
        // passed to commitAsset.
        return internalAssetCacheMap[toCacheKey(url)] ?: AssetCacheEntity(url)
    }

    fun populateAdCacheJournal(jsonObject: JSONObject): Map<String, AdCacheEntity> {
        HyprMXLog.d("populateAdCacheJournal: $jsonObject")
        val initCacheMap = mutableMapOf<String, AdCacheEntity>()
        val adCacheJournalKeys = jsonObject.keys()

        while (adCacheJournalKeys.hasNext()) {
            val adId = adCacheJournalKeys.next()
            // Each journal value is a JSON string holding one serialised ad; getString throws if a
            // key is missing its value.
            val adCacheRep = jsonObject.getString(adId)
            initCacheMap[adId] = AdCacheEntity.deserialize(adCacheRep, this)
        }
        return initCacheMap
    }

    override fun getAdCache(): Map<String, AdCacheEntity> {
        assert.runningOnMainThread()
        // The view is read-only but live, so later changes to the map show through it.
        return Collections.unmodifiableMap(internalAdCacheMap)
    }

    override fun setCacheStateToMemory(
        adCache: Map<String, AdCacheEntity>,
        assetCache: Map<String, AssetCacheEntity>
    ) {
        assert.runningOnMainThread()
        HyprMXLog.d("setCacheStateToMemory")
        internalAdCacheMap.clear()
        internalAdCacheMap.putAll(adCache)
        internalAssetCacheMap.clear()
        internalAssetCacheMap.putAll(assetCache)
    }

    /**
     * A missing ad yields a new entity that is not added to the map.
     */
    override fun getAdCacheEntity(adId: String): AdCacheEntity = internalAdCacheMap[adId] ?: AdCacheEntity(
        adId,
        this
    )

    override suspend fun setAssetIncomplete(url: String) {
        val assetCacheKey = DeviceUtils.md5(url)
        // Only an asset already in the map is marked incomplete and persisted; an unknown url does
        // nothing.
        internalAssetCacheMap[assetCacheKey]?.let { entity ->
            entity.cacheComplete = false
            writeAssetsToDisk()
        }
    }

    private suspend fun cleanupUnreferencedAssets() {
        withContext(Dispatchers.IO) {
            // The filter runs before any removal so the list is a snapshot;
            // removeAssetFromDiskAndCache rewrites the asset journal once per unreferenced asset.
            val unreferencedAssets = internalAssetCacheMap.values.filter { it.adsToPreloadIdSet.isEmpty() }
            unreferencedAssets.forEach { removeAssetFromDiskAndCache(it) }
        }
    }

    fun populateAssetCacheJournal(jsonObject: JSONObject): Map<String, AssetCacheEntity> {
        HyprMXLog.d("populateAssetCacheJournal: $jsonObject")
        val initCacheMap = mutableMapOf<String, AssetCacheEntity>()
        val assetCacheJournalKeys = jsonObject.keys()

        while (assetCacheJournalKeys.hasNext()) {
            val assetId = assetCacheJournalKeys.next()
            val assetCacheRep = jsonObject.getString(assetId)
            initCacheMap[assetId] = AssetCacheEntity.deserialize(assetCacheRep, this)
        }
        return initCacheMap
    }

    /**
     * Clear all local caches and journal files.
     */
    override suspend fun clearCache(): Boolean {
        return withContext(Dispatchers.IO) {
            HyprMXLog.d("clearCache")
            // Downloads are cancelled first so no running download can store a result into the
            // maps after they are cleared.
            cancelDownloads()
            internalAdCacheMap.clear()
            internalAssetCacheMap.clear()
            // The empty journals are written before deleteCacheJournal runs, so if deletion fails
            // the journals left on disk still hold no entries.
            writeAdsToDisk() // writes an empty internalAdCacheMap to disk
            writeAssetsToDisk() // writes an empty internalAssetCacheMap to disk

            // The return value reflects only clearing the disk cache; journal deletion failures
            // are logged but do not change it.
            val success = diskLruCacheHelper.clearAllCache()

            if (!adCacheSerializer.deleteCacheJournal(appContext)) {
                HyprMXLog.e("Error deleting file in internal storage")
            }

            if (!assetCacheSerializer.deleteCacheJournal(appContext)) {
                HyprMXLog.e("Error deleting file in internal storage")
            }
            success
        }
    }

    /**
     * Closes the disk cache.
     */
    override fun close() {
        diskLruCacheHelper.close()
    }

    /**
     * Will remove an ad from the cache.
     */
    override suspend fun removeAd(adId: String) {
        withContext(Dispatchers.IO) {
            HyprMXLog.d("remove ad with id $adId")
            internalAdCacheMap.remove(adId)

            withContext(coroutineScope.coroutineContext) {
                removeAdFromStorage(adId)
            }

            // The ad's hold on its asset is released above; an asset no other ad holds is gone.
            writeAssetsToDisk() // write internalAssetCacheMap to disk
            writeAdsToDisk() // write internalAdCacheMap to disk
        }
    }

    override suspend fun cancelDownloads(adId: String?) {
        if (adId == null) {
            HyprMXLog.d("cancelDownloads()")

            HyprMXLog.d("Jobs being cancelled:")
            supervisorJob.run {
                children.forEach { child ->
                    HyprMXLog.d(child.toString())
                }
                cancelChildren()
            }
        } else {
            // Cancels only a job registered under this ad id; an unknown id does nothing.
            downloadJobs[adId]?.cancel()
        }
    }

    companion object {
        fun toCacheKey(url: String): String {
            return DeviceUtils.md5(url)
        }
    }
}
