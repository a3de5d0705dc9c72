/*
 * Holds one offer's properties as public final fields set once by the constructor, and answers
 * each Offer getter by returning the matching field directly with no conversion. Only id, type and
 * orientation are null-checked. The other references may be null and are returned as given. It is
 * a plain Offer value that wrappers such as AdDecorator and WebTrafficAd can take as their wrapped
 * offer.
 */
package app.ad.model;

import kotlin.jvm.internal.Intrinsics;

/**
 * Immutable Offer built from constructor arguments.
 */
public final class AdRecord implements Offer {
    public final String adId;
    public final String adType;
    public final String catalogFrameUrl;
    public final String rewardToken;
    public final boolean closeButtonShown;
    public final int offerInitiationTimeout;
    public final Orientation orientation;
    public final int timeout;
    public final CancellationDialog cancellationDialog;
    public final String userAgent;

    /**
     * The title and description parameters are accepted but not stored in any field, so no getter
     * can return them. The timeout parameter is what getWebviewTimeout later reports.
     */
    public AdRecord(String id, String title, String description, String type, String catalogFrameUrl, String rewardToken, boolean closeButtonShown, int offerInitiationTimeout, Orientation orientation, int timeout, CancellationDialog cancellationDialog, String userAgent) {
        Intrinsics.checkParameterIsNotNull(id, "id");
        Intrinsics.checkParameterIsNotNull(type, "type");
        // Rejecting a null orientation lets getAllowedOrientation always return an enum constant,
        // with Orientation.ANY standing for the unrestricted case.
        Intrinsics.checkParameterIsNotNull(orientation, "allowedOrientation");

        this.adId = id;
        this.adType = type;
        this.catalogFrameUrl = catalogFrameUrl;
        this.rewardToken = rewardToken;
        this.closeButtonShown = closeButtonShown;
        this.offerInitiationTimeout = offerInitiationTimeout;
        this.orientation = orientation;
        this.timeout = timeout;
        this.cancellationDialog = cancellationDialog;
        this.userAgent = userAgent;
    }

    @Override
    public String getId() {
        return adId;
    }

    @Override
    public String getType() {
        return adType;
    }

    @Override
    public String getCatalogFrameUrl() {
        return catalogFrameUrl;
    }

    @Override
    public String getRewardToken() {
        return rewardToken;
    }

    @Override
    public boolean isCloseButtonShown() {
        return closeButtonShown;
    }

    @Override
    public int getOfferInitiationTimeout() {
        return offerInitiationTimeout;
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
        return cancellationDialog;
    }

    @Override
    public String getUserAgent() {
        return userAgent;
    }
}
