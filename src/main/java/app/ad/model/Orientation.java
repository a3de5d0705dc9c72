/*
 * Lists the allowed screen orientations, each tied to the string key the parser matches against.
 */
package app.ad.model;

import kotlin.jvm.internal.Intrinsics;

public enum Orientation {
    PORTRAIT("portrait"),
    LANDSCAPE("landscape"),
    /**
     * ANY's empty key is never compared in fromKey; ANY is only the fallback result.
     */
    ANY("");

    public final String value;
    Orientation(String value) {
        this.value = value;
    }

    public static final class OrientationParser {
        /**
         * @param key orientation template converted from string
         * @return converted Orientation
         */
        public final Orientation fromKey(String key) {
            Intrinsics.checkParameterIsNotNull(key, "key");

            // Matching is exact and case-sensitive, so anything else maps to ANY, including "",
            // "Portrait" or an unknown key.
            if (Intrinsics.areEqual(key, PORTRAIT.value)) {
                return Orientation.PORTRAIT;
            }
            else if (Intrinsics.areEqual(key, LANDSCAPE.value)) {
                return Orientation.LANDSCAPE;
            }
            else {
                return Orientation.ANY;
            }
        }
    }

    public static final OrientationParser parser = new OrientationParser();
}
