/*
 * Maps the JSON fields "val" and "ver" to key and version, each nullable when missing.
 */
package jp.co.weltalin.android.haas.core.network

import com.squareup.moshi.Json

data class KeyApiResponse(
    @Json(name = "val") val key: String?,
    @Json(name = "ver") val version: Int?
)
