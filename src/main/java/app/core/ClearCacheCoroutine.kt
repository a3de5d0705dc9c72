package app.core

/**
 * Clears the module's cache.
 */
internal suspend fun clearCache(controller: HyprMXController2) {
    controller.applicationModule.cacheController.clearCache()
}
