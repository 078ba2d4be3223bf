/*
 * Moshi-mapped reply where JSON "val" becomes key and "ver" becomes version, both nullable.
 */
package jp.co.weltalin.android.haas.location.data.network

import com.squareup.moshi.Json

public data class KeyApiResponse(@Json(name = "val") val key: String?, @Json(name = "ver") val version: Int?)
