/*
 * Extends an Offer with web-traffic presentation data: two skip flags, a header and a footer.
 * Those four values are reachable only through the public fields, because none of the Offer
 * getters reads them. Construction rejects a null offer, header or footer, so consumers can read
 * those references without null checks.
 */
package app.ad.model;

import app.footer.Footer;
import app.header.WebTrafficHeader;

import kotlin.jvm.internal.Intrinsics;

/**
 * Adds the skip flags, a header and a footer to a wrapped Offer. Every Offer getter forwards
 * unchanged.
 */
public final class WebTrafficAd implements Offer {
    public final Offer wrapped;
    public final boolean skipProscenium;
    public final boolean skipThankYouScreen;
    public final WebTrafficHeader webTrafficHeader;
    public final Footer footer;

    /**
     * Each getter dereferences wrapped, so rejecting null at construction makes a bad argument
     * fail here rather than at the first getter call.
     */
    public WebTrafficAd(Offer wrapped, boolean skipProscenium, boolean skipThankYouScreen, WebTrafficHeader webTrafficHeader, Footer footer) {
        Intrinsics.checkParameterIsNotNull(wrapped, "ad");
        Intrinsics.checkParameterIsNotNull(webTrafficHeader, "webTrafficHeader");
        Intrinsics.checkParameterIsNotNull(footer, "footer");

        this.wrapped = wrapped;
        this.skipProscenium = skipProscenium;
        this.skipThankYouScreen = skipThankYouScreen;
        this.webTrafficHeader = webTrafficHeader;
        this.footer = footer;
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
