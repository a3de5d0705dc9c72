/*
 * Bundles what the required-information screen needs: the result listener, the image cache,
 * platform data, preloaded VAST data, the UI configuration and the list of items to collect. Every
 * constructor argument must be non-null, or the check throws before any field is set.
 */
package app.ui.activity.views;

import com.hyprmx.android.sdk.activity.HyprMXRequiredInformationActivity;

import app.ad.model.AdUiConfig;
import app.ad.model.RequiredInfo;
import app.bridge.ImageCacheManager2;
import app.parameters.AdCacheParameters;
import app.parameters.PlatformData;
import app.presentation.ActivityResultListener;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class RequiredInfoBindings {

    public final List<RequiredInfo> requiredInformation;
    public final ActivityResultListener resultListener;
    public final ImageCacheManager2 imageCacheManager;
    public final PlatformData platformData;
    public final AdUiConfig uiComponents;
    public final AdCacheParameters preloadedVastData;

    public RequiredInfoBindings(HyprMXRequiredInformationActivity activity, ActivityResultListener activityResultListener, ImageCacheManager2 imageCacheManager, PlatformData platformData,
                                AdCacheParameters preloadedVastData, AdUiConfig uiComponents, List<? extends RequiredInfo> requiredInformation) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Intrinsics.checkParameterIsNotNull(activityResultListener, "activityResultListener");
        Intrinsics.checkParameterIsNotNull(imageCacheManager, "imageCacheManager");
        Intrinsics.checkParameterIsNotNull(platformData, "platformData");
        Intrinsics.checkParameterIsNotNull(preloadedVastData, "preloadedVastData");
        Intrinsics.checkParameterIsNotNull(uiComponents, "uiComponents");
        Intrinsics.checkParameterIsNotNull(requiredInformation, "requiredInformation");
        this.resultListener = activityResultListener;
        this.imageCacheManager = imageCacheManager;
        this.platformData = platformData;
        this.preloadedVastData = preloadedVastData;
        this.uiComponents = uiComponents;
        // The wildcard list is cast to List<RequiredInfo> without copying, so these bindings share
        // the caller's list and see any later changes to it.
        this.requiredInformation = (List<RequiredInfo>) requiredInformation;
    }
}
