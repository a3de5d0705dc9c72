/*
 * Declares the application-wide dependencies shared by ad sessions: accessors for context,
 * coroutine scope, consent, identifiers, network, caching, preloading, placement and error
 * reporting, plus three presenter factories and a setter for the ad measurement host. AdSession
 * wraps an implementation and forwards all of these, so whatever an implementation returns here is
 * what every session built on it sees.
 */
package app.core;

import app.ui.activity.views.ActivityPresenter;
import app.ui.activity.views.OfferScreenMarker;
import app.ui.activity.views.ViewControllerComponent;
import app.ad.model.AdUiConfig;
import app.ad.model.Offer;
import app.ad.model.RequiredInfo;
import app.bridge.StorePictureManager;
import app.bridge.ImageCacheManager2;
import app.consent.BrowserConfig;
import app.mraid.preload.CacheController2;
import app.initialization.DownloadManager;
import app.ad.measurement.AdSessionHost;
import app.mraid.preload.MraidPreloadManager;
import app.parameters.AdCacheParameters;
import app.parameters.PlatformData;
import app.mraid.preload.PreloadController;
import app.presentation.ActivityResultListener;
import app.initialization.InitializationController2;
import app.mraid.listener.MraidWebViewListener;
import app.placement.PlacementController;
import app.mraid.storage.PreferenceController;
import app.ad.state.AdProgressTracking;
import app.ad.state.AdResultMarker;
import app.tracking.AdLoadResult;

import android.content.Context;

import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf;
import com.hyprmx.android.sdk.assert_.ThreadAssert;
import com.hyprmx.android.sdk.consent.ConsentStatus;
import com.hyprmx.android.sdk.network.NetworkController;

import java.util.List;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.channels.ReceiveChannel;

public interface ApplicationModule {
   /**
    * AdSession builds its default page time recorder from this controller.
    */
   AdResultMarker getEventController();

   BrowserConfig getBrowserConfig();

   /**
    * AdSession reads this to build the default network monitor.
    */
   Context getContext();

   /**
    * AdSession builds its default page-ready timer on this scope.
    */
   CoroutineScope getCoroutineScope();

   ConsentStatus getConsentStatus();

   ClientErrorControllerIf getClientErrorController();

   PlatformData getDeviceData();

   DownloadManager getDownloadManager();

   ExtraDependencies getExtraDependencies();

   PreloadController getPreloadController();

   String getDistributorId();

   ImageCacheManager2 getImageCacheManager();

   NetworkController getNetworkController();

   CacheController2 getCacheController();

   AdCacheParameters getPreloadedVastData();

   StorePictureManager getStorePictureManager();

   SessionResources getSessionResources();

   InitializationController2 getInitializationController();

   String getUserId();

   PlacementController getPlacementController();

   ThreadAssert getThreadAssert();

   MraidPreloadManager getMraidPreloadManager();

   MraidWebViewListener getPowerSaveModeListener();

   PreferenceController getPreferenceController();

   AdSessionHost getAdSessionHost();

   /**
    * Takes its own applicationModule argument, so an implementation can build the presenter
    * against a module other than itself; AdSession forwards the call with its arguments unchanged.
    */
   ViewControllerComponent createAdSessionPresenter(ApplicationModule applicationModule, Offer ad, ActivityResultListener activityResultListener, String omCustomData, long timeoutMillis, String catalogFrameParams, ReceiveChannel<? extends AdLoadResult> trampolineChannel, AdProgressTracking adProgressTracking);

   ActivityPresenter createUiComponents(ActivityResultListener activityResultListener, AdUiConfig uiComponents);

   /**
    * Builds the required information presenter from the image cache, platform data, preloaded
    * data, UI config and the list of required information items.
    */
   OfferScreenMarker createRequiredInfoPresenter(ActivityResultListener activityResultListener, ImageCacheManager2 imageCacheManager, PlatformData platformData, AdCacheParameters preloadedVastData, AdUiConfig uiComponents, List<? extends RequiredInfo> requiredInformation);

   /**
    * Paired with getAdSessionHost; AdSession forwards both here, so the host lives in the
    * application-wide module rather than in any session.
    */
   void setAdSessionHost(AdSessionHost host);
}
