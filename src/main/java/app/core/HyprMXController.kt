/*
 * Builds the SDK's application-level dependencies and hands them out through the ApplicationModule
 * getters. Each default constructor argument is built from the earlier ones, so the parameter
 * order is also the wiring order. One scope, thread assert, network controller, platform data,
 * WebView-backed engine and error controller are created first and passed to the controllers built
 * after them. The ad session host is the only mutable property; every other getter returns
 * something fixed at construction. The create methods build fresh UI and presenter objects on each
 * call rather than caching them.
 */
package app.core

import android.content.Context
import android.os.PowerManager
import android.webkit.WebView
import app.ad.measurement.AdSessionHost
import app.ad.model.AdUiConfig
import app.ad.model.Offer
import app.ad.model.RequiredInfo
import app.ad.state.AdProgressTracking
import app.ad.state.AdResultMarker
import app.ad.state.AdStateMarker
import app.ad.state.ClientErrorController
import app.ad.state.DefaultEventController
import app.ad.state.ParameterControllerImpl
import app.bridge.ImageCacheManager
import app.bridge.ImageCacheManager2
import app.bridge.StorePictureManager
import app.consent.BrowserConfig
import app.consent.ConsentController
import app.initialization.DownloadManager
import app.initialization.InitializationController
import app.initialization.InitializationController2
import app.initialization.UpdateController
import app.mraid.listener.MraidWebViewListener
import app.mraid.preload.CacheController
import app.mraid.preload.CacheController2
import app.mraid.preload.MraidPreloadManager
import app.mraid.preload.PreloadController
import app.mraid.storage.LocalStorageBridge
import app.mraid.storage.PreferenceController
import app.mraid.storage.PreferencesController
import app.parameters.AdCacheParameters
import app.parameters.CacheParameterCollector
import app.parameters.PlatformData
import app.parameters.PreloadedAdsParameters
import app.parameters.QueryParameters
import app.placement.PlacementController
import app.placement.PlacementControllerImpl
import app.presentation.ActivityResultListener
import app.tracking.AdLoadResult
import app.ui.activity.views.ActivityViewControllerFactory
import app.ui.activity.views.OfferScreenMarker
import app.ui.activity.views.PageWebViewClient.PageListener.ClientUtils
import app.ui.activity.views.UiComponents
import app.ui.activity.views.UiComponentsHolder
import app.ui.activity.views.ViewControllerComponent
import app.ui.activity.views.ViewControllerModuleDelegate
import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf
import com.hyprmx.android.sdk.assert_.DefaultThreadAssert
import com.hyprmx.android.sdk.assert_.ThreadAssert
import com.hyprmx.android.sdk.consent.ConsentStatus
import com.hyprmx.android.sdk.model.ParameterCollectorIf
import com.hyprmx.android.sdk.network.HttpNetworkController
import com.hyprmx.android.sdk.network.NetworkController
import com.hyprmx.android.sdk.powersavemode.DefaultPowerSaveModeListener
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.plus

/**
 * HyprMX application module
 */
