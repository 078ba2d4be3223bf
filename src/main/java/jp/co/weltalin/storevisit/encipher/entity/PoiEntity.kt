/*
 * Serializable record of three strings; the defaults let decoding succeed when fields are absent.
 */
package jp.co.weltalin.storevisit.encipher.entity

import kotlinx.serialization.Serializable

@Serializable
data class PoiEntity(
	val method: String = "",
	val encdata: String = "",
	val kver: String = "",
)
