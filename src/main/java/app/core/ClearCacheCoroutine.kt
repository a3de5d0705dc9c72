package app.core

import app.mraid.preload.CacheController

/**
 * The cast requires the module's request queue to be a CacheController. Any other implementation
 * throws ClassCastException.
 */
internal suspend fun clearCache(controller: HyprMXController2) {
    (controller.applicationModule.requestQueue as CacheController).clearCache()
}
