/*
 * Serializable holder of three optional nested entities, each null when not supplied.
 */
package jp.co.weltalin.storevisit.encipher.entity

import kotlinx.serialization.Serializable

@Serializable
data class PredictionEntity(
	val poi: PoiEntity? = null,
	val area: AreaEntity? = null,
	val movement: MovementEntity? = null,
)
