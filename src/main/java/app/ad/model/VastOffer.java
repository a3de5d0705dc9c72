/*
 * Wraps an offer together with its parsed VAST ad, so code that takes any Offer can receive it
 * while video playback reads vastAd from the same object.
 */
package app.ad.model;

import app.parameters.vast.VastAd;

import kotlin.jvm.internal.Intrinsics;

/**
 * A VAST video offer: the wrapped Offer with the VAST ad parsed from the offer's "Ad" object.
 * Every Offer getter forwards unchanged.
 */
public final class VastOffer implements Offer {
    public final Offer wrapped;
    /**
     * The parsed VAST ad, read directly by callers since Offer has no getter for it.
     */
    public final VastAd vastAd;

    /**
     * Both arguments are checked before any field is set, so a null for either throws at once and
     * neither public field is ever null afterwards; the check names the first argument "ad" in its
     * message.
     */
    public VastOffer(Offer wrapped, VastAd vastAd) {
        Intrinsics.checkParameterIsNotNull(wrapped, "ad");
        Intrinsics.checkParameterIsNotNull(vastAd, "vastAd");
        this.wrapped = wrapped;
        this.vastAd = vastAd;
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
