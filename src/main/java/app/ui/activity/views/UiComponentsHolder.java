/*
 * Pairs an activity result listener with an ad UI configuration as a UiComponents value; both are
 * fixed at construction and exposed as public fields.
 */
package app.ui.activity.views;

import app.ad.model.AdUiConfig;
import app.presentation.ActivityResultListener;

public final class UiComponentsHolder implements UiComponents {
    public final ActivityResultListener activityResultListener;
    public final AdUiConfig uiComponents;

    public UiComponentsHolder(ActivityResultListener activityResultListener, AdUiConfig adUiConfig) {
        this.activityResultListener = activityResultListener;
        this.uiComponents = adUiConfig;
    }

}
