/*
 * Holds one pressure Float which, being var, can be reassigned after construction.
 */
package jp.co.weltalin.android.haas.location.model

data class PressureData(
    var pressure: Float
)
