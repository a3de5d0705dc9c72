/*
 * Implements the ad session module interface purely by forwarding. Every getter, the one setter
 * and the three factory methods call the same-named method on the wrapped module with the
 * arguments unchanged and return its result. No value is cached, so each call reads the wrapped
 * module's current state, and a host set through setAdSessionHost is stored there rather than
 * here. It also carries the ViewControllerComponent marker type.
 */
package app.ui.activity.views;

import android.content.Context;

import app.consent.BrowserConfig;
import app.ad.model.AdUiConfig;
import app.ad.model.Offer;
import app.ad.model.RequiredInfo;
import app.core.AdSessionModule;
import app.core.ApplicationModule;
import app.core.ExtraDependencies;
import app.core.SessionResources;
import app.initialization.DownloadManager;
import app.initialization.InitializationController2;
import app.tracking.AdLoadResult;
import app.mraid.preload.CacheController2;
import app.mraid.preload.MraidPreloadManager;
import app.mraid.preload.PreloadController;
import app.network.monitor.NetworkConnectionMonitor;
import app.placement.PlacementController;
import app.parameters.PlatformData;
import app.parameters.AdCacheParameters;
import app.tracking.page.ProgressObserver;
import app.tracking.page.TrackerFactory;
import app.presentation.ActivityResultListener;
import app.ad.measurement.AdSessionHost;
import app.mraid.listener.MraidWebViewListener;
import app.mraid.storage.PreferenceController;
import app.ad.state.AdProgressTracking;
import app.ad.state.AdResultMarker;
import app.bridge.ActivityHook;
import app.bridge.ImageCacheManager2;
import app.bridge.MraidBridge;
import app.bridge.StorePictureManager;

import com.hyprmx.android.sdk.activity.HyprMXBaseViewController;
import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf;
import com.hyprmx.android.sdk.assert_.ThreadAssert;
import com.hyprmx.android.sdk.consent.ConsentStatus;
import com.hyprmx.android.sdk.network.NetworkController;

import java.util.List;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.channels.ReceiveChannel;

public final class ViewControllerModuleDelegate implements ViewControllerComponent, AdSessionModule {

    /**
     * The wrapped module that every call is forwarded to; it must be non-null, since no method
     * checks it before use.
     */
    public final AdSessionModule viewControllerModule;

    public ViewControllerModuleDelegate(AdSessionModule viewControllerModule) {
        this.viewControllerModule = viewControllerModule;
    }


    @Override
    public MraidWebViewListener getPowerSaveModeListener() {
        // Return values, including null, pass through unchanged; this delegate adds no defaults.
        return viewControllerModule.getPowerSaveModeListener();
    }

    @Override
    public PreferenceController getPreferenceController() {
        return viewControllerModule.getPreferenceController();
    }

    @Override
    public PreloadController getPreloadController() {
        return viewControllerModule.getPreloadController();
    }


    @Override
    public AdCacheParameters getPreloadedVastData() {
        return viewControllerModule.getPreloadedVastData();
    }

    @Override
    public CoroutineScope getCoroutineScope() {
        // Returns the wrapped module's own scope, so work launched on it is cancelled whenever
        // that scope is.
        return viewControllerModule.getCoroutineScope();
    }

    @Override
    public ExtraDependencies getExtraDependencies() {
        return viewControllerModule.getExtraDependencies();
    }


    @Override
    public StorePictureManager getStorePictureManager() {
        return viewControllerModule.getStorePictureManager();
    }

    @Override
    public ThreadAssert getThreadAssert() {
        // Thread checks made by callers use the wrapped module's assert object.
        return viewControllerModule.getThreadAssert();
    }

    @Override
    public ReceiveChannel<AdLoadResult> getTrampolineChannel() {
        // Hands out the wrapped module's channel itself; as with any ReceiveChannel, an element
        // taken by one receiver is not seen by another.
        return viewControllerModule.getTrampolineChannel();
    }

    @Override
    public DownloadManager getDownloadManager() {
        return viewControllerModule.getDownloadManager();
    }

    @Override
    public String getUserId() {
        return viewControllerModule.getUserId();
    }


    @Override
    public ProgressObserver getVideoTrackingDelegate() {
        // The video tracking delegate is a ProgressObserver here, and the wrapped module decides
        // which one.
        return viewControllerModule.getVideoTrackingDelegate();
    }

    /**
     * Returns a PageWebViewClient from the wrapped module; this delegate builds no client of its
     * own.
     */
    @Override
    public PageWebViewClient getWebViewClient() {
        return viewControllerModule.getWebViewClient();
    }

    public HyprMXBaseViewController baseViewController;

