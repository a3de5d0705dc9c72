package app.mraid.preload

/**
 * Internal method to remove an ad's reference from an asset. If no one else has
 * a reference to the asset delete the asset as well.
 */
internal class RemoveAdFromAsset(private val cacheController: CacheController, private val adId: String) {
    suspend operator fun invoke() {
        cacheController.findAssetByAdId(adId)?.let {
            it.adsToPreloadIdSet.remove(adId)
            // release the hold on the asset if no one else has a reference to it
            if (it.adsToPreloadIdSet.isEmpty()) {
                cacheController.removeAssetFromDiskAndCache(it)
            }
        }
    }
}
