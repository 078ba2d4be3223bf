/*
 * Wraps a list of LoacationInfo records in a single read-only field d.
 */
package jp.co.weltalin.android.haas.location.model

data class Data (
    val d: List<LoacationInfo>
)
