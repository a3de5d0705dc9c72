/*
 * Represents an ad placement whose load and show requests go, with the placement's name, to a
 * PlacementDelegate that can be swapped later. Factory.create builds one from JSON and maps the
 * type string through PlacementType.Companion.fromString. For an INVALID type, loadAd and showAd
 * never reach the delegate and report failure to the listener instead: not available on load, and
 * started, display error and closed on show.
 */
package app.placement;

import com.hyprmx.android.sdk.core.HyprMXErrors;
import com.hyprmx.android.sdk.placement.Placement;
import com.hyprmx.android.sdk.placement.PlacementListener;
import com.hyprmx.android.sdk.placement.PlacementType;
import com.hyprmx.android.sdk.utility.HyprMXLog;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Placement that forwards load and show requests to a {@link PlacementDelegate}.
 */
public final class DelegatedPlacement implements Placement {

    public static final Factory Companion = new Factory(null);
    /**
     * Volatile so isAdAvailable sees writes made on other threads; nothing in this class writes
     * it.
     */
    public volatile boolean adAvailable;
    /**
     * Optional: every callback checks for null, so without a listener an invalid placement only
     * logs.
     */
    public PlacementListener listener;
    public final String name;
    public PlacementType type;
    public PlacementDelegate delegate;

    @Override
    public void loadAd() {
        // An invalid placement answers a load with onAdNotAvailable instead of calling the
        // delegate.
        if (type == PlacementType.INVALID) {
            HyprMXLog.e("loadAd was called on an invalid placement!");
            PlacementListener placementListener = this.listener;
            if (placementListener != null) {
                placementListener.onAdNotAvailable(this);
            }
        } else {
            PlacementDelegate placementDelegate = this.delegate;
            String placementName = this.name;
            if (placementName == null) {
                // name is nullable; throwNpe() throws when it is null, so the delegate never gets a
                // null name.
                Intrinsics.throwNpe();
            }
            placementDelegate.loadAd2(placementName);
        }
    }

    @Override
    public Placement setPlacementListener(PlacementListener placementListener) {
        this.listener = placementListener;
        return this;
    }

    @Override
    public void showAd() {
        if (type == PlacementType.INVALID) {
            HyprMXLog.e("showAd called on an invalid placement!");
            // The listener is read again before each of the three callbacks, so if one callback
            // replaces or clears it, the following callbacks go to the new listener or are
            // skipped.
            PlacementListener startedListener = this.listener;
            if (startedListener != null) {
                startedListener.onAdStarted(this);
            }
            PlacementListener errorListener = this.listener;
            if (errorListener != null) {
                errorListener.onAdDisplayError(this, HyprMXErrors.PLACEMENT_DOES_NOT_EXIST);
            }
            PlacementListener closedListener = this.listener;
            if (closedListener != null) {
                closedListener.onAdClosed(this, false);
            }
        } else {
            PlacementDelegate placementDelegate = this.delegate;
            String placementName = this.name;
            if (placementName == null) {
                // Same null-name guard as in loadAd.
                Intrinsics.throwNpe();
            }
            placementDelegate.showAd2(placementName);
        }
    }

    public interface PlacementDelegate {
        void loadAd2(String placementName);

        void showAd2(String placementName);
    }

    /**
     * name may be null; loadAd and showAd on a placement that isn't INVALID then throw before
     * reaching the delegate.
     */
    public DelegatedPlacement(PlacementDelegate placementDelegate, long id, PlacementType placementType, String name) {
        Intrinsics.checkParameterIsNotNull(placementDelegate, "placementDelegate");
        Intrinsics.checkParameterIsNotNull(placementType, "type");
        this.delegate = placementDelegate;
        this.type = placementType;
        this.name = name;
    }

    /**
     * Replaces the target of later loadAd and showAd calls; null is rejected.
     */
    public final void setDelegate(PlacementDelegate placementDelegate) {
        Intrinsics.checkParameterIsNotNull(placementDelegate, "<set-?>");
        this.delegate = placementDelegate;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public PlacementType getType() {
        return this.type;
    }

    @Override
    public boolean isAdAvailable() {
        return this.adAvailable;
    }

    @Override
    public void setType(PlacementType placementType) {
        Intrinsics.checkParameterIsNotNull(placementType, "<set-?>");
        this.type = placementType;
    }

    public static final class Factory {
        public Factory(DefaultConstructorMarker marker) {
        }

        public final DelegatedPlacement create(PlacementDelegate placementDelegate, String jsonString) throws JSONException {
            Intrinsics.checkParameterIsNotNull(placementDelegate, "placementDelegate");
            Intrinsics.checkParameterIsNotNull(jsonString, "jsonString");
            JSONObject jsonObject = new JSONObject(jsonString);
            // optLong and optString fall back to 0 and an empty string for missing keys, so JSON
            // without a name yields an empty name rather than null, and a missing type passes an
            // empty string to fromString.
            long id = jsonObject.optLong("id");
            String typeName = jsonObject.optString("type");
            String placementName = jsonObject.optString("name");
            Intrinsics.checkExpressionValueIsNotNull(typeName, "type");
            return new DelegatedPlacement(placementDelegate, id, PlacementType.Companion.fromString(typeName), placementName);
        }
    }
}
