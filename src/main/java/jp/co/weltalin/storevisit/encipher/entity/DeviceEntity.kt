/*
 * Serializable device record whose defaults let decoding omit the name and version keys.
 */
package jp.co.weltalin.storevisit.encipher.entity

import kotlinx.serialization.Serializable

@Serializable
data class DeviceEntity(
    val name: String = "",
    val version: Int = 0
)
