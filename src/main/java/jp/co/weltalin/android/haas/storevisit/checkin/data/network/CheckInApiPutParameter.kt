/*
 * Describes a flat JSON object for Moshi with only GID and Cassette keys.
 */
package jp.co.weltalin.android.haas.storevisit.checkin.data.network

import com.squareup.moshi.Json

data class CheckInApiPutParameter(
    @Json(name = "GID")
    val gid: String,
    @Json(name = "Cassette")
    val cassette: String
)
