/*
 * A spot centre, and the radius in metres that isLocatedInMyspot checks against.
 */
package jp.co.weltalin.android.haas.storevisit.predict.logging.model

data class Myspot(
    val lat: Double,
    val lng: Double,
    val threshold: Int
)
