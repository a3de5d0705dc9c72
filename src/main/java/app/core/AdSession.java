/*
 * Bundles the objects one ad presentation needs: the offer, its listener, timeout, custom data and
 * channels, plus per-session collaborators such as the web view client, MRAID bridge, page-ready
 * timer, connection dialog, network monitor and progress tracker. Everything else it exposes is
 * forwarded unchanged to the wrapped application-wide module, so a session can be passed wherever
 * either ApplicationModule or AdSessionModule is expected. The full constructor takes a bit mask
 * saying which collaborators to build with defaults, and the short constructor sets every such
 * bit. All fields are final and set once.
 */
package app.core;

import app.ui.activity.views.ActivityPresenter;
import app.ui.activity.views.DefaultPageReadyTimer;
import app.ui.activity.views.OfferScreenMarker;
import app.ui.activity.views.PageWebViewClient;
import app.ui.activity.views.Scheduler;
import app.ui.activity.views.ViewControllerComponent;
import app.ad.model.AdUiConfig;
import app.ad.model.Offer;
import app.ad.model.RequiredInfo;
import app.bridge.ActivityHook;
import app.bridge.DefaultInternetConnectionDialog;
import app.bridge.ImageCacheManager2;
import app.bridge.StorePictureManager;
import app.bridge.MraidBridge;
import app.consent.BrowserConfig;
import app.mraid.preload.CacheController2;
import app.initialization.DownloadManager;
import app.ad.measurement.AdSessionHost;
import app.tracking.page.DefaultTrackerFactory;
import app.tracking.page.ProgressObserver;
import app.tracking.page.TrackerFactory;
import app.tracking.page.VideoProgressTracker;
import app.mraid.preload.MraidPreloadManager;
import app.network.monitor.ConnectivityNetworkMonitor;
import app.network.monitor.DefaultNetworkMonitor;
import app.network.monitor.NetworkConnectionMonitor;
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
import android.os.Build;

import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf;
import com.hyprmx.android.sdk.assert_.ThreadAssert;
import com.hyprmx.android.sdk.consent.ConsentStatus;
import com.hyprmx.android.sdk.network.NetworkController;

import java.util.List;

import kotlin.jvm.functions.Function4;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.channels.ReceiveChannel;

public final class AdSession implements ApplicationModule, AdSessionModule {
   /**
    * The offer shown in this session, returned by getAd; createAdSessionPresenter does not use it.
    */
   public final Offer ad;
   /**
    * The session's own listener, separate from the listeners callers pass to the forwarded
    * presenter factories.
    */
   public final ActivityResultListener activityResultListener;
   /**
    * Kept as given and returned by getCatalogFrameParams; it is never parsed or validated here.
    */
   public final String catalogFrameParams;
   public final ProgressObserver videoTrackingDelegate;
   public final String omCustomData;
   public final TrackerFactory pageTimeRecorder;
   /**
    * Backs every forwarded getter and factory, and none of those calls checks it for null. The
    * constructor also reads it whenever bit 64, 2048 or 8192 is set.
    */
   public final ApplicationModule applicationModule;
   public final MraidBridge mraidJSInterface;
   public final NetworkConnectionMonitor networkConnectionMonitor;
   /**
    * Defaults to a DefaultPageReadyTimer on the module's coroutine scope when bit 2048 is set.
    */
   public final Scheduler pageReadyTimer;
   public final ActivityHook internetConnectionDialog;
   /**
    * Zero or negative values are accepted; nothing here bounds the timeout.
    */
   public final long timeoutMillis;
   public final PageWebViewClient webViewClient;
   public final AdProgressTracking adProgressTracking;
   /**
    * Set from a raw channel parameter in the full constructor, so its element type is not checked
    * at this point.
    */
   public final ReceiveChannel<AdLoadResult> trampolineChannel;
   /**
    * Called with activity, base view controller, CustomWebView and PageWebViewClient in that
    * order, which is the order the default ActivityViewFactory casts them in.
    */
   public final Function4 createWebViewWithClosableNavBar;

