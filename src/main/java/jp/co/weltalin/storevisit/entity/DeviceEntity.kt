/*
 * Device name and version; missing JSON keys fall back to the defaults.
 */
package jp.co.weltalin.storevisit.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DeviceEntity(val name: String = "", val version: Int = 0)
