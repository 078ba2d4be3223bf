/*
 * Groups one Data wrapper, and so its LoacationInfo list, with two strings d and p.
 */
package jp.co.weltalin.android.haas.location.model

data class LocationData (
    val d: String,
    val data: Data,
    val p: String
)
