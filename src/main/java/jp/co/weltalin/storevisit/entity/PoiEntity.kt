/*
 * Three POI strings, each empty when its JSON key is missing.
 */
package jp.co.weltalin.storevisit.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PoiEntity(val method: String = "", val encdata: String = "", val kver: String = "")
