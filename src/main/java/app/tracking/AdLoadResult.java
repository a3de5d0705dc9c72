/*
 * Represents an ad load outcome: Success carries the viewing config, completion URL, SDK config
 * and impressions string, while Error is a marker subtype with no fields.
 */
package app.tracking;

import app.ad.model.ViewingConfig;

public abstract class AdLoadResult {

    public static final class Success extends AdLoadResult {

        public final String impressions;

        public final ViewingConfig trampoline;

        public final String completionUrl;

        public final String sdkConfig;

        /**
         * Parameter order differs from field declaration order, so callers pass the viewing config
         * first and impressions last.
         */
        public Success(
                final ViewingConfig trampoline,
                final String completionUrl,
                final String sdkConfig,
                final String impressions) {
            this.trampoline = trampoline;
            this.completionUrl = completionUrl;
            this.sdkConfig = sdkConfig;
            this.impressions = impressions;
        }
    }

    public static final class Error extends AdLoadResult {
        public Error(final String error) {
        }
    }
}
