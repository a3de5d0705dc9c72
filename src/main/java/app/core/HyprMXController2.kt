package app.core

import android.content.Context
import app.ad.measurement.OmAdSessionManager
import app.ad.state.DefaultEventController
import app.initialization.InitializationDelegator
import app.initialization.InitializationResult
import app.initialization.UpdateController
import app.initialization.UpdateResult
import app.parameters.QueryParameters
import app.placement.DelegatedPlacement
import app.placement.DelegatedPlacement.PlacementDelegate
import app.presentation.DefaultPresentationController
import app.presentation.PresentationDelegator
import app.presentation.PresentationListener
import com.hyprmx.android.sdk.consent.ConsentStatus
import com.hyprmx.android.sdk.core.HyprMXState
import com.hyprmx.android.sdk.core.HyprMXState.INITIALIZATION_COMPLETE
import com.hyprmx.android.sdk.core.HyprMXState.INITIALIZATION_FAILED
import com.hyprmx.android.sdk.core.HyprMXState.INITIALIZING
import com.hyprmx.android.sdk.core.HyprMXState.NOT_INITIALIZED
import com.hyprmx.android.sdk.placement.Placement
import com.hyprmx.android.sdk.utility.HyprMXLog
import java.io.FileNotFoundException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext
import org.json.JSONException