   /**
    * A session with the default implementation for every replaceable collaborator.
    */
   public AdSession(ApplicationModule applicationModule, Offer ad, ActivityResultListener activityResultListener, String omCustomData, long timeoutMillis, String catalogFrameParams, ReceiveChannel<? extends AdLoadResult> trampolineChannel, AdProgressTracking adProgressTracking) {
      // Passes null in the seven collaborator slots and in the page time recorder slot.
      // ALL_DEFAULTS sets the bit for each of those eight, so every null is replaced before it
      // reaches a field, while the channel and progress tracking keep their positions.
      this(applicationModule, ad, activityResultListener, omCustomData, timeoutMillis, catalogFrameParams, null, trampolineChannel, adProgressTracking, null, null, null, null, null, null, null, ALL_DEFAULTS);
   }

   /** The mask bits of the replaceable collaborators, pageTimeRecorder (64) to createWebViewWithClosableNavBar (32768). */
   private static final int ALL_DEFAULTS = 64 | 512 | 1024 | 2048 | 4096 | 8192 | 16384 | 32768;

   // each set bit in defaultsMask replaces the matching argument with a default implementation
   public AdSession(ApplicationModule applicationModule, Offer ad, ActivityResultListener activityResultListener, String omCustomData, long timeoutMillis, String catalogFrameParams, TrackerFactory pageTimeRecorder, ReceiveChannel trampolineChannel, AdProgressTracking adProgressTracking, PageWebViewClient webViewClient, MraidBridge mraidJSInterface, Scheduler pageReadyTimer, ActivityHook internetConnectionDialog, NetworkConnectionMonitor networkConnectionMonitor, ProgressObserver videoTrackingDelegate, Function4 createWebViewWithClosableNavBar, int defaultsMask) {
      // Each mask bit is 1 shifted left by the argument's zero-based position: pageTimeRecorder is
      // argument 6, giving 64, and webViewClient is argument 9, giving 512. A set bit discards the
      // passed argument even when it is non-null, while a clear bit keeps it.
      TrackerFactory recorder = pageTimeRecorder;
      if((defaultsMask & 64) != 0) {
         // The default tracker factory is tied to the shared event controller, so it reports through the
         // same loader as the application module.
         recorder = new DefaultTrackerFactory(applicationModule.getEventController());
      }

      PageWebViewClient client = webViewClient;
      if((defaultsMask & 512) != 0) {
         client = new PageWebViewClient();
      }

      MraidBridge bridge = mraidJSInterface;
      if((defaultsMask & 1024) != 0) {
         bridge = new MraidBridge();
      }

      Scheduler timer = pageReadyTimer;
      if((defaultsMask & 2048) != 0) {
         timer = new DefaultPageReadyTimer(applicationModule.getCoroutineScope());
      }

      ActivityHook dialog = internetConnectionDialog;
      if((defaultsMask & 4096) != 0) {
         dialog = new DefaultInternetConnectionDialog();
      }

      NetworkConnectionMonitor monitor = networkConnectionMonitor;
      if((defaultsMask & 8192) != 0) {
         Context context = applicationModule.getContext();
         // Build.VERSION_CODES.N is API 24, so a device on API 23 gets ConnectivityNetworkMonitor
         // and API 24 and above get DefaultNetworkMonitor. Both are built from the module's
         // context.
         if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            monitor = new ConnectivityNetworkMonitor(context);
         } else {
            monitor = new DefaultNetworkMonitor(context);
         }
      }

      ProgressObserver tracker = videoTrackingDelegate;
      if((defaultsMask & 16384) != 0) {
         tracker = new VideoProgressTracker();
      }

      Function4 webViewFactory = createWebViewWithClosableNavBar;
      if((defaultsMask & 32768) != 0) {
         // The shared singleton is reused, so every session taking the default holds the same
         // factory object.
         webViewFactory = ActivityViewFactory.instance;
      }

