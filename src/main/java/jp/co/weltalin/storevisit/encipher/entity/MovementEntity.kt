/*
 * Serializable movement record whose method and speed both have defaults, so decoding may omit
 * either.
 */
package jp.co.weltalin.storevisit.encipher.entity

import kotlinx.serialization.Serializable

@Serializable
data class MovementEntity(
    val method: String = "",
    val speed: Double? = null
)
