/*
 * Adapts a CacheController2 to the AdCacheParameters interface. It exposes the controller through
 * getCacheController and forwards both parameter calls to the interface's DefaultImpls helpers,
 * which receive this instance.
 */
package app.parameters;

import app.mraid.preload.CacheController2;

import kotlin.coroutines.Continuation;

import org.json.JSONObject;

/**
 * Implementation of [AdCacheParameters] that operates on an instance of [CacheController2].
 *
 * @param cacheController Instance of [CacheController2] for performing cache operations
 */
public final class CacheParameterCollector implements AdCacheParameters {

    public final CacheController2 cacheController;

    public CacheParameterCollector(CacheController2 cacheController) {
        this.cacheController = cacheController;
    }

    @Override
    public CacheController2 getCacheController() {
        return cacheController;
    }

    /**
     * Returns whatever the DefaultImpls helper returns for this placement, passing the
     * continuation through unchanged.
     */
    public Object getCacheParameters(String placementName, Continuation<? super JSONObject> continuation) {
        return AdCacheParameters.DefaultImpls.getCacheParameters(this, placementName, continuation);
    }

    @Override
    public Object getParameters(Continuation<? super JSONObject> continuation) {
        return AdCacheParameters.DefaultImpls.getParameters(this, continuation);
    }
}
