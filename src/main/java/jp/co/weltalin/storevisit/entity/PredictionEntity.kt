/*
 * An optional POI paired with optional movement; either may be missing.
 */
package jp.co.weltalin.storevisit.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PredictionEntity(val poi: PoiEntity? = null, val movement: MovementEntity? = null)
