/*
 * Request body for check-in deletion; Moshi writes cassette under the JSON key Cassette.
 */
package jp.co.weltalin.android.haas.storevisit.checkin.data.network

import com.squareup.moshi.Json

internal data class CheckInApiDeleteParameter(@Json(name = "Cassette") val cassette: String)
