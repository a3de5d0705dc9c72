/*
 * Extends the application-wide dependency set with what belongs to one ad session: the offer and
 * its listener, timeout, custom data and catalog parameters, the result channel and progress
 * tracking. It also adds per-session collaborators for the web view, MRAID bridge, timers, network
 * monitoring and video tracking. AdSession implements it by answering these from its own fields.
 */
package app.core;

import app.ad.model.Offer;
import app.bridge.ActivityHook;
import app.bridge.MraidBridge;
import app.tracking.page.ProgressObserver;
import app.tracking.page.TrackerFactory;
import app.network.monitor.NetworkConnectionMonitor;
import app.presentation.ActivityResultListener;
import app.ad.state.AdProgressTracking;
import app.tracking.AdLoadResult;
import app.ui.activity.views.PageWebViewClient;
import app.ui.activity.views.Scheduler;

import kotlinx.coroutines.channels.ReceiveChannel;

public interface AdSessionModule extends ApplicationModule {
   ActivityResultListener getActivityResultListener();

   Offer getAd();

   AdProgressTracking getAdProgressTracking();

   String getCatalogFrameParams();

   ActivityHook getInternetConnectionDialog();

   MraidBridge getMraidJSInterface();

   NetworkConnectionMonitor getNetworkConnectionMonitor();

   String getOmCustomData();

   Scheduler getPageReadyTimer();

   TrackerFactory getPageTimeRecorder();

   long getTimeoutMillis();

   ReceiveChannel<AdLoadResult> getTrampolineChannel();

   ProgressObserver getVideoTrackingDelegate();

   PageWebViewClient getWebViewClient();
}
