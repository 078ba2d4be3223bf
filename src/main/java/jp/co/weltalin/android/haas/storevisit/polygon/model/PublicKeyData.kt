/*
 * Carries a versioned key value, which Moshi maps from the JSON fields ver and val.
 */
package jp.co.weltalin.android.haas.storevisit.polygon.model

import com.squareup.moshi.Json

data class PublicKeyData(
    @Json(name = "ver") val version: Int,
    @Json(name = "val") val value: String
)
