package jp.co.weltalin.android.haas.storevisit.logging.model

/**
 * threshold is a radius in metres, compared against Location.distanceBetween.
 */
internal data class Myspot(
    val lat: Double,
    val lng: Double,
    val threshold: Int
)
