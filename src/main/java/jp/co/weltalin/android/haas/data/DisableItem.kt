/*
 * Pairs a target version string with lists of disabled feature and app names, all defaulting to
 * empty.
 */
package jp.co.weltalin.android.haas.data

internal data class DisableItem(
    val targetVersion: String = "",
    val disableFeature: List<String> = emptyList(),
    val disableApp: List<String> = emptyList()
)
