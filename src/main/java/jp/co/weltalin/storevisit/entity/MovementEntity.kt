/*
 * Movement method with an optional speed that stays null if omitted.
 */
package jp.co.weltalin.storevisit.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MovementEntity(
    val method: String = "",
    val speed: Double? = null
)
