/*
 * Groups the result listener and UI configuration for the offers activity; the constructor rejects
 * a null activity, listener or configuration.
 */
package app.ui.activity.views;

import com.hyprmx.android.sdk.activity.HyprMXNoOffersActivity;

import app.ad.model.AdUiConfig;
import app.presentation.ActivityResultListener;

import kotlin.jvm.internal.Intrinsics;

public final class OfferActivityBindings {

    public final ActivityResultListener resultListener;
    public final AdUiConfig uiComponents;

    public OfferActivityBindings(HyprMXNoOffersActivity activity, ActivityResultListener activityResultListener, AdUiConfig uiComponents) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Intrinsics.checkParameterIsNotNull(activityResultListener, "activityResultListener");
        Intrinsics.checkParameterIsNotNull(uiComponents, "uiComponents");
        this.resultListener = activityResultListener;
        this.uiComponents = uiComponents;
    }
}
