/*
 * Holds the inputs for the required-information screen's bindings and, once the activity exists,
 * pairs them with that activity in a new RequiredInfoBindings. The values are captured once in the
 * constructor and reused unchanged. Each call to createActivityController therefore yields a fresh
 * bindings object over the same listener, cache manager, platform data, preloaded data, UI config
 * and list.
 */
package app.ui.activity.views;

import app.ad.model.AdUiConfig;
import app.ad.model.RequiredInfo;
import app.parameters.PlatformData;
import app.parameters.AdCacheParameters;
import app.presentation.ActivityResultListener;
import app.bridge.ImageCacheManager2;

import com.hyprmx.android.sdk.activity.HyprMXRequiredInformationActivity;

import java.util.List;

public final class ActivityViewControllerFactory implements OfferScreenMarker {
    public final ActivityResultListener activityResultListener;
    public final ImageCacheManager2 imageCacheManager;
    public final PlatformData platformData;
    public final AdCacheParameters preloadedVastData;
    public final AdUiConfig uiComponents;
    public final List<RequiredInfo> requiredInformation;

    public ActivityViewControllerFactory(ActivityResultListener activityResultListener, ImageCacheManager2 imageCacheManager, PlatformData platformData, AdCacheParameters preloadedVastData, AdUiConfig uiComponents, List<? extends RequiredInfo> requiredInformation) {
        this.activityResultListener = activityResultListener;
        this.imageCacheManager = imageCacheManager;
        this.platformData = platformData;
        this.preloadedVastData = preloadedVastData;
        this.uiComponents = uiComponents;
        // The wildcard list is narrowed by an unchecked cast, which keeps the same list object, so
        // later changes made by its owner show through here.
        this.requiredInformation = (List<RequiredInfo>) requiredInformation;
    }

    public RequiredInfoBindings createActivityController(HyprMXRequiredInformationActivity hyprMXRequiredInformationActivity) {
        return new RequiredInfoBindings(hyprMXRequiredInformationActivity, this.activityResultListener, this.imageCacheManager, this.platformData, this.preloadedVastData, this.uiComponents, this.requiredInformation);
    }
}
