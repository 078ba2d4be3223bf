/*
 * Serializable area record; since every field has a default, decoding accepts input with any key
 * missing.
 */
package jp.co.weltalin.storevisit.encipher.entity

import kotlinx.serialization.Serializable

@Serializable
data class AreaEntity(
    val jpmesh: String? = null,
    val geohash: String = "",
    val accuracy: Double = 0.0
)
