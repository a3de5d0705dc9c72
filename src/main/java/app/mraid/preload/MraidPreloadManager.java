package app.mraid.preload;

import app.ad.model.AdDecorator;
import app.bridge.ErrorType;
import app.bridge.MraidBridge;
import app.mraid.listener.MraidWebViewListener;

import android.content.Context;

import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf;
import com.hyprmx.android.sdk.assert_.ThreadAssert;
import com.hyprmx.android.sdk.model.ParameterCollectorIf;
import com.hyprmx.android.sdk.utility.HyprMXLog;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MraidPreloadManager implements MraidPreloadWebView.MraidPreloadedWebViewListener {
    public final Context applicationContext;
    public final Set<MraidPreloadWebView> mraidWebViews;
    public final ParameterCollectorIf queryParams;
    public final ClientErrorControllerIf clientErrorController;
    public final MraidWebViewListener powerSaveModeListener;
    public final ThreadAssert threadAssert;

    /**
     * Find the @{@link MraidPreloadWebView} that matches a given placement id.
     *
     * @param placementId The placement id.
     *
     * @return The @{@link MraidPreloadWebView} associated with the placement id or null.
     */
    @Nullable
    public final MraidPreloadWebView findByPlacementId(final long placementId) {
        Object match = null;
        Iterator it = this.mraidWebViews.iterator();
        while (true) {
            if (it.hasNext()) {
                Object candidate = it.next();
                if (placementId == ((MraidPreloadWebView) candidate).getPlacementId()) {
                    match = candidate;
                    break;
                }
            } else {
                break;
            }
        }
        return (MraidPreloadWebView) match;
    }

    /**
     * Preloads an MRAID offer. If an offer is currently being preloaded, it will not be preloaded again.
     *
     * @param ad The ad.
     * @param placementName The placement name.
     * @param placementId The placement id.
     * @param mraidPreloadWebView the preload web view. if this exists and load
     * the ad using this web view.
     *
     * @return mraidPreloadWebView the preload webview that will be created to download the MRAID ad.
     * Null is returned if the the requested mraid offer is already being preloaded or has been preloaded.
     */
    @Nullable
    public final MraidPreloadWebView preloadAd(@NotNull AdDecorator ad, @NotNull String placementName,
                                               long placementId,  @Nullable MraidPreloadWebView mraidPreloadWebView) {
        MraidPreloadWebView newMraidPreloadedWebView = null;
        if (mraidPreloadWebView == null || ad.wrapped.getRewardToken() == null ||
                !ad.wrapped.getRewardToken().equals(mraidPreloadWebView.getRewardToken())) {
            // If there is no mraidPreloadWebView or we do not have a matching reward token requested, we discard
            if (mraidPreloadWebView != null) {
                removePreloadedWebView(mraidPreloadWebView);
            }
            newMraidPreloadedWebView = new MraidPreloadWebView(applicationContext,
                    placementName,
                    new MraidPreloadHandler(threadAssert),
                    this, new MraidBridge(), queryParams,
                    placementId, powerSaveModeListener);

            // Add the new mraidPreloadedWebView to the list
            mraidWebViews.add(newMraidPreloadedWebView);
        } else {
            HyprMXLog.d("Mraid ad is already preloaded or is being preloaded");

            // update the hold timer with the webview timeout in milliseconds
            mraidPreloadWebView.getMraidPreloadHandler().startHoldTimer(ad.wrapped.getWebviewTimeout() * 1000);

            // update pageready timer with new webview timeout value
            // if we havent received pageready so far
            if (!mraidPreloadWebView.getPageReadyCalled()) {
                mraidPreloadWebView.getMraidPreloadHandler().startPageReadyTimer(ad.pageReadyTimeout * 1000);
            }
        }
        return newMraidPreloadedWebView;
    }

    public final void loadAd(@NotNull AdDecorator ad, @NotNull String placementName,
            @NotNull String catalogFrameParams, @Nullable MraidPreloadWebView mraidPreloadWebView) {
        if (mraidPreloadWebView != null) {
            mraidPreloadWebView.preloadMraidOffer(ad, catalogFrameParams);
        }
    }

    /**
     * Removes the @{@link MraidPreloadWebView} from the set of preloaded web views.
     *
     * @param mraidPreloadedWebView The @{@link MraidPreloadWebView} to remove.
     */
    public void removePreloadedWebView(@NotNull MraidPreloadWebView mraidPreloadedWebView) {
        HyprMXLog.d("removing preloaded MRAID ad from set for " + mraidPreloadedWebView.getPlacementName());
        mraidPreloadedWebView.getMraidPreloadHandler().cancelPageReadyTimer();
        mraidWebViews.remove(mraidPreloadedWebView);
    }

    /**
     * Preloaded MRAID WebView's listener for page load timeout.
     *
     * @param placementName The placement name.
     */
    public void onPageReadyTimeout(@NotNull String placementName) {
        clientErrorController.sendClientError(ErrorType.HYPRErrorTypeUnspecified, "Page load timeout. pageReady was not called for placement name - " + placementName + ".", 3);
    }

    /**
     * Starts with an empty set of preload web views.
     */
    public MraidPreloadManager(@NotNull Context applicationContext,
                               @NotNull ParameterCollectorIf queryParams,
                               @NotNull ClientErrorControllerIf clientErrorController,
                               @NotNull MraidWebViewListener powerSaveModeListener,
                               @NotNull ThreadAssert threadAssert) {
        this(applicationContext, null, queryParams, clientErrorController, powerSaveModeListener, threadAssert, 2);
    }

    /**
     * @param applicationContext The application context.
     * @param mraidWebViews      The set of @{@link MraidPreloadWebView}s that will track the preload downloading.
     * @param queryParams        The query parameters.
     * @param clientErrorController The client error controller.
     * @param powerSaveModeListener The action to perform on power save mode.
     * @param threadAssert       The thread assert.
     * @param defaultsMask       Bit mask; when bit 2 is set, a new empty set replaces mraidWebViews.
     */
    public MraidPreloadManager(@NotNull Context applicationContext,
                               Set mraidWebViews,
                               @NotNull ParameterCollectorIf queryParams,
                               @NotNull ClientErrorControllerIf clientErrorController,
                               @NotNull MraidWebViewListener powerSaveModeListener,
                               @NotNull ThreadAssert threadAssert,
                               int defaultsMask) {
        if ((defaultsMask & 2) != 0) {
            mraidWebViews = new LinkedHashSet();
        }
        this.applicationContext = applicationContext;
        this.mraidWebViews = mraidWebViews;
        this.queryParams = queryParams;
        this.clientErrorController = clientErrorController;
        this.powerSaveModeListener = powerSaveModeListener;
        this.threadAssert = threadAssert;
    }
}