internal class HyprMXController(
    private val applicationContext: Context,
    private val distributorId: String,
    private val userId: String,
    private val scope: CoroutineScope = MainScope() + CoroutineName("HyprMXController"),
    private val threadAssert: ThreadAssert = DefaultThreadAssert(),
    private val networkController: NetworkController = HttpNetworkController(applicationContext),
    private val platformData: PlatformData = PlatformData(applicationContext, distributorId, userId, threadAssert = threadAssert),
    private val jsEngine: SessionResources = WebViewEngine(applicationContext).also {
        /**
         * The WebView is attached inside also, so the engine already has it when later default
         * arguments, starting with the error controller, receive jsEngine.
         */
        it.webView = WebView(applicationContext).apply {
            // JavaScript must be on for scripts sent through evaluate, such as
            // ConsentController's, to run. DOM storage turns on localStorage and sessionStorage
            // for page scripts.
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            // Universal access stays off, so scripts loaded from file URLs cannot reach content
            // from any origin.
            settings.allowUniversalAccessFromFileURLs = false
            webChromeClient = ConsoleLogChromeClient(it)
        }
    },
    private val errorCaptureController: ClientErrorControllerIf = ClientErrorController(
        platformData = platformData,
        jsEngine = jsEngine,
        networkController = networkController,
        threadAssert = threadAssert,
        scope = scope,
    ).also {
        (jsEngine as WebViewEngine).errorController = it
        // Besides being kept as a property, the error controller is attached to the engine and to
        // the thread assert, so all three report into one instance. The cast on the previous line
        // again requires jsEngine to be a WebViewEngine.
        threadAssert.setClientErrorController(it)
    },
    private val powerSaveModeListener: MraidWebViewListener = DefaultPowerSaveModeListener(
        applicationContext,
        applicationContext.getSystemService(Context.POWER_SERVICE) as PowerManager,
        scope
    ),
    private val cacheController: CacheController2 = CacheController(
        clientErrorController = errorCaptureController,
        applicationContext,
        networkController,
        scope = scope,
        assert = threadAssert
    ),
    private val preloadedVastData: AdCacheParameters = CacheParameterCollector(cacheController),
    private val initializationController: InitializationController2 = InitializationController(
        jsEngine,
        platformData,
        errorCaptureController,
        applicationContext,
        scope,
        threadAssert = threadAssert
    ),
    private val mraidController: MraidPreloadManager = MraidPreloadManager(
        applicationContext,
        QueryParameters(arrayOf<ParameterCollectorIf>(platformData)),
        errorCaptureController,
        powerSaveModeListener,
        threadAssert
    ),
    private val preferenceController: PreferenceController = PreferencesController(applicationContext, jsEngine, scope, threadAssert),
    private val consentStatus: ConsentStatus = ConsentStatus.CONSENT_STATUS_UNKNOWN,
    private val consentController: BrowserConfig = ConsentController(
        jsEngine,
        consentStatus,
        scope
    ),
    private val storageHelper: StorageHelper = StorageHelper(applicationContext),
    localStorageController: LocalStorageBridge = LocalStorageBridge(applicationContext, jsEngine),
    preloadedMraidData: PreloadedAdsParameters = PreloadedAdsParameters(mraidController),
    private val eventController: AdResultMarker = DefaultEventController(
        jsEngine,
        distributorId,
        userId,
        platformData,
        errorCaptureController,
        networkController,
        threadAssert
    ),
    private val placementController: PlacementController = PlacementControllerImpl(
        jsEngine,
        QueryParameters(arrayOf<ParameterCollectorIf>(platformData, preloadedVastData, preloadedMraidData))
    ),
    parameterController: AdStateMarker = ParameterControllerImpl(
        jsEngine,
        platformData,
        preloadedVastData,
        preloadedMraidData,
        preloadedVastData,
        powerSaveModeListener = powerSaveModeListener,
        scope = scope
    ),
    private val imageCacheManager: ImageCacheManager2 = ImageCacheManager(
        applicationContext,
        networkController = networkController
    ),
    private val preloadController: PreloadController = PreloadController(
        jsEngine,
        errorCaptureController,
        cacheController,
        mraidController,
        imageCacheManager,
        applicationContext,
        coroutineScope = scope
    ),
    private val updateController: DownloadManager = UpdateController(
        networkController,
        storageHelper,
        clientErrorController = errorCaptureController,
    ),
    private var adSessionHost: AdSessionHost? = null,
    private val storePictureManager: StorePictureManager = ClientUtils.createDownloader(networkController, applicationContext),
) : ApplicationModule {
    // These getters return the constructor properties unchanged, so every caller of the module
    // shares the same instances.
    override fun getContext(): Context = applicationContext
    override fun getDistributorId() = distributorId
    // This is the same ThreadAssert that was given the error controller during construction.
    override fun getThreadAssert() = threadAssert
    override fun getNetworkController() = networkController
    override fun getPreloadedVastData() = preloadedVastData
    // The status is read from the consent controller on each call, not from the consentStatus
    // constructor argument, so it reflects any later setConsent call. For example, a module built
    // with CONSENT_STATUS_UNKNOWN reports the new status once setConsent runs.
    override fun getConsentStatus() = consentController.consentStatus
    override fun getImageCacheManager() = imageCacheManager
    override fun getClientErrorController(): ClientErrorControllerIf = errorCaptureController
    override fun getPowerSaveModeListener() = powerSaveModeListener
    override fun getPreferenceController() = preferenceController
    override fun getPreloadController() = preloadController
    // The default scope is MainScope plus a name. Because it is shared by the error, power-save,
    // cache, initialization, preference, consent, parameter and preload controllers, their
    // coroutines start on the main dispatcher unless they switch.
    override fun getCoroutineScope(): CoroutineScope = scope
    // The storage helper is exposed as ExtraDependencies, and it is the same object the update
    // controller was built with.
    override fun getExtraDependencies(): ExtraDependencies = storageHelper
    override fun getStorePictureManager(): StorePictureManager = storePictureManager
    // This returns the UpdateController under its DownloadManager type.
    override fun getDownloadManager(): DownloadManager = updateController
    override fun getUserId() = userId
    // Cache controller, browser config, event controller, initialization controller, session
    // resources and MRAID preload manager are fixed at construction and never reassigned.
    override fun getCacheController(): CacheController2 = cacheController
    // This is the ConsentController built above, typed as BrowserConfig, so setConsent through it
    // changes what getConsentStatus returns.
    override fun getBrowserConfig(): BrowserConfig = consentController
    override fun getEventController(): AdResultMarker = eventController
    override fun getInitializationController(): InitializationController2 = initializationController
    // Every controller above was built with this same engine.
    override fun getSessionResources(): SessionResources = jsEngine
    override fun getMraidPreloadManager(): MraidPreloadManager = mraidController
    // Null until setAdSessionHost is called. The last call replaces any earlier host, and passing
    // null clears it.
    override fun getAdSessionHost(): AdSessionHost? = adSessionHost
    override fun setAdSessionHost(
        adSessionHost: AdSessionHost?
    ) {
        this.adSessionHost = adSessionHost
    }

    // The placement controller was built with query parameters drawn from platform data, preloaded
    // VAST data and preloaded MRAID data.
    override fun getPlacementController(): PlacementController = placementController

    // A new UiComponentsHolder is built from the two arguments on every call.
    override fun createUiComponents(
        activityResultListener: ActivityResultListener,
        uiComponents: AdUiConfig
    ): UiComponents = UiComponentsHolder(activityResultListener, uiComponents)

    // The presenter is built only from the arguments. The module's own imageCacheManager,
    // platformData and preloadedVastData are used only if the caller passes them in.
    override fun createRequiredInfoPresenter(
        activityResultListener: ActivityResultListener,
        imageCacheManager: ImageCacheManager2,
        platformData: PlatformData,
        preloadedVastData: AdCacheParameters,
        uiComponents: AdUiConfig,
        requiredInformation: List<RequiredInfo>
    ): OfferScreenMarker = ActivityViewControllerFactory(
        activityResultListener,
        imageCacheManager,
        platformData,
        preloadedVastData,
        uiComponents,
        requiredInformation
    )

    // This PlatformData is the same instance the error, event, initialization, parameter and MRAID
    // preload controllers were built with.
    override fun getDeviceData(): PlatformData = platformData

    // The session is wired to the applicationModule argument rather than to this module.
    override fun createAdSessionPresenter(applicationModule: ApplicationModule, ad: Offer, activityResultListener: ActivityResultListener, omCustomData: String?, timeoutMillis: Long, catalogFrameParams: String, trampolineChannel: ReceiveChannel<AdLoadResult>, adProgressTracking: AdProgressTracking): ViewControllerComponent {
        // A new AdSession is created on each call. All eight arguments, including the timeout,
        // trampoline channel and progress tracking, pass to it unchanged.
        val adSession = AdSession(
            applicationModule,
            ad,
            activityResultListener,
            omCustomData,
            timeoutMillis,
            catalogFrameParams,
            trampolineChannel,
            adProgressTracking
        )
        // The session is wrapped in a ViewControllerModuleDelegate so callers receive it as a
        // ViewControllerComponent.
        return ViewControllerModuleDelegate(adSession)
    }
}