    @Override
    public ViewControllerComponent createAdSessionPresenter(ApplicationModule applicationModule, Offer ad, ActivityResultListener activityResultListener, String omCustomData, long timeoutMillis, String catalogFrameParams, ReceiveChannel<? extends AdLoadResult> trampolineChannel, AdProgressTracking adProgressTracking) {
        // All eight arguments are passed in the order received, including the timeout in
        // milliseconds and the trampoline channel.
        return viewControllerModule.createAdSessionPresenter(applicationModule,ad, activityResultListener, omCustomData, timeoutMillis, catalogFrameParams, trampolineChannel, adProgressTracking);
    }

    @Override
    public ActivityPresenter createUiComponents(ActivityResultListener activityResultListener, AdUiConfig uiComponents) {
        // Builds UI components from the listener and UI config; the wrapped module decides which
        // ActivityPresenter comes back.
        return viewControllerModule.createUiComponents(activityResultListener,uiComponents );
    }

    @Override
    public OfferScreenMarker createRequiredInfoPresenter(ActivityResultListener activityResultListener, ImageCacheManager2 imageCacheManager, PlatformData platformData, AdCacheParameters preloadedVastData, AdUiConfig uiComponents, List<? extends RequiredInfo> requiredInformation) {
        // Forwards the same six values that ActivityViewControllerFactory takes in its
        // constructor; the wrapped module decides which OfferScreenMarker is built.
        return viewControllerModule.createRequiredInfoPresenter( activityResultListener, imageCacheManager, platformData, preloadedVastData, uiComponents, requiredInformation);
    }

    @Override
    public ActivityResultListener getActivityResultListener() {
        return viewControllerModule.getActivityResultListener();
    }

    @Override
    public void setAdSessionHost(AdSessionHost player) {
        // The only mutator here: the host is stored by the wrapped module, so getAdSessionHost
        // returns whatever that module keeps, not a value held by this delegate.
        viewControllerModule.setAdSessionHost(player);
    }


    @Override
    public Offer getAd() {
        return viewControllerModule.getAd();
    }

    @Override
    public AdProgressTracking getAdProgressTracking() {
        return viewControllerModule.getAdProgressTracking();
    }

    @Override
    public Context getContext() {
        return viewControllerModule.getContext();
    }

    @Override
    public CacheController2 getCacheController() {
        return viewControllerModule.getCacheController();
    }

    @Override
    public String getCatalogFrameParams() {
        return viewControllerModule.getCatalogFrameParams();
    }


    @Override
    public BrowserConfig getBrowserConfig() {
        return viewControllerModule.getBrowserConfig();
    }

    @Override
    public ConsentStatus getConsentStatus() {
        // Consent status is read again on each call, so a change in the wrapped module shows up at
        // the next call.
        return viewControllerModule.getConsentStatus();
    }

    @Override
    public String getDistributorId() {
        return viewControllerModule.getDistributorId();
    }

    @Override
    public ClientErrorControllerIf getClientErrorController() {
        return viewControllerModule.getClientErrorController();
    }


    @Override
    public AdResultMarker getEventController() {
        return viewControllerModule.getEventController();
    }

    @Override
    public ImageCacheManager2 getImageCacheManager() {
        return viewControllerModule.getImageCacheManager();
    }

    @Override
    public InitializationController2 getInitializationController() {
        return viewControllerModule.getInitializationController();
    }

    @Override
    public ActivityHook getInternetConnectionDialog() {
        return viewControllerModule.getInternetConnectionDialog();
    }

    @Override
    public SessionResources getSessionResources() {
        return viewControllerModule.getSessionResources();
    }

    @Override
    public MraidPreloadManager getMraidPreloadManager() {
        return viewControllerModule.getMraidPreloadManager();
    }

    @Override
    public MraidBridge getMraidJSInterface() {
        // The MRAID bridge object belongs to the wrapped module; this class registers nothing on
        // any web view.
        return viewControllerModule.getMraidJSInterface();
    }

    @Override
    public NetworkConnectionMonitor getNetworkConnectionMonitor() {
        return viewControllerModule.getNetworkConnectionMonitor();
    }

    @Override
    public NetworkController getNetworkController() {
        return viewControllerModule.getNetworkController();
    }

    @Override
    public String getOmCustomData() {
        return viewControllerModule.getOmCustomData();
    }

    @Override
    public AdSessionHost getAdSessionHost() {
        return viewControllerModule.getAdSessionHost();
    }

    @Override
    public Scheduler getPageReadyTimer() {
        return viewControllerModule.getPageReadyTimer();
    }

    @Override
    public TrackerFactory getPageTimeRecorder() {
        return viewControllerModule.getPageTimeRecorder();
    }

    @Override
    public PlacementController getPlacementController() {
        return viewControllerModule.getPlacementController();
    }

    @Override
    public long getTimeoutMillis() {
        // A primitive long, so the wrapped module must supply a value and there is no null case
        // here.
        return viewControllerModule.getTimeoutMillis();
    }

    @Override
    public PlatformData getDeviceData() {
        // Despite its name, this getter returns the wrapped module's PlatformData, the same type
        // that ActivityViewControllerFactory stores.
        return viewControllerModule.getDeviceData();
    }

}
