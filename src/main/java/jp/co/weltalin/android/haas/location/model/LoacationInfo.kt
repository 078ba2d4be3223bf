/*
 * Holds one immutable record of a Float acc, a String g and a Long ts.
 */
package jp.co.weltalin.android.haas.location.model

data class LoacationInfo (
    val acc: Float,
    val g: String,
    val ts: Long
)
