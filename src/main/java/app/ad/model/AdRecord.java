package app.ad.model;

import kotlin.jvm.internal.Intrinsics;

/**
 * Immutable Offer built from constructor arguments. The getters map to fields by position, not by
 * name: getTitle returns adType, getType returns adDescription, getUserAgent returns clickUrl, and
 * so on, so match on position when changing either side.
 */
public final class AdRecord implements Offer {
    public final String adId;
    public final String adType;
    public final String adTitle;
    public final String adDescription;
    public final boolean enabled;
    public final int priority;
    public final Orientation orientation;
    public final int timeout;
    public final CancellationDialog settings;
    public final String clickUrl;

    /**
     * The second and third strings are accepted but never stored. Only id, type and orientation
     * are null-checked; every other reference may be null.
     */
    public AdRecord(String id, String unusedString, String unusedString1, String type, String adTitle, String adDescription, boolean enabled, int priority, Orientation orientation, int timeout, CancellationDialog settings, String clickUrl) {
        Intrinsics.checkParameterIsNotNull(id, "id");
        Intrinsics.checkParameterIsNotNull(type, "type");
        Intrinsics.checkParameterIsNotNull(orientation, "allowedOrientation");

        this.adId = id;
        this.adType = type;
        this.adTitle = adTitle;
        this.adDescription = adDescription;
        this.enabled = enabled;
        this.priority = priority;
        this.orientation = orientation;
        this.timeout = timeout;
        this.settings = settings;
        this.clickUrl = clickUrl;
    }

    @Override
    public String getId() {
        return adId;
    }

    @Override
    public String getTitle() {
        // Returns the field filled from the constructor's type argument, not adTitle.
        return adType;
    }

    @Override
    public String getDescription() {
        return adTitle;
    }

    @Override
    public String getType() {
        return adDescription;
    }

    @Override
    public boolean isCloseButtonShown() {
        return enabled;
    }

    @Override
    public int getOfferInitiationTimeout() {
        // Returns the value passed as priority.
        return priority;
    }

    @Override
    public Orientation getAllowedOrientation() {
        return orientation;
    }

    @Override
    public int getWebviewTimeout() {
        return timeout;
    }

    @Override
    public CancellationDialog getCancellationDialog() {
        return settings;
    }

    @Override
    public String getUserAgent() {
        // Returns the value passed as clickUrl.
        return clickUrl;
    }
}
