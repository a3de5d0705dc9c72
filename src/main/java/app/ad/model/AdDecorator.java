/*
 * Each Offer getter forwards to the wrapped instance, so callers see the wrapped offer's values
 * unchanged. The page-ready timeout and player URL are only reachable through the public fields,
 * because no Offer getter reads them. Only the wrapped offer must be non-null.
 */
package app.ad.model;

import kotlin.jvm.internal.Intrinsics;

/**
 * Wraps an {@link Offer}, delegating every property to it, and carries the preloaded MRAID page's
 * ready timeout (seconds) and its player URL alongside it.
 */
public final class AdDecorator implements Offer {

    public final Offer wrapped;
    public final int pageReadyTimeout;
    /**
     * Unlike the other fields, this one is not final and is not null-checked, so it may start as
     * null and be reassigned after construction.
     */
    public String preloadPlayerUrl;

    public AdDecorator(Offer ad, int pageReadyTimeout, String preloadPlayerUrl) {
        // Every getter dereferences wrapped, so rejecting null here makes a bad argument fail at
        // construction rather than at the first getter call.
        Intrinsics.checkParameterIsNotNull(ad, "ad");
        this.wrapped = ad;
        this.pageReadyTimeout = pageReadyTimeout;
        this.preloadPlayerUrl = preloadPlayerUrl;
    }

    @Override
    public String getId() {
        return wrapped.getId();
    }

    @Override
    public String getType() {
        return wrapped.getType();
    }

    @Override
    public String getCatalogFrameUrl() {
        return wrapped.getCatalogFrameUrl();
    }

    @Override
    public String getRewardToken() {
        return wrapped.getRewardToken();
    }

    @Override
    public boolean isCloseButtonShown() {
        return wrapped.isCloseButtonShown();
    }

    @Override
    public int getOfferInitiationTimeout() {
        return wrapped.getOfferInitiationTimeout();
    }

    @Override
    public Orientation getAllowedOrientation() {
        return wrapped.getAllowedOrientation();
    }

    @Override
    public int getWebviewTimeout() {
        return wrapped.getWebviewTimeout();
    }

    @Override
    public CancellationDialog getCancellationDialog() {
        return wrapped.getCancellationDialog();
    }

    @Override
    public String getUserAgent() {
        return wrapped.getUserAgent();
    }
}
