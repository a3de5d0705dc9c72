package com.hyprmx.android.sdk.placement

/**
 * Kind of a placement; [typeName] is its name in the script's placement JSON.
 */
enum class PlacementType(val typeName: String) {
    INTERSTITIAL("interstitial"),
    REWARDED("rewarded"),
    INVALID("invalid");

    companion object {
        /** The type with the given name (case ignored), else [INVALID]. */
        fun fromString(type: String): PlacementType =
            values().firstOrNull { it.typeName.equals(type, ignoreCase = true) } ?: INVALID
    }
}