      // Arguments with no mask bit (module, ad, listener, OM custom data, timeout, params, channel,
      // progress tracking) are stored as given, null included.
      this.applicationModule = applicationModule;
      this.ad = ad;
      this.activityResultListener = activityResultListener;
      this.omCustomData = omCustomData;
      this.timeoutMillis = timeoutMillis;
      this.catalogFrameParams = catalogFrameParams;
      // From here on the replaceable collaborators come from the resolved locals, so a discarded
      // argument never reaches a field.
      this.pageTimeRecorder = recorder;
      this.trampolineChannel = trampolineChannel;
      this.adProgressTracking = adProgressTracking;
      this.webViewClient = client;
      this.mraidJSInterface = bridge;
      this.pageReadyTimer = timer;
      this.internetConnectionDialog = dialog;
      this.networkConnectionMonitor = monitor;
      this.videoTrackingDelegate = tracker;
      this.createWebViewWithClosableNavBar = webViewFactory;
   }

   /**
    * This and every other getter that reads applicationModule asks the module on each call and
    * caches nothing. The result is whatever the module returns at that moment.
    */
   @Override
   public MraidWebViewListener getPowerSaveModeListener() {
      return this.applicationModule.getPowerSaveModeListener();
   }

   @Override
   public PreferenceController getPreferenceController() {
      return this.applicationModule.getPreferenceController();
   }

   @Override
   public PreloadController getPreloadController() {
      return this.applicationModule.getPreloadController();
   }

   @Override
   public AdCacheParameters getPreloadedVastData() {
      return this.applicationModule.getPreloadedVastData();
   }

   @Override
   public CoroutineScope getCoroutineScope() {
      return this.applicationModule.getCoroutineScope();
   }

   @Override
   public ExtraDependencies getExtraDependencies() {
      return this.applicationModule.getExtraDependencies();
   }

   @Override
   public StorePictureManager getStorePictureManager() {
      return this.applicationModule.getStorePictureManager();
   }

   @Override
   public ThreadAssert getThreadAssert() {
      return this.applicationModule.getThreadAssert();
   }

   /**
    * Returns this session's own channel; AdSessionModule adds this getter, and the application
    * module is not consulted.
    */
   @Override
   public ReceiveChannel<AdLoadResult> getTrampolineChannel() {
      return this.trampolineChannel;
   }

   @Override
   public DownloadManager getDownloadManager() {
      return this.applicationModule.getDownloadManager();
   }

   @Override
   public String getUserId() {
      return this.applicationModule.getUserId();
   }

   @Override
   public ProgressObserver getVideoTrackingDelegate() {
      return this.videoTrackingDelegate;
   }

   @Override
   public PageWebViewClient getWebViewClient() {
      return this.webViewClient;
   }

   /**
    * Uses none of this session's fields: all eight arguments go unchanged to the wrapped module's
    * factory, including an applicationModule that may differ from the wrapped one. A presenter for
    * this session therefore needs this session's values passed in explicitly.
    */
   @Override
   public ViewControllerComponent createAdSessionPresenter(ApplicationModule applicationModule, Offer ad, ActivityResultListener activityResultListener, String omCustomData, long timeoutMillis, String catalogFrameParams, ReceiveChannel<? extends AdLoadResult> trampolineChannel, AdProgressTracking adProgressTracking) {
      return this.applicationModule.createAdSessionPresenter(applicationModule, ad, activityResultListener, omCustomData, timeoutMillis, catalogFrameParams, trampolineChannel, adProgressTracking);
   }

   @Override
   public ActivityPresenter createUiComponents(ActivityResultListener activityResultListener, AdUiConfig uiComponents) {
      return this.applicationModule.createUiComponents(activityResultListener, uiComponents);
   }

   @Override
   public OfferScreenMarker createRequiredInfoPresenter(ActivityResultListener activityResultListener, ImageCacheManager2 imageCacheManager, PlatformData platformData, AdCacheParameters preloadedVastData, AdUiConfig uiComponents, List<? extends RequiredInfo> requiredInformation) {
      return this.applicationModule.createRequiredInfoPresenter(activityResultListener, imageCacheManager, platformData, preloadedVastData, uiComponents, requiredInformation);
   }

   @Override
   public ActivityResultListener getActivityResultListener() {
      return this.activityResultListener;
   }

   /**
    * Stores nothing locally: the host goes to the wrapped module and getAdSessionHost reads it
    * back from there, so it is not scoped to this session.
    */
   @Override
   public void setAdSessionHost(AdSessionHost host) {
      this.applicationModule.setAdSessionHost(host);
   }

   @Override
   public Offer getAd() {
      return this.ad;
   }

   @Override
   public AdProgressTracking getAdProgressTracking() {
      return this.adProgressTracking;
   }

   @Override
   public Context getContext() {
      return this.applicationModule.getContext();
   }

   @Override
   public CacheController2 getCacheController() {
      return this.applicationModule.getCacheController();
   }

   @Override
   public String getCatalogFrameParams() {
      return this.catalogFrameParams;
   }

   @Override
   public BrowserConfig getBrowserConfig() {
      return this.applicationModule.getBrowserConfig();
   }

   @Override
   public ConsentStatus getConsentStatus() {
      return this.applicationModule.getConsentStatus();
   }

   @Override
   public String getDistributorId() {
      return this.applicationModule.getDistributorId();
   }

   @Override
   public ClientErrorControllerIf getClientErrorController() {
      return this.applicationModule.getClientErrorController();
   }

   /**
    * Comes from the same module the default page time recorder was built from, so both report
    * through one controller when the module returns the same object each time.
    */
   @Override
   public AdResultMarker getEventController() {
      return this.applicationModule.getEventController();
   }

   @Override
   public ImageCacheManager2 getImageCacheManager() {
      return this.applicationModule.getImageCacheManager();
   }

   /**
    * Session-owned, like the MRAID bridge, network monitor, page-ready timer and page time
    * recorder: each comes from a field resolved in the constructor.
    */
   @Override
   public ActivityHook getInternetConnectionDialog() {
      return this.internetConnectionDialog;
   }

   @Override
   public InitializationController2 getInitializationController() {
      return this.applicationModule.getInitializationController();
   }

   @Override
   public SessionResources getSessionResources() {
      return this.applicationModule.getSessionResources();
   }

   @Override
   public MraidPreloadManager getMraidPreloadManager() {
      return this.applicationModule.getMraidPreloadManager();
   }

   @Override
   public MraidBridge getMraidJSInterface() {
      return this.mraidJSInterface;
   }

   /**
    * Holds the API-level default unless the caller cleared bit 8192 and passed its own monitor.
    */
   @Override
   public NetworkConnectionMonitor getNetworkConnectionMonitor() {
      return this.networkConnectionMonitor;
   }

   @Override
   public NetworkController getNetworkController() {
      return this.applicationModule.getNetworkController();
   }

   @Override
   public String getOmCustomData() {
      return this.omCustomData;
   }

   @Override
   public AdSessionHost getAdSessionHost() {
      return this.applicationModule.getAdSessionHost();
   }

   @Override
   public Scheduler getPageReadyTimer() {
      return this.pageReadyTimer;
   }

   @Override
   public TrackerFactory getPageTimeRecorder() {
      return this.pageTimeRecorder;
   }

   @Override
   public PlacementController getPlacementController() {
      return this.applicationModule.getPlacementController();
   }

   @Override
   public long getTimeoutMillis() {
      return this.timeoutMillis;
   }

   @Override
   public PlatformData getDeviceData() {
      return this.applicationModule.getDeviceData();
   }
}
