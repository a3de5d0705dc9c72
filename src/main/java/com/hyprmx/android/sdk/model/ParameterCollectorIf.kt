package com.hyprmx.android.sdk.model

import org.json.JSONObject

/**
 * Supplies a set of request parameters.
 */
interface ParameterCollectorIf {
    suspend fun getParameters(): JSONObject
}