@Suppress("TooManyFunctions", "LongParameterList")
internal class HyprMXController2 @JvmOverloads constructor(
    context: Context,
    distributorId: String,
    userId: String,
    consentStatus: ConsentStatus,
    internal val applicationModule: ApplicationModule = HyprMXController(
        applicationContext = context.applicationContext,
        distributorId = distributorId,
        userId = userId,
        consentStatus = consentStatus
    )
) : ApplicationModule by applicationModule, InitializationDelegator, PlacementDelegate,
    PresentationDelegator, CoroutineScope {

    internal lateinit var coreJs: String
    private lateinit var presentationController: PresentationListener

    override val coroutineContext = applicationModule.coroutineScope.coroutineContext
    var initializationStatus = NOT_INITIALIZED
        private set

    /**
     * Initializes the SDK.
     *
     * @param newCoreJs core JavaScript to initialize with after an upgrade.  When null is passed,
     * the core JavaScript stored on file is used.  When set, it is written to file after a
     * successful initialization.
     */
    suspend fun initialize(newCoreJs: String? = null): Result {
        // Set before any work so that getPlacement logs its warning while initialization is in
        // progress.
        setInitializationStatus(INITIALIZING)

        // Must be assigned before loadPlacements runs, because loadPlacements calls
        // presentationController.initialize() on this lateinit property.
        presentationController = DefaultPresentationController(
            applicationModule,
            userId,
            clientErrorController,
            context,
            sessionResources,
            this,
            deviceData,
            powerSaveModeListener,
            threadAssert,
            coroutineScope
        )

        val storageHelper = extraDependencies as StorageHelper
        // Runs before the core JS is read so that stored shared JS from an older SDK version is
        // removed first.
        storageHelper.deleteSharedJSIfSdkVersionUpdated()
        // When newCoreJs is given, the file is not read at all, so a missing core JS file only
        // fails a non-upgrade initialization.
        coreJs = newCoreJs ?: try {
            storageHelper.getCoreJSFromFile()
        } catch (e: FileNotFoundException) {
            HyprMXLog.e("Failed to find file exception: ${e.localizedMessage}")
            setInitializationStatus(INITIALIZATION_FAILED)
            return Result.Failure
        }

        // Shared JS must load before device data, cache and the initialization controller are set up; if it
        // fails, nothing after it runs.
        val sharedJsLoaded = (sessionResources as WebViewEngine).loadSharedJs(coreJs)

        if (!sharedJsLoaded) {
            HyprMXLog.e("There was a failure loading the shared JS")
            setInitializationStatus(INITIALIZATION_FAILED)
            return Result.Failure
        }

        HyprMXLog.d("Shared JS successfully loaded")

        deviceData.initGaid(context)

        // Runs before initializeBase or initializeFromUpgrade so that any cache clearing happens
        // before placements are loaded.
        initCache()
        browserConfig.load()
        preloadController.initialize()

        // A caller-supplied newCoreJs marks this run as an upgrade; in that mode a second Update
        // or Rollback from the initialization controller is treated as failure, which stops an upgrade from
        // chaining into another.
        val result = if (newCoreJs == null) initializeBase() else initializeFromUpgrade()

        when (result) {
            is Result.Failure -> setInitializationStatus(INITIALIZATION_FAILED)
            else -> {
                setInitializationStatus(INITIALIZATION_COMPLETE)
                // The new core JavaScript is persisted only after initialization completed with
                // it, so a script that fails to initialize is never written over the one on file.
                newCoreJs?.let {
                    HyprMXLog.d("writeCoreJSToFile")
                    if (!storageHelper.writeToCoreJSFile(it)) {
                        HyprMXLog.e("There was a failure storing the core to disk")
                        // The status has already been set to INITIALIZATION_COMPLETE at this point
                        // and is left that way, even though Failure is returned.
                        return Result.Failure
                    }
                    HyprMXLog.d("Successfully save update.")
                }
            }
        }
        // This check runs after every path, including Upgrade and Success, so an error recorded by
        // the session resources during initialization turns any result into Failure.
        if ((sessionResources as WebViewEngine).hasError) {
            HyprMXLog.e("Uncaught errors detected while initializing.  Returning failure.")
            setInitializationStatus(INITIALIZATION_FAILED)
            return Result.Failure
        }

        return result
    }

    /**
     * An Update result can hand back a new controller as Result.Upgrade, and a Rollback result is
     * answered by rolling back the core JS through the download manager.
     */
    private suspend fun initializeBase(): Result = when (val res = initializationController.initialize(this, QueryParameters(deviceData, preloadedVastData))) {
        is InitializationResult.Update -> updateJavascript(res.url, res.timeoutMillis)
        is InitializationResult.Rollback -> rollbackCoreJS()
        is InitializationResult.StatusChange -> {
            loadPlacements(res.state)
            Result.Success
        }
        is InitializationResult.Error -> Result.Failure
    }

    private suspend fun initializeFromUpgrade(): Result = when (val res = initializationController.initialize(this, QueryParameters(deviceData, preloadedVastData))) {
        is InitializationResult.Update -> {
            HyprMXLog.e("Upgrade called during upgrade.")
            Result.Failure
        }
        is InitializationResult.Rollback -> {
            HyprMXLog.e("Rollback called during upgrade.")
            Result.Failure
        }
        is InitializationResult.StatusChange -> {
            loadPlacements(res.state)
            Result.Success
        }
        is InitializationResult.Error -> {
            HyprMXLog.e("Initialization failed during upgrade.")
            Result.Failure
        }
    }

    /**
     * Close resources associated with client initialization.
     */
    internal fun releaseResources() {
        sessionResources.close()
    }

    /**
     * Retrieves a placement with the given name.
     */
    @Suppress("ReturnCount", "NestedBlockDepth")
    override fun getPlacement(placementName: String): Placement? {
        // Not initialized only produces a warning; the lookup still runs and may return null or a
        // placement.
        if (initializationStatus != INITIALIZATION_COMPLETE) {
            HyprMXLog.w(
                "HyprMX is not initialized." +
                    "  Please call HyprMX.initialize and wait for HyprMXInitializationListener." +
                    "setInitializationComplete to proceed"
            )
        }

        return placementController.getPlacement(placementName)
    }

    /**
     * Cleanup and Clear the HyprMX Internal State
     */
    suspend fun cleanup() {
        // The cache controller is cancelled and closed on the IO dispatcher; the rest runs on the
        // caller's context, and the scope is cancelled last so the earlier steps are not cut off.
        withContext(Dispatchers.IO) {
            cacheController.cancelDownloads()
            cacheController.close()
        }
        preferenceController.clear()
        powerSaveModeListener.dispose()
        releaseResources()
        coroutineScope.cancel()
    }

    /**
     * Passes the sharing endpoint to the event controller.
     *
     * @param sharingEndpoint the URL used to track the sharing event.
     */
    override fun reportSharingEndpoint(sharingEndpoint: String) =
        (eventController as DefaultEventController).setSharingEndpoint(sharingEndpoint)

    /**
     * Passes the duration update endpoint to the event controller.
     *
     * @param durationUpdateEndpoint the URL used to track duration updates.
     */
    override fun reportDurationUpdate(durationUpdateEndpoint: String) =
        (eventController as DefaultEventController).setDurationUpdateEndpoint(durationUpdateEndpoint)

    /**
     * Asks the download manager to roll back the core JavaScript.
     *
     * @return [Result.Upgrade] with the resulting controller when the rollback is ready,
     * otherwise [Result.Failure]
     */
    internal suspend fun rollbackCoreJS(): Result {
        return when (val result = (downloadManager as UpdateController).rollback(this, consentStatus)) {
            is UpdateResult.UpdateReady -> Result.Upgrade(result.hyprMXController)
            else -> Result.Failure
        }
    }

    /**
     * Loads placements from the given JSON.
     * @param placementJSON - a valid placement string.
     */
    fun loadPlacements(placementJSON: String) {
        try {
            // A malformed placement JSON is logged and skipped; the presentation controller is
            // still initialized, so initialization continues with whatever placements were parsed.
            placementController.initializePlacements(placementJSON, this)
        } catch (e: JSONException) {
            HyprMXLog.e("Exception parsing placements")
        }
        presentationController.initialize()
    }

    override fun loadAd2(placementName: String) {
        placementController.loadAd(placementName)
    }

    override fun showAd2(placementName: String) {
        // The cast throws if no placement with this name exists, because getPlacement returns null
        // for unknown names.
        val placement = getPlacement(placementName) as DelegatedPlacement

        presentationController.showAd(placement)
    }

    /**
     * Initialize Open Measurement.
     */
    override fun initializeOm(omSdkUrl: String, omPartnerName: String, omApiVersion: String) {
        threadAssert.runningOnMainThread()
        val omAdSessionManager = OmAdSessionManager.factory.create(
            context,
            omPartnerName,
            omApiVersion,
            omSdkUrl,
            applicationModule.networkController,
            applicationModule.threadAssert
        )
        applicationModule.setAdSessionHost(omAdSessionManager)
    }

    companion object {

        /**
         * Moves the placements of one HyprMXController to another and points them at the new one.
         *
         * @param newHyprMXController the HyprMXController to transfer the placements to.
         * @param oldHyprMXController the HyprMXController to transfer the placements from.
         */
        fun transferPlacements(
            newHyprMXController: HyprMXController2,
            oldHyprMXController: HyprMXController2
        ) {
            // Each placement is re-pointed at the new controller before it is added, so calls made
            // through it reach the new controller. It takes the place of the one of the same name
            // that the new controller parsed (keeping that one's type), so that the script's answers,
            // looked up by name, reach the placement the app holds; the old set keeps its entries.
            val newPlacements = newHyprMXController.placementController.placements
            oldHyprMXController.placementController.placements.forEach {
                it.setDelegate(newHyprMXController)
                newPlacements.firstOrNull { parsed -> parsed.name == it.name }?.let { parsed ->
                    it.type = parsed.type
                    newPlacements.remove(parsed)
                }
                newPlacements.add(it)
            }
        }
    }

    /**
     * Downloads updated JavaScript from [url].  When the update is not ready, the session
     * storage is rolled back.
     *
     * @param url the url for updated javascript
     * @param timeoutMillis the maximum time allotted to the update.
     *
     * @return The result ([Result.Failure], [Result.Success], or [Result.Upgrade]) of initializing
     * the SDK with the newly upgraded JS
     */
    suspend fun updateJavascript(url: String, timeoutMillis: Long): Result {
        val result = (downloadManager as UpdateController).update(url, this, consentStatus, timeoutMillis)
        // Only an UpdateReady result hands off to a new controller; any other update result falls
        // through to rolling back the initialization controller to the current version.
        if (result is UpdateResult.UpdateReady) {
            return Result.Upgrade(result.hyprMXController)
        }
        // Rollback result checking
        return when (val rollbackResult = initializationController.rollback("Could not go to the new version")) {
            is InitializationResult.StatusChange -> {
                loadPlacements(rollbackResult.state)
                Result.Success
            }
            else -> Result.Failure
        }
    }

    private fun setInitializationStatus(newStatus: HyprMXState) {
        HyprMXLog.d("Initialization Status transitioning from $initializationStatus to $newStatus")
        initializationStatus = newStatus
    }

    /**
     * Delete cached files if user_id or distributor_id changed since last caching
     */
    suspend fun deleteCacheIfDistIdOrUserIdChanged(distributorId: String, userId: String) {
        withContext(Dispatchers.IO) {
            val sharedPreferences = context.getSharedPreferences(
                "hyprmx_prefs_internal",
                Context.MODE_PRIVATE
            )

            val sharedPrefDistributorId = sharedPreferences.getString("distributor_id", null)
            val sharedPrefUserId = sharedPreferences.getString("user_id", null)

            // A stored null, as on first run, never equals a non-null argument, so the cache is
            // always cleared the first time.
            if (distributorId != sharedPrefDistributorId || userId != sharedPrefUserId) {
                HyprMXLog.d("Clearing cache because distributor id or user id was changed.")
                cacheController.clearCache()
                sharedPreferences.edit()
                    .putString("distributor_id", distributorId)
                    .putString("user_id", userId)
                    .apply()
            }
        }
    }

    /**
     * Passes the completion endpoint to the event controller.
     *
     * @param completionEndpoint the URL used to track the completion event.
     */
    override fun reportCompletion(completionEndpoint: String) {
        (eventController as DefaultEventController).setCompletionEndpoint(completionEndpoint)
    }

    /**
     * Sets up the Cache, this will clear out the cache if either the distributor_id or user_id
     * change.
     */
    suspend fun initCache() {
        withContext(Dispatchers.Default) {
            cacheController.initialize()
            // The stored "user_id" is compared against and overwritten with the user id on every
            // startup.
            deleteCacheIfDistIdOrUserIdChanged(distributorId, userId)
            deleteCacheIfVastCacheVersionUpdated()
            saveInitializationData(distributorId, userId)
        }
    }

    /**
     * Compares the vast cache version stored in shared prefs to the current one. If they
     * differ, the cache is cleared and the current version is saved.
     */
    suspend fun deleteCacheIfVastCacheVersionUpdated() {
        withContext(Dispatchers.IO) {
            val sharedPreferences = context.getSharedPreferences(
                "hyprmx_prefs_internal",
                Context.MODE_PRIVATE
            )

            // A missing key reads as 0, so a fresh install differs from version 3 and clears the
            // cache once before storing 3.
            val savedVastCacheVersion = sharedPreferences.getInt("vast_cache_version", 0)
            HyprMXLog.d("Saved HYPRMX_VAST_CACHE_VERSION: $savedVastCacheVersion")
            HyprMXLog.d("Current HYPRMX_VAST_CACHE_VERSION: 3")
            if (savedVastCacheVersion != 3) {
                cacheController.clearCache()
                sharedPreferences.edit().putInt(
                    "vast_cache_version",
                    3
                ).apply()
            }
        }
    }

    /**
     * Writes the same keys that deleteCacheIfDistIdOrUserIdChanged compares, so the next launch
     * sees these values.
     */
    suspend fun saveInitializationData(distributorId: String, userId: String) {
        withContext(Dispatchers.IO) {
            val sharedPreferences = context.getSharedPreferences(
                "hyprmx_prefs_internal",
                Context.MODE_PRIVATE
            )

            sharedPreferences.edit()
                .putString("distributor_id", distributorId)
                .putString("user_id", userId)
                .apply()
        }
    }

    /**
     * Outcome of an initialization attempt.
     */
    sealed class Result {
        /**
         * Upgrade carries the controller that should replace this one after a successful update or
         * rollback.
         */
        class Upgrade(val hyprMXController: HyprMXController2) : Result()
        object Success : Result()
        object Failure : Result()
    }
}
