package app.ad.measurement;

import app.tracking.page.AdTracker;

/**
 * Tracker that ignores every event, for sessions without native video events.
 */
public final class NoOpAdTracker implements AdTracker {

    @Override
    public void onStart() { /*no-op*/ }

    @Override
    public void onProgress(long seconds) { /*no-op*/ }

    @Override
    public void onFirstQuartile() { /*no-op*/ }

    @Override
    public void onMidpoint() { /*no-op*/ }

    @Override
    public void onThirdQuartile() { /*no-op*/ }

    @Override
    public void onComplete() { /*no-op*/ }

    @Override
    public void onImpression() { /*no-op*/ }

    @Override
    public void onClick() { /*no-op*/ }

    @Override
    public void onCreativeView() { /*no-op*/ }

    @Override
    public void onClose() { /*no-op*/ }

    @Override
    public void onExpand() { /*no-op*/ }

    @Override
    public void onCollapse() { /*no-op*/ }

    @Override
    public void onSkip() { /*no-op*/ }

    @Override
    public void onPause() { /*no-op*/ }

    @Override
    public void onResume() { /*no-op*/ }

    @Override
    public void onViewable() { /*no-op*/ }

    @Override
    public void onNotViewable() { /*no-op*/ }
}
