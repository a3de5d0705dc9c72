/*
 * Placement delegate that accepts load and show requests and does nothing beyond rejecting a null
 * placement name.
 */
package app.placement;

import kotlin.jvm.internal.Intrinsics;

public final class NoOpPlacementDelegate implements DelegatedPlacement.PlacementDelegate {

    @Override
    public void loadAd2(String placementName) {
        Intrinsics.checkParameterIsNotNull(placementName, "placementName");
    }

    @Override
    public void showAd2(String placementName) {
        Intrinsics.checkParameterIsNotNull(placementName, "placementName");
    }
}
